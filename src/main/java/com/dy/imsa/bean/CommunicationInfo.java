/*
 * Holds one contact as an id, a display alias and an int type telling a user from a group; all
 * fields are read-only.
 */
package com.dy.imsa.bean;

/**
 * 联系对象: 用户或群
 */
public class CommunicationInfo {
    private String id;
    private String alias;
    private int type;

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public int getType() {
        return type;
    }
}

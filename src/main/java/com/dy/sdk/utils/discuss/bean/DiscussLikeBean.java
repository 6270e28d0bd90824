/*
 * Request body for creating a like, holding the five strings given to the constructor; it has no
 * getters or setters.
 */
package com.dy.sdk.utils.discuss.bean;

/**
 * 用户点赞实体类
 */
public class DiscussLikeBean {

    private String ownerType;

    private String pid;

    private String pOwnerId;

    private String pOwnerType;

    private String type;

    public DiscussLikeBean(String ownerType, String pid, String pOwnerId, String pOwnerType, String type) {
        this.ownerType = ownerType;
        this.pid = pid;
        this.pOwnerId = pOwnerId;
        this.pOwnerType = pOwnerType;
        this.type = type;
    }
}

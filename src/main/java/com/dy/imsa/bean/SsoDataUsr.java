/*
 * User data received from single sign-on.
 */
package com.dy.imsa.bean;

/**
 * 单点登录传来的用户数据: usr 为登录名.
 */
public class SsoDataUsr {
    private String id;
    private String usr;

    public String getUsr() {
        return usr;
    }
}

package com.dy.sso.bean;

import com.dy.db.UserInfo;

/**
 * A finished log-in as handed to SSOListener.onComplete: the token and the stored user.
 */
public class SSOHTTP {

    private String token;
    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

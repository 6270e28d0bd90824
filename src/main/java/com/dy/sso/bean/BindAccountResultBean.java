package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 游客绑定账号的应答: code (0 绑定成功, 3 已绑定过手机, 4 手机号已被绑定, 5 和 9 验证码错误, 10 已完善资料) 和 msg
 */
public class BindAccountResultBean implements Serializable {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}

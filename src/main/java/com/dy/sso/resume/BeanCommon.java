package com.dy.sso.resume;

import java.io.Serializable;

/**
 * 简历修改的应答: code (0 成功, 301 未登录) 和 msg
 */
public class BeanCommon implements Serializable {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

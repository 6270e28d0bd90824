package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 服务器的通用应答: code (0 成功) 和 msg
 */
public class CommonBean implements Serializable {

    private int code;
    private String msg;
}

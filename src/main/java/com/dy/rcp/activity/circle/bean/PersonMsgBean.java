package com.dy.rcp.activity.circle.bean;

/**
 * Reply of the private message setting: {"code":0,"msg":""}.
 */
public class PersonMsgBean {
    public int code;
    public String msg;
}

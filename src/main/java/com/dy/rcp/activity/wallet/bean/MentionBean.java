package com.dy.rcp.activity.wallet.bean;

/**
 * Reply of a withdrawal: {"code":0,"msg":""}; HttpDataGet reports a non-zero code as an error.
 */
public class MentionBean {
    private int code;
    private String msg;
}

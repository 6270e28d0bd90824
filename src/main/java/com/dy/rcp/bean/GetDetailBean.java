package com.dy.rcp.bean;

/**
 * Reply of a post's counts request: {"code":0,"msg":""}; HttpDataGet reports a non-zero code as
 * an error.
 */
public class GetDetailBean {
    private int code;
    private String msg;
}

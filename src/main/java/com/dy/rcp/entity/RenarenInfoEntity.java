package com.dy.rcp.entity;

/**
 * Reply of the talent test's settings: {"code":0,"msg":""}.
 */
public class RenarenInfoEntity {
    private int code;
    private String msg;
}

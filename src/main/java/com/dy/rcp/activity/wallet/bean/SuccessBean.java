package com.dy.rcp.activity.wallet.bean;

/**
 * Reply of a wallet action (pay, cancel, confirm): {"code":0,"msg":""}; HttpDataGet reports a
 * non-zero code as an error.
 */
public class SuccessBean {
    private int code;
    private String msg;
}

package com.dy.sdk.bean;

/**
 * The plain reply of a request that sends back no data of its own: code 0 is success.
 */
public class CommonBean {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }
}

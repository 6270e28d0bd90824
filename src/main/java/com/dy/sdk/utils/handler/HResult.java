package com.dy.sdk.utils.handler;

/**
 * The common reply of the servers: {"code":0,"msg":"...","data":...}. Code 0 is success.
 */
public class HResult<T> {

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

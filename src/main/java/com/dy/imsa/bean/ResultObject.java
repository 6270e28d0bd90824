/*
 * Response to handling a friend request: a result code and the status after handling.
 */
package com.dy.imsa.bean;

/**
 * 处理好友申请的结果: data.status 为处理后的状态(COMFIRM/REJECT).
 */
public class ResultObject {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}

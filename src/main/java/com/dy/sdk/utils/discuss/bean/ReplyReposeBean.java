package com.dy.sdk.utils.discuss.bean;

/**
 * Reply of the discussion server to a sent reply: data holds the new reply's id and the server
 * time.
 */
public class ReplyReposeBean {

    private int code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String _id;
        private long serverTime;

        public String get_id() {
            return _id;
        }

        public long getServerTime() {
            return serverTime;
        }
    }
}

package com.dy.rcp.bean;

/**
 * Reply of the user's personal counts: the unread posts and replies of the circle
 * (data.discuss.unread).
 */
public class LoadPersonageBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Discuss discuss;

        public Discuss getDiscuss() {
            return discuss;
        }

        public static class Discuss {
            private int unread;

            public int getUnread() {
                return unread;
            }
        }
    }
}

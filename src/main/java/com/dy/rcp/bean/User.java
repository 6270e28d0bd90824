package com.dy.rcp.bean;

import java.io.Serializable;

/**
 * A user as the order and complaint lists name them: id, user name and avatar (attrs.basic).
 */
public class User implements Serializable {
    private String id;
    private String username;
    private Attrs attrs;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public static class Attrs implements Serializable {
        private Basic basic;

        public Basic getBasic() {
            return basic;
        }

        public static class Basic implements Serializable {
            private String avatar;

            public String getAvatar() {
                return avatar;
            }
        }
    }
}

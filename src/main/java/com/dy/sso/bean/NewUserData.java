package com.dy.sso.bean;

import java.io.Serializable;

/**
 * The sign-on server's user answer (log-in, user info): code, msg and data with the token and the
 * user. Parsed with gson.
 */
public class NewUserData implements Serializable {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NewUserData{code=" + code + ", msg='" + msg + "', token=" + (data == null ? null : data.token)
                + ", uid=" + (data == null || data.usr == null ? null : data.usr.id) + "}";
    }

    public static class Data implements Serializable {
        private String token;
        private Usr usr;

        public String getToken() {
            return token;
        }

        public Usr getUsr() {
            return usr;
        }

        /**
         * A user: its id and its attrs (the parts asked for with select).
         */
        public static class Usr implements Serializable {
            private String id;
            /**
             * 账号
             */
            private String account;
            private String name;
            private String photoUrl;
            private Attrs attrs;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAccount() {
                return account;
            }

            public String getName() {
                return name;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public Attrs getAttrs() {
                return attrs;
            }

            public void setAttrs(Attrs attrs) {
                this.attrs = attrs;
            }
        }
    }
}

/*
 * Parses the answer to a user info request that selects archive and experience: a code, then
 * data.usr with its id and attrs. Its Attrs reuses UpdateUserInfoBean.ArchiveEntity, so the
 * entries read here have the same shape as those sent back in an update.
 */
package com.dy.sso.bean;

import java.io.Serializable;

/**
 * 用户的认证资料 (sso/api/uinfo with select archive*, experience*): code and the user with its
 * archive (teachers) or experience (students) part.
 */
public class UserAuthInfo implements Serializable {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private Usr usr;

        public Usr getUsr() {
            return usr;
        }

        public static class Usr implements Serializable {
            private String id;
            private Attrs attrs;

            public Attrs getAttrs() {
                return attrs;
            }
        }
    }

    /**
     * Only archive and experience have getters; basic and extra are parsed but cannot be read from
     * outside.
     */
    public static class Attrs implements Serializable {
        private UpdateUserInfoBean.ArchiveEntity archive;
        private UpdateUserInfoBean.ArchiveEntity experience;
        /**
         * The full name is needed because this nested class is itself called Attrs, which hides
         * the package's top-level Attrs inside this file.
         */
        private com.dy.sso.bean.Attrs.Basic basic;
        private Extra extra;

        public UpdateUserInfoBean.ArchiveEntity getArchive() {
            return archive;
        }

        public UpdateUserInfoBean.ArchiveEntity getExperience() {
            return experience;
        }
    }
}

package com.dy.sso.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 机构列表 (pub/api/listOrg): a page of organisation accounts, and uinfo, the current user's own
 * organisation applications.
 */
public class OrganizationListBean implements Serializable {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private List<UsersEntity> orgs;
        private UInfo uinfo;

        public List<UsersEntity> getOrgs() {
            return orgs;
        }

        /**
         * The organisation accounts of the page (the same list as getOrgs).
         */
        public List<UsersEntity> getUsers() {
            return orgs;
        }

        public UInfo getUinfo() {
            return uinfo;
        }

        /**
         * An organisation account: its id and attrs (basic.nickName is its name).
         */
        public static class UsersEntity implements Serializable {
            private String id;
            private Attrs attrs;

            public String getId() {
                return id;
            }

            public Attrs getAttrs() {
                return attrs;
            }
        }
    }

    /**
     * The current user's organisation part.
     */
    public static class UInfo implements Serializable {
        private ApplyAuthbean.AttrsEntity attrs;

        public ApplyAuthbean.AttrsEntity getAttrs() {
            return attrs;
        }
    }
}

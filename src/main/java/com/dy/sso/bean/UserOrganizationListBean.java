/*
 * Parses a list of a user's organisation applications together with the organisations they point
 * to. Each application in infoes is paired with its organisation by looking up that organisation's
 * id in the orgs map.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 用户的机构认证列表 (usr/api/listUserOrg): the user's applications and the organisations they
 * name, keyed by organisation id.
 */
public class UserOrganizationListBean implements Serializable {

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
        private List<ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity> infoes;
        /**
         * The map reuses NewUserData's Usr shape; get returns null for an id that is not in the
         * map, and the whole map is null when the answer has none.
         */
        private HashMap<String, NewUserData.Data.Usr> orgs;

        public List<ApplyAuthbean.AttrsEntity.OrgEntity.InfoesEntity> getInfoes() {
            return infoes;
        }

        public HashMap<String, NewUserData.Data.Usr> getOrgs() {
            return orgs;
        }
    }
}

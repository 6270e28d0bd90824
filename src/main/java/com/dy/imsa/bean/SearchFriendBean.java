/*
 * Search result for users: the matched users, each user's relation to me keyed by user id, and the
 * total count.
 */
package com.dy.imsa.bean;

import com.dy.sso.bean.NewUserData;

import java.util.List;
import java.util.Map;

/**
 * 搜索用户的结果
 */
public class SearchFriendBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<NewUserData.Data.Usr> users;
        /** 用户id -> 与我的关系 **/
        private Map<String, String> usr_status;
        /**
         * May exceed users.size() when the result is paged.
         */
        private int total;

        public Map<String, String> getUsr_status() {
            return usr_status;
        }

        public int getTotal() {
            return total;
        }

        public List<NewUserData.Data.Usr> getUsers() {
            return users;
        }
    }
}

package com.dy.rcp.activity.situation.bean;

import com.dy.sso.bean.NewUserData;
import java.util.List;
import java.util.Map;

/**
 * Reply of the students of a class: their course records (data/users), their user info by uid and
 * the server time.
 */
public class ListClassUserBean {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<UsersBean> users;
        private Map<String, NewUserData.Data.Usr> userInfo;
        private long serverTime;

        public Map<String, NewUserData.Data.Usr> getUserInfo() {
            return userInfo;
        }

        public long getServerTime() {
            return serverTime;
        }

        /**
         * A student's record in the course: status "NORMAL" or "QUIT", validTime the end of the
         * study time (0: none).
         */
        public static class UsersBean {
            private String uid;
            private String status;
            private long validTime;

            public String getUid() {
                return uid;
            }

            public String getStatus() {
                return status;
            }

            public long getValidTime() {
                return validTime;
            }
        }
    }
}

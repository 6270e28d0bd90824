package com.dy.rcp.entity;

import com.dy.sso.bean.NewUserData;
import java.util.List;
import java.util.Map;

/**
 * Reply of the appraisals of a teacher in a course: the appraisals, the count of each vote and
 * the users.
 */
public class ListAppraiseByTeacherEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AppraiseBodyEntity> apps;
        private List<StatisticsBean> statistics;
        private Map<String, NewUserData.Data.Usr> user;

        public List<AppraiseBodyEntity> getApps() {
            return apps;
        }

        public List<StatisticsBean> getStatistics() {
            return statistics;
        }

        public Map<String, NewUserData.Data.Usr> getUser() {
            return user;
        }
    }

    /**
     * vote "1" good, "2" fair, "3" bad, with its count.
     */
    public static class StatisticsBean {
        private String vote;
        private int count;

        public String getVote() {
            return vote;
        }

        public int getCount() {
            return count;
        }
    }
}

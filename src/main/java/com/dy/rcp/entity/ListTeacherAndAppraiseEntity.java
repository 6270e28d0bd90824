package com.dy.rcp.entity;

import com.dy.sso.bean.NewUserData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of a course's teachers (data.user) with the user's appraisals of each (apps, by teacher
 * id) and the count of each vote for each (rate).
 */
public class ListTeacherAndAppraiseEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewUserData.Data.Usr> user;
        private Map<String, List<AppraiseBodyEntity>> apps;
        private HashMap<String, HashMap<String, Integer>> rate;

        public List<NewUserData.Data.Usr> getUser() {
            return user;
        }

        public Map<String, List<AppraiseBodyEntity>> getApps() {
            return apps;
        }

        public HashMap<String, HashMap<String, Integer>> getRate() {
            return rate;
        }
    }
}

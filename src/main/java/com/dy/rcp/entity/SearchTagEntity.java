/*
 * Holds one page of a course search. count is the total across all pages, while course holds only
 * this page. activity and usr are lookup maps keyed by id, and a course missing from activity
 * gives null rather than an empty list.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.sso.bean.NewUserData;
import java.util.List;
import java.util.Map;

/**
 * Reply of a course search: the courses, the total, their activities by course id and the users
 * they name.
 */
public class SearchTagEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int count;
        private List<CourseEntity> course;
        private Map<String, List<ActivityEntity>> activity;
        private Map<String, NewUserData.Data.Usr> usr;

        public int getCount() {
            return count;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

        public Map<String, List<ActivityEntity>> getActivity() {
            return activity;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }
    }
}

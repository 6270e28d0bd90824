/*
 * Parsed reply of the user's complaints. ListData pairs the complaints with an Info whose maps
 * hold the courses, groups, users and activities they name, each map keyed by string. Complaints
 * reuse ComplaintsInfoEntity through DataEntity, users reuse CardBean.Usr, and activities reuse
 * the course detail's Activity type.
 */
package com.dy.rcp.bean;

import com.dy.rcp.entity.independent.ComplaintsInfoEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of the user's complaints: the complaints (data/data) and the courses, groups, users and
 * activities they name (data/info).
 */
public class ComplainsListBean {
    private int code;
    private ListData data;

    public int getCode() {
        return code;
    }

    public static class ListData {
        private List<DataEntity> data;
        private Info info;
    }

    /**
     * A complaint of the list, with the fields of ComplaintsInfoEntity.
     */
    public static class DataEntity extends ComplaintsInfoEntity {
    }

    /**
     * Only uid can be changed after parsing; _id and title are read-only.
     */
    public static class Course {
        private String _id;
        private String uid;
        private String title;

        public String get_id() {
            return _id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Has no fields, so an entry in Info's group map records only that its key is present.
     */
    public static class Group {
    }

    public static class Info {
        private HashMap<String, Course> course;
        private HashMap<String, Group> group;
        /**
         * Users as CardBean.Usr, so getNickName handles a missing attrs or basic the same way as
         * in the circle list.
         */
        private HashMap<String, CardBean.Usr> user;
        private HashMap<String, NewlyCourseDetailBean.CourseData.Activity> activity;

        public HashMap<String, Course> getCourse() {
            return course;
        }

        public void setCourse(HashMap<String, Course> course) {
            this.course = course;
        }

        public HashMap<String, Group> getGroup() {
            return group;
        }

        public void setGroup(HashMap<String, Group> group) {
            this.group = group;
        }

        public HashMap<String, CardBean.Usr> getUser() {
            return user;
        }

        public void setUser(HashMap<String, CardBean.Usr> user) {
            this.user = user;
        }

        public HashMap<String, NewlyCourseDetailBean.CourseData.Activity> getActivity() {
            return activity;
        }

        public void setActivity(HashMap<String, NewlyCourseDetailBean.CourseData.Activity> activity) {
            this.activity = activity;
        }
    }
}

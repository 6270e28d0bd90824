package com.dy.rcp.bean;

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
     * A complaint: its text, status, time, and the course (ext.cid) and activity (ext.actid) it
     * is about.
     */
    public static class DataEntity {
        private String tid;
        private String text;
        private int status;
        private long ctime;
        private Ext ext;

        public String getTid() {
            return tid;
        }

        public String getText() {
            return text;
        }

        public int getStatus() {
            return status;
        }

        public long getCtime() {
            return ctime;
        }

        public Ext getExt() {
            return ext;
        }

        public static class Ext {
            private String cid;
            private String actid;
            private String other;

            public String getCid() {
                return cid;
            }

            public String getActid() {
                return actid;
            }

            public String getOther() {
                return other;
            }
        }
    }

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

    public static class Group {
    }

    public static class Info {
        private HashMap<String, Course> course;
        private HashMap<String, Group> group;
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
    }
}

/*
 * Holds the suggestion reply as a code and data, whose courses list pairs each course id with its
 * title; fields are read only through getters and stay null when unset.
 */
package com.dy.rcp.entity;

import java.util.List;

/**
 * Reply of the courses suggested for the text being typed.
 */
public class IntelSearchEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CoursesBean> courses;

        public List<CoursesBean> getCourses() {
            return courses;
        }

        public static class CoursesBean {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}

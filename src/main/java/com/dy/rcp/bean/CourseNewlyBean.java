package com.dy.rcp.bean;

/**
 * The course of the older course detail screen; user is its teacher.
 */
public class CourseNewlyBean {
    private String user;

    public String getUser() {
        return user;
    }
}

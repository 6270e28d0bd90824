/*
 * Response listing the courses shared with another user.
 */
package com.dy.imsa.bean;

import java.util.List;

/**
 * 与对方共同所在的导学课程(data.course)
 */
public class ListGroupBean {
    private int code;
    private Data data;

    public static class Data {
        private List<Object> course;
    }
}

/*
 * Holds a teacher notice parsed from JSON. title and content are public and hold HTML for the
 * caller to render.
 */
package com.dy.imsa.bean;

import com.aldeza.util.GsonUtil;

import java.io.Serializable;

/**
 * 老师发出的通知(消息类型 101), title 和 content 为 html.
 */
public class Notify implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    private String teacherName;
    private String gidsName;

    public static Notify fromJson(String json) {
        // Returns whatever GsonUtil yields, which may be null on bad input.
        return GsonUtil.fromJson(json, Notify.class);
    }

    public String getTeacherName() {
        return teacherName;
    }

    /**
     * 接收通知的班级名
     */
    public String getGidsName() {
        return gidsName;
    }
}

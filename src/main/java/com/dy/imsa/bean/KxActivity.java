/*
 * A course activity, listed by title inside a course transfer's details.
 */
package com.dy.imsa.bean;

import java.io.Serializable;

/**
 * 课程中的活动
 */
public class KxActivity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _id;
    private String title;

    public String getTitle() {
        return title;
    }
}

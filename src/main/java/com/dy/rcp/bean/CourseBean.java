package com.dy.rcp.bean;

/**
 * The old course catalogue: its top categories.
 */
public class CourseBean {
    private Content[] content;

    public Content[] getContent() {
        return content;
    }
}

package com.dy.rcp.bean;

/**
 * A top category of the old course catalogue with its subjects.
 */
public class Content {
    private String top_title;
    private Subjects[] subjects;

    public String getTop_title() {
        return top_title;
    }

    public Subjects[] getSubjects() {
        return subjects;
    }
}

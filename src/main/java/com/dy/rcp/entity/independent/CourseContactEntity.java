package com.dy.rcp.entity.independent;

import java.util.List;

/**
 * A course of the user with its teachers (uids).
 */
public class CourseContactEntity {
    private String _id;
    private String title;
    private List<String> teachers;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTeachers() {
        return teachers;
    }
}

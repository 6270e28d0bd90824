package com.dy.rcp.entity.independent;

import java.io.Serializable;
import java.util.List;

/**
 * A course of the user with its teachers (uids); it travels inside the picker's result
 * (SelectCourseEntity), so it is Serializable.
 */
public class CourseContactEntity implements Serializable {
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

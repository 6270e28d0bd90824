package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course the user may complain about, with its teachers (ids and users) and its owner.
 */
public class CourseGroup implements Serializable {
    private String _id;
    private String title;
    private String uid;
    private List<String> teachers;
    private ArrayList<User> teacherUsers;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public List<String> getTeachers() {
        return teachers;
    }

    public ArrayList<User> getTeacherUsers() {
        return teacherUsers;
    }
}

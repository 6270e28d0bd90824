/*
 * Holds one course group with its teacher and student id lists, and turns a list of such groups
 * into User objects. getUser walks the courses in order and, for each, adds the teachers before
 * the students through add, which looks every id up in the user map.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程群: 课程的老师和学生
 */
public class CourseGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _id;
    private String title;
    private List<String> imgs;
    private int count;
    private int studentCount;
    private List<String> teachers;
    private List<String> students;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstImg() {
        return imgs == null || imgs.isEmpty() ? null : imgs.get(0);
    }

    public int getCount() {
        return count;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public List<String> getTeachers() {
        return teachers;
    }

    public List<String> getStudents() {
        return students;
    }

    /**
     * 各课程的老师和学生, 标上是否老师以及来自哪门课程
     */
    public static ArrayList<User> getUser(List<CourseGroup> cgs, Map<String, User> userMap) {
        // E.g. course C1 with teachers [t1] and students [s1, s2] yields [t1, s1, s2], each a new
        // User with fromCourse C1. cgs must not be null, and a user in two courses appears once
        // per course.
        ArrayList<User> users = new ArrayList<>();
        for (CourseGroup cg : cgs) {
            add(users, cg, cg.teachers, userMap, true);
            add(users, cg, cg.students, userMap, false);
        }
        return users;
    }

    private static void add(List<User> users, CourseGroup cg, List<String> ids, Map<String, User> userMap, boolean teacher) {
        // A course with no id list for this role adds nothing for it.
        if (ids == null) {
            return;
        }
        List<User> added = new ArrayList<>();
        for (String id : ids) {
            User u = userMap.get(id);
            // Ids missing from userMap are dropped; userMap must not be null when an id list is
            // present.
            if (u != null) {
                // The setters below act on the new User, not on the one in userMap, which other
                // courses may look up again.
                User copy = new User(u);
                // A user with no id takes the map key it was found under.
                if (copy.getId() == null) {
                    copy.setId(id);
                }
                copy.setFromCourse(cg.title);
                added.add(copy);
            }
        }
        // The whole batch of one role in one course is marked before it is appended to the result.
        if (teacher) {
            User.markTeachers(added);
        } else {
            User.markStudents(added);
        }
        users.addAll(added);
    }
}

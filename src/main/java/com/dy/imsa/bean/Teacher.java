/*
 * The group of a course's question-answering teacher.
 */
package com.dy.imsa.bean;

/**
 * 课程的答疑老师所在的群
 */
public class Teacher {
    private Group group;

    public Group getGroup() {
        return group;
    }

    public static class Group {
        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }
    }
}

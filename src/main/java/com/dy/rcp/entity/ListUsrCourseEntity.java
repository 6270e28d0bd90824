package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.CourseEntity;
import com.dy.rcp.entity.independent.QaInfoEntity;
import java.util.List;
import java.util.Map;

/**
 * Reply of the user's courses (courseInfo) with the Q&A counts of each (courseQA, by course id).
 */
public class ListUsrCourseEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseEntity> courseInfo;
        private Map<String, QaInfoEntity> courseQA;

        public List<CourseEntity> getCourseInfo() {
            return courseInfo;
        }

        public Map<String, QaInfoEntity> getCourseQA() {
            return courseQA;
        }
    }
}

/*
 * Holds the reply as a code and data, which pair a course list with two maps keyed by course id:
 * activities per course and the user's appraisal per course. Callers join them by looking up each
 * course's id in both maps.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ActivityEntity;
import com.dy.rcp.entity.independent.CourseEntity;
import java.util.List;
import java.util.Map;

/**
 * Reply of the user's courses: the courses, their activities by course id and the user's
 * appraisals by course id (items.appraise.list).
 */
public class FindCourseByUsrEntity {
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<CourseEntity> courses;
        /**
         * Maps a key to a list, so one course can have several activities; a course absent from
         * the map gets null from get, not an empty list.
         */
        private Map<String, List<ActivityEntity>> activity;
        private Items items;

        public List<CourseEntity> getCourses() {
            return courses;
        }

        public Map<String, List<ActivityEntity>> getActivity() {
            return activity;
        }

        public Items getItems() {
            return items;
        }

        public static class Items {
            private Appraise appraise;

            public Appraise getAppraise() {
                return appraise;
            }

            public static class Appraise {
                private Map<String, AppraiseBodyEntity> list;

                public Map<String, AppraiseBodyEntity> getList() {
                    return list;
                }
            }
        }
    }
}

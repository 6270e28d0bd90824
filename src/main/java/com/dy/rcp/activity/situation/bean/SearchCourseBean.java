/*
 * Read-only holder for a teacher's course search reply, since no field has a setter. DataBeanX
 * pairs the course list with a map of CourseRoleBean under string keys, and each CourseRoleBean
 * holds the int role flags for one course.
 */
package com.dy.rcp.activity.situation.bean;

import java.util.List;
import java.util.Map;

/**
 * Reply of a teacher's courses (data/courses) with the teacher's role in each (100: has the
 * role).
 */
public class SearchCourseBean {
    private int code;
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<CoursesBean> courses;
        private Map<String, CourseRoleBean> courseRole;

        public Map<String, CourseRoleBean> getCourseRole() {
            return courseRole;
        }

        public static class CoursesBean {
            private String id;
            private String title;
            private List<String> imgs;
            private int status;
            private int joined;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public int getStatus() {
                return status;
            }

            public int getJoined() {
                return joined;
            }
        }

        /**
         * owner and assistant are plain ints. classAssistant and classTeacher are each wrapped in
         * a RoleBean and stay null when not set, so check them for null before calling getName.
         */
        public static class CourseRoleBean {
            private int owner;
            private int assistant;
            private RoleBean classAssistant;
            private RoleBean classTeacher;

            public int getOwner() {
                return owner;
            }

            public int getAssistant() {
                return assistant;
            }

            public RoleBean getClassAssistant() {
                return classAssistant;
            }

            public RoleBean getClassTeacher() {
                return classTeacher;
            }

            /**
             * Wraps a single int called name, so a class role reads as getClassTeacher().getName()
             * rather than as a plain int.
             */
            public static class RoleBean {
                private int name;

                public int getName() {
                    return name;
                }
            }
        }
    }
}

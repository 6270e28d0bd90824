/*
 * Holds a tutoring teacher's study impressions of a student.
 */
package com.dy.imsa.bean;

import java.io.Serializable;

/**
 * 导学老师对学生的学习印象
 */
public class StudyInfo {

    /**
     * 一条印象标签
     */
    public static class Evaluation implements Serializable {
        private static final long serialVersionUID = 1L;
        private String style;

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }
    }
}

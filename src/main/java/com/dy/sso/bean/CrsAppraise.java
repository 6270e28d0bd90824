/*
 * Wraps the course appraisal answer: a code, a msg, and data whose map gives an AppraiseBean for
 * each course id.
 */
package com.dy.sso.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 平台课程的评价 (course pub/api/groupCrsAppraise): the appraisal of each course, by course id.
 */
public class CrsAppraise implements Serializable {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Keyed by course id; looking up a course the answer left out gives null.
         */
        private Map<String, AppraiseBean> appraise;

        public Map<String, AppraiseBean> getAppraise() {
            return appraise;
        }

        public static class AppraiseBean implements Serializable {
            /**
             * The appraisal text, the only field read from each course's entry.
             */
            private String content;

            public String getContent() {
                return content;
            }
        }
    }
}

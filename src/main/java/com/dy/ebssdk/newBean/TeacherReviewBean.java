package com.dy.ebssdk.newBean;

import com.dy.sso.bean.NewUserData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 老师点评 (usr/api/listMyAppraise?type=exam): one page of the appraisals of an exam, with the
 * reviewers' user data keyed by uid and the total count for paging.
 */
public class TeacherReviewBean implements Serializable {
    private int code;
    private String msg;
    private ExamReviewData data;

    public ExamReviewData getData() {
        return data;
    }

    public static class ExamReviewData implements Serializable {
        private List<ExamAppraiseBean> appraise;
        private Map<String, NewUserData.Data.Usr> usr;
        private int total;

        public List<ExamAppraiseBean> getAppraise() {
            return appraise;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }

        public int getTotal() {
            return total;
        }

        /**
         * One appraisal: its text, the reviewer's uid and the time in milliseconds.
         */
        public static class ExamAppraiseBean implements Serializable {
            private String content;
            private String uid;
            private long time;

            public String getContent() {
                return content;
            }

            public String getUid() {
                return uid;
            }

            public long getTime() {
                return time;
            }
        }
    }
}

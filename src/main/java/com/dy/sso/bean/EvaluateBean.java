package com.dy.sso.bean;

import com.dy.sso.activity.ResumeInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 公司评价列表 (recruit pub/api/loadComment): the evaluations of a page, the evaluators' resume
 * parts (by user id) and the positions they were about (by id).
 */
public class EvaluateBean implements Serializable {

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
        private List<AppsBean> apps;
        private HashMap<String, ResumeInfo> resumeInfo;
        private HashMap<String, Object> recruit;

        public List<AppsBean> getApps() {
            return apps;
        }

        public HashMap<String, ResumeInfo> getResumeInfo() {
            return resumeInfo;
        }

        public HashMap<String, Object> getRecruit() {
            return recruit;
        }

        /**
         * One evaluation. A list may also hold one placeholder, made with its id only
         * ("[%netWork%]", "[%notData%]", "[%loadError%]").
         */
        public static class AppsBean implements Serializable {
            private String id;
            private String uid;
            private String rid;
            private float score;
            private String content;
            private long time;

            public AppsBean() {
            }

            public AppsBean(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public float getScore() {
                return score;
            }

            public String getContent() {
                return content;
            }

            public long getTime() {
                return time;
            }
        }
    }
}

/*
 * Holds a parsed appraisal reply: status fields, then the stored appraisal with its score and its
 * list of text contents. Only data, scores, contents, vote, text and time have getters; the other
 * fields are stored but cannot be read here.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * Reply of the appraise server to a sent appraisal or reply: data is the appraisal as it is stored.
 */
public class SendAppraiseReplyBean {

    private int code;
    private String msg;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        /** 评价对象 */
        private String target;
        private String type;
        private String uid;
        private int status;
        private long time;
        private ScoresEntity scores;
        private List<ContentsEntity> contents;

        public ScoresEntity getScores() {
            return scores;
        }

        public List<ContentsEntity> getContents() {
            return contents;
        }

        /**
         * vote is an int, so it reads 0 both when the score is absent and when the score is 0.
         */
        public static class ScoresEntity {

            /** 评分 */
            private int vote;

            public int getVote() {
                return vote;
            }
        }

        public static class ContentsEntity {

            private String cid;
            private String uid;
            private String text;
            private long time;

            public String getText() {
                return text;
            }

            public long getTime() {
                return time;
            }
        }
    }
}

package com.dy.sdk.bean;

import java.util.List;

/**
 * Reply of the appraise server to a sent appraisal or reply: data is the appraisal as it is stored.
 */
public class SendAppraiseReplyBean {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public ScoresEntity getScores() {
            return scores;
        }

        public void setScores(ScoresEntity scores) {
            this.scores = scores;
        }

        public List<ContentsEntity> getContents() {
            return contents;
        }

        public void setContents(List<ContentsEntity> contents) {
            this.contents = contents;
        }

        public static class ScoresEntity {

            /** 评分 */
            private int vote;

            public int getVote() {
                return vote;
            }

            public void setVote(int vote) {
                this.vote = vote;
            }
        }

        public static class ContentsEntity {

            private String cid;
            private String uid;
            private String text;
            private long time;

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }
    }
}

/*
 * Serves both as a body built through setters before sending and as an item read back in appraisal
 * lists through getters. type, target and ext have setters but no getters, so this class writes
 * them and never reads them. The nested beans hold the vote, the course and the texts.
 */
package com.dy.rcp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An appraisal as sent and read: its target (course or teacher) and type, the vote (scores), the
 * texts (the appraisal and the review after it), how many times it was given (appTimes).
 */
public class AppraiseBodyEntity implements Serializable {
    private String id;
    private String uid;
    private String type;
    private String target;
    private int appTimes;
    private ScoresBean scores;
    private ExtBean ext;
    /**
     * setContents stores the caller's list itself, so later changes to that list show here.
     */
    private List<ContentsBean> contents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getAppTimes() {
        return appTimes;
    }

    public void setAppTimes(int appTimes) {
        this.appTimes = appTimes;
    }

    public ScoresBean getScores() {
        return scores;
    }

    public void setScores(ScoresBean scores) {
        this.scores = scores;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }

    public void setContents(List<ContentsBean> contents) {
        this.contents = contents;
    }

    public static class ScoresBean implements Serializable {
        private int vote;

        public int getVote() {
            return vote;
        }

        /**
         * Leaves vote at 0; the other constructor stores the vote given, with no range check.
         */
        public ScoresBean() {
        }

        public ScoresBean(int vote) {
            this.vote = vote;
        }
    }

    /**
     * cid: the course the appraisal was given in.
     */
    public static class ExtBean implements Serializable {
        private String cid;

        /**
         * Leaves cid null; the other constructor stores it as given.
         */
        public ExtBean() {
        }

        public ExtBean(String cid) {
            this.cid = cid;
        }
    }

    /**
     * One text of the appraisal, tied to a course by cid. time has a getter but no setter, so an
     * entry built through these setters keeps time 0.
     */
    public static class ContentsBean implements Serializable {
        private String cid;
        private String text;
        private long time;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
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
    }
}

/*
 * Holds one complaint as read from a reply, with getters only. ext carries the course id and
 * further string detail in actid and other. ext itself is null when the reply has none, so check
 * getExt() before reading its fields.
 */
package com.dy.rcp.entity.independent;

/**
 * A complaint: its text, status, time, and the course (ext.cid) it is about.
 */
public class ComplaintsInfoEntity {
    private String tid;
    private String text;
    private int status;
    private long ctime;
    private Ext ext;

    public String getTid() {
        return tid;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public long getCtime() {
        return ctime;
    }

    public Ext getExt() {
        return ext;
    }

    public static class Ext {
        private String cid;
        private String actid;
        private String other;

        public String getCid() {
            return cid;
        }

        public String getActid() {
            return actid;
        }

        public String getOther() {
            return other;
        }
    }
}

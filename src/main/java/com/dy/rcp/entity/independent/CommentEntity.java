package com.dy.rcp.entity.independent;

import java.util.List;

/**
 * A comment (evaluation) by a user (uid) with its texts and extra data.
 */
public class CommentEntity {
    private String uid;
    private Ext ext;
    private List<ContentsBean> contents;

    public String getUid() {
        return uid;
    }

    public Ext getExt() {
        return ext;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }

    /**
     * recruit: the position the evaluation is about.
     */
    public static class Ext {
        private String recruit;

        public String getRecruit() {
            return recruit;
        }
    }

    public static class ContentsBean {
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

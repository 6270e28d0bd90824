package com.dy.rcp.bean;

/**
 * A comment topic; isComment: the user may comment on it.
 */
public class TopicList {
    private int tid;
    public boolean isComment;

    public int getTid() {
        return tid;
    }

    public boolean isComment() {
        return isComment;
    }
}

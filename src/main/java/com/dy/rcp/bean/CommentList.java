package com.dy.rcp.bean;

import java.util.List;

/**
 * A comment of the old course comments (topicId: the comment topic; pid: the comment it answers)
 * with its replies.
 */
public class CommentList {
    private int tid;
    private int pid;
    private int topicId;
    private int uid;
    private String uName;
    private String msg;
    private String time;
    private CommentAttrs attrs;
    private List<CommentList> replys;

    public int getTid() {
        return tid;
    }

    public int getPid() {
        return pid;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public CommentAttrs getAttrs() {
        return attrs;
    }

    public List<CommentList> getReplys() {
        return replys;
    }

    public void setReplys(List<CommentList> replys) {
        this.replys = replys;
    }
}

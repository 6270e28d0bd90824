package com.dy.sdk.utils.discuss.bean;

/**
 * 用户回复实体类
 */
public class ReplyDiscussBean {

    private String content;

    private String ownerType;

    private String type;

    private String pid;

    /**
     * Body for a reply request. DiscussReplyDialog passes fixed codes for ownerType and type.
     */
    public ReplyDiscussBean(String content, String ownerType, String type, String pid) {
        this.content = content;
        this.ownerType = ownerType;
        this.type = type;
        this.pid = pid;
    }
}

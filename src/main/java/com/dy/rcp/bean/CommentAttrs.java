package com.dy.rcp.bean;

/**
 * Attributes of a comment: IMG, its photo addresses in one string.
 */
public class CommentAttrs {
    private String IMG;

    public String getIMG() {
        return IMG;
    }
}

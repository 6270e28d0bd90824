package com.dy.rcp.entity;

/**
 * Reply of a published appraisal: the appraisal as saved.
 */
public class PublishCommentEntity {
    private int code;
    private AppraiseBodyEntity data;

    public AppraiseBodyEntity getData() {
        return data;
    }
}

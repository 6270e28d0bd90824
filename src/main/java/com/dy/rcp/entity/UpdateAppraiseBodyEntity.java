package com.dy.rcp.entity;

import java.util.ArrayList;

/**
 * The change of an appraisal: its id, the vote and the new texts.
 */
public class UpdateAppraiseBodyEntity {
    private String id;
    private AppraiseBodyEntity.ScoresBean scores;
    private ArrayList<AppraiseBodyEntity.ContentsBean> contents;

    public void setId(String id) {
        this.id = id;
    }

    public void setScores(AppraiseBodyEntity.ScoresBean scores) {
        this.scores = scores;
    }

    public ArrayList<AppraiseBodyEntity.ContentsBean> getContents() {
        return contents;
    }

    public void setContents(ArrayList<AppraiseBodyEntity.ContentsBean> contents) {
        this.contents = contents;
    }
}

package com.dy.ebssdk.newBean;

import java.io.Serializable;
import java.util.List;

/**
 * One group (大题) of the question list: beg is the group head, whose content title is the group
 * name, items are its questions and count the number of questions the server gives for the group.
 */
public class QuestionGroupInfo implements Serializable {
    private QuestionInfo beg;
    private List<QuestionInfo> items;
    private int count;

    public QuestionInfo getBeg() {
        return beg;
    }

    public List<QuestionInfo> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }
}

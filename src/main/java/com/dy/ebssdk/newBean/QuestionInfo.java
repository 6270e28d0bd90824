package com.dy.ebssdk.newBean;

import java.io.Serializable;

/**
 * One question of a group, as the question list sends it: i is the question id, t the question
 * type (see Paper.QUESTION_TYPE_*), c the content. c is declared raw so that QC_Deserializer,
 * registered for QuestionContent.class, picks the answer type. The whole object is also handed to
 * the question page as JSON (QuestionBaseView), so the field names are those of the server.
 */
public class QuestionInfo implements Serializable {
    private String i;
    private String t;
    private QuestionContent c;

    public String getI() {
        return i;
    }

    public String getT() {
        return t;
    }

    public QuestionContent getC() {
        return c;
    }
}

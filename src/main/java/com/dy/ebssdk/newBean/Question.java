/*
 * A mutable, serializable record of one question's place in a paper, filled through setters one
 * field at a time and read back through getters for the id, number, type, score and required flag.
 * Paper and group fields can be written here but are not read by any getter in this class. Every
 * field is a String or a primitive, so the whole object stays serializable without extra work.
 */
package com.dy.ebssdk.newBean;

import java.io.Serializable;

/**
 * A question as the answering screen lists it, flattened from its group: ids, names, its number
 * across the paper (from 1), its type, score and whether it is required (1).
 */
public class Question implements Serializable {
    private String paperId;
    private String paperName;
    private String questionGroupId;
    private String questionGroupName;
    private int questionGroupNumber;
    private String questionId;
    private int questionNumber;
    private String questionType;
    /**
     * A double rather than an int, so fractional scores such as 2.5 keep their value.
     */
    private double score;
    /**
     * An int flag, not a boolean: the class comment gives 1 for a required question, so test
     * against 1 rather than treating any nonzero value as required.
     */
    private int required;

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setQuestionGroupId(String questionGroupId) {
        this.questionGroupId = questionGroupId;
    }

    public void setQuestionGroupName(String questionGroupName) {
        this.questionGroupName = questionGroupName;
    }

    public void setQuestionGroupNumber(int questionGroupNumber) {
        this.questionGroupNumber = questionGroupNumber;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}

/*
 * Serializable Gson bean for a single question: its titles, options, analysis, answers, level,
 * score and required flag. The answer element type T is chosen by QC_Deserializer: Integer when
 * the JSON has a "t" field, QContentRichData otherwise. Titles, analysis and option contents are
 * lists of QContentRichData whatever T is.
 */
package com.dy.ebssdk.newBean;

import java.io.Serializable;
import java.util.List;

public class QuestionContent<T> implements Serializable {

    /**
     * The field whose presence in the JSON decides the answer type in QC_Deserializer.
     */
    private String t;
    private List<QContentRichData> analysis; //解析
    private List<T> answers; //答案
    private int level;
    /**
     * Options are instances of the inner class, so each one belongs to an enclosing
     * QuestionContent.
     */
    private List<QuestionContent<T>.QCOptionItem> options; //选项
    private int required; //是否必须
    /**
     * Boxed, so null when the JSON gives no score.
     */
    private Double score;//分值
    protected List<QContentRichData> titles; // 标题 题目内容
    private String title;  //标题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QContentRichData> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(List<QContentRichData> analysis) {
        this.analysis = analysis;
    }

    public List<T> getAnswers() {
        return answers;
    }

    public void setAnswers(List<T> answers) {
        this.answers = answers;
    }

    public void setTitles(List<QContentRichData> titles) {
        this.titles = titles;
    }


    public List<QContentRichData> getTitles() {
        return titles;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<QCOptionItem> getOptions() {
        return this.options;
    }

    public void setOptions(List<QCOptionItem> paramList) {
        this.options = paramList;
    }


    public Double getScore() {
        return this.score;
    }

    public void setScore(Double score) {
        this.score = score;
    }


    public String getT() {
        return this.t;
    }

    public void setT(String paramString) {
        this.t = paramString;
    }

    /**
     * Non-static inner class holding one option's content as rich-data parts.
     */
    public class QCOptionItem implements Serializable {

        List<QContentRichData> contents; //内容
        public QCOptionItem() {
        }

        public List<QContentRichData> getContents() {
            return this.contents;
        }

        public void setContents(List<QContentRichData> paramList) {
            this.contents = paramList;
        }

    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}

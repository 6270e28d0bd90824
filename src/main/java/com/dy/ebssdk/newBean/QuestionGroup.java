/*
 * Serializable Gson bean for the "data" object of the question-list reply. GetPaperData parses it
 * and uses the size of iteml to decide whether the paper has a single group. uids, users and einfo
 * are typed as Object because, per their comments, the server may send either an array or an
 * object. answers nests per-user answer records in two levels of string-keyed maps.
 */
package com.dy.ebssdk.newBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QuestionGroup implements Serializable {

    /**
     * Left untyped, so Gson keeps whatever shape the reply uses.
     */
    private Object uids;//:[] | {},
    private Object users;//:[] | {},
    private Object einfo;
    /**
     * Question groups. A single entry on a non-exam paper makes GetPaperData treat it as the
     * default group.
     */
    private List<QuestionGroupInfo> iteml;

    /**
     * Scores keyed by a string id.
     */
    private Map<String, Score> scores;//:{} | [],
    private QuestionGroup.UserAnswers answers;

    public Object getEinfo() {
        return this.einfo;
    }

    public void setEinfo(Object paramObject) {
        this.einfo = paramObject;
    }

    public List<QuestionGroupInfo> getIteml() {
        return this.iteml;
    }

    public void setIteml(List<QuestionGroupInfo> paramList) {
        this.iteml = paramList;
    }

    public Map<String, Score> getScores() {
        return this.scores;
    }

    public void setScores(Map<String, Score> paramMap) {
        this.scores = paramMap;
    }

    public Object getUids() {
        return this.uids;
    }

    public void setUids(Object paramObject) {
        this.uids = paramObject;
    }

    public Object getUsers() {
        return this.users;
    }

    public void setUsers(Object paramObject) {
        this.users = paramObject;
    }

    public QuestionGroup.UserAnswers getAnswers() {
        return this.answers;
    }

    public void setAnswers(QuestionGroup.UserAnswers paramUserAnswers) {
        this.answers = paramUserAnswers;
    }

    /**
     * One stored answer record with its ids, status and time. It is a non-static inner class, so
     * each instance belongs to a QuestionGroup.
     */
    public class Answer implements Serializable {
        public String aid;
        public String eid;
        public String iid;
        public String uid;
        public String id;
        public int status;
        public long time;

        public QuestionGroup.Answer.UserAnswerData getAnswer() {
            return this.answer;
        }

        public void setAnswer(QuestionGroup.Answer.UserAnswerData paramUserAnswerData) {
            this.answer = paramUserAnswerData;
        }

        /**
         * Declared without a type argument, so the element type of answer.answer is not fixed.
         */
        public QuestionGroup.Answer.UserAnswerData answer;  //答案

        /**
         * The answer payload: answer values, the nested cinfo map of doubles keyed by string then
         * integer, analyze text, score, type and time.
         */
        public class UserAnswerData<T> implements Serializable {
            public List<T> answer;
            public Map<String, Map<Integer, Double>> cinfo;
            public String analyze;
            public Double score;
            public String type;
            public long time;

        }
    }

    /**
     * Static holder for the two-level answer map: string key, then string key, then Answer.
     */
    public static class UserAnswers implements Serializable {
        public Map<String, Map<String, QuestionGroup.Answer>> map;

    }

}

package com.dy.rcp.bean;

/**
 * A paper of a question bank with the user's last attempt: ids of paper, bank and their link
 * (p2bId), its name, a_status the attempt's state, answerIds the attempts (comma-separated), ext
 * a JSON text of QBTestExtra.
 */
public class QBTestItem {
    private String id;
    private int bankId;
    private int p2bId;
    private String name;
    private int a_status;
    private String answerIds;
    private String submitTime;
    private String ext;

    public String getId() {
        return id;
    }

    public int getBankId() {
        return bankId;
    }

    public int getP2bId() {
        return p2bId;
    }

    public String getName() {
        return name;
    }

    public int getA_status() {
        return a_status;
    }

    public String getAnswerIds() {
        return answerIds;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getExt() {
        return ext;
    }

    /**
     * begin: when the paper opens (milliseconds).
     */
    public static class QBTestExtra {
        private long begin;

        public long getBegin() {
            return begin;
        }
    }
}

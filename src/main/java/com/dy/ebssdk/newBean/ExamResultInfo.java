package com.dy.ebssdk.newBean;

import java.io.Serializable;

/**
 * Filled by Gson from the "data" object of the submit-paper response.
 */
public class ExamResultInfo implements Serializable {
    private Exam exam;

    public Exam getExam() {
        return exam;
    }

    /**
     * 一次作答（考试记录）：id 即 eid，tid 为所属测验，status 为试卷状态（见 Paper.STATUS_*）。
     */
    public static class Exam implements Serializable {
        private String id;
        private String tid;
        private int status;

        public String getId() {
            return id;
        }

        public String getTid() {
            return tid;
        }

        public int getStatus() {
            return status;
        }
    }
}

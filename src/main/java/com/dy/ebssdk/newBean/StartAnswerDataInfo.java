package com.dy.ebssdk.newBean;

import java.io.Serializable;

/**
 * Filled by Gson from the "data" object of the start-answer response. countdown is the time left
 * in milliseconds; a negative value means no time limit, and it stays -1 when the server sends
 * none (Gson keeps the initial value of a missing field).
 */
public class StartAnswerDataInfo implements Serializable {
    private ExamResultInfo.Exam exam;
    private long countdown = -1;

    public ExamResultInfo.Exam getExam() {
        return exam;
    }

    public long getCountdown() {
        return countdown;
    }
}

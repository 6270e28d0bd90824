/*
 * Callback given question and answer ids, a payload and a yes flag; it may throw.
 */
package com.dy.ebssdk.callback;

public interface DoneQuestionListener {
    void doQuestion(String qId, String aId, Object data, boolean isYes) throws Exception;
}

/*
 * Receives each finished attachment from DoShortAnswer and pauses media before recording starts.
 */
package com.dy.ebssdk.doQuestion.action;

public interface IDoShortCallback {

    void returnResult(String attachValue, String ask, Object object, boolean isCodeUpdate,int updatePos)throws Exception;

    void pauseAllMedia(String attachValue);

}

/*
 * Contract for a web-page bridge: the callJs* methods pass data to the page (a request map, init
 * parameters, keyboard visibility, and a file path with a float), together with teardown via
 * clearDatas and reloadPage.
 */
package com.dy.ebssdk.doQuestion.nativeJs;

import java.util.Map;

public interface INativeJsCall {

    void callJsDoQuestion(Map<String, Object> requestData);

    void callJsInit(int loadType,int question_dead_time, int recogniseStatus, String token, String question_id, String user_id, String apiVersion);
    void callJsPauseMedia();

    void showOrHideAnimation(boolean animation);



    void callJsKeyboardChanged(boolean isVisible);

    void callJsAddText();

    void callJsShowOrHideExplain();

    void callJsFileUpload(String filePath, float fPerCentLen);

    void clearDatas();

    void reloadPage();
}

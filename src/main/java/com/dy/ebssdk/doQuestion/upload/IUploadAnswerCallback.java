/*
 * Callbacks for answer submission: answer and paper submit success, per-file progress, success and
 * failure, all files done, a loading message, errors and a login request.
 */
package com.dy.ebssdk.doQuestion.upload;

/**
 * Description:提交答案回调
 */

public interface IUploadAnswerCallback {
    void submitAnswerOk();

    void submitPaperOk();

    void submitFileProgress(String filePath,float fprg);

    void submitFileOneOk(String _questionId, String filePath);

    void submitFileOneFail(String _questionId, String filePath, boolean isDelete);

    void submitAllFileOk(boolean isFinalSubmit);

    void showLoading(String msg);

    void submitError(String msg);

    void needLogin(String result);
}

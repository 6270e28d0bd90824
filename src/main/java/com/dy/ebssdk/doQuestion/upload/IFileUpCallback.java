/*
 * Receives the events FileUploadUtil's handler delivers: file progress, one file done with its id,
 * one file failed, and the queue finished.
 */
package com.dy.ebssdk.doQuestion.upload;

/**
 * Description:上传文件的回调
 */

public interface IFileUpCallback  {
    void uploadProgress(String _paperId,String _questionId, String filePath, float prog);

    void uploadOneOk(String _paperId,String _questionId, String filePath, String fid);

    void uploadOneFail(String _paperId,String _questionId, String filePath, boolean isDelete);

    void uploadAllOk(String _paperId);
}

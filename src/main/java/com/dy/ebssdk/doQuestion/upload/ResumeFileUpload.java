/*
 * Uploads a list of local resume files as one batch task and reports back through IResumeUpload.
 * The constructor sets the upload URL from the current token and registers this object for errors,
 * success and progress, so uploadResumeFiles only keeps the list and queues every local path. Each
 * success fills the matching bean's file id, URL, name and size; once every bean has an id,
 * uploadAllComplete receives the list. A missing base, an empty id from the server, or a service
 * error goes to uploadFail.
 */
package com.dy.ebssdk.doQuestion.upload;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.newBean.ResumeIntroduceBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:上传简历文件
 */

public class ResumeFileUpload extends FileUploadingService implements FileUploadingService.OnUploadSucceedListener,FileUploadingService.OnUploadErrorListener,FileUploadingService.OnUpLoadProgressListener {

    private IResumeUpload iResumeUpload;
    private List<ResumeIntroduceBean> fileList;
    private String type;

    public ResumeFileUpload(IResumeUpload iResumeUpload){
        this.iResumeUpload = iResumeUpload;
        setDefaultUploadUrl(ConfigForQP.getUploadFileUrl(Dysso.getToken()));
        setOnLoadErrorListener(this);
        setOnUploadSucceedListener(this);
        setOnProgressListener(this);
    }

    public void uploadResumeFiles(List<ResumeIntroduceBean> fileList){
        // Kept by reference: results are matched against this list and its beans are filled in
        // place, so a new call replaces what later results are matched against.
        this.fileList = fileList;
        addTask(getFileStrList(fileList));
    }

    public void setType(String _type){
        this.type = _type;
    }

    /**
     * Returns null for a null list; otherwise one local path per bean, in list order.
     */
    private List<String> getFileStrList(List<ResumeIntroduceBean> _list){
        List<String> fileStrList = null;
        if(_list==null){
            return fileStrList;
        }
        fileStrList = new ArrayList<>();
        for(int i=0;i<_list.size();i++){
            fileStrList.add(_list.get(i).getLocal());
        }
        return fileStrList;
    }

    /**
     * Reports completion and returns true when every bean has a non-empty fid, or when no list was
     * set, in which case the callback gets null; returns false at the first bean without an id and
     * reports nothing.
     */
    private boolean isAllUploadComplete(){
        if(fileList!=null){
            ResumeIntroduceBean resumeIntroduceBean;
            for(int i=0;i<fileList.size();i++){
                resumeIntroduceBean = fileList.get(i);
                if(TextUtils.isEmpty(resumeIntroduceBean.getFid())){
                    return false;
                }
            }
            iResumeUpload.uploadAllComplete(fileList);
            return true;
        }
        iResumeUpload.uploadAllComplete(fileList);
        return true;
    }


    /**
     * Updates every bean whose local path equals filePath; the URL is the fs domain, a slash and
     * pub. A null base or empty id goes to dealFail with code 2 and returns before the completion
     * check.
     */
    private void dealUploadOneSuccess(String filePath,UpLoadFileBean upLoadFileBean){
        if(fileList==null){
            return;
        }
        for(int i=0;i<fileList.size();i++){
            ResumeIntroduceBean resumeIntroduceBean = fileList.get(i);
            String local = resumeIntroduceBean.getLocal();
            if(local.equals(filePath)){
                if (upLoadFileBean.getBase()!= null) {
                    String fid = upLoadFileBean.getBase().getId();
                    if(fid==null||"".equals(fid)){//上传的文件，id无效
                        dealFail(filePath,2);
                        return;
                    }
                    long size = upLoadFileBean.getBase().getSize();
                    String ext = upLoadFileBean.getBase().getExt();
                    String pub = upLoadFileBean.getBase().getPub();
                    resumeIntroduceBean.setUrl(CommonAPIService.getAddressDomain("fs")+"/"+pub);
                    resumeIntroduceBean.setFid(fid);
                    resumeIntroduceBean.setName(FileTools.getUrlFileName(filePath));
                    resumeIntroduceBean.setLocal(filePath);
                    resumeIntroduceBean.setSize(size+"");
                } else {
                    dealFail(filePath,2);
                    return;
                }
            }
        }
        // Checked after each success, so the callback fires on the success that fills the last
        // missing id.
        isAllUploadComplete();
    }

    private void dealFail(String filePath, int code) {
        // The bean is left without a fid, so isAllUploadComplete keeps returning false for this
        // list.
        iResumeUpload.uploadFail(filePath,code);
    }

    @Override
    public void uploadProgress(String filePath, long total, long index) {
    }

    @Override
    public void LoadError(String url, String filePath, int code) {
        dealFail(filePath,code);
    }

    @Override
    public void uploadSucceed(String url, String filePath, String httpUrl, UpLoadFileBean upLoadFileBean) {
        dealUploadOneSuccess(filePath,upLoadFileBean);
    }

    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> list) {

    }
    /**
     * Results of a resume batch; fileList is null when uploads finish before any list was set.
     */
    public interface IResumeUpload{
        void uploadAllComplete(@Nullable List<ResumeIntroduceBean> fileList);
        void uploadFail(String local, int code);
    }
}

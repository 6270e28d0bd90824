/*
 * Uploads the local files attached to short answers one at a time through the inherited
 * FileUploadingService, queued per question in filesMap. uploadFiles stores a question's list and
 * starts its first bean that has no file id. The service's success, error and progress callbacks
 * update that bean, rewrite the stored answer through completeSetAnswers and post to the handler,
 * whose up-next case calls uploadNext to pick the next file or question. isFileUploading,
 * mCurPaperId and mCurQuestionId are shared by all of these, so each result is matched against the
 * question in flight. When the queue empties, isAllUploadOK turns true and the callback hears
 * uploadAllOk, unless judgeIsOtherPaper has dropped it.
 */
package com.dy.ebssdk.doQuestion.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsShort;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.dy.sso.util.Dysso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此工具类的作用：上传文件
 * 以文件名为区分，一次只传一个文件
 */

public class FileUploadUtil extends FileUploadingService implements FileUploadingService.OnUploadSucceedListener,FileUploadingService.OnUploadErrorListener,FileUploadingService.OnUpLoadProgressListener  {
    /**
     * Question id to the answer beans of that question whose files still go through this uploader.
     * An entry is dropped once the answer has no local path left, or when one of its files fails
     * with a code other than 2.
     */
    private Map<String,List<ShortAnswerBean>> filesMap ;
    /**
     * Saved answers of a paper other than Paper.PAPERID, read from local storage on first need and
     * then kept and rewritten in memory for later calls.
     */
    private Map<String, Map<String, Object>> localAnswerMap;
    /**
     * Set once any file has been handed to the service; until then removeTask does nothing.
     */
    private boolean isHasUpload = false;
    /**
     * False from the first non-null uploadFiles until uploadNext finds filesMap empty.
     */
    private boolean isAllUploadOK = true;
    /**
     * While true the private uploadFiles returns at once, so only one file is in flight; the
     * success, error and task-complete callbacks clear it.
     */
    private boolean isFileUploading = false;//判断正在上传

    /**
     * Kinds of handler message; results are posted so that the callback and uploadNext run on the
     * handler's thread.
     */
    private final int HANDLE_WHAT_PRG = 0;
    private final int HANDLE_WHAT_ONE_OK = 1;
    private final int HANDLE_WHAT_ALL_OK = 2;
    private final int HANDLE_WHAT_ONE_FAIL = 3;
    private final int HANDLE_WHAT_UP_NEXT = 4;

    private IFileUpCallback fileUpCallback;

    /**
     * Paper and question of the file now in flight; the result callbacks look up the bean under
     * mCurQuestionId.
     */
    private String mCurPaperId;
    private String mCurQuestionId;

    private FileUploadUtil(){
    }

    protected FileUploadUtil(String _paperId){
        mCurPaperId = _paperId;
    }

    public String getCurPaperId(){
        return mCurPaperId;
    }
    public boolean isAllUploadOK(){
        return isAllUploadOK;
    }

    public void setFileUpCallback(IFileUpCallback fileUpCallback) {
        this.fileUpCallback = fileUpCallback;
    }

    /**
     * Created lazily under the lock, so callers never get null.
     */
    private synchronized Map<String,List<ShortAnswerBean>> getFilesMap(){
        if(filesMap==null){
            filesMap=new HashMap<>();
        }
        return filesMap;
    }

    /**
     * 清除文件列表
     * @param _questionId
     */
    public synchronized void clearFileMap(String _questionId){
        if(filesMap!=null&&filesMap.get(_questionId)!=null){
            filesMap.remove(_questionId);
        }
    }
    /**
     * 上传文件入口
     * @param paperId
     * @param questionId
     * @param fileList:考过去中有新添加的文件
     */
    public void uploadFiles(String paperId ,String questionId,List<ShortAnswerBean> fileList){
        // A null list only sets the paper id. Nothing is stored or started.
        mCurPaperId = paperId;
        if(fileList!=null){
            isAllUploadOK = false;
            filesMap=getFilesMap();
            // Replaces any earlier list of this question; if a file is already in flight, the call
            // below returns without starting and the list waits in the map for uploadNext.
            filesMap.put(questionId,fileList);
            uploadFiles(questionId,fileList);
        }
    }
    /**
     * 上传一个问题的文件
     * @param _questionId
     * @param fileList:考过去中有新添加的文件
     */
    private synchronized void uploadFiles(String _questionId,List<ShortAnswerBean> fileList){
        // Sends only the first file-type bean with a null or empty id and a non-null local path,
        // then stops; for example, if the first bean already has an id and the second is a new
        // local file, only the second is queued. Beans with an id count as done.
        if(!isFileUploading){
            mCurQuestionId = _questionId;
            boolean isAllOk = true;
            for(int i=0;i<fileList.size();i++){
                ShortAnswerBean bean = fileList.get(i);
                if(bean!=null){
                    if (bean.getC() instanceof AnsFileBean) {
                        AnsFileBean fileBean = (AnsFileBean) bean.getC();
                        String fid = fileBean.getId();
                        if (fid == null || "".equals(fid)) {//文件ID为空
                            if(fileBean.getLocal()!=null){//If the answer that exists in this only local selected files
                                //Start synchronization transmission files
                                isAllOk = false;
                                uploadFile(mCurPaperId, _questionId, fileBean.getLocal());
                                //Interrupt the loop, to the next step and then transmit files
                                break;
                            }
                        }
                    }
                }
            }
            // Nothing pending: the question is finished at once and up-next is posted, so the
            // queue keeps moving.
            if(isAllOk){//如果所有的文件都上传完成了，会走到这里
                isFileUploading = false;
                setFilesUploadComplete(mCurPaperId, _questionId,fileList);
            }
        }
    }
    /**
     *
     * @param isHasLocalPath:是否还有本地文件路径
     */
    private void uploadNext(boolean isHasLocalPath){
        // Runs from the handler after a question's answer was written. With local paths left it
        // goes back to the current question's list as now stored; otherwise it takes whichever key
        // the HashMap iterator yields first, which need not be insertion order; with no entries
        // left it marks all uploads done.
        filesMap=getFilesMap();
        if(isHasLocalPath&&filesMap.size()>0)
        {//有可能是删除了一个上传成功/失败的文件，导致后面的列表错位，所以重新获取一遍试卷文件列表
            uploadFiles(mCurPaperId,mCurQuestionId,filesMap.get(mCurQuestionId));
        }else if(filesMap.size()>0){
            Iterator< String > iterator = filesMap.keySet().iterator();
            String qId = null;
            if(iterator.hasNext()){
                qId = iterator.next();
                uploadFiles(mCurPaperId,qId,filesMap.get(qId));
            }
        }else{
            //上传完成
            isFileUploading = false;
            isAllUploadOK = true;
            judgeIsOtherPaper();
            if(fileUpCallback!=null){
                // The all-done bundle is empty; the handler reads the paper id from mCurPaperId.
                Message msg = handler.obtainMessage();
                msg.what = HANDLE_WHAT_ALL_OK;
                Bundle bundle = new Bundle();

                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    private void uploadFile(String paperId ,String questionId,String localPath) {
        mCurPaperId = paperId;
        mCurQuestionId = questionId;
        Log.e("FileUploadUtil", "file exist ?");
        isFileUploading = true;
        // The upload URL is rebuilt from the current token before each file, and this object
        // registers itself as the error, success and progress listener.
        setDefaultUploadUrl(ConfigForQP.getUploadFileUrl(Dysso.getToken()));
        setOnLoadErrorListener(this);
        setOnUploadSucceedListener(this);
        setOnProgressListener(this);
        addTask(localPath);
        isHasUpload = true;
    }
    public void removeTask(String url,boolean isCancel){
        // Reaches the service's removeTask only after some upload has started; any exception is
        // printed and saved to a local file instead of being thrown.
        if(isHasUpload){
            try {
                removeTask(url);
            }catch (Exception e){
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
            }
        }
    }

    /**
     * 上传文件列表（单个上传）全部成功（无错误失败的文件）
     * @param _paperId
     * @param _questionId
     * @param _AnsFileBeans
     */
    public void setFilesUploadComplete(String _paperId,String _questionId,List<ShortAnswerBean> _AnsFileBeans){
        // The answer is written first and up-next posted after, so uploadNext sees filesMap after
        // completeSetAnswers may have cleared this question.
        boolean isHasLocalPath = completeSetAnswers(_paperId,_questionId,_AnsFileBeans);
        sendMainUploadNext(isHasLocalPath);
    }

    private void sendMainUploadNext(boolean isHasLocalPath) {
        Message msg = handler.obtainMessage();
        msg.what = HANDLE_WHAT_UP_NEXT;
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsHasLocalPath",isHasLocalPath);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 对答案进行对象处理，并区分是否是考过去，做不同的处理
     * @param _paperId
     * @param _questionId
     * @param _AnsFileBeans
     * @return
     */
    private boolean completeSetAnswers(String _paperId,String _questionId,List<ShortAnswerBean> _AnsFileBeans){
        // The stored answer is the list returned by Tools.cloneList, while filesMap keeps the list
        // passed in.
        List<ShortAnswerBean> fileList = Tools.cloneList(_AnsFileBeans);
        // Every paper reports whether local paths remain.
        boolean isHasLocalPath = AnsFileBean.isHasLocalPath(fileList);
        // For the paper being done, the answer goes into Paper.submitAnswerMap as answer, time and
        // type e_text, and is also saved locally when EbsQuestionListActivity is not on top.
        if(_paperId.equals(Paper.PAPERID)){//考过去、当前所做试卷ID一致，文件上传成功后，将文件IDList保存到答案中
            if(!Paper.submitAnswerMap.containsKey(_questionId)){
                Map<String,Object> answerMap = new HashMap<String, Object>();
                answerMap.put("answer",fileList);
                answerMap.put("time",System.currentTimeMillis());
                answerMap.put("type","e_text");
                Paper.submitAnswerMap.put(_questionId,answerMap);
            }else{
                Paper.submitAnswerMap.get(_questionId).put("answer",fileList);
                Paper.submitAnswerMap.get(_questionId).put("time",System.currentTimeMillis());
                Paper.submitAnswerMap.get(_questionId).put("type","e_text");
            }
            if(!EbsQuestionListActivity.isTopActivity){
                Paper.saveUserAnswerToLocal();//先保存到本地
            }
            if(!isHasLocalPath){//已无待上传的本地文件，提交答案
                // With no local path left, the answer becomes a temporary submit answer, the
                // question leaves filesMap and a real-time submit of the paper starts.
                UploadAnswer.setTempSubAnswerMap(_questionId,fileList,"e_text");
                clearFileMap(_questionId);
                UploadAnswer.getInstance(_paperId).realTimeSubmitUserAnswer(false,false);
            }
        }else{
            //先获取本地保存的答案
            if(localAnswerMap==null){
                // Read only while the cache is null; an empty string from storage leaves it null,
                // so the next check starts an empty map.
                String json = Paper.getLocalUserAnswer(_paperId);
                if(!"".equals(json)){
                    localAnswerMap = Tools.json2Map_Map(json);
                }
            }
            if(localAnswerMap==null){
                localAnswerMap = new HashMap<String, Map<String, Object>>();
            }
            if(!localAnswerMap.containsKey(_questionId)){
                Map<String,Object> answerMap = new HashMap<String, Object>();
                answerMap.put("answer",fileList);
                answerMap.put("time",System.currentTimeMillis());
                answerMap.put("type","e_text");
                localAnswerMap.put(_questionId,answerMap);
            }else{
                localAnswerMap.get(_questionId).put("answer",fileList);
                localAnswerMap.get(_questionId).put("time",System.currentTimeMillis());
                localAnswerMap.get(_questionId).put("type","e_text");
            }
            // The whole cached map is serialized with the Gson from Paper.initGson and saved under
            // that paper id on every call.
            String json = Paper.initGson().toJson(localAnswerMap);
            Paper.saveUserAnswerToLocal(_paperId,json);
            // Answers of another paper are only saved locally here, not submitted.
            if(!isHasLocalPath){
                clearFileMap(_questionId);
            }
        }
        return isHasLocalPath;
    }

    @Override
    public void LoadError(String url, String filePath, int code) {
        dealFail(filePath,code);
    }

    private void dealFail(String filePath, int code) {
        // Clearing the flag first lets the up-next posted below start another file.
        isFileUploading = false;
        boolean isFind = false;
        boolean isDeleteAns = false;
        // Looks only in the current question's list, since one file is in flight at a time.
        List<ShortAnswerBean> tempList = filesMap.get(mCurQuestionId);
        if(tempList!=null){
            for(int i=0;i<tempList.size();i++){
                ShortAnswerBean answerBean = tempList.get(i);
                AnsShort ansShort = answerBean.getC();
                if(ansShort instanceof AnsFileBean){
                    String path = ((AnsFileBean) ansShort).getLocal();
                    if(filePath.equals(path)){
                        isFind = true;
                        // Code 2 drops the answer; uploadSucceed also uses 2 for an empty file id.
                        // Other codes keep the bean with percent 0, so it stays pending and is
                        // picked again by the next uploadFiles of its question.
                        if(code==2){//错误码为2时，删除此答案
                            isDeleteAns = true;
                            tempList.remove(i);
                            break;
                        }else{
                            ((AnsFileBean) ansShort).setPercent(0);
                        }
                    }
                }
            }
            if(isFind){
                // The answer is rewritten whether the bean was removed or reset to percent 0.
                boolean isHasLocalPath = completeSetAnswers(mCurPaperId,mCurQuestionId,tempList);
                // Another code takes the question out of the queue, so uploadNext moves on instead
                // of sending the same file again at once.
                if(!isDeleteAns){
                    clearFileMap(mCurQuestionId);
                    isHasLocalPath = false;
                }
                judgeIsOtherPaper();
                if(fileUpCallback!=null){
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLE_WHAT_ONE_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("FilePath",filePath);
                    bundle.putFloat("Progress",-1);
                    bundle.putBoolean("IsDeleteAns",isDeleteAns);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                // Posted after the fail message, so the callback hears of the failure before the
                // next file starts.
                sendMainUploadNext(isHasLocalPath);
            }
        }
    }

    @Override
    public void uploadProgress(String filePath, long total, long index) {
        // Fraction from 0 to 1, e.g. 512 of 2048 bytes gives 0.25; with total 0 the float division
        // gives NaN or infinity instead of throwing.
        float prog=(float)index/total;
        Log.e("FileUploadUtil", filePath+"--"+prog);
        // Checked before each post, so once another paper is current the callback is dropped and
        // no further events reach it.
        judgeIsOtherPaper();
        if(fileUpCallback!=null){
            Message msg = handler.obtainMessage();
            msg.what=HANDLE_WHAT_PRG;
            Bundle bundle = new Bundle();
            bundle.putString("FilePath",filePath);
            bundle.putFloat("Progress",prog);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void uploadSucceed(String url, String filePath, String httpUrl, UpLoadFileBean upLoadFileBean) {
        Log.e("FileUploadUtil",filePath+"-- 完");
        filesMap = getFilesMap();
        // Cleared before the answer is written so the up-next posted by setFilesUploadComplete can
        // start the next file.
        isFileUploading = false;
        boolean isFind = false;
        String fid=null;
        List<ShortAnswerBean> tempList = filesMap.get(mCurQuestionId);
        if(tempList!=null){
            for(int i=0;i<tempList.size();i++){
                ShortAnswerBean answerBean = tempList.get(i);
                AnsShort ansShort = answerBean.getC();
                if(ansShort instanceof AnsFileBean){
                    String path = ((AnsFileBean) ansShort).getLocal();
                    if(filePath.equals(path)){
                        isFind = true;
                        // If base is null the bean keeps its empty id, so it still counts as
                        // pending and the up-next pass sends it again.
                        if (upLoadFileBean.getBase()!= null) {
                            fid = upLoadFileBean.getBase().getId();
                            if(fid==null||"".equals(fid)){//上传的文件，id无效
                                // Code 2 makes dealFail remove the answer; the return skips the
                                // success path.
                                dealFail(filePath,2);
                                return;
                            }
                            long size = upLoadFileBean.getBase().getSize();
                            String ext = upLoadFileBean.getBase().getExt();
                            String pub = upLoadFileBean.getBase().getPub();
                            ((AnsFileBean) ansShort).setUrl(pub);
                            ((AnsFileBean) ansShort).setSize(size);
                            ((AnsFileBean) ansShort).setId(fid);
                            ((AnsFileBean) ansShort).setExt(ext);
                            ((AnsFileBean) ansShort).setPercent(100);
                        }
                    }
                }
            }
            if(isFind){
                // Up-next is posted before one-ok, so the handler may start the next question
                // before reporting this one; that is why the bundle carries this file's paper and
                // question ids.
                setFilesUploadComplete(mCurPaperId,mCurQuestionId,tempList);
                judgeIsOtherPaper();
                if(fileUpCallback!=null) {
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLE_WHAT_ONE_OK;
                    Bundle bundle = new Bundle();
                    bundle.putString("FilePath", filePath);
                    bundle.putString("FId", fid);
                    bundle.putString("PaperId", mCurPaperId);
                    bundle.putString("QuestionId", mCurQuestionId);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void uploadTaskComplete(List<UploadService.ReturnEntity> list) {
        // Clears the flag so a later uploadFiles is not blocked.
        isFileUploading = false;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this object; every callback and uploadNext goes through it.
     */
    private Handler handler = new Handler( ) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if(bundle!=null){
                String filePath = bundle.getString("FilePath");
                switch (msg.what){
                    case HANDLE_WHAT_PRG:
                        float prog = bundle.getFloat("Progress");
                        if(fileUpCallback!=null){
                            // Except for one-ok, paper and question ids are read when the message is
                            // handled, not when it was sent, so an earlier uploadNext may have changed them.
                            fileUpCallback.uploadProgress(mCurPaperId,mCurQuestionId,filePath,prog);
                        }
                        break;
                    case HANDLE_WHAT_ONE_OK:
                        String fid = bundle.getString("FId");
                        if(fileUpCallback!=null){
                            fileUpCallback.uploadOneOk(bundle.getString("PaperId"),bundle.getString("QuestionId"),filePath,fid);
                        }
                        break;
                    case HANDLE_WHAT_ONE_FAIL:
                        boolean isDelete = bundle.getBoolean("IsDeleteAns");
                        if(fileUpCallback!=null){
                            fileUpCallback.uploadOneFail(mCurPaperId,mCurQuestionId,filePath,isDelete);
                        }
                        break;
                    case HANDLE_WHAT_ALL_OK:
                        if(fileUpCallback!=null){
                            fileUpCallback.uploadAllOk(mCurPaperId);
                        }
                        break;
                    case HANDLE_WHAT_UP_NEXT:
                        boolean isHasLocalPath = bundle.getBoolean("IsHasLocalPath");
                        uploadNext(isHasLocalPath);
                        break;
                }
            }

        }
    };


    /**
     * 当前上传的试卷不是正在做的试卷时，解除文件上传回调
     */
    private boolean judgeIsOtherPaper(){
        // Drops the callback once the uploading paper differs from Paper.PAPERID, so
        // setFileUpCallback must be called again to hear events; a null paper id keeps the
        // callback.
        boolean z = false;
        if(mCurPaperId!=null&&!mCurPaperId.equals(Paper.PAPERID)){
            fileUpCallback = null;
            z = true;
        }
        return z;
    }
}

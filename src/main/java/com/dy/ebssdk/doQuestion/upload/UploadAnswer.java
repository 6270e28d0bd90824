/*
 * Queues and sends a learner's exam answers and submits the finished paper, keeping one shared
 * instance per paper id. submitAnswer always records the newest answer in Paper.submitAnswerMap.
 * It either hands short answers with unsent files to FileUploadUtil or stages the answer in
 * Paper.tempSubAnswerMap and flushes it with realTimeSubmitUserAnswer. That method sends the whole
 * staged map as one JSON post and clears it, and a failed post merges the sent entries back.
 * submitPaper waits for file uploads and any in-flight post to finish, then requests paper
 * submission and reports through IUploadAnswerCallback and a local broadcast.
 */
package com.dy.ebssdk.doQuestion.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.newBean.ExamResultInfo;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadAnswer implements IFileUpCallback{
    /**
     * Replaced on every real-time post so each request keeps its own copy of the JSON it sent.
     */
    private RealTimeSubAnswerCallBack submitCallBack;
    /**
     * Created lazily by getFileUpInstance and swapped out when a different paper id is used;
     * isAllFileUpOk reads it to decide whether uploads are pending.
     */
    private FileUploadUtil fileUpInstance;
    private static UploadAnswer instance;
    public static String ACTION_SUBMIT = "SubmitPaper";

    /**
     * Values for the "reason" extra of the ACTION_SUBMIT broadcast: passive when the paper was
     * submitted because time ran out, active when the learner submitted.
     */
    public static String BROADCAST_SUBMIT_ACTIVE = "active";
    public static String BROADCAST_SUBMIT_PASSIVE = "passive";
    public static String BROADCAST_SUBMIT_END = "end";

    /**实时提交答案和交卷中公用的*/
    public static final String SUBMIT_NEED_LOGIN ="您已掉线，请先登录";
    public static final String SUBMIT_ANSWER_FAIL ="提交答案失败";
    public static final String SUBMIT_PAPER_FAIL ="提交试卷失败";
    public static final String SUBMIT_PAPER_ING ="正在提交试卷，请稍等...";
    public static final String SUBMIT_NET_ERROR ="网络连接失败，请检查网络后重试";

    /**
     * Static, so it always holds the paper id of the most recently created instance and is what
     * getInstance compares against.
     */
    private static String mPaperId;
    /**
     * True from the moment submitPaper is called until submitExamPaper sends the request or
     * resetDatas runs; uploadAllOk passes it on so the listener knows a paper submission is
     * waiting.
     */
    private boolean isSubPaper;
    private static Logger L = LoggerFactory.getLogger(UploadAnswer.class);
    private IUploadAnswerCallback iUploadAnswer;
    /**
     * Starts at 0, so the first real-time flush always passes the 10-second throttle.
     */
    private long lastSubmitTime;
    /**
     * Set just before a real-time post and cleared only in that post's callbacks; submitExamPaper
     * polls it so the paper is never submitted while answers are still in flight.
     */
    private boolean isRealTimeSubmiting;

    private UploadAnswer(String _paperId){
        mPaperId = _paperId;
    }

    /**
     * A null id or the same id returns the current instance; a different non-null id builds a new
     * one, dropping the old instance's listener, uploader and flags.
     */
    public static synchronized UploadAnswer getInstance(String _paperId){
        if (instance == null){
            instance = new UploadAnswer(_paperId);
        }else if(_paperId != null && !_paperId.equals(mPaperId)){
            instance = new UploadAnswer(_paperId);
        }
        return instance;
    }

    public void setIUploadAnswer(IUploadAnswerCallback iUploadAnswer){
        this.iUploadAnswer = iUploadAnswer;
    }

    public void removeUploadAnswerCall(){
        this.iUploadAnswer = null;
    }

    /**重置交卷标识*/
    public void resetDatas(){
        isSubPaper = false;
    }

    /**
     * Returns true only when there is a connection, a non-empty token and a valid session. With no
     * connection it just shows a toast; with a connection but no usable login it asks the listener
     * to log in.
     */
    private boolean isToken_NetWorkOk(){
        String token = Dysso.getToken();
        if (!CTools.hasInternet(H.CTX)) {
            CToastUtil.toastShort(H.CTX,SUBMIT_NET_ERROR);
        } else if (token != null && !"".equals(token) && Dysso.isSessionValid()) {
            return true;
        }else {
            if (iUploadAnswer != null)
                iUploadAnswer.needLogin(SUBMIT_NEED_LOGIN);
        }
        return false;
    }

    /**提交答案(存在未上传的文件答案时，先上传文件)*/
    public synchronized void submitAnswer(String _paperId,String _questionId,String type, List userAnswers,boolean isOnPauseActivity){
        // This map is updated whether or not sending is possible, so it always reflects the latest
        // answer per question with its time and type.
        if (!Paper.submitAnswerMap.containsKey(_questionId)){
            Map<String,Object> answerMap = new HashMap<String, Object>();
            answerMap.put("answer",userAnswers);
            answerMap.put("time",System.currentTimeMillis());
            answerMap.put("type",type);
            Paper.submitAnswerMap.put(_questionId,answerMap);
        }else {
            Paper.submitAnswerMap.get(_questionId).put("answer",userAnswers);
            Paper.submitAnswerMap.get(_questionId).put("time",System.currentTimeMillis());
            Paper.submitAnswerMap.get(_questionId).put("type",type);
        }

        if (isToken_NetWorkOk()){
            // Only short answers ("e_text") are scanned; one file item whose AnsFileBean has no id
            // yet means that file has not been uploaded.
            if (Tools.isListNotNull(userAnswers)){
                boolean isHasFileAnswer = false;
                if ("e_text".equals(type)){
                    for (int i = 0; i < userAnswers.size(); i++) {
                        ShortAnswerBean bean = (ShortAnswerBean) userAnswers.get(i);
                        if (ShortAnswerBean.isFileType(bean.getT())){
                            AnsFileBean fileBean = (AnsFileBean)bean.getC();
                            if (fileBean.getId() == null) {
                                isHasFileAnswer = true;
                                break;
                            }
                        }
                    }

                    if (isHasFileAnswer) {
                        // The answer goes to the file uploader and is not staged in
                        // tempSubAnswerMap on this path.
                        submitFile(_paperId,_questionId,userAnswers);
                        return;
                    }
                }
            }
            setTempSubAnswerMap(_questionId,userAnswers,type);
            realTimeSubmitUserAnswer(isOnPauseActivity,false);
        }else {
            // Offline or not logged in: the answer stays staged and is sent by a later flush.
            setTempSubAnswerMap(_questionId,userAnswers,type);
        }
    }

    /**
     * Each question id holds one entry in the map, with keys answer, time and type, so a newer
     * answer for the same question overwrites the older staged one.
     */
    public static void setTempSubAnswerMap(String _questionId,Object _userAnswer,String _qType) {
        _userAnswer = setShortEmptyText(_userAnswer, _qType);
        if (!Paper.tempSubAnswerMap.containsKey(_questionId)){
            Map<String,Object> answerMap = new HashMap<String, Object>();
            answerMap.put("answer",_userAnswer);
            answerMap.put("time",System.currentTimeMillis());
            answerMap.put("type",_qType);
            Paper.tempSubAnswerMap.put(_questionId,answerMap);
        }else {
            Paper.tempSubAnswerMap.get(_questionId).put("answer",_userAnswer);
            Paper.tempSubAnswerMap.get(_questionId).put("time",System.currentTimeMillis());
            Paper.tempSubAnswerMap.get(_questionId).put("type",_qType);
        }
    }

    /**
     * For short answers, drops text items whose text is null or empty. It works on a copy, so the
     * caller's list is not changed. Example: [text "", image, text "hi"] becomes [image, text
     * "hi"], while a list with no empty text is returned as the same object. A value that is not a
     * List fails the cast and is returned unchanged.
     */
    private static Object setShortEmptyText(Object _userAnswer, String _qType){
        if ("e_text".equals(_qType)){
            List<ShortAnswerBean> list;
            try {
                list = (List)_userAnswer;
            } catch (Exception e) {
                e.printStackTrace();
                return _userAnswer;
            }
            if(list != null && list.size() > 0){
                boolean isHasEmpty = false;
                List<ShortAnswerBean> newAnswerList = new ArrayList<ShortAnswerBean>();
                newAnswerList.addAll(list);
                for (int i = 0; i < list.size(); i++) {
                    ShortAnswerBean shortAnswerBean = list.get(i);
                    if ("text".equals(shortAnswerBean.getT())){
                        AnsTextBean ansTextBean = (AnsTextBean)shortAnswerBean.getC();
                        if(ansTextBean.getText() == null || "".equals(ansTextBean.getText())){
                            newAnswerList.remove(shortAnswerBean);
                            isHasEmpty = true;
                        }
                    }
                }
                if(isHasEmpty){
                    _userAnswer = newAnswerList;
                }
            }
        }
        return _userAnswer;
    }

    /**
     * Registers this object as the upload callback so progress, success and failure events reach
     * the listener through the IFileUpCallback methods below.
     */
    public synchronized void submitFile(String _paperId,String _questionId, List<ShortAnswerBean> _shortAnswers){
        fileUpInstance = getFileUpInstance(_paperId);
        fileUpInstance.setFileUpCallback(this);
        fileUpInstance.uploadFiles(_paperId,_questionId,_shortAnswers);
    }

    private synchronized FileUploadUtil getFileUpInstance(String _paperId) {
        if (fileUpInstance == null){
            fileUpInstance = new FileUploadUtil(_paperId);
        }else if (fileUpInstance.getCurPaperId() != null && !fileUpInstance.getCurPaperId().equals(_paperId)) {
            fileUpInstance = new FileUploadUtil(_paperId);
        }
        return fileUpInstance;
    }

    public synchronized void submitPaper(final boolean isTimeOver){
        // Submission is refused outside the answering status and in preview mode, matching the
        // guards in realTimeSubmitUserAnswer.
        if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)){
            Log.e("submitError","published state don't submit answer.");
            return;
        }
        if (!Paper.isNotPreviewType()){
            Log.e("submitError","preview type don't submit answer.");
            return;
        }
        isSubPaper = true;
        if (isToken_NetWorkOk()){
            if (iUploadAnswer != null)
                iUploadAnswer.showLoading(SUBMIT_PAPER_ING);

//            全部提交完毕，需要判断 是否存在文件没有传完成，有的话 文件传完后,再交卷
            if (isAllFileUpOk() && !isRealTimeSubmiting&&Paper.tempSubAnswerMap.isEmpty()){
                submitExamPaper(isTimeOver);
            }else {
                 ExecutorService executorService = Executors.newFixedThreadPool(1);
                 executorService.execute(new Runnable() {
                     @Override
                     public void run() {
                         // Polls once a second for up to 60 seconds when time ran out, or 100
                         // seconds otherwise, and stops early once all files report uploaded. The
                         // paper is then submitted even if uploads are still unfinished.
                         int TIME;
                         if (isTimeOver)
                             TIME = 60;
                         else
                             TIME = 100;
                         int times = 0;
                         while (!isAllFileUpOk() && times < TIME){
                             times ++;
                             try {
                                 Thread.sleep(1000);
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                                 L.debug(e.toString());
                             }
                         }
                         if(Paper.tempSubAnswerMap.isEmpty()){
                             submitExamPaper(isTimeOver);
                         }else {
                             // Forces a flush of any staged answers past the throttle and
                             // in-flight check before submitting the paper.
                             realTimeSubmitUserAnswer(false,true);
                             submitExamPaper(isTimeOver);
                         }
                     }
                 });
                 // Lets the one-thread pool end after its single task instead of accepting more
                 // work.
                 executorService.shutdown();
            }
        }
    }

    /**
     * Reused across submissions; setTimeOver overwrites its flag each time so the broadcast reason
     * matches the latest call.
     */
    private SubmitPaperCallback submitPaperCall;
    private void submitExamPaper(boolean isTimeOver){
        if (submitPaperCall == null)
            submitPaperCall = new SubmitPaperCallback();
        submitPaperCall.setTimeOver(isTimeOver);
        /**等待实时提交结束后交卷，不考虑上一次提交是否成功*/
        while (isRealTimeSubmiting){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                L.debug(e.toString());
            }
        }
        // Cleared before the request is made, so uploadAllOk events that arrive afterwards report
        // no pending paper submission.
        isSubPaper = false;
        H.doGet(ConfigForQP.getSubmitPaperUrl(Paper.EID, Dysso.getToken()), submitPaperCall);
    }

    @Override
    public void uploadProgress(String paperId,String questionId,String filePath, float percent) {
        if (iUploadAnswer != null)
            iUploadAnswer.submitFileProgress(filePath,percent);
    }

    @Override
    public void uploadOneOk(String paperId, String questionId, String filePath, String fid) {
        if (iUploadAnswer != null)
            iUploadAnswer.submitFileOneOk(filePath,fid);
    }

    @Override
    public void uploadAllOk(String paperId) {
        if (iUploadAnswer != null)
            iUploadAnswer.submitAllFileOk(isSubPaper);
    }

    @Override
    public void uploadOneFail(String paperId, String questionId, String filePath, boolean isDeleteAnswer) {
        if (iUploadAnswer != null)
            iUploadAnswer.submitFileOneFail(questionId,filePath,isDeleteAnswer);
    }

    /**
     * With no uploader created yet there is nothing pending, so the result is true.
     */
    public boolean isAllFileUpOk(){
        boolean isAllOk = true;
        if (fileUpInstance != null)
            isAllOk = fileUpInstance.isAllUploadOK();
        return isAllOk;
    }

    private class SubmitPaperCallback extends HCallback.HCacheCallback {
        private boolean isTimeOver;
        public void setTimeOver(boolean isTimeOver){
            this.isTimeOver = isTimeOver;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            if (iUploadAnswer != null){
                iUploadAnswer.submitError(SUBMIT_PAPER_FAIL);
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dealExamResultData(s);
        }

        /**
         * A successful code takes the new exam status from the result data. Any other code except
         * not-logged-in still marks the paper submitted and reports success after showing the
         * server message. Parse or mapping errors report failure and save the exception locally.
         */
        private void dealExamResultData(String s) {
            try {
                JSONObject json = new JSONObject(s);
                int code = json.getInt("code");
                if (code == Paper.CODE_HTTP_REQUEST_OK) {
                    Gson gson = Paper.initGson();
                    ExamResultInfo examResult = gson.fromJson(json.optString("data"), ExamResultInfo.class);
                    Paper.CURRENT_STATUS = examResult.getExam().getStatus();
                    sendBroadcast_submitPaper(isTimeOver?BROADCAST_SUBMIT_PASSIVE:BROADCAST_SUBMIT_ACTIVE);
                    if (iUploadAnswer != null){
                        iUploadAnswer.submitPaperOk();
                    }
                }else if (code == Paper.CODE_JSON_NOT_LOGIN301){
                     if (iUploadAnswer != null)
                        iUploadAnswer.needLogin(SUBMIT_NEED_LOGIN);
                }else {
                    String msg = json.optString("msg");
                    CToastUtil.toastShort(H.CTX, msg);
                    Paper.CURRENT_STATUS = Paper.STATUS_SUBMITED;
                    sendBroadcast_submitPaper(isTimeOver?BROADCAST_SUBMIT_PASSIVE:BROADCAST_SUBMIT_ACTIVE);
                    if (iUploadAnswer != null){
                        iUploadAnswer.submitPaperOk();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.debug(e.toString());
                if (iUploadAnswer != null){
                    iUploadAnswer.submitError(SUBMIT_PAPER_FAIL);
                }
                FileTools.saveExceptionToLocal(e);
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it.
     */
    public static void sendBroadcast_submitPaper(String reason){
        Intent intent = new Intent(ACTION_SUBMIT);
        intent.putExtra("reason", reason);
        LocalBroadcastManager.getInstance(H.CTX).sendBroadcast(intent);
    }

    /**实时提交答案(返回 是否能提交)*/
    public synchronized boolean realTimeSubmitUserAnswer(boolean isOnPauseActivity,boolean isSubmitPaper){
        // Returns false when nothing can be sent: wrong status, preview mode, no connection,
        // nothing staged, or a post already in flight during an ordinary call. Once those checks
        // pass it returns true even if the throttle below skips sending.
        if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)){
            Log.e("submitError","published state don't submit answer.");
            return false;
        }
        if (!Paper.isNotPreviewType()){
            Log.e("submitError","preview type don't submit answer.");
            return false;
        }
        if (!CTools.hasInternet(H.CTX)){
            CToastUtil.toastShort(H.CTX,"请检查网络是否连接");
            return false;
        }

        // A null map is replaced with an empty one so later staging and flushing can use it.
        if (Paper.tempSubAnswerMap == null){
            Paper.tempSubAnswerMap = new HashMap<>();
            return false;
        }

        if (Paper.tempSubAnswerMap.isEmpty())
            return false;

        // An in-flight post blocks only ordinary calls; pausing the activity or submitting the
        // paper sends another post anyway.
        if (isRealTimeSubmiting && !isOnPauseActivity && !isSubmitPaper){
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // Ordinary calls send at most once every 10 seconds. Example: a flush at t=0 and another
        // at t=4000 ms gives 4000 > 10000 false, so nothing is sent and the answers stay staged.
        if (currentTime - lastSubmitTime > 10000 || isSubmitPaper || isOnPauseActivity){
            try {
                // Serialising then clearing means answers staged while the post is in flight go
                // into a fresh batch; the JSON string is kept in the callback so it can be
                // restored on failure.
                String data = Paper.initGson().toJson(Paper.tempSubAnswerMap);
                Paper.tempSubAnswerMap.clear();
                submitCallBack = new RealTimeSubAnswerCallBack();
                submitCallBack.isExitAnswer(isSubmitPaper);
                submitCallBack.setTempMap(data);
                isRealTimeSubmiting = true;
                lastSubmitTime = System.currentTimeMillis();
                String url = ConfigForQP.getDoQuestionUrl_Post(mPaperId, Paper.EID,Dysso.getToken());
                List<BasicNameValuePair> headValues = new ArrayList<>();
                headValues.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
                List<BasicNameValuePair> argValues = new ArrayList<>();
                argValues.add(new BasicNameValuePair("answers", data));
                H.doPost(H.CTX, url, argValues, headValues, null, submitCallBack);
            }catch (Exception e){
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
            }
        }
         return true;
    }

    /**
     * One instance per post, tied to that post's JSON and to whether it was sent as part of
     * submitting the paper.
     */
    private class RealTimeSubAnswerCallBack extends HCallback.HCacheCallback{
        private boolean isSubmitPaper;
        private  String tempData;
        public void isExitAnswer(boolean isSubmitPaper){
            this.isSubmitPaper = isSubmitPaper;
        }

        public void setTempMap(String temp){
             this.tempData = temp;
        }
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            Log.e("real sumbit time",""+System.currentTimeMillis());
            isRealTimeSubmiting = false;
            try{
                JSONObject json = new JSONObject(data);
                // A code of 0 means the server accepted the batch; any other code puts the sent
                // answers back into the staging map.
                if (json.getInt("code") == 0){
                    if (iUploadAnswer != null) iUploadAnswer.submitAnswerOk();
                }else {
                    if (iUploadAnswer != null)iUploadAnswer.submitError(SUBMIT_ANSWER_FAIL);
                    setRusemeLastTempAnswer();
                    // During paper submission the sent batch, every latest answer and the raw
                    // response are written to local storage.
                    if (isSubmitPaper){
                        String jsonData = Paper.initGson().toJson(Paper.submitAnswerMap);
                        FileTools.saveExceptionToLocal("code不等于0. " +tempData+"\n"+jsonData+"\n"+data);
                    }
                    Log.e("real submit answer", json.optString("msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
                if (iUploadAnswer != null)iUploadAnswer.submitError(SUBMIT_ANSWER_FAIL);
                FileTools.saveExceptionToLocal(e);
            }
        }

        @Override
        public void onError(CBase cBase, String cache, Throwable err) throws Exception {
            Log.e("real submit answer",err.toString());
            isRealTimeSubmiting = false;
            if (iUploadAnswer != null)iUploadAnswer.submitError(SUBMIT_ANSWER_FAIL);
            setRusemeLastTempAnswer();
            if (isSubmitPaper){
                FileTools.saveExceptionToLocal(err);
            }
        }

        /**
         * Parses the JSON this callback sent back into a question-id map and hands it to
         * resumeLastTempAnswer.
         */
        private void setRusemeLastTempAnswer(){
            Map<String, Map<String, Object>> tempMap = com.dy.ebssdk.util.Tools.json2Map_Map(tempData);
            resumeLastTempAnswer(tempMap);
        }
    }

    /**
     * Merges a failed batch back into staging so that newer answers win. Example: the failed batch
     * had q1 and q2 and the learner has since re-answered q2. putAll copies the newer q2 over the
     * old one, leaving old q1 and new q2. An empty or null batch leaves staging untouched.
     */
    public void resumeLastTempAnswer(Map<String, Map<String, Object>> temp){
        if (temp != null && !temp.isEmpty()){
           temp.putAll(Paper.tempSubAnswerMap);
           Paper.tempSubAnswerMap = temp;
        }
    }
}

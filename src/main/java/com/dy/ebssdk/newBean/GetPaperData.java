/*
 * Fetches a paper's question groups over HTTP, parses them, and stores the results in Paper's
 * static fields for the paper screens. It is a singleton: getPaperData writes the request values
 * into instance fields and into Paper, builds the question-list URL and starts an asynchronous
 * GET. GroupListCallBack parses the reply and may resolve an unknown status and exam id through
 * getExamInfo. When the paper has one group, is in a do status and is not a preview type, a second
 * start-answer request is chained. Its result goes to onStartAnswerSuccess or onStartAnswerError
 * instead of onGroupSuccess. Each new call overwrites the single callBack and the request fields,
 * so only the latest caller receives results.
 */
package com.dy.ebssdk.newBean;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPaperData {
    private static Logger logger = LoggerFactory.getLogger(GetPaperData.class);
    /**
     * Values of the latest request. status and eId may later be replaced by getExamInfo, and
     * url_StartDoAnswer reads those updated values.
     */
    private String token, paperId, eId, tId;
    private int type, status;

    /**
     * Reset at the start of each parse. It is set only for the not-logged-in code, and on the
     * group-list path only when the current type is not practice.
     */
    private boolean isNeedLogin = false;

    private GetPagerCallBack callBack;
    private GroupListCallBack groupListCallBack;
    private static GetPaperData instance;

    /**
     * When true, the groups are parsed into Paper even for papers with several groups. Otherwise
     * only single-group papers are parsed.
     */
    private boolean isNeedParseDatas = false;
    /**
     * Chooses between answer parsing and report parsing. A successful group-list parse recomputes
     * it from status before reading it, so the setter's value does not reach that branch.
     */
    private boolean isDoStatus = true;

    private GetPaperData() {
    }

    /**
     * Lazily creates the one shared instance. The method is synchronized, so concurrent first
     * calls still get a single object.
     */
    public static synchronized GetPaperData getInstance() {
        if (instance == null) {
            instance = new GetPaperData();
        }
        return instance;
    }

    public void setNeedParseDatas(boolean is, boolean isDoStatus) {
        this.isNeedParseDatas = is;
        this.isDoStatus = isDoStatus;
    }

    /**
     * In both success methods, the boolean "is" is the need-login flag. isOnly tells whether the
     * paper has exactly one group that is used by default.
     */
    public interface GetPagerCallBack {
        void onGroupSuccess(int code, String s, QuestionGroup group, boolean is, boolean isOnly);

        void onGroupError(String s, QuestionGroup group, Throwable throwable);

        void onStartAnswerSuccess(int code, String s, StartAnswerDataInfo info, boolean is);

        void onStartAnswerError(String s, Throwable throwable);
    }

    /**
     * 获取试巻内数据
     */
    void getPaperData(String token, int type, int status, String paperId,
                      String paperName, String eId, String tId, GetPagerCallBack callBack) {
        // One group-list callback is created and reused for every request. It reads the current
        // instance fields when the response arrives.
        if (groupListCallBack == null) {
            groupListCallBack = new GroupListCallBack();
        }
        this.token = token;
        this.paperId = paperId;
        this.eId = eId;
        this.tId = tId;
        this.type = type;
        this.status = status;
        Paper.PAPERID = paperId;
        Paper.PAPERNAME = paperName;
        Paper.setCurrentType(type);//试卷类型
        Paper.CURRENT_STATUS = status;//试卷状态
        // A null eId or tId is stored in Paper as an empty string, so later readers get "" instead
        // of null.
        Paper.EID = (eId == null) ? "" : eId;
        Paper.TID = (tId == null) ? "" : tId;
        this.callBack = callBack;

        // The exam filter is "C_ALL" when the status is unknown or is a do status, and the given
        // eId for any other status. For example, with STATUS_NONE the URL carries "C_ALL" whatever
        // eId was.
        String e = eId;
        if (status == Paper.STATUS_NONE) {
            e = "C_ALL";
        } else if (!Paper.isDoQuestionStatus(status)) {
            e = eId;
        } else {
            e = "C_ALL";
        }
        // A job id is sent only for job paper tests; otherwise null is passed to the URL builder.
        String jobId = Paper.isJobPaperTest() ? Paper.getJobId() : null;
        String url = ConfigForQP.getQuestionListUrl(paperId, type, token, status, e, tId, jobId);
        H.doGet(url, groupListCallBack);
    }

    /**
     * Handles the group-list response. A live reply is parsed as a success, while an error parses
     * the cached body and reports onGroupError.
     */
    private class GroupListCallBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase _caller, String cache, Throwable error) throws Exception {
            logger.error(error.toString());
            // The cached body is parsed with isSuccess false. Even if it parses, the listener gets
            // onGroupError with that cached group.
            dealGroupListDatas(cache, false, error);
            CToastUtil.toastLong(H.CTX, error.toString());
        }

        @Override
        public void onCache(CBase _caller, HResp _resp, String cache) throws Exception {
            // Cache hits only go to the superclass handling; data is delivered through onSuccess
            // or onError.
            super.onCache(_caller, _resp, cache);
        }

        @Override
        public void onSuccess(CBase _caller, HResp _resp, String s) throws Exception {
            dealGroupListDatas(s, true, null);
        }

        /**
         * Parses the reply and fills Paper when needed, then either chains the start-answer
         * request or reports the result. The early returns ensure the error paths below skip that
         * final dispatch.
         */
        private void dealGroupListDatas(String s, boolean isSuccess, Throwable error) {
            QuestionGroup questionGroup = null;
            isNeedLogin = false;
            boolean isOnly = false;
            int code = 0;
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A missing or non-numeric "code" throws and ends in the catch block below.
                code = jsonObject.getInt("code");
                if (code == Paper.CODE_HTTP_REQUEST_OK) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Each question's content goes through QC_Deserializer, which picks the answer
                    // element type per question.
                    gsonBuilder.registerTypeAdapter(QuestionContent.class, new QC_Deserializer());
                    Gson gson = gsonBuilder.create();
                    questionGroup = gson.fromJson(jsonObject.optString("data"),
                            QuestionGroup.class);
                    //<editor-fold desc="获取试卷状态 ">
                    getExamInfo(jsonObject);
                    /*</editor-fold>*/

                    isDoStatus = Paper.isDoQuestionStatus(status);
                    // A redo starts from empty local answers, so cleared answers are not loaded
                    // again by the later parse.
                    if (status == Paper.STATUS_REDO) {
                        Paper.clearLocalUserAnsewr();
                    }

                    // A response with no "iteml" list throws here and is reported through the
                    // catch block as a group error.
                    int groupCount = questionGroup.getIteml().size();
                    // isOnly needs exactly one group and a non-exam type. For example, one group
                    // of exam type gives false, and one group of questionnaire type gives true.
                    if (groupCount == 1 && type != Paper.TYPE_EXAM) {//仅一组且类型不为3,则默认只有一组
                        isOnly = true;
                    }
                    // Paper's data is filled for single-group papers, or for any paper when
                    // isNeedParseDatas was set.
                    if (isOnly || isNeedParseDatas) {
                        if (isDoStatus) {

                            //1解析用户答案
                            //2解析服务器结果map和questionGroup中相关部分
                            dealDoQuestionGroupDatas(questionGroup, jsonObject);
                        } else {
                            dealReportGroupDatas(questionGroup, jsonObject);
                        }
                        // After parsing, an empty Paper group list raises the "no questions" toast
                        // and onGroupError.
                        if (Paper.allQuestionGroup == null || Paper.allQuestionGroup.getIteml() == null) {
                            CToastUtil.toastLong(H.CTX, "还没有题目哦！");
                            if (callBack != null) {
                                callBack.onGroupError(s, questionGroup, error);
                            }
                        }
                    }
                } else if (code != Paper.CODE_JSON_NOT_LOGIN301 || Paper.getCurrentType() == Paper.TYPE_PRACTICE) {
                    // Other error codes, or not-logged-in on a practice paper, show the server's
                    // msg. A live reply is then reported as onGroupSuccess with that code and no
                    // group, and the method stops.
                    logger.error(s);
                    CToastUtil.toastLong(H.CTX, jsonObject.optString("msg"));
                    if (isSuccess) {
                        callBack.onGroupSuccess(code, s, null, false, false);
                        return;
                    }
                } else {
                    // Not logged in on a non-practice paper: the flag is passed on through
                    // onGroupSuccess in the final dispatch below.
                    isNeedLogin = true;
                }
            } catch (Exception e) {
                // A parse failure is saved to local storage and reported as onGroupError, and the
                // method stops. Without a callback, execution still reaches the final dispatch.
                e.printStackTrace();
                logger.debug(e.toString());
                FileTools.saveExceptionToLocal(e);
                CToastUtil.toastLong(H.CTX, "获取数据失败");
                if (callBack != null) {
                    callBack.onGroupError(s, questionGroup, e);
                    return;
                }
            }
            // Single-group papers in a do status that are not preview types need a start-answer
            // call before the screen opens. Its result replaces the onGroupSuccess report.
            if (isOnly && Paper.isDoQuestionStatus(status) && Paper.isNotPreviewType()) {
                url_StartDoAnswer();
            } else {
                if (callBack != null) {
                    if (isSuccess) {
                        callBack.onGroupSuccess(code, s, questionGroup, isNeedLogin, isOnly);
                    } else {
                        callBack.onGroupError(s, questionGroup, error);
                    }
                }
            }
        }

        //<editor-fold desc="获取试卷status 数据结构: {code:0,data:{ einfo:{}, exams:{...}, iteml:[],scores:{}
        // },msg:''}">
        private void getExamInfo(JSONObject jsonObject) throws JSONException {
            // Runs only for an unknown status. It reads data.exams, then the entry keyed by the
            // current user id, then "exam". A missing user entry throws, and the caller's catch
            // block handles it.
            if (status == Paper.STATUS_NONE) {//试卷 试卷状态为0需要获取
                JSONObject jo_exams = jsonObject.getJSONObject("data").optJSONObject("exams");
                if (jo_exams != null && jo_exams.length() > 0) {//存在答题结果
                    JSONObject jo_uuid = jo_exams.getJSONObject(Dysso.getUid());
                    JSONObject jo_exam = jo_uuid.getJSONObject("exam");

                    int notc = jo_uuid.optInt("notc");
                    int notp = jo_uuid.optInt("notp");

                    status = jo_exam.optInt("status");
                    eId = jo_exam.optString("id");
                    // A published exam stays published only when notc and notp are both 0. For
                    // example, notc 2 and notp 0 turns it into submitted.
                    if (status == Paper.STATUS_PUBLISHED) {
                        if (notc == 0 && notp == 0) {
                            status = Paper.STATUS_PUBLISHED;
                        } else {
                            status = Paper.STATUS_SUBMITED;
                        }
                    }
                    Paper.CURRENT_STATUS = status;
                    Paper.EID = eId;
                } else { //没有结果
                    // When there are no exams, the paper is treated as a new attempt in the do
                    // status, and eId is left unchanged.
                    status = Paper.STATUS_DO;
                    Paper.CURRENT_STATUS = status;
                }
            }
        }
        /*</editor-fold>*/

        //<editor-fold desc="设置给单例Paper 用户答案和题目数据">
        //解析用户答案
        private void dealDoQuestionGroupDatas(QuestionGroup group, JSONObject jsonObject) throws JSONException {
            // The group is assigned first, then local answers are loaded, then the server answers
            // are merged with flag true. This order is what the answer path relies on.
            Paper.allQuestionGroup = group;
            //<editor-fold desc="读取本地答案">
            Paper.getLocalUserAnswer();
            /*</editor-fold>*/
            Paper.updateUserAnswer(jsonObject, true);
        }

        /**
         * For report statuses only the server answers are applied, with flag false. Local answers
         * are not loaded.
         */
        private void dealReportGroupDatas(QuestionGroup group, JSONObject jsonObject) throws JSONException {
            Paper.allQuestionGroup = group;
            Paper.updateReportUserAnswer(jsonObject, false);
        }
        /*</editor-fold>*/
    }

    //<editor-fold desc="请求单组题目数据  startAnswer">
    private void url_StartDoAnswer() {
        // A new callback is created per start-answer request, unlike the reused group-list
        // callback.
        StartAnswerCallBack callBack = new StartAnswerCallBack();
        String jobId = Paper.isJobPaperTest() ? Paper.getJobId() : null;
        // Uses paperId, eId and tId from the instance fields. These include any eId that
        // getExamInfo found in the group-list reply.
        String url = ConfigForQP.getStartAnswerUrl(paperId, eId, tId, token, jobId);
        H.doGet(url, callBack);
    }

    private class StartAnswerCallBack extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase _caller, String cache, Throwable error) throws Exception {
            // On failure, the cached body, which may be absent, and the error go to
            // onStartAnswerError.
            logger.error(error.toString());
            CToastUtil.toastLong(H.CTX, error.toString());
            if (callBack != null) {
                callBack.onStartAnswerError(cache, error);
            }
        }

        @Override
        public void onSuccess(CBase _caller, HResp _resp, String s) throws Exception {
            dealStartAnswerData(s);
        }

        /**
         * Parses the start-answer reply into StartAnswerDataInfo. It updates Paper.EID and reports
         * through onStartAnswerSuccess, except on a parse failure or a paper-type reply without an
         * exam id.
         */
        private void dealStartAnswerData(String s) {
            isNeedLogin = false;
            StartAnswerDataInfo info = null;
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == Paper.CODE_HTTP_REQUEST_OK) {
                    Gson gson = Paper.initGson();
                    info = gson.fromJson(jsonObject.optString("data"),
                            StartAnswerDataInfo.class);
                    String eid = "";
                    if (info.getExam() != null) {
                        eid = info.getExam().getId();
                    }
                    // Paper.EID is replaced even when the reply carries no exam, in which case it
                    // becomes "".
                    Paper.EID = eid;
                    // For type 2, an empty exam id stops here with a toast and the listener gets
                    // onStartAnswerError.
                    if (Paper.getCurrentType() == Paper.TYPE_PAPER && eid.isEmpty()) {
                        CToastUtil.toastLong(H.CTX, "Error! do paper eid data error.");
                        if (callBack != null) {
                            callBack.onStartAnswerError(s, null);
                        }
                        return;
                    }
                } else if (code != Paper.CODE_JSON_NOT_LOGIN301) {
                    // For other error codes the server's msg is shown, and onStartAnswerSuccess
                    // still runs below with that code and a null info.
                    logger.error(s);
                    CToastUtil.toastLong(H.CTX, jsonObject.optString("msg"));
                } else {
                    isNeedLogin = true;
                }
                // The OK, error-code and not-logged-in cases all reach here. The listener tells
                // them apart by code and the flag.
                if (callBack != null) {
                    callBack.onStartAnswerSuccess(code, s, info, isNeedLogin);
                }
            } catch (Exception e) {
                // Parse failures are saved locally and reported as onStartAnswerError with the
                // exception.
                e.printStackTrace();
                logger.debug(e.toString());
                FileTools.saveExceptionToLocal(e);
                CToastUtil.toastLong(H.CTX, "Error! Analyze startAnswer data exception.");
                if (callBack != null) {
                    callBack.onStartAnswerError(s, e);
                }
            }
        }
    }
    /*</editor-fold>*/

}

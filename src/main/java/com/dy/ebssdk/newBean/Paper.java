/*
 * Holds the state of the paper being answered as static fields, and turns server and cached
 * answers into one per-question answer map. Callers start a paper through getPaperDatas or
 * gotoPaper, which reset the shared state and set the paper id, type, status and flags.
 * updateUserAnswer and updateReportUserAnswer then merge server answers into submitAnswerMap by
 * comparing timestamps, and hand newer local answers to UploadAnswer. saveUserAnswerToLocal and
 * getLocalUserAnswer write and read that map as JSON in a per-user cache file named after the
 * paper id. The remaining helpers check answers, count unanswered questions, format scores and
 * group names, and pick the next screen's Intent.
 */
package com.dy.ebssdk.newBean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.activity.EbsReportActivity;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.doQuestion.nativeJs.NativeJsCall;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Paper {
    /**
     * isDoQuestionStatus treats only values from 101 to 499 as finished. So STATUS_NONE, STATUS_DO
     * and STATUS_REDO count as answering states, while STATUS_SUBMITED, STATUS_REMARKED and
     * STATUS_PUBLISHED do not.
     */
    public static final int STATUS_NONE = 0;// 初始化时，状态为此
    public static final int STATUS_DO = 100;// 正在答题
    public static final int STATUS_SUBMITED = 200;// 提交过了
    public static final int STATUS_PUBLISHED = 400;// 已发布答案或报告

    public static final int STATUS_DO_NO_ANSWER = 100;// 作答没有答案
    public static final int STATUS_DO_HAS_ANSWER = 100;// 作答有答案

    public static final int STATUS_REMARKED = 300;// 重新布置
    public static final int STATUS_REDO = 500;// 重做
    /**
     * Keys of the inner map stored per question id in submitAnswerMap. Answer, type and time are
     * written by every merge path. Score, analyze, ansId and cinfo are added only when merging
     * outside the answering state.
     */
    public static final String answerMapKey = "answer";
    public static final String typeMapKey = "type";
    public static final String analyzeKey = "analyze";
    public static final String scoreKey = "score";
    public static final String everyScoreKey = "cinfo";
    public static final String usedTimeMapKey = "usedTime";
    public static final String answerTime = "time";
    public static final String answerIdKey = "ansId";
    /**
     * The starting value 1 falls outside 101..499, so isDoQuestionStatus counts it as answering
     * until gotoPaper or the paper flow sets a real status.
     */
    public static int CURRENT_STATUS = 1;// 当前状态
    public static QuestionGroup allQuestionGroup;
    /**
     * Maps a question id to that question's answer entry, keyed by the constants above. The merge
     * methods and isHasAnswer read it, and saveUserAnswerToLocal stores it as JSON.
     */
    public static Map<String, Map<String, Object>> submitAnswerMap = new HashMap<>();
    public static Map<String, Map<String, Object>> tempSubAnswerMap = new HashMap<>();
    public static String PAPERID;
    public static String PAPERNAME;
    public static String EID = "";
    public static String TID = "";
    public static final String EID_ALL = "C_ALL";//大题ID
    public static final String EID_PENDING = "C_PENDING";
    public static final String EID_SUBMITED = "C_SUBMITED";
    public static final String QUESTION_TYPE_SINGLE = "single";// 单选
    public static final String QUESTION_TYPE_MULTI = "multi";// 多选
    public static final String QUESTION_TYPE_FILL = "e_fill";// 填空
    public static final String QUESTION_TYPE_SELECT = "e_sel";// 选词填空
    public static final String QUESTION_TYPE_SHORT_ANSWER = "e_text";// 简答题
    public static final String QUESTION_TYPE_JUDGE = "judge";// 判断
    public static final String QUESTION_TYPE_TRAIN = "e_train";// 实训题
    public static final int CODE_HTTP_REQUEST_OK = 0;
    public static final int CODE_JSON_NOT_LOGIN301 = 301;//服务器访问返回未登录301

    public static final int CODE_START_ANSWER_NOT_BEGIN = -20;//开始答题，还未到开始时间
    public static final int CODE_START_ANSWER_OVER = -30;//开始答题，过了结束时间
    public static final int CODE_START_ANSWER_PERSON_OVER = -40;//开始答题，用户已经答题次数达到上限
    public static final int CODE_START_ANSWER_EXIST_NOT_PUBLISH = -50;//开始答题，老师已经布置了试卷，但是未发布试卷

    public static final int TYPE_PRACTICE = 1;//天天练
    public static final int TYPE_PAPER = 2;//作业
    public static final int TYPE_EXAM = 3;//测验
    public static final int TYPE_QUESTIONNAIRE = 4;//问卷
    public static final String JSON_CODE = "code";
    public static final String JSON_DATA = "data";
    public static final String JSON_ERROR_MSG = "msg";
    public static final String SAVE_JSONFORMAT = ".txt";
    /**
     * Lazily built cache for getDomainMapStr. setStaticDataNull sets it to null, so the next call
     * rebuilds it from the current configuration.
     */
    private static Map<String, String> domainMapStr;
    public static boolean IS_PREVIEW = false;//是否查看模式，用来决定判断等操作时,不及时清除数据(ScrollView部分编辑)
    private static Gson gson;
    public static int CURRENT_TYPE = TYPE_PRACTICE;// 当前试卷类型
    /**
     * getGroupName uses these two values: the UTF-8 byte count above which a name is cut, and the
     * number of characters kept before "..".
     */
    private static final int SUBSTRING_LENGTH = 12;
    private static final int BYTES_MAX_LENGTH = 39;
    public static boolean IS_DEFAULT_GROUP = false;//是否是在默认界面上操作(ScrollView,题列表界面一般状态表)
    public static boolean IS_JOB_PAPER = false;//是否是在作业页面点击
    private static String JOB_ID = null;
    public static boolean isCanReDo = false;
    public static boolean isMustDoneScroll = false;//是否在使用第一行的必答题全完成滚动条样式

    public static String getJobId(){
        return JOB_ID;
    }

    public static void setJobId(String id){
        JOB_ID = id;
    }

    public static int getCurrentType() {
        return CURRENT_TYPE;
    }

    /**
     * @return 是否是非查看模式
     */
    public static boolean isNotPreviewType() {
        return !IS_PREVIEW;
    }

    public static void setCurrentType(int type) {
        CURRENT_TYPE = type;
    }//是否是需要做的试卷

    //仅仅适用于试卷，不适用于问卷
    public static boolean isDoQuestionStatus(int status) {
        // Example: 200 gives false, so the paper counts as finished. 100 and 500 give true,
        // because both are outside the open range 100..500.
        return !(status > 100 && status < 500);
    }//是否是未知的题型

    public static boolean isUnKnownQuesType(String questionType) {
        // Returns true for every type except e_sel, e_fill and e_text, so single, multi, judge and
        // e_train also return true here.
        return !(QUESTION_TYPE_SELECT.equals(questionType) || QUESTION_TYPE_FILL.equals(questionType) || QUESTION_TYPE_SHORT_ANSWER.equals(questionType));
    }

    //是否是作业试卷
    public static boolean isJobPaperTest() {
        return IS_JOB_PAPER;
    }

    public static void clearLocalUserAnsewr() {
        // The in-memory state is cleared first, then the cache file is deleted. PAPERID is not
        // reset by setStaticDataNull, so it still names the file to remove.
        setStaticDataNull();

        String userId = Dysso.getUid();
        String folderPath = FileTools.getExternalCachePath(userId);
        // The same folder + separator + paper id + ".txt" pattern is built in getLocalUserAnswer
        // and both saveUserAnswerToLocal methods. Changing it in one place alone would orphan the
        // saved answers.
        String cacheAnswerPath = folderPath + File.separator + PAPERID + SAVE_JSONFORMAT;
        FileTools.deleteLocalFile(cacheAnswerPath);
    }

    public static Map<String, String> getDomainMapStr(boolean reSet) {
        // Passing reSet=true forces a rebuild, for example after the server addresses in
        // ConfigForQP or CConfigUtil change.
        if (domainMapStr == null || reSet) {
            domainMapStr = new HashMap<>();
            domainMapStr.put("course", ConfigForQP.getSrvAddr()); //web租客课程域
            domainMapStr.put("rcp", CConfigUtil.getRCP());//rcp域
            domainMapStr.put("fs", ConfigForQP.getFSSrvAddr()); //fs域
        }
        return domainMapStr;
    }

    /**
     * 初始化数据 访问web文件
     */
    public static void initPaper() {
        DownWebPage downWebPage = new DownWebPage();
        downWebPage.reqWebpageVerison();
    }

    public static void setStaticDataNull() {
        // The two maps are emptied in place rather than replaced, so any code holding a reference
        // to them sees them become empty.
        if (submitAnswerMap != null) {
            submitAnswerMap.clear();
        }
        if (tempSubAnswerMap != null) {
            tempSubAnswerMap.clear();
        }
        NativeJsCall.LocalQuestionUrl = null;
        domainMapStr = null;
        allQuestionGroup = null;
    }

    /**
     * 获取用户本地作答数据
     */
    public static void getLocalUserAnswer() {
        String userId = Dysso.getUid();
        String folderPath = FileTools.getExternalCachePath(userId);
        String cacheAnswerPath = folderPath + File.separator + PAPERID + SAVE_JSONFORMAT;
        String json = FileTools.getTxtFileContent(cacheAnswerPath);
        // An empty file content leaves the current submitAnswerMap as it is. Otherwise the whole
        // map is replaced by the parsed cache.
        if (!"".equals(json)) {
            submitAnswerMap = Tools.json2Map_Map(json);
        }
    }

    public static String getLocalUserAnswer(String _paperId) {
        String userId = Dysso.getUid();
        String folderPath = FileTools.getExternalCachePath(userId);
        String cacheAnswerPath = folderPath + File.separator + _paperId + SAVE_JSONFORMAT;
        String json = FileTools.getTxtFileContent(cacheAnswerPath);
        return json;
    }

    /**
     * 保存服务器数据到本地 始终保存完整答案
     *
     * @param isDoStatus
     * @param jsonObj
     */
    public static void updateUserAnswer(JSONObject jsonObj, boolean isDoStatus) {
        // Makes sure the shared Gson exists. The parse below builds its own local Gson, which has
        // the custom UserAnswerData deserializer registered.
        initGson();
        Map<String, QuestionGroup.Answer> serverAnswer = null;
        String userId = Dysso.getUid();
        // Without a user id, nothing can be matched to the server data, so all static paper state
        // is dropped before returning.
        if (userId == null || "".equals(userId)) {
            Log.e("ERROR", "not login no data");
            setStaticDataNull();
            return;
        }
        JSONObject jsonDataObject = jsonObj.optJSONObject("data");
        String map = jsonDataObject.optString("answers");
        if (map != null && !"".equals(map)) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(QuestionGroup.Answer.UserAnswerData.class, new UserAnswer_Deserializer());
            Gson gson = gsonBuilder.create();

            // The "answers" string is parsed as user id → question id → Answer.
            // UserAnswer_Deserializer handles the nested UserAnswerData objects.
            Map<String, Map<String, QuestionGroup.Answer>> answer = gson.fromJson(map, new TypeToken<Map<String, Map<String, QuestionGroup.Answer>>>() {
            }.getType());

            if (answer != null && answer.size() > 0) {
                // Only the current user's entries are used. If the map is empty or has no entry
                // for this user, serverAnswer stays null and update2 falls back to the local-only
                // branch for each question.
                serverAnswer = answer.get(userId);//只找到当前用户的数据
            }
        }
        /*
            先对服务器提交的作答数据进行遍历，然后把keyList里面没有的数据，全部删除
            submitAnswerMap里面可能有数据是先作答的，但是在最后一步还没有提交，需要保存到本地
        */
        List<String> keyList = new ArrayList<>();
        // allQuestionGroup must already be loaded before this call, because it is dereferenced
        // here without a check.
        List<QuestionGroupInfo> groups = allQuestionGroup.getIteml();
        if (groups != null && groups.size() != 0) {
            for (int i = 0; i < groups.size(); i++) {
                QuestionGroupInfo groupInfo = groups.get(i);
                List<QuestionInfo> items = groupInfo.getItems();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        QuestionInfo questionInfo = items.get(j);
                        String questionId = questionInfo.getI();
                        // update2 returns 1 when the question's entry should stay in
                        // submitAnswerMap. Those ids are collected so that every other entry can
                        // be removed afterwards.
                        int number = update2(serverAnswer, questionId, isDoStatus);
                        if (number == 1) {
                            keyList.add(questionId);
                        }
                    }
                }
            }
            /*
            重新更新保存数据时，把作答过的本地没有提交的数据保存本地，防止下次不进行作答，少保存的情况；
            需要把submitAnswerMap与keyList中不一样的数据放到submitAnswerMap中
            */
            if (keyList.size() != submitAnswerMap.size()) {
                List<String> otherKeys = new ArrayList<>();
                // Keys are gathered first and removed in a second loop, because removing from a
                // HashMap while iterating its keySet throws ConcurrentModificationException.
                for (String keyLocal : submitAnswerMap.keySet()) {
                    if (!keyList.contains(keyLocal)) {
                        otherKeys.add(keyLocal);
                    }
                }
                if (otherKeys.size() > 0) {
                    for (String key : otherKeys) {
                        submitAnswerMap.remove(key);
                    }
                }
            }
        } else {
            // A paper with no groups leaves nothing to match against, so all static state is
            // cleared.
            setStaticDataNull();
        }
    }

    /**
     * 本地保存数据和从服务器获取数据时的最终判断,缓存数据保存本地针对正在作答状态
     *
     * @param serverAnswer 从服务器获取的回答map
     * @param questionId   题目id
     * @param isDoStatus   是否是做题状态
     * @return 是否更新到本地数组
     */
    private static int update2(Map<String, QuestionGroup.Answer> serverAnswer, String questionId, boolean isDoStatus) {
        // Case example: the server time is 1000 and the local time is 900, so the server answer,
        // time and type overwrite the local entry and 1 is returned. If instead the local time is
        // 1100 in the answering state, a non-empty local answer is queued through setMapToOtherMap
        // and 1 is returned, while an empty one is removed.
        int number = 0;
        if (serverAnswer != null && serverAnswer.containsKey(questionId)
                && serverAnswer.get(questionId).getAnswer() != null) {
            QuestionGroup.Answer answerMap = serverAnswer.get(questionId);
            List serverUserAnswerList = answerMap.getAnswer().answer;//服务器获取的答案
            String qType = answerMap.getAnswer().type;
            if (submitAnswerMap.containsKey(questionId)) {
                long time = (long) submitAnswerMap.get(questionId).get(answerTime);//本地保存的答题数据的更新时间
                // Equal timestamps favour the server here, unlike updateReport, which overwrites
                // only when the server is strictly newer.
                if (answerMap.time >= time) {//以时间为标准，来判断保存数据
                    number = 1;
                    submitAnswerMap.get(questionId).put(answerMapKey, serverUserAnswerList);
                    submitAnswerMap.get(questionId).put(answerTime, answerMap.time);//更新时间
                    submitAnswerMap.get(questionId).put(typeMapKey, qType);//更新题目类型
                } else {
                    // Outside the answering state, a newer local entry is left untouched and
                    // number stays 0. updateUserAnswer then removes that entry, because its id is
                    // not in keyList.
                    if (answerMap.time < time) {//如果本地数据更新，
                        if (isDoStatus) {//是否是做题状态
                            Object answerObj = submitAnswerMap.get(questionId).get(answerMapKey);
                            // Non-empty means not null, not an empty string, and not an empty
                            // List. Only such answers are queued for upload.
                            if (answerObj != null && !"".equals(answerObj) && !((answerObj instanceof List) && ((List) answerObj).size() < 1)) {//判断本地数据是否存在空
                                setMapToOtherMap(submitAnswerMap, questionId, qType);
                                number = 1;
                            } else {
                                submitAnswerMap.remove(questionId);
                            }
                        } else {
                            //如果不是做题状态，完全相信服务器数据
                        }
                    }
                }
            } else {
                // This question exists only on the server, so a new entry is built from the server
                // answer, time and type.
                Map<String, Object> sourceMap = new HashMap<>();
                sourceMap.put(answerMapKey, serverUserAnswerList);
                sourceMap.put(answerTime, answerMap.time);//时间
                sourceMap.put(typeMapKey, qType);//类型
                number = 1;
                submitAnswerMap.put(questionId, sourceMap);
            }
            // Outside the answering state, the score, the teacher's analysis and the answer id are
            // copied onto the entry. The analysis is copied only when it is non-empty.
            if (!isDoStatus) {
                if (answerMap.getAnswer().score != null) {
                    Double scoreObj = answerMap.getAnswer().score;
                    submitAnswerMap.get(questionId).put(scoreKey, scoreObj);
                }
                if (answerMap.getAnswer().analyze != null && !"".equals(answerMap.getAnswer().analyze)) {
                    String teacherAnalyze = answerMap.getAnswer().analyze;
                    submitAnswerMap.get(questionId).put(analyzeKey, teacherAnalyze);
                }
                if (answerMap.id != null) {
                    submitAnswerMap.get(questionId).put(answerIdKey, answerMap.id);
                }
            }

        } else {
            // The server has no answer for this question, whatever the state. A non-empty local
            // answer is queued and kept, and an empty one is dropped.
            if (submitAnswerMap.containsKey(questionId)) {
                Object answerObj = submitAnswerMap.get(questionId).get(answerMapKey);
                if (answerObj != null && !"".equals(answerObj) && !((answerObj instanceof List) && ((List) answerObj).size() < 1)) {
                    String qType = (String) submitAnswerMap.get(questionId).get(typeMapKey);
                    setMapToOtherMap(submitAnswerMap, questionId, qType);
                    number = 1;
                } else {
                    submitAnswerMap.remove(questionId);
                }
            }
        }
        return number;
    }

    /**
     * 更新反馈作答（测验，作业）
     *
     * @param isDoStatus
     */
    public static void updateReportUserAnswer(JSONObject jsonObj, boolean isDoStatus) throws JSONException {
        // Unlike updateUserAnswer, a missing login returns without clearing state. Only the
        // current user's server answers are merged, through updateReport, into submitAnswerMap.
        initGson();
        String userId = Dysso.getUid();
        if (userId == null || "".equals(userId)) {
            Log.e("ERROR", "not login no data");
            return;
        }

        JSONObject jsonDataObject = jsonObj.optJSONObject("data");
        String map = jsonDataObject.optString("answers");
        if (map != null && !"".equals(map)) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(QuestionGroup.Answer.UserAnswerData.class, new UserAnswer_Deserializer());
            Gson gson = gsonBuilder.create();

            Map<String, Map<String, QuestionGroup.Answer>> answer = gson.fromJson(map, new TypeToken<Map<String, Map<String, QuestionGroup.Answer>>>() {
            }.getType());
            if (answer != null && answer.size() > 0) {
                Map<String, QuestionGroup.Answer> serverAnswer = answer.get(userId);//只找到当前用户的数据
                if (serverAnswer != null) {
                    updateReport(serverAnswer, submitAnswerMap, isDoStatus);
                }
            }
        }
    }

    /**
     * 更新反馈作答的本地作答数据
     *
     * @param serverAnswer
     * @param localMap
     * @throws JSONException
     */
    public static void updateReport(Map<String, QuestionGroup.Answer> serverAnswer, Map<String, Map<String, Object>> localMap, boolean isDoStatus) throws JSONException {
        // First pass, answering state only: local entries that the server does not have are queued
        // when non-empty, or collected for removal when empty. Outside the answering state, such
        // local-only entries stay as they are.
        List<String> keyList = new ArrayList<>();
        if (isDoStatus) {// 是作答状态，保存非空的答案，如果为空，则需要移除，
            for (String keyLocal : localMap.keySet()) {
                if (!serverAnswer.containsKey(keyLocal)) {
                    Object answerObj = localMap.get(keyLocal).get(answerMapKey);
                    String qType = (String) localMap.get(keyLocal).get(typeMapKey);
                    if (answerObj != null && !"".equals(answerObj) && !((answerObj instanceof List) && ((List) answerObj).size() < 1)) {
                        setMapToOtherMap(localMap, keyLocal, qType);
                    } else {
                        keyList.add(keyLocal);
                    }
                }
            }

        }
        // Removal runs after the loop over keySet, which avoids ConcurrentModificationException.
        if (keyList.size() > 0) {
            for (String key : keyList) {
                localMap.remove(key);
            }
        }
        // Second pass: each server answer is merged into localMap. Entries missing locally are
        // created from the server data.
        for (String key : serverAnswer.keySet()) {
            QuestionGroup.Answer answerMap = serverAnswer.get(key);
            List rightAnswerList = answerMap.getAnswer().answer;//用户答案数据
            String qType = answerMap.getAnswer().type;//题目类型
            if (localMap.containsKey(key)) {
                long time = (long) localMap.get(key).get(answerTime);
                // Only a strictly newer server time overwrites. With equal times the local entry
                // is kept unchanged, and with an older server time it is queued only in the
                // answering state.
                if (answerMap.time > time) {
                    localMap.get(key).put(answerMapKey, rightAnswerList);
                    localMap.get(key).put(answerTime, answerMap.time);
                    localMap.get(key).put(typeMapKey, qType);
                } else if (answerMap.time < time && isDoStatus) {
                    setMapToOtherMap(localMap, key, qType);
                }
            } else {
                Map<String, Object> sourceMap = new HashMap<>();
                sourceMap.put(answerMapKey, rightAnswerList);
                sourceMap.put(answerTime, answerMap.time);
                sourceMap.put(typeMapKey, qType);
                localMap.put(key, sourceMap);
            }
            // Outside the answering state, score, cinfo, non-empty analysis and answer id are
            // attached. cinfo is stored under the everyScoreKey constant.
            if (!isDoStatus) {
                if (answerMap.getAnswer().score != null) {
                    Double scoreObj = answerMap.getAnswer().score;
                    localMap.get(key).put(scoreKey, scoreObj);
                }
                if (answerMap.getAnswer().cinfo != null) {
                    localMap.get(key).put(everyScoreKey, answerMap.getAnswer().cinfo);
                }
                if (answerMap.getAnswer().analyze != null && !"".equals(answerMap.getAnswer().analyze)) {
                    String teacherAnalyze = answerMap.getAnswer().analyze;
                    localMap.get(key).put(analyzeKey, teacherAnalyze);
                }
                if (answerMap.id != null) {
                    localMap.get(key).put(answerIdKey, answerMap.id);
                }

            }
        }
    }

    /**
     * Queues the stored answer of one question for upload. The entry for key must exist, and for
     * e_text its answer must be a List of ShortAnswerBean.
     */
    private static void setMapToOtherMap(Map<String, Map<String, Object>> localMap, String key, String qType) {
        Object reqMapObj = localMap.get(key).get(answerMapKey);//需要put的答案数据
        long nowTime = System.currentTimeMillis();
        boolean isCanSetAnswer;
        // A short answer that still refers to local files is passed to UploadAnswer's submitFile
        // for this paper. It is then not put into the temporary submit map here.
        if (QUESTION_TYPE_SHORT_ANSWER.equals(qType)) {
            List<ShortAnswerBean> list = (List) reqMapObj;
            boolean isHasLocal = AnsFileBean.isHasLocalPath(list);
            if (isHasLocal) {
                UploadAnswer.getInstance(PAPERID).submitFile(PAPERID, key, list);
                isCanSetAnswer = false;
            } else {
                isCanSetAnswer = true;
            }
        } else {
            isCanSetAnswer = true;
        }
        if (isCanSetAnswer) {
            //时间有超过，简答题，需要提交
            UploadAnswer.setTempSubAnswerMap(key, reqMapObj, qType);
        }
    }

    /**
     * 修改由服务器获取的答案必须全部为整数
     *
     * @param object
     */
    public static void changeDoubleToInt(Object object) {
        // Gson reads untyped JSON numbers as Double, so for example [0.0, 2.0] becomes [0, 2]. The
        // list is changed in place.
        if (object instanceof List) {
            for (int x = 0; x < ((List) object).size(); x++) {
                if (((List) object).get(x) instanceof Double) {
                    int mm = ((Double) ((List) object).get(x)).intValue();
                    ((List) object).set(x, mm);
                } else {
                    // The loop stops at the first element that is not a Double. Elements converted
                    // before it stay converted.
                    return;
                }
            }
        }
    }

    /**
     * 修改由服务器获取的答案必须为整数
     *
     * @param questionGroup
     */
    public static void changeRightAnswersInt(QuestionGroup questionGroup) {
        // Only e_sel right answers are converted, so that they match the Integer lists that
        // isUserAnswerRight compares. Every group and its item list must be non-null.
        for (int i = 0; i < questionGroup.getIteml().size(); i++) {
            List<QuestionInfo> questionInfos = questionGroup.getIteml().get(i).getItems();
            for (int j = 0; j < questionInfos.size(); j++) {
                Object object = questionInfos.get(j).getC().getAnswers();
                if ((questionInfos.get(j).getT()).equals(QUESTION_TYPE_SELECT)) {
                    changeDoubleToInt(object);
                }
            }
        }
    }

    /**
     * 保存数据到本地
     */
    public static void saveUserAnswerToLocal() {
        // Nothing is written once the paper is submitted or published, that is, once
        // isDoQuestionStatus(CURRENT_STATUS) is false.
        if (isDoQuestionStatus(CURRENT_STATUS)) {
            try {
                String json = initGson().toJson(submitAnswerMap);
                saveUserAnswerToLocal(PAPERID, json);
                Log.e("userAnswer", json);
                if (json != null && !"".equals(json)) {
                    //直接采用覆盖方式保存
                    String userId = Dysso.getUid();
                    String folder = FileTools.getExternalCachePath(userId);
                    String filePath = folder + File.separator + PAPERID + SAVE_JSONFORMAT;
                    // The file is deleted before writing, so that it holds only the latest
                    // snapshot of the map.
                    FileTools.deleteLocalFile(filePath);
                    FileTools.saveTxtToFile(json, filePath);
                }
            } catch (Exception e) {
                // Failures are printed and stored through FileTools.saveExceptionToLocal rather
                // than rethrown, so the caller keeps running without a saved copy.
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
            }
        }
    }

    public static void saveUserAnswerToLocal(String _paperId, String jsonData) {
        // Same status gate and file naming as the method above, for a caller-supplied paper id and
        // JSON text. Null or empty JSON leaves any existing file in place.
        if (isDoQuestionStatus(CURRENT_STATUS)) {
            try {

                if (jsonData != null && !"".equals(jsonData)) {
                    //直接采用覆盖方式保存
                    String userId = Dysso.getUid();
                    String folder = FileTools.getExternalCachePath(userId);
                    String filePath = folder + File.separator + _paperId + SAVE_JSONFORMAT;
                    FileTools.deleteLocalFile(filePath);
                    FileTools.saveTxtToFile(jsonData, filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
            }
        }
    }

    /**
     * 未作答题目数
     *
     * @param questionList
     * @return
     */
    public static int getNoAnswerNumber(List<Question> questionList) {
        // Counts the questions in the list for which isHasAnswer reports no answer in
        // submitAnswerMap. An empty list gives 0.
        int noAnswerTotal = 0;
        for (int i = 0; i < questionList.size(); i++) {
            String questionId = questionList.get(i).getQuestionId();
            if (!isHasAnswer(submitAnswerMap, questionId)) {
                noAnswerTotal++;
            }
        }
        return noAnswerTotal;
    }

    /**
     * 必答题的未作答题
     *
     * @param questionList
     * @return
     */
    public static int getMustNoAnswerNumber(List<Question> questionList) {
        int noAnswerTotal = 0;
        // Required questions are counted only for questionnaires. For every other paper type this
        // returns 0.
        if (getCurrentType() == TYPE_QUESTIONNAIRE) {
            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).getRequired() == 1) {
                    String questionId = questionList.get(i).getQuestionId();
                    if (!isHasAnswer(submitAnswerMap, questionId)) {
                        noAnswerTotal++;
                    }
                }
            }
        }
        return noAnswerTotal;
    }

    /**
     * 判断题目是否有作答
     *
     * @param map
     * @param _questionId
     * @return
     */
    public static boolean isHasAnswer(Map<String, Map<String, Object>> map, String _questionId) {
        // Example: [text "a", text ""] returns false, because the last text is empty. [text "",
        // image] returns true as soon as it reaches an element whose content is not AnsTextBean. A
        // non-null answer that is not a List counts as answered.
        boolean isHasAnswer = true;
        if (!map.containsKey(_questionId) || map.get(_questionId).get(answerMapKey) == null) {
            isHasAnswer = false;
        } else if (map.get(_questionId).get(answerMapKey) instanceof List) {
            //新增考虑简答题的图片等类型 e_text
            List list = (List) map.get(_questionId).get(answerMapKey);
            if (list.size() < 1) {
                isHasAnswer = false;
            }
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    // Elements that are not ShortAnswerBean are skipped. For an all-text short
                    // answer, only the emptiness of the last element decides the result.
                    if (obj instanceof ShortAnswerBean) {
                        ShortAnswerBean s = (ShortAnswerBean) obj;
                        if (!(s.getC() instanceof AnsTextBean)) {
                            return isHasAnswer;
                        }
                        AnsTextBean textBean = (AnsTextBean) s.getC();
                        if (TextUtils.isEmpty(textBean.getText()) && i == list.size() - 1) {
                            return false;
                        }
                    }
                }
            }
        }
        return isHasAnswer;
    }

    /**
     * 根据题型，来判断用户作答是否正确
     *
     * @param questionType 题型
     * @param userAnser    用户作答
     * @param rightAnswer  服务器数据的答案（正确答案，服务器做完整性校验 填空题[["北京", "天安门", "广场"]] 选词填空题[0]）
     * @return 是否正确
     */
    public static boolean isUserAnswerRight(String questionType, Object userAnser, Object rightAnswer) {
        // Null inputs give false, and so does any type other than e_sel, e_fill and e_text.
        boolean isUserRight = false;
        if (userAnser == null || rightAnswer == null) {
            return false;
        }
        if (questionType.equals(QUESTION_TYPE_SELECT)) { //选词填空
            List<Integer> users = (List) userAnser;
            List<Integer> rights = (List) rightAnswer;
            if (users.size() != rights.size()) {
                return false;
            }
            // The user's list is sorted in place, so the caller's list is reordered. The right
            // answers are not sorted, so they must already be in ascending order. Example: user
            // [2,0] becomes [0,2] and matches right [0,2]. Two empty lists give false.
            Collections.sort(users);
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).equals(rights.get(i))) {
                    isUserRight = true;
                } else {
                    isUserRight = false;
                    break;
                }
            }
        } else if (questionType.equals(QUESTION_TYPE_FILL)) { //填空题
            List<String> users = (List) userAnser;
            List<QContentRichData> rights = (List) rightAnswer;
            isUserRight = false;
            // Each blank i needs user entry i to be among the accepted texts of right answer i.
            // Extra user entries are ignored, missing ones fail the check, and an empty right list
            // gives false.
            for (int i = 0; i < rights.size(); i++) {
                if (i < users.size()) {
                    List<String> subRights = rights.get(i).getC().getTextArray();
                    String subUser = users.get(i);
                    if (subRights != null && subRights.contains(subUser)) {
                        isUserRight = true;
                    } else {
                        isUserRight = false;
                        break;
                    }
                } else {
                    isUserRight = false;
                    break;
                }
            }
        } else if (questionType.equals(QUESTION_TYPE_SHORT_ANSWER) && userAnser.equals(rightAnswer)) { //简答题
            // Short answers count as right only when the whole answer objects are equal.
            isUserRight = true;
        }
        return isUserRight;
    }

    /**
     * 根据题型，来判断填空题中用户作答是否正确的个数
     *
     * @param questionType 题型
     * @param userAnser    用户作答
     * @param rightAnswer  服务器数据的答案（正确答案，服务器做完整性校验 填空题[["北京", "天安门", "广场"]] 选词填空题[0]）
     * @return 是否正确
     */
    public static int isFillUserAnswerRight(String questionType, Object userAnser, Object rightAnswer) {
        // Example: right [["a","b"],["c"]] with user ["b","x"] gives 1. Here the right answers are
        // plain string lists, unlike the QContentRichData objects in isUserAnswerRight.
        int number = 0;
        if (userAnser == null || rightAnswer == null) {
            return number;
        }
        if (questionType.equals(QUESTION_TYPE_FILL)) { //填空题
            List<String> users = (List) userAnser;
            List<List<String>> rights = (List) rightAnswer;
            for (int i = 0; i < rights.size(); i++) {
                if (i < users.size()) {
                    List<String> subRights = rights.get(i);
                    String subUser = users.get(i);
                    if (subRights.contains(subUser)) {
                        number++;
                    }
                }
            }
        }
        return number;
    }

    public static Gson initGson() {
        // One Gson instance is created on first use and shared by later callers.
        if (null == gson) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 本地答题数据中转换的URL是否是本地的
     *
     * @param urlList
     * @return
     */
    public static boolean isHasLocalPath(List<String> urlList) {
        // Returns true as soon as one entry's CFileTool.getPathType value differs from 3. An empty
        // list gives false.
        boolean isHasLocalPath = false;
        for (int i = 0; i < urlList.size(); i++) {
            if (CFileTool.getPathType(urlList.get(i)) != 3) {
                isHasLocalPath = true;
                break;
            }
        }
        return isHasLocalPath;
    }

    /**
     * 当数字是整数时，去掉.0，转字符串
     *
     * @param doubleNumber
     * @return
     */
    public static String getDoubleOrIntNumber(double doubleNumber) {
        // Example: 3.0 gives "3", while 2.56 goes through getOneDecimalNumber and gives "2.6".
        int x = Double.valueOf(doubleNumber).intValue();
        String resultNumber;
        if (doubleNumber - x == 0) {
            resultNumber = String.valueOf(x);
        } else {
            resultNumber = getOneDecimalNumber(doubleNumber);
        }
        return resultNumber;
    }

    /**
     * 获取1位小数的数字
     *
     * @param number
     * @return
     */
    public static String getOneDecimalNumber(double number) {
        // The "#.0" pattern always shows one decimal digit but no leading zero, so 0.5 is
        // formatted as ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        String decimal = df.format(number);
        return decimal;
    }

    /**
     * 获取1位小数的数字
     *
     * @param number
     * @return
     */
    public static double getOneDecimalNumber2(double number) {
        // Rounds half up to one decimal place through an exact BigDecimal of the double. Example:
        // 2.25 gives 2.3.
        double f1 = new BigDecimal(number).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f1;
    }

    public static String getGroupName(String groupName) {
        // A null name gives an empty string.
        String newGName = "";
        if (groupName != null) {
            byte[] bytes;
            try {
                bytes = groupName.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
                bytes = groupName.getBytes();
            }
            // A name longer than 39 UTF-8 bytes is cut to 12 characters plus ".." only in the
            // answering state. Example: 14 three-byte characters make 42 bytes, so 12 are kept.
            if (bytes.length > BYTES_MAX_LENGTH) {
                if (!isDoQuestionStatus(CURRENT_STATUS)) {//不是作答状态时，不缩略
                    newGName = groupName;
                } else {
                    newGName = groupName.substring(0, SUBSTRING_LENGTH) + "..";
                }
            } else {
                // For names within the byte limit but longer than 13 characters, each ASCII letter
                // or digit among the first 12 characters earns half a character of extra room.
                // Example: "Chapter 1 Basics" has 10 such characters, so newLength is 17. Its
                // length of 16 does not exceed that, so it stays whole.
                int countLen = groupName.length();
                if (countLen > SUBSTRING_LENGTH + 1) {
                    int len = 0;
                    String patternStr = "[0-9a-zA-Z]";
                    Pattern pattern = Pattern.compile(patternStr);
                    Matcher matcher = pattern.matcher(groupName.substring(0, SUBSTRING_LENGTH));
                    while (matcher.find()) {
                        len++;
                    }
                    int newLength = len / 2 + SUBSTRING_LENGTH;
                    if (countLen > newLength) {
                        newGName = groupName.substring(0, newLength) + "..";
                    } else {
                        newGName = groupName;
                    }
                } else {
                    newGName = groupName;
                }
            }
        }
        return newGName;
    }

    /**
     * 获取对应题型的名称
     *
     * @param type
     * @return
     */
    public static String getQuestionTypeStr(String type) {
        String qType;
        // type must not be null, because a switch on a null String throws NullPointerException.
        // Unlisted types map to the "unknown" label.
        switch (type) {
            case QUESTION_TYPE_SINGLE://单选题
                qType = "单选题";
                break;
            case QUESTION_TYPE_JUDGE://判断题
                qType = "判断题";
                break;
            case QUESTION_TYPE_MULTI://多选题
                qType = "多选题";
                break;
            case QUESTION_TYPE_FILL://填空题
                qType = "填空题";
                break;
            case QUESTION_TYPE_SELECT://选词填空题
                qType = "选词填空题";
                break;
            case QUESTION_TYPE_SHORT_ANSWER://简答题
                qType = "简答题";
                break;
            case QUESTION_TYPE_TRAIN://实训题
                qType = "实训题";
                break;
            default:
                qType = "未知题";
                break;
        }
        return qType;
    }

    /**
     * 处理主观题的作答
     *
     * @param questionType
     * @param questionId
     * @param userAnswers
     * @param isHasDoAnswer
     */
    public static void setHandleDoAnswerData(String questionType, String questionId, Object userAnswers, boolean isHasDoAnswer) {

    }

    /**
     * 获取显示时试卷类型
     *
     * @param status
     * @return
     */
    public static int getShowQuestionStatus(int status) {
        return status;
    }

    /**
     * 是否需要显示必答题标示
     *
     * @param questionInfo
     * @return
     */
    public static boolean isShowMustDoImg(QuestionInfo questionInfo) {
        // Required marks are shown only outside questionnaires, where getMustNoAnswerNumber counts
        // required questions instead.
        return questionInfo.getC().getRequired() == 1 && getCurrentType() != TYPE_QUESTIONNAIRE;
    }

    /**
     * 初始化
     *
     * @param getPaper
     * @param paperId
     * @param paperName
     * @param eId
     * @param tId
     * @param type
     * @param status
     * @param isCanReDo
     */
    public static void getPaperDatas(GetPaper getPaper, String paperId, String paperName,
                                     String eId, String tId, int type, int status, boolean isCanReDo) {
        // Defaults isPreview to false and delegates.
        getPaperDatas(getPaper, paperId, paperName, eId, tId, type, status, isCanReDo, false);
    }

    /**
     * 初始化
     *
     * @param getPaper
     * @param paperId
     * @param paperName
     * @param eId
     * @param tId
     * @param type
     * @param status
     * @param isCanReDo
     * @param isPreview
     */
    public static void getPaperDatas(GetPaper getPaper, String paperId, String paperName,
                                     String eId, String tId, int type, int status, boolean isCanReDo, boolean isPreview) {
        // Defaults jobId to null, which makes IS_JOB_PAPER false in the full overload.
        getPaperDatas(getPaper, paperId, paperName, eId, tId, type, status, isCanReDo, isPreview, null);
    }

    /**
     * 初始化
     *
     * @param getPaper
     * @param paperId
     * @param paperName
     * @param eId
     * @param tId
     * @param type
     * @param status
     * @param isCanReDo
     * @param isPreview
     * @param jobId
     */
    public static void getPaperDatas(GetPaper getPaper, String paperId, String paperName,
                                     String eId, String tId, int type, int status, boolean isCanReDo, boolean isPreview, String jobId) {
        // Static state is reset before the flags are set, so nothing from the previous paper leaks
        // into the new one.
        setStaticDataNull();
        IS_PREVIEW = isPreview;
        // Any non-empty jobId marks the session as opened from a job page.
        IS_JOB_PAPER = !TextUtils.isEmpty(jobId);
        setJobId(jobId);
        DownWebPage.judgeDown();
        // startPaper takes status before type, the reverse of this method's own parameter order.
        getPaper.startPaper(paperId, paperName, eId, tId, status, type, isCanReDo);
    }

    /**
     * 默认界面，调起跳转
     *
     * @param activity
     * @param status
     * @param type
     * @param paperId
     * @param paperName
     * @param eId
     * @param tId
     * @param isDefaultGroup 表示是否在默认状态下进行操作
     */
    static Intent gotoPaper(Activity activity, int status, int type, String paperId, String paperName, String eId, String tId, boolean isCanReDo, boolean isDefaultGroup) {
        // Returns null when activity is null, or when goQuestionGroupActivity matches no type.
        // Example: TYPE_PAPER, status 200 and isDefaultGroup true take the else branch, and
        // because 200 is not an answering state, the report Intent is returned.
        Intent intent = null;
        if (activity != null) {
            IS_DEFAULT_GROUP = isDefaultGroup;
            // Exams, and any launch outside the default screen, clear shared state here and leave
            // PAPERID and the other ids to the next screen. Only isCanReDo is set.
            if (type == Paper.TYPE_EXAM || !isDefaultGroup) {//类型为测验试卷
                setStaticDataNull();
                if (!isDoQuestionStatus(status)) {//非作答状态下
                    intent = EbsReportActivity.getIntent(activity, paperId, paperName, status, type, eId, tId, isCanReDo);
                } else {
                    intent = goQuestionGroupActivity(activity, status, type, paperId, paperName, eId, tId);
                }
                Paper.isCanReDo = isCanReDo;
            } else {//在作答状态下，查看默认界面(ScrollView,QuestionGroupListAcitivity)
                // The default-screen path reuses the question list screen, so it has to fill in
                // the static paper identity itself before building the Intent.
                CURRENT_STATUS = status;
                setCurrentType(type);
                PAPERID = paperId;
                PAPERNAME = paperName;
                EID = eId;
                TID = tId;
                Paper.isCanReDo = isCanReDo;
                if (isDoQuestionStatus(status) || getCurrentType() == TYPE_QUESTIONNAIRE) {//默认为作答状态或者是问卷，(问题列表ScrollView)
                    // Questionnaires go to the question list even when finished. The current time
                    // is passed as the third argument.
                    intent = EbsQuestionListActivity.getIntent(activity, 0, 0, System.currentTimeMillis());
                } else {//(报告界面)
                    intent = EbsReportActivity.getIntent(activity, paperId, paperName, status, type, eId, tId, isCanReDo);
                }
            }
        }
        return intent;
    }

    /**
     * 跳转到答题界面
     */
    public static Intent goQuestionGroupActivity(Activity activity, int status, int type, String paperId, String paperName, String eId, String tId) {
        // Practice papers are always opened with STATUS_DO, whatever status was passed. For the
        // other three types the status passes through unchanged. Unknown types give null.
        Intent intent = null;
        if (activity != null) {
            if (type == TYPE_PRACTICE) {//练习类型
                intent = EbsMainActivity.getPracticeIntent(activity, STATUS_DO, paperId, paperName);
            } else if (type == TYPE_PAPER) {//作业类型
                if (status == STATUS_DO) {
                    intent = EbsMainActivity.getPaperIntent(activity, STATUS_DO, paperId, paperName, eId);
                } else {
                    intent = EbsMainActivity.getPaperIntent(activity, status, paperId, paperName, eId);
                }
            } else if (type == TYPE_EXAM) {//测验类型
                if (status == STATUS_DO) {
                    intent = EbsMainActivity.getExamIntent(activity, STATUS_DO, paperId, paperName, eId, tId);
                } else {
                    intent = EbsMainActivity.getExamIntent(activity, status, paperId, paperName, eId, tId);
                }
            } else if (type == TYPE_QUESTIONNAIRE) {//问卷
                if (status == STATUS_DO) {
                    intent = EbsMainActivity.getPreviewIntent(activity, STATUS_DO, type, paperId, paperName, eId, tId);
                } else {
                    intent = EbsMainActivity.getPreviewIntent(activity, status, type, paperId, paperName, eId, tId);
                }
            }
        }
        return intent;
    }
}

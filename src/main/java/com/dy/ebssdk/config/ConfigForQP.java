/*
 * Builds request URLs for the exam, answer and file services by joining base addresses and query
 * strings. getSrvAddr and getRcpAddr resolve the base address from the cached Srv_Address, then
 * CConfigUtil, then the manifest meta-data key "course". getFSSrvAddr resolves the file server the
 * same way, from FSSRV and the key "fs". If no address is found, these methods show a toast and
 * return "". Most builders append the host parameter from getRcpHostString and the fixed source
 * parameter.
 */
package com.dy.ebssdk.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigForQP {

    private static Logger logger = LoggerFactory.getLogger(ConfigForQP.class);

    /**
     * An empty string means the value is not resolved yet. EBS_SOURCE is a fixed suffix appended
     * to most URLs.
     */
    private static String Srv_Address = "", FSSRV = "", EBS_RCPHOST = "", EBS_SOURCE = "&source=ANDROID";

    public static String getWebZipVersionUrl() {
        String url = getExamHost() + "/versionConfig.json";
        return url;
    }

    public static String getDownWebZipUrl() {
        String url = getExamHost() + "/mobile-exam.zip";
        return url;
    }

    /**
     * Picks the exam host from the release name that CConfigUtil returns. "dev" and "chk" share a
     * host, and any unlisted name falls to the same host as "kuxiao_cn". A null name throws
     * NullPointerException in the string switch.
     */
    private static String getExamHost() {
        String host = "";
        String srrel = CConfigUtil.getSRRELAddr();
        switch (srrel) {
            case "dev":
                host = "http://exam.dev.example";
                break;
            case "chk":
                host = "http://exam.dev.example";
                break;
            case "kuxiao_cn":
                host = "http://exam.example";
                break;
            case "dyfchk2":
                host = "http://exam.staging.example";
                break;
            default:
                host = "http://exam.example";

        }
        return host;
    }

    /**
     * 开始考试
     */
    public static String getStartAnswerUrl(String aid, String eid, String tid, String token, String jobId) {
        // The eid is sent only when it is non-null and the global Paper.CURRENT_STATUS is not
        // STATUS_REDO. For example, eid "e1" during a redo yields "&eid=".
        boolean showAnswer = eid != null && Paper.CURRENT_STATUS != Paper.STATUS_REDO;
        // Replacing null with "" makes the URL read "&tid=" instead of "&tid=null".
        if (tid == null) tid = "";
        // A non-empty jobId such as "42" adds "&relatedType=recruit&relatedId=42". A null or empty
        // jobId adds nothing.
        if (TextUtils.isEmpty(jobId)) jobId = "";
        else jobId = "&relatedType=recruit&relatedId=" + jobId;
        String url = getSrvAddr() + "usr/api/startAnswer?aid=" + aid + "&token=" + token + "&eid=" + (showAnswer ? eid : "") + "&tid=" + tid + getRcpHostString() + EBS_SOURCE + jobId;
        return url;
    }

    /**
     * 获取卷子
     */
    public static String getQuestionListUrl(String aid, int type, String token, int status, String eid, String tid, String jobUUID) {
        // Answers and scores are requested (1) only when the token is not "" and status is not
        // STATUS_REDO. Token "" or STATUS_REDO gives 0, and a null token counts as present.
        int isRet_answer = !"".equals(token) && status != Paper.STATUS_REDO ? 1 : 0;
        // With no exam id, TYPE_PRACTICE sends an empty eid and any other value requests C_ALL.
        if (eid == null || "".equals(eid)) {
            eid = type == Paper.TYPE_PRACTICE ? "" : "C_ALL";
        }
        if (tid == null) tid = "";
        // Unlike getStartAnswerUrl, only relatedId is added, with no relatedType.
        if (TextUtils.isEmpty(jobUUID)) jobUUID = "";
        else jobUUID = "&relatedId=" + jobUUID;
        // The same isRet_answer flag drives both ret_answers and ret_score, so answers and scores
        // are always requested together or not at all.
        String url = getSrvAddr() + "pub/api/listGroup?aid=" + aid + "&eid=" + eid + "&tid=" + tid + "&ret_items=1&ret_answers=" + isRet_answer + "&ret_test=1&_hc_=NO&ret_score=" + isRet_answer + "&token=" + token + getRcpHostString() + EBS_SOURCE + jobUUID;
        return url;
    }

    /**
     * 练习题提交答案
     */
    public static String getDoQuestionUrl_Get(String aId, String exam_id, String userAnswerJson, String token) {
        // A null exam id becomes "" so the query reads "&eid=" rather than "&eid=null".
        if (null == exam_id) {
            exam_id = "";
        }
        // userAnswerJson goes into the query exactly as given. The Post variant builds the same
        // URL without the answers parameter.
        String url = getSrvAddr() + "usr/api/answer?aid=" + aId + "&eid=" + exam_id + "&token=" + token + "&answers=" + userAnswerJson + getRcpHostString() + EBS_SOURCE;
        return url;
    }

    /**
     * 练习题提交答案
     */
    public static String getDoQuestionUrl_Post(String aId, String exam_id, String token) {
        if (null == exam_id) {
            exam_id = "";
        }
        String url = getSrvAddr() + "usr/api/answer?aid=" + aId + "&eid=" + exam_id + "&token=" + token + getRcpHostString() + EBS_SOURCE;
        return url;
    }

    /**
     * 提交卷子
     */
    public static String getSubmitPaperUrl(String exam_id, String token) {
        // exam_id is not null-checked here; string concatenation turns null into "eid=null".
        String url = getSrvAddr() + "usr/api/doneAnswer?eid=" + exam_id + "&token=" + token + getRcpHostString() + EBS_SOURCE;
        return url;
    }

    public static String getTeacherReviewUrl(String token, String eid, int page, int pagecount) {
        String url = getSrvAddr() + "usr/api/listMyAppraise?token=" + token + "&eid=" + eid + "&page=" + page + "&pageCount=" + pagecount + "&type=exam" + EBS_SOURCE + getRcpHostString();
        return url;
    }

    public static String getFSFileUrl(String token, String fid, boolean downFile) {
        // downFile true gives "&dl=1", false gives "&dl=0".
        int i = downFile ? 1 : 0;
        String url = getFSSrvAddr() + "usr/api/dload?fid=" + fid + "&token=" + token + getRcpHostString() + EBS_SOURCE + "&dl=" + i;
        return url;
    }

    public static String getUploadFileUrl(String token) {
        String url = getFSSrvAddr() + "usr/api/uload?pub=1&token=" + token + getRcpHostString() + EBS_SOURCE;
        return url;
    }

    public static String getResumeIntroduceUrl(String token) {
        // Uses the "mobile" address from CConfigUtil, not getSrvAddr, and adds no host or source
        // parameter.
        String url = CConfigUtil.getAddress("mobile") + "resume/resume-introduce/mobile-resume-introduce.html?edit=1&token=" + token;
        return url;
    }

    public static String getRcpHostString() {
        // The host is fetched only while EBS_RCPHOST is empty. An empty result is fetched again on
        // the next call.
        if (EBS_RCPHOST.length() < 1) {
            EBS_RCPHOST = CConfigUtil.getRcpHost();
        }
        return "&host=" + EBS_RCPHOST;
    }

    public static String getFSSrvAddr() {
        String tempUrl;
        // A cached value must be longer than one character; a single character is treated as
        // unset.
        if (FSSRV.length() > 1) {
            tempUrl = FSSRV;
        } else {
            String init_gradle = CConfigUtil.getFs(H.CTX);
            // A CConfigUtil value is cached in FSSRV. A meta-data value is returned without
            // caching, so the next call reads the manifest again.
            if (!init_gradle.equals("")) {
                FSSRV = init_gradle;
                tempUrl = init_gradle;
            } else {
                try {
                    ApplicationInfo appInfo = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    // Any exception here, including a missing meta-data bundle, leaves tempUrl
                    // null and leads to the toast below.
                    String meta_fs = appInfo.metaData.getString("fs");
                    tempUrl = meta_fs;

                } catch (Exception e) {
                    tempUrl = null;
                    e.printStackTrace();
                }
                // On failure "" is returned, so callers get URLs that begin directly with the
                // path, such as "usr/api/uload".
                if (tempUrl == null || "".equals(tempUrl)) {
                    Tools.showToast(H.CTX, "请配置文件服务器地址");
                    tempUrl = "";
                }
            }
        }
        return tempUrl;
    }

    public static String getSrvAddr() {
        String tempUrl;
        if (Srv_Address.length() > 1) {
            tempUrl = Srv_Address;
        } else {
            String init_gradle = CConfigUtil.getCourse(H.CTX);
            // A CConfigUtil value is returned but not stored in Srv_Address, so it is queried on
            // every call. Only a meta-data value is cached, further down.
            if (!init_gradle.equals("")) {
                tempUrl = init_gradle;
            } else {
                try {   // 读取 meta-data 数据
                    ApplicationInfo appInfo = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    String meta_course = appInfo.metaData.getString("course");
                    tempUrl = meta_course;
                } catch (Exception e) {
                    tempUrl = null;
                    e.printStackTrace();
                }
                if ((tempUrl == null) || ("".equals(tempUrl))) {
                    Tools.showToast(H.CTX, "请配置服务器地址");
                    tempUrl = "";
                } else {
                    Srv_Address = tempUrl;
                }
            }
        }


        return tempUrl;
    }

    /**
     * Same resolution steps as getSrvAddr, sharing its Srv_Address cache.
     */
    public static String getRcpAddr() {
        String tempUrl;
        if (Srv_Address.length() > 1) {
            tempUrl = Srv_Address;
        } else {
            String init_gradle = CConfigUtil.getCourse(H.CTX);
            if (!init_gradle.equals("")) {
                tempUrl = init_gradle;
            } else {
                try {   // 读取 meta-data 数据
                    ApplicationInfo appInfo = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    String meta_course = appInfo.metaData.getString("course");
                    tempUrl = meta_course;
                } catch (Exception e) {
                    tempUrl = null;
                    e.printStackTrace();
                }
                if ((tempUrl == null) || ("".equals(tempUrl))) {
                    Tools.showToast(H.CTX, "请配置服务器地址");
                    tempUrl = "";
                } else {
                    Srv_Address = tempUrl;
                }
            }
        }


        return tempUrl;
    }

}

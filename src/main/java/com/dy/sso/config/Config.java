package com.dy.sso.config;

import android.net.Uri;

import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;

import java.util.List;

/**
 * Addresses of the sign-on server (sso) and of the services the account and resume screens use
 * (recruit, fs, course). Each base address is looked up through CConfigUtil (the "dy_config"
 * preferences first, then the manifest meta-data of the same name), ends with "/" and is kept in
 * its static field once found. Builders put their arguments into the URL as given, except text
 * that a user typed, which is encoded.
 */
public class Config {

    /**
     * What the user info requests ask the server to return.
     */
    public static final String USER_SELECT = "basic,role,certification,extra,privated";
    public static final String SOURCE = "&source=ANDROID";

    public static String SSO_Address = "";
    public static String RECRUIT_Address = "";
    public static String FS_Address = "";
    public static String COURSE_Address = "";

    private static String getAddress(String name) {
        String address = CConfigUtil.getAddress(name);
        return address == null ? "" : address;
    }

    /**
     * The sign-on server.
     */
    public static String getSrvAddr() {
        if (SSO_Address.length() < 2) {
            SSO_Address = getAddress(CConfigUtil.NAME_SSO);
        }
        return SSO_Address;
    }

    public static String getRecruitAddr() {
        if (RECRUIT_Address.length() < 2) {
            RECRUIT_Address = getAddress(CConfigUtil.NAME_RECRUIT);
        }
        return RECRUIT_Address;
    }

    public static String getFsAddr() {
        if (FS_Address.length() < 2) {
            FS_Address = getAddress(CConfigUtil.NAME_FS);
        }
        return FS_Address;
    }

    public static String getCourseAddr() {
        if (COURSE_Address.length() < 2) {
            COURSE_Address = getAddress(CConfigUtil.NAME_COURSE);
        }
        return COURSE_Address;
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    ////////////////////////////// 登录 //////////////////////////////

    /**
     * 协议页: type 1 用户协议, 2 认证协议
     */
    public static String getAgreementUrl(int type) {
        return getSrvAddr() + "pub/agreement.html?type=" + type;
    }

    /**
     * 账号密码登录 (POST usr, pwd, select, source)
     */
    public static String getLoginUrl() {
        return getSrvAddr() + "sso/api/login";
    }

    /**
     * 游客登录: creates an anonymous account and returns its session
     */
    public static String getTouristLoginUrl() {
        return getSrvAddr() + "sso/api/createAnonymous?select=" + USER_SELECT + SOURCE;
    }

    /**
     * 注册 (POST phone, pcode, pwd, select, source)
     */
    public static String getRegisterUrl() {
        return getSrvAddr() + "tlogin/api/register";
    }

    /**
     * 退出登录
     */
    public static String getLogoutUrl(String token) {
        return getSrvAddr() + "sso/api/logout?token=" + token + SOURCE;
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfo(String token) {
        return getUserInfo(USER_SELECT, token);
    }

    /**
     * 获取用户信息中 select 所列的部分
     */
    public static String getUserInfo(String select, String token) {
        return getSrvAddr() + "sso/api/uinfo?select=" + select + "&token=" + token + SOURCE;
    }

    /**
     * 图形验证码: answers {code, data:{mark, img}}
     */
    public static String getValidationCodeUrl() {
        return getSrvAddr() + "tlogin/api/verifyCode?source=ANDROID";
    }

    /**
     * 获取短信验证码. mark and verifyCode are those of the picture check; a null one is left out.
     */
    public static String getPhoneCode(String phone, String type, String mark, String verifyCode) {
        String url = getSrvAddr() + "tlogin/api/phoneCode?phone=" + encode(phone) + "&type=" + type;
        if (mark != null) {
            url += "&mark=" + encode(mark);
        }
        if (verifyCode != null) {
            url += "&vcode=" + encode(verifyCode);
        }
        return url + SOURCE;
    }

    /**
     * 忘记密码, 用短信验证码重设 (POST phone, pcode, pwd)
     */
    public static String getForgetPwdUrl() {
        return getSrvAddr() + "tlogin/api/resetPwd";
    }

    /**
     * 用旧密码修改登录密码 (POST old, pwd)
     */
    public static String getResetPwd(String token) {
        return getSrvAddr() + "usr/api/updatePwd?token=" + token + SOURCE;
    }

    /**
     * 用短信验证码修改登录密码 (POST phone, pcode, pwd)
     */
    public static String getModifyLoginPwdUrl(String token) {
        return getSrvAddr() + "usr/api/updatePwdByPhone?token=" + token + SOURCE;
    }

    /**
     * 用短信验证码设置支付密码 (POST phone, pcode, pwd)
     */
    public static String getModifyPayPwdUrl(String token) {
        return getSrvAddr() + "usr/api/updatePayPwd?token=" + token + SOURCE;
    }

    /**
     * 绑定手机; with phoneOld the bound phone is changed to phone.
     */
    public static String bindPhoneAddr(String phone, String pcode, String token, String phoneOld) {
        String url = getSrvAddr() + "tlogin/api/bindPhone?phone=" + encode(phone) + "&pcode=" + encode(pcode)
                + "&token=" + token;
        if (phoneOld != null) {
            url += "&t=Change&phoneOld=" + encode(phoneOld);
        }
        return url + SOURCE;
    }

    /**
     * 游客绑定账号 (POST phone, pcode, pwd): the tourist account gets a phone and a password
     */
    public static String touristBindAccountAddr(String token) {
        return getSrvAddr() + "tlogin/api/bindAccount?token=" + token + SOURCE;
    }

    /**
     * 第三方登录 / 绑定; callers append token, openid, R_ID_THIRD_TYPE, access_token...
     */
    public static String LoginByThirdPartyAddr() {
        return getSrvAddr() + "pub/api/thirdLogin?select=" + USER_SELECT + SOURCE;
    }

    /**
     * 解绑第三方账号; callers append the token
     */
    public static String unBindingThirdPartyAccount() {
        return getSrvAddr() + "usr/api/unbindThird?R_ID_THIRD_TYPE=WECHAT" + SOURCE;
    }

    /**
     * 微信用 code 换取 access_token 的接口; callers append appid, secret, code and grant_type
     */
    public static String getWechatAccessTokenApi() {
        return "https://api.weixin.qq.com/sns/oauth2/access_token";
    }

    ////////////////////////////// 用户资料 //////////////////////////////

    /**
     * 更新用户资料 (POST the changed attrs as JSON)
     */
    public static String updateUserInfoAddr(String token) {
        return getSrvAddr() + "usr/api/update?token=" + token + SOURCE;
    }

    /**
     * 更新当前用户的资料 (POST attrs as JSON): organisation membership, archive and experience
     */
    public static String getApplyIntoOrg() {
        return updateUserInfoAddr(Dysso.getToken());
    }

    /**
     * 机构列表; the organisations of ids, when not null, are left out of the list
     */
    public static String getOrgList(int page, int pageCount, List<String> ids) {
        String url = getSrvAddr() + "pub/api/listOrg?page=" + page + "&pageCount=" + pageCount
                + "&token=" + Dysso.getToken();
        if (ids != null && !ids.isEmpty()) {
            url += "&excludes=" + encode(join(ids));
        }
        return url + SOURCE;
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; values != null && i < values.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(values.get(i));
        }
        return sb.toString();
    }

    /**
     * 用户所在的机构
     */
    public static String getUsrOrg(int page, int pageCount) {
        return getSrvAddr() + "usr/api/listUserOrg?selector=org,basic&page=" + page + "&pageCount=" + pageCount
                + "&token=" + Dysso.getToken() + SOURCE;
    }

    /**
     * 上传文件
     */
    public static String getUpLoadFile(String token) {
        return getFsAddr() + "usr/api/uload?token=" + token;
    }

    ////////////////////////////// 简历、招聘 //////////////////////////////

    /**
     * 读取当前用户的简历. filter names the parts left out, paging the paging of the part loaded.
     */
    public static String getLoadResume(String filter, String paging) {
        return getRecruitAddr() + "usr/api/loadResume?filter=" + encode(filter) + "&paging=" + encode(paging)
                + "&token=" + Dysso.getToken() + SOURCE;
    }

    /**
     * 更新简历 (POST)
     */
    public static String getUpdateResumeUrl(String token, String rid) {
        return getRecruitAddr() + "usr/api/updateResume?token=" + token + "&rid=" + rid + SOURCE;
    }

    /**
     * 简历中添加一项 (POST)
     */
    public static String getResumeAdd(String rid) {
        return getRecruitAddr() + "usr/api/addResumeElement?token=" + Dysso.getToken() + "&rid=" + rid + SOURCE;
    }

    /**
     * 修改简历中的一项 (POST)
     */
    public static String getResumeUpdate(String rid) {
        return getRecruitAddr() + "usr/api/updateResumeElement?token=" + Dysso.getToken() + "&rid=" + rid + SOURCE;
    }

    /**
     * 删除简历中的一项 (POST)
     */
    public static String getResumeDelete(String rid) {
        return getRecruitAddr() + "usr/api/deleteResumeElement?token=" + Dysso.getToken() + "&rid=" + rid + SOURCE;
    }

    /**
     * 职位筛选的标签; type 0 is the job search, 1 the job intention of a resume; withLocation adds
     * the places
     */
    public static String getFindJobFilterUrl(int type, boolean withLocation) {
        return getRecruitAddr() + "pub/api/loadSearchTags?type=" + type + "&map=" + (withLocation ? 1 : 0) + SOURCE;
    }

    /**
     * 职位分类 (the tree of positions offered by the job filter)
     */
    public static String getFindJobTagUrl() {
        return getRecruitAddr() + "pub/api/loadPositionClass?source=ANDROID";
    }

    /**
     * 找工作: positions by their title or company (name), position tags (keys, joined by "、") and
     * filters (ext, JSON)
     */
    public static String getFindJobUrl(String keys, String name, String ext, int page, int pageCount) {
        return getRecruitAddr() + "pub/api/search?identify=student&keys=" + encode(keys) + "&name=" + encode(name)
                + "&ext=" + encode(ext) + "&page=" + page + "&pageCount=" + pageCount + SOURCE;
    }

    /**
     * 投递记录 (type "delivery") or 面试邀请 (type "invite") of one status ("" for all), with their
     * positions and companies
     */
    public static String getDeliveryListUrl(String type, String status, int page, int pageCount) {
        return getRecruitAddr() + "usr/api/listDelivery?type=" + type + "&status=" + status + "&ret_rct=1&page="
                + page + "&pageCount=" + pageCount + "&token=" + Dysso.getToken() + SOURCE;
    }

    /**
     * 公司评价列表
     */
    public static String getCompanyEvaluateListUrl(String companyId, int page, int pageCount) {
        return getRecruitAddr() + "pub/api/loadComment?targetId=" + companyId + "&type=company&page=" + page
                + "&pageCount=" + pageCount + "&sort=-1" + SOURCE;
    }

    /**
     * 面试评价 (POST the interview, score and content as JSON)
     */
    public static String getInterviewAppraiseUrl(String token) {
        return getRecruitAddr() + "usr/api/appraiseInterview?token=" + token + SOURCE;
    }

    /**
     * 公司介绍页
     */
    public static String getCompanyDetailHtml() {
        return getRecruitAddr() + "company/detail.html";
    }

    /**
     * 培训经历中平台课程的评分
     */
    public static String getGroupCrsAppraise(List<String> cids) {
        return getCourseAddr() + "pub/api/groupCrsAppraise?cids=" + encode(join(cids)) + SOURCE;
    }
}

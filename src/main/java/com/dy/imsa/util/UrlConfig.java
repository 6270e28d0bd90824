/*
 * Builds request URLs for several backend services by joining a per-service base prefix with an
 * API path and a hand-built query string. Each base prefix is resolved lazily by a getter and kept
 * in a public static field. The getter first returns the cached field, then asks CConfigUtil with
 * H.CTX, and only then falls back to the CustomUrlPrefix stored by init. init must therefore run
 * before any getter reaches that fallback. Many alert and course URLs also append a host
 * parameter, read once from CConfigUtil and cached in its own field.
 */
package com.dy.imsa.util;

import android.text.TextUtils;

import com.dy.imsa.bean.AlertFilterBean;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.sdk.utils.CConfigUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.util.Dysso;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

public class UrlConfig {

    /**
     * Cached base prefixes, one per service, filled by the matching getters below. An empty or
     * one-character value counts as unresolved, so the next getter call resolves it again.
     */
    public static String SRREL = "", RCP = "", FS = "", SSO = "", COURSE = "", SRV_I = "", SRV_D = "", HOST = "", COUNT = "";
    /**
     * Zero means the port is not resolved yet; getPort treats any non-zero value as cached.
     */
    public static int PORT = 0;
    public static String APPKEY = "";

    public static String SRV_D_SERVER = "";
    public static String SRV_U_SERVER = "";
    public static String SRV_SSO_SERVER = "";
    public static String SRV_I_SERVER = "";
    public static String HOST_SERVER = "";
    public static int PORT_SERVER = 0;

    /**
     * Fallback source of base prefixes, the app key and the port, consulted only when CConfigUtil
     * yields an empty value.
     */
    private static CustomUrlPrefix urlPrefix;

    /**
     * Replaces the fallback source but leaves already-cached prefixes in the static fields, so
     * later getters keep returning earlier values until those fields are reset to empty.
     */
    public static void init(CustomUrlPrefix urlPrefix) {
        UrlConfig.urlPrefix = urlPrefix;
    }

    public static String getClassTeachList(){
        String url = getCourse() + "usr/api/listInvateRecord";

        return url;
    }

    /**
     * Values are concatenated as given; a null argument appears in the URL as the text "null",
     * which follows from Java string concatenation.
     */
    public static String getClassTeachList(int page,int pageCount, String token, String cid, String rid){
        String url = getCourse() + "usr/api/listInvateRecord?token=" + token +"&cid="+cid+"&rid="+rid+"&pageNo="+ page + "&pageSize=" + pageCount;

        return url;
    }

    /**
     * 课程列表.
     * @return
     */
    public static String getCourseListUrl(final String token, final int page,final int pageCount, final String searchKey) {
        // Built up front but appended only for a non-empty key, so a null or empty searchKey
        // leaves keywords_c out instead of sending "keywords_c=null".
        String s = "&keywords_c=" + searchKey;

        // The sort_c and filter values are literal JSON objects placed straight into the query
        // string.
        String url = getCourse() + "usr/api/loadRelationId?ret_count_c=1&ret_cs=1&pageNo_c=" + page + "&pageSize_c=" + pageCount + "&sort_c={\"time\":-1}&filter={\"ACTIVE\":{\"loose\":1}}&token=" + token;
        if (!TextUtils.isEmpty(searchKey)) {
            url += s;
        }

        return url;
    }

    /**
     * 班级列表.
     * @return
     */
    public static String getClassListUrl(final String token,  final int page,final int pageCount, final String cid,final String searchKey) {
        String s = "&keywords_g=" + searchKey;

        // cid limits the class list to that course through within_cids_g, and the sort puts active
        // classes first and then newer ones.
        String url = getCourse() + "usr/api/loadRelationId"
                + "?token="+token+"&ret_count_g=1&ret_gs=1&pageNo_g=" + page + "&pageSize_g=" + pageCount
                + "&sort_g={\"ACTIVE\":-1,\"time\":-1}&within_cids_g=" + cid;
        if(!TextUtils.isEmpty(searchKey)){
            url += s;
        }
        return url;
    }

    /**
     * 班级成员.
     * @return
     */
    public static String getClassGroupUrl(final String token){

        return getCourse()+"usr/api/getRelationClass?token="+token;
    }

    /**
     * 拒绝添加好友.
     * @return
     */
    public static String getRefuseAddFirendUrl(final String token,final String targetId,final String msg) {

        // Delegates to getAddFriendUrl with an empty gid and con_id, so the request carries the
        // rejection message and status REJECT only.
        return getAddFriendUrl(token, targetId, "", msg,
                "REJECT","");
    }

    /**
     * 通过添加好友.
     * @return
     */
    public static String getPassAddFirendUrl(final String token,final String targetId,final String con_id) {

        // Status is passed exactly as the string COMFIRM, and con_id is forwarded so the server
        // can match the pending request.
        return getAddFriendUrl(token, targetId, "", "",
                "COMFIRM",con_id);
    }

    /**
     * 搜索预警.
     * @return
     */
    public static String getAlertSearch( final String token,final String key,final int page, final int pageCount,final String status) {
        // getRcpHostString adds the host parameter last, after all other fixed parameters.
        String url = getCount() + "usr/api/searchWarning?ret_over=1"+"&status="+status+"&page="+page + "&pageCount="+pageCount+"&token="+token+"&key="+key+getRcpHostString();
        // The teacher id is added only for a narrower status filter. For example, status "20" adds
        // tid=Dysso.getUid(), while "10,20,30" or null adds nothing. A null status still appears
        // as "status=null" in the base URL.
        if(status!=null && !status.equals("10,20,30"))url+="&tid="+Dysso.getUid();
        return url;
    }

    public static String getAlertInfo(String token) {
        String url = getCount() + "usr/api/updateWarning?token="+token+getRcpHostString();
        return url;
    }


    /**
     * 获取问题预警列表
     * @param tid
     * @param token
     * @param page
     * @param pageCount
     * @return
     */
    public static String getAlertUrl(String tid,String token,int page,int pageCount,int ref){

        // status is fixed at 20 here, and ref is passed through as the ret parameter without being
        // checked.
        String url = getCount() +"usr/api/listWarning?"+"token="+token +"&ret="+ref + "&tid="+tid+ "&status=20" + "&page=" + page + "&pageCount=" + pageCount+getRcpHostString();
        return url;
    }

    /**
     * 获取课程预警列表
     * @param token
     * @param page
     * @param pageCount
     * @return
     */
    public static String getCourseAlertUrl(String tid,String token,int page,int pageCount,List<UserCourseClassBean.DataBean.CsBean> list){

        // Reuses the problem-alert URL with ret 28, then narrows it by course and class when the
        // list yields a filter.
        String url = getAlertUrl(tid,token,page,pageCount,28);
        String priorit = getAlertFilter(list);
        if(!TextUtils.isEmpty(priorit)){
            url += "&priorit=" + priorit;
        }

        return url;
    }

    /**
     * 获取课程预警过滤方式
     * @param list
     * @return
     */
    private static String getAlertFilter(List<UserCourseClassBean.DataBean.CsBean> list){
        // Stays null for a null or empty list, which makes the method return an empty string so
        // callers skip the priorit parameter.
        List<AlertFilterBean> l = null;
        if(null!=list&&!list.isEmpty()){
            l = new ArrayList<>();
            // Each course becomes one AlertFilterBean holding the course id and the gids of all
            // its class entries. For example, a course with two classes gives one bean with two
            // gids; a course with no classes still gives a bean with only its cid.
            for(int i = 0;i<list.size();i++){
                UserCourseClassBean.DataBean.CsBean c = list.get(i);
                AlertFilterBean bean = new AlertFilterBean();
                bean.setCid(c.get_id());
                if(null!=c.getListGs()&&!c.getListGs().isEmpty()){
                    for (int j = 0; j < c.getListGs().size(); j++) {
                        UserCourseClassBean.DataBean.GsBean gs = c.getListGs().get(j);
                        bean.addGid(gs.getGid());
                    }
                }
                l.add(bean);
            }
        }
        String filter = "";
        if(null!=l&&!l.isEmpty()){
            // The beans are serialized as a single JSON array, which becomes the value of the
            // priorit parameter as is.
            filter = GsonUtil.toJson(l);
        }

        return filter;
    }


    public static String getAlertCenterMessage(String token,int page,int pageCount,List<UserCourseClassBean.DataBean.CsBean> list,String status,String extent){

        // Default status filter covering the three values; any non-empty status string replaces it
        // whole.
        String stu = "10,20,30";
        if(null!=status&&!status.isEmpty()){
            stu = status;
        }

        String url = "";

        // With a course list the request uses ret 68 and adds the course/class filter; without one
        // it uses ret 70 and no filter. The other parameters are the same in both branches.
        if(null!=list&&!list.isEmpty()){
            url = getCount() +"usr/api/listWarning?"+"ret="+68 +"&status="+stu+"&token="+token + "&page=" + page + "&pageCount=" + pageCount+getRcpHostString();
            String priorit = getAlertFilter(list);
            if(!TextUtils.isEmpty(priorit)){
                url += "&priorit=" + priorit;
            }
        }else{
            url = getCount() + "usr/api/listWarning?"+"ret="+70 +"&status="+stu+"&token="+token + "&page=" + page + "&pageCount=" + pageCount+getRcpHostString();
        }
        // extent is added after the host parameter and only when it is non-empty.
        if(!TextUtils.isEmpty(extent)){
            url += "&extent=" + extent;
        }
        return url;
    }

    /**
     * Cache for the host value used by getRcpHostString; an empty value makes the next call read
     * CConfigUtil again.
     */
    public static String RCPHOST = "";
    /**
     * Returns the host as a parameter that starts with "&", so it can only follow an existing
     * query string.
     */
    public static String getRcpHostString() {
        if (RCPHOST.length() < 1){
            RCPHOST = CConfigUtil.getRcpHost();
        }
        String host = "&host=" + RCPHOST;

        return host;
    }

    public static String RCPHOSTQ = "";
    /**
     * Same source as getRcpHostString but with its own cache and a "?" prefix. Callers use it on
     * bare paths, so the host becomes the first query parameter and anything appended later must
     * start with "&".
     */
    public static String getRcpHostString_q() {
        if (RCPHOSTQ.length() < 1){
            RCPHOSTQ = CConfigUtil.getRcpHost();
        }
        String host = "?host=" + RCPHOSTQ;
        return host;
    }

    /**
     * 获取咨询解惑沟通记录
     * @return
     */
    public static String getMsgRecordUrl(){

        return getCourse()+"usr/api/listRecord";
    }

    /**
     * 获取咨询解惑沟通记录
     * @return
     */
    public static String getMsgCommunicationRecordUrl(){

        return getCount()+"usr/api/getChatMsg";
    }

    /**
     * 添加关注.
     * @return
     */
    public static String getAddAttentionUrl() {

        return getSSO() + "usr/api/addFavorite";
    }

    /**
     * 取消关注.
     * @return
     */
    public static String getCancelAttentionUrl() {

        return getSSO() + "usr/api/cancelFavorite";
    }

    /**
     * 标记预警.
     * @return
     */
    public static String getMarkWarning() {
        return getCount() + "usr/api/markWarning";
    }

    /**
     * 获取 辅导/帮助 辅助接口.
     * @return
     */
    public static String getAskServiceUrl() {

        return getSrvD() + "usr/api/askOrAnswer";
    }

    /**
     * 添加/删除、解除批准的好友.
     * @return
     */
    public static String getUpdateFriendStatusUrl() {

        return getSrvD() + "usr/api/updateFriendStatus";
    }

    /**
     * 查询好友列表.
     * @return
     */
    public static String getSearchContactUrl() {

        return getSrvD() + "usr/api/searchContact";
    }

    /**
     * 群组列表.
     * @return
     */
    public static String listIMGroupUrl() {

        return getSrvD() + "usr/api/listImGroup?ret_relationship=1";
    }

    public static String updateGroupUrl() {

        return getSrvD() + "usr/api/updateGroup";
    }

    /**
     * 关注.
     * @return
     */
    public static String getIMAttentionUrl() {

        return getSSO() + "usr/api/listFavorites";
    }

    /**
     * 创建群.
     * @return
     */
    public static String getIMCreateGroupUrl() {

        return getSrvD() + "usr/api/createGroup";
    }

    /**
     * 添加群成员.
     * @return
     */
    public static String getIMAddGroupUrl() {

        return getSrvD() + "usr/api/addGroupUser";
    }


    /**
     * 群组删除成员
     * @return
     */
    public static String getIMDeleteGroupUserUrl() {
        return getSrvD() + "usr/api/changeUser";
    }

    /**
     * 获取用户课程班级课程群.
     * @return
     */
    public static String getIMCourseGroupUrl() {
        // Returns the path with only the host parameter; callers that add more parameters must
        // start them with "&".
        return getCourse() + "usr/api/findContact" + getRcpHostString_q();
    }

    /**
     * 获取相关课程.
     * @return
     */
    public static String getIMCourseGuidanceUrl() {
        return getCourse() + "usr/api/findRelatedCourse" + getRcpHostString_q();
    }

    /**
     * 获取课程转让详情.
     * @return
     */
    public static String getIMCourseTransferDetail() {
        return getCourse() + "usr/api/loadTransferDetail" + getRcpHostString_q();
    }

    /**
     * 获取课程邀请详情.
     * @return
     */
    public static String getIMCourseInvitationDetail() {
        return getCourse() + "usr/api/listAdminInvate" + getRcpHostString_q();
    }

    /**
     * 拒绝课程转让.
     * @return
     */
    public static String getIMCourseTransferRefuse() {
        return getCourse() + "usr/api/refuseTransfer" + getRcpHostString_q();
    }

    /**
     * 同意课程转让.
     * @return
     */
    public static String getIMCourseTransferAgree() {
        return getCourse() + "usr/api/agreeTransfer" + getRcpHostString_q();
    }

    /**
     * 处理课程邀请.
     * @return
     */
    public static String getIMCourseInvitationHandle() {
        return getCourse() + "usr/api/submitAdmin" + getRcpHostString_q();
    }

    /**
     * 审核课程邀请卡处理.
     * @return
     */
    public static String getIMCourseReviewHandle() {
        return getCourse() + "usr/api/verifyForm" + getRcpHostString_q();
    }

    /**
     * 审核课程邀请卡状态信息查询.
     * @return
     */
    public static String getIMCourseReviewInfo() {
        return getCourse() + "usr/api/listCourseForm" + getRcpHostString_q();
    }

    /**
     * 获取课程学习群.
     * @return
     */
    public static String getIMStudyGroupUrl() {
        return getCourse() + "usr/api/listGroup" + getRcpHostString_q();
    }

    /**
     * 退出群.
     * @return
     */
    public static String getIMExitGroupUrl() {
        return getSrvD() + "usr/api/quitGroup";
    }

    /**
     * 取用户cl信息.
     * @return
     */
    public static String getIMUserUrl() {
        return getCourse() + "usr/api/vlistUinfo" + getRcpHostString_q();
    }

    /**
     * 匿名登陆.
     * @return
     */
    public static String getIMAnoymousLoginUrl() {
        return getSSO() + "sso/api/createAnonymous";
    }

    /**
     * 获取客服专员信息.
     * @return
     */
    public static String getIMGetCustomerServiceUrl() {

        return getSrvD() + "pub/api/vlistCustomService";
    }

    /**
     * 获取老师信息
     * @return
     */
    public static String getIMGetTeacherUrl() {

        return getSrvD() + "usr/api/findTeacher";
    }

    /**
     * 文件上传.
     * @return
     */
    public static String getIMUploadUrl() {
        // Same upload path as the token overload but with no query string, for callers that send
        // their parameters another way.
        return getFs() + "usr/api/uload";
    }

    public static String getIMUploadUrl(final String token) {
        // pub=1 is always set here, and the token is the only other parameter.
        String url = getFs() + "usr/api/uload?pub=1&token=" + token;

        return url;
    }

    /**
     * 登陆接口.
     * @return
     */
    public static String getIMLoginUrl() {
        return getSSO() + "sso/api/login";
    }

    /**
     * 获取课霄版本信息.
     * @return
     */
    public static String getKuxiaoVersionUrl() {
        return getRcp() + "ApkVer";
    }

    /**
     * 查询课程学习记录.
     * @return
     */
    public static String getStudyRecordUrl() {

        return getRcp() + "course/mobile-learning-record-new.html";
    }

    /**
     * 学习记录帮助页.
     * @return
     */
    public static String getGuideStudyQuestionUrl() {

        return getRcp() + "course/mobile-record-help.html";
    }

    /**
     * 获取 辅导的 问题 数组 .
     * @return
     */
    public static String getGuideStudyUrl() {

        return getRcp() + "usr/guide-merge";
    }

    /**
     * 获取 帮助的 问题  数组.
     * @return
     */
    public static String getHelpStudyUrl() {
        return getRcp() + "usr/help-merge";
    }

    /**
     * 获取用户课程班级课程群关系并添加用户课程班级成员
     * @return
     */
    public static String getRelationShipUrl() {
        return getRcp() + "usr/get-chat-rel";
    }

    public static String getStudyGroupUrl() {
        return getSrvI() + "get-grp-info";
    }

    /**
     * 添加评价.
     * @return
     */
    public static String getAddEvaluationUrl() {
        return getRcp() + "usr/create-style";
    }

    /**
     * 删除请求.
     * @return
     */
    public static String getReqFriendshipUrl() {
        return getSrvI() + "usr/del-req-friend";
    }

    /**
     * 删除指导.
     * @return
     */
    public static String getReqGuideUrl() {
        return getSrvI() + "usr/del-guide";
    }

    /**
     * 预警中心点击结果更新接口.
     * @return
     */
    public static String getAlertDetailRemarkUrl(String token) {

        // Unlike getAlertInfo, this URL has no host parameter.
        String url = getCount() + "usr/api/updateWarning?token="+token;

        return url;
    }

    /**
     * 添加专属标签.
     * @param token
     * @return
     */
    public static String getAlertMarkUrl(String token) {

        String url = getCourse() + "usr/api/addAppraise?token="+token;
        return url;
    }

    /**
     * 问题预警/课程预警.
     * @return
     */
    public static String getAlertDetailUrl(String token, String alertId, boolean isDealSelf) {

        int preview = 0;
        // preview is 0 when the user handles the alert personally and 1 otherwise. For example,
        // isDealSelf false gives "&preview=1".
        if (!isDealSelf) preview = 1;
        return getRcp() + "space/mobile-alarm-center.html?token=" + token + "&wid=" + alertId + "&preview=" + preview;
    }

    /**
     * 历史评价.
     * @return
     */
    public static String getHistoryRemark(String token, String userId, String cid) {

        return getRcp() + "space/mobile-remark-list.html?token=" + token + "&cid=" + cid + "&uid=" + userId;
    }

    /**
     * 搜索添加好友.
     * @param token
     * @param key
     * @param pageN
     * @param pageS
     * @return
     */
    public static String getSearchFriendUrl(String token, String key, int pageN, int pageS) {

        // The search always targets account_name with param=phone, asks for friend marking, and
        // sorts newest first. key, pageN and pageS are inserted unencoded.
        String url = getSrvD() + "usr/api/search?token="+token+"&selector=basic,privated&mark_friend=1&sort=-time&param=phone&field=account_name&key="+key+"&pn="+pageN+"&ps="+pageS;
        return url;
    }

    /**
     * 更新好友状态.
     * @param token
     * @param tUid
     * @param status
     * @return
     */
    public static String getAddFriendUrl(String token, String tUid, String gid,
                                         String msg, String status,String con_id) {

        // Only gid is normalized; a null msg, status or con_id still appears in the URL as the
        // text "null".
        if (gid == null) gid = "";
        String url = getSrvD() + "usr/api/updateFriendStatus?"+"token="+token+"&to_uid="+tUid+"&gid="+gid+"&msg="+msg+"&status="+status+"&con_id="+con_id;
        return url;
    }

    /**
     * 删除好友.
     * @param token
     * @param tUid 目标用户id
     * @return
     */
    public static String getDeleteFriendUrl(final String token, final String tUid) {
        // Builds on the bare updateFriendStatus path and adds the "?" itself, sending only the
        // token, the target user and status DELETE.
        String url = getUpdateFriendStatusUrl()+"?"+"token="+token+"&to_uid="+tUid+"&status=DELETE";
        return url;
    }


    public static String getFileInfo(){

        return getFs()+"pub/api/info";
    }



    /**
     * 删除最近联系人.
     * @return
     */
    public static String getIMDelRecentContactUrl() {
        return getSrvD() + "usr/api/delRecent";
    }

    /**
     * 检查用户好友关系.
     * @param uid
     * @param token
     * @param isReturnUserInfo
     * @return
     */
    public static String getUserFriendshipUrl(String uid, String token, boolean isReturnUserInfo ) {

        // The boolean maps to ret_usr=1 or ret_usr=0, and the selector always asks for the basic
        // and extra user fields.
        return getSrvD()+"usr/api/checkFriend?tuid="+uid+"&ret_usr="+(isReturnUserInfo ? 1 : 0)+"&token="+token+"&selector=basic,extra";
    }

    /**
     * Always throws IllegalStateException with a fixed message, so a call to it never returns
     * normally.
     */
    public static void throwIllegalStateException() {
        throw new IllegalStateException("UrlConfig not initialized");
    }

    /**
     * Resolution order shared by the service getters below: use the cached field if it has more
     * than one character, otherwise a non-empty CConfigUtil value, otherwise urlPrefix under the
     * "sr-rel" key. The fallback dereferences urlPrefix, so init must have run first. A result of
     * one character or less is stored but not treated as cached, so it is resolved again on the
     * next call.
     */
    public static String getSRREL() {
        if(SRREL.length()>1) return SRREL;
        String msg = CConfigUtil.getSrrel(H.CTX);
        if(!msg.equals("")){
            SRREL = msg;
        }else{
            SRREL = urlPrefix.getUrlPrefix("sr-rel");
        }
        return SRREL;
    }

    /**
     * Base for the web pages and version check below; same resolution order, with fallback key
     * "rcp".
     */
    public static String getRcp() {
        if(RCP.length()>1) return RCP;
        String msg = CConfigUtil.getRcp(H.CTX);
        if(!msg.equals("")){
            RCP = msg;
        }else{
            RCP = urlPrefix.getUrlPrefix("rcp");
        }
        return RCP;
    }

    /**
     * Base for login, anonymous login and favorites; same resolution order, with fallback key
     * "sso".
     */
    public static String getSSO() {
        if(SSO.length()>1) return SSO;

        String msg = CConfigUtil.getSso(H.CTX);
        if(!msg.equals("")){
            SSO = msg;
        }else{
            SSO = urlPrefix.getUrlPrefix("sso");
        }
        return SSO;
    }

    /**
     * Base for course, class and invitation requests; same resolution order, with fallback key
     * "course".
     */
    public static String getCourse() {
        if(COURSE.length()>1) return COURSE;
        String msg = CConfigUtil.getCourse(H.CTX);
        if(!msg.equals("")){
            COURSE = msg;
        }else{
            COURSE = urlPrefix.getUrlPrefix("course");
        }
        return COURSE;
    }

    /**
     * Base for the warning and chat record requests; same resolution order, with fallback key
     * "count".
     */
    public static String getCount() {
        if(COUNT.length()>1) return COUNT;
        String msg = CConfigUtil.getCount(H.CTX);
        if(!msg.equals("")){
            COUNT = msg;
        }else{
            COUNT = urlPrefix.getUrlPrefix("count");
        }
        return COUNT;
    }

    /**
     * Base for upload and file info; same resolution order, with fallback key "fs".
     */
    public static String getFs() {
        if(FS.length()>1) return FS;
        String msg = CConfigUtil.getFs(H.CTX);
        if(!msg.equals("")){
            FS = msg;
        }else{
            FS = urlPrefix.getUrlPrefix("fs");
        }
        return FS;
    }

    /**
     * The config value comes from CConfigUtil.getImhs and the fallback key is "SRV-I", spelled as
     * stored.
     */
    public static String getSrvI() {
        if(SRV_I.length()>1) return SRV_I;
        String msg = CConfigUtil.getImhs(H.CTX);
        if(!msg.equals("")){
            SRV_I = msg;
        }else{
            SRV_I = urlPrefix.getUrlPrefix("SRV-I");
        }
        return SRV_I;
    }

    /**
     * Base for the friend, group and contact requests; the config value comes from
     * CConfigUtil.getImsd, and the fallback key is "SRV-D".
     */
    public static String getSrvD() {
        if(SRV_D.length()>1) return SRV_D;
        String msg = CConfigUtil.getImsd(H.CTX);
        if(!msg.equals("")){
            SRV_D = msg;
        }else{
            SRV_D = urlPrefix.getUrlPrefix("SRV-D");
        }
        return SRV_D;
    }

    /**
     * Feeds getIMDNSIp. The value may carry a scheme and a trailing slash, which that method
     * strips before resolving.
     */
    public static String getHost() {
        if(HOST.length()>1) return HOST;
        String msg = CConfigUtil.getHost(H.CTX);
        if(!msg.equals("")){
            HOST = msg;
        }else{
            HOST = urlPrefix.getUrlPrefix("host");
        }
        return HOST;
    }

    /**
     * Zero is the "not found" signal at every step. If both config and urlPrefix return 0, PORT
     * stays 0 and the next call resolves again.
     */
    public static int getPort() {
        if(PORT!=0) return PORT;
        int msg = CConfigUtil.getPort(H.CTX);
        if(msg!=0){
            PORT = msg;
        }else{
            PORT = urlPrefix.getInt("port");
        }
        return PORT;
    }

    /**
     * Unlike the other getters, it skips CConfigUtil and reads only urlPrefix, so init must have
     * run before the first call.
     */
    public static String getAppKey() {
        if(APPKEY.length()>1) return APPKEY;
        APPKEY = urlPrefix.getUrlPrefix("appkey");

        return APPKEY;
    }

    // 获取ip地址
    public static InetAddress getDNSIp(String domain) {
        // Stays null when the name cannot be resolved; the exception is only printed, so callers
        // must check for null. InetAddress.getByName may block on a network lookup.
        InetAddress temp = null;
        try {
            temp = InetAddress.getByName(domain);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return temp;
    }
    public static String getIMDNSIp(){
        String s = null;
        String host = UrlConfig.getHost();
        if (host != null) {
            if (host.startsWith("http://")) {
                host = host.substring(7);
            } else if (host.startsWith("https://")) {
                host = host.substring(8);
            }
            // Only one trailing slash is removed. A port or path in the host value stays in the
            // name passed to the resolver, and the lookup then returns null.
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            InetAddress ia = getDNSIp(host);
            // The result is the textual IP of the first address returned for the name, or null
            // when the host is null or cannot be resolved.
            if(ia!=null) s = ia.getHostAddress();
        }
        return s;
    }
}

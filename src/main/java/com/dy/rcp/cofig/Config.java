/*
 * Builds the request URLs the app sends to its backend services, mostly by plain string
 * concatenation in static methods. Each builder starts from a base address returned by one of the
 * getXxxAddr resolvers near the end. A resolver checks a cached static field, then asks
 * CConfigUtil, then reads the app's manifest meta-data, and otherwise shows a toast and yields an
 * empty string. Many builders end with getRcpHostString(), which caches a "&host=" suffix, and
 * with SOURCE. Search-history calls also need a per-install mark that getMarkCode creates once and
 * keeps in SharedPreferences.
 */
package com.dy.rcp.cofig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dy.imsa.util.UrlConfig;
import com.dy.rcp.bean.Category;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.sdk.utils.CConfigUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance state: every member is static, so a resolved address or mark stays in memory for
 * the life of the process once it is cached.
 */
public class Config {

    /**
     * Used by searchDetail and searchTag to debug-log the finished URL; the other builders log
     * through android.util.Log instead.
     */
    private static Logger L = LoggerFactory.getLogger(Config.class);

    /**
     * Return values of getCourseCocosOrH5, compared against the entries of a course's service
     * list.
     */
    public static final String COCOS = "COCOS"; // 课程类型
    public static final String H5 = "H5"; // 课程类型
    /**
     * Returned by getCourseCocosOrH5 when the list has neither a COCOS nor an H5 entry, or when
     * the SRREL test is false.
     */
    public static final String DEFAULT = "DEFAULT"; // 课程类型, 默认
    /**
     * A second-level selection equal to this value makes the String overload of getCategoryName
     * build the query from the first-level category itself instead of from one chosen child.
     */
    public static final String SEARCH_ALL = "all"; // 课程检索 类型, 全部

    /**
     * Cached base addresses, empty until the matching resolver fills them. The resolvers test
     * length() > 1, so an empty or one-character value counts as not yet resolved and triggers a
     * new lookup.
     */
    public static String Imsd_Address = "";
    public static String Srv_Address = "";
    public static String Order_Address = "";
    public static String EBSRV = "";
    public static String DMSSRV = "";
    public static String FSSRV = "";
    public static String SRVI = "";
    public static String SRREL = "";
    public static String COURSERV = "";
    public static String APPRAISERV = "";
    public static String EXTRARV = "";
    public static String PES = "";
    public static String PES2 = "";
    public static String ARS = "";
    public static String MOBILE = "";
    /**
     * Filled on first use by getRcpHostString and then returned unchanged while it stays
     * non-empty.
     */
    public static String RCPHOST = "";
    /**
     * Platform parameter appended after the host suffix in many builders. It begins with "&", so
     * it cannot open a query string by itself.
     */
    public static String SOURCE = "&source=ANDROID";
    /**
     * In-memory copy of the install mark; getMarkCode loads it from preferences or generates it
     * when it is empty.
     */
    public static String MARK = "";

    /**
     * The token is read from Dysso at call time, so the URL follows the current login; the host
     * suffix goes last, after ret_discuss=1.
     */
    public static String loadPersonage(){
        StringBuilder sb = new StringBuilder();
        sb.append(getExtraAddr()).append("usr/api/loadPersonage?token=");
        sb.append(Dysso.getToken()).append("&ret_discuss=1").append(Config.getRcpHostString());
        return sb.toString();
    }

    /**
     * 标记为店家身份
     * @return
     */
    public static String getMarkWallet(){
        // Uses the order base address; the caller adds the request parameters.
        String url = getOrderAddr() + "usr/api/markWallet";
        return url;
    }

    /**
     * 支付密码验证
     * @return
     */
    public static String getWalletPay(){
        String url = getOrderAddr() + "usr/api/walletPay";
        return url;
    }

    /**
     * 第三方登录
     * @return
     */
    public static String getThirdLogin(){
        // The SSO base comes straight from CConfigUtil by name and is not cached in a field here.
        String url = CConfigUtil.getAddress("sso") + "pub/api/thirdLogin";
        return url;
    }

    /**
     * 确认收货
     * @return
     */
    public static String getConfirmOrder(){
        String url = getOrderAddr() + "usr/api/confirmOrder";
        return url;
    }

    /**
     * 取消订单
     * @return
     */
    public static String getCancelOrder(){
        String url = getOrderAddr() + "usr/api/cancelOrder";
        return url;
    }

    /**
     * Unlike the other order endpoints in this class, this one is built on the course base address
     * rather than on getOrderAddr().
     */
    public static String getFindTrade(){
        String url = getCourseAddr() + "usr/api/findOrder";
        return url;
    }

    /**
     * 获取交易记录
     * @return
     */
    public static String getListTradeUrl(){
        String url = getOrderAddr() + "usr/api/listTrade";
        return url;
    }

    /**
     * 获取充值订单数据
     * @return
     */
    public static String getCreateRechargeOrderUrl(){
        String url = getOrderAddr() + "usr/api/createRechargeOrder";
        return url;
    }

    /**
     * 提现接口
     */
    public static String getMentionUrl() {
        String url = getOrderAddr() + "usr/api/transfers";
        return url;
    }

    /**
     * 获取金额和汇率
     * @return
     */
    public static String getLoadWalletUrl(){
        // The query opens with "?&" and fixes the three ret_ flags to 1; no token or host suffix
        // is added here.
        String url = getOrderAddr() + "usr/api/loadWallet?&ret_transfers=1&ret_rate=1&ret_conf=1";
        return url;
    }

    /**
     * TAGES 二级标签 获取相关
     */
    public static String getTabRelated(String oneTab, HashMap<String, String> twoTab) {
        // Serializes the second-level map to JSON with Gson and passes it unescaped as ext next to
        // name=oneTab; for oneTab "A" and the map {"k":"v"} the URL ends with
        // searchTags?name=A&ext={"k":"v"} followed by the host suffix.
        String  ext = GsonUtil.getInstance().toJson(twoTab, new TypeToken<HashMap<String , String>>(){}.getType());
        //name=+ &ext={+ ("学段") + :+ 高中 +}
        String url = getPES2Addr() + "pub/api/searchTags?name=" + oneTab + "&ext=" + ext + Config.getRcpHostString();
        return url;
    }


    public static String getBBSUrl() {
        String base = CConfigUtil.getAddress("bbs"); // 获取交流区地址
        // Adds a trailing slash so the path can be appended directly; a base ending in "x" becomes
        // one ending in "x/".
        if (!base.endsWith("/")) {
            base = base + "/";
        }

        String bbsUrl;
        // The path under the base depends on which marker substring the base contains, tested in
        // order; a base matching neither marker gets the third path. The current SSO token is
        // passed as ctoken.
        if (base.contains("dyfchk2")) {
            bbsUrl = base + "bbs/index.php?client=android&ctoken=" + Dysso.getToken();
        } else if (base.contains("kuxiao")) {
            bbsUrl = base + "index.php?client=android&ctoken=" + Dysso.getToken();
        } else {
            bbsUrl = base + "phpbb66/index.php?client=android&ctoken=" + Dysso.getToken();
        }
        Log.e("bbsUrl", bbsUrl);
        return bbsUrl;
    }

    public static String getAlertUnReadNumber(String token, String cid, String gid) {
        // The counter base comes from UrlConfig, and token, cid and gid are supplied by the caller
        // instead of being read from Dysso.
        return UrlConfig.getCount() + "usr/api/warningUnhand?token=" + token + "&cid=" + cid + "&gid=" + gid + getRcpHostString();
    }

    /*投诉记录*/
    public static String getComplanintRecordsList(int lastItemIndex, String token, int pageSize) {
        // lastItemIndex is sent as the page number, and the platform parameter is written inline
        // rather than through SOURCE.
        return getExtraAddr() + "usr/api/listInfo?limit=" + pageSize + "&page=" + lastItemIndex + "&sort=-1&source=ANDROID&token=" + token + "&type=complain&self=1" +
                getRcpHostString();
    }

    /**
     * 获取 host 参数, 首次调用时缓存
     * @return
     */
    public static String getRcpHostString() {
        // RCPHOST acts as a one-shot cache: while it is empty the host from CConfigUtil is read
        // and prefixed with "&host="; after that the cached string is returned, so a host that
        // changes later is not picked up unless RCPHOST is cleared.
        if (RCPHOST.length() < 1) {
            RCPHOST = "&host=" + CConfigUtil.getRcpHost();
        }
        return RCPHOST;
    }

    /**
     * 获取课程图谱
     * @param aid 知识点id
     * @return
     */
    public static String getKnowledgeMap(String aid) {
        // Only the aid is sent; no token, host suffix or platform parameter is added.
        return getCourseAddr() +
                "pub/api/listKlPoints?aid=" +
                aid;
    }

    /**
     * 课程问答 点赞
     * @param oid
     * @param tid
     * @param isLike
     * @param token
     * @return
     */
    public static String getCourseQA_PraiseUrl(String oid, String tid, boolean isLike, String token) {
        // isLike becomes like=1 for true and like=0 for false; ownertype is fixed to course and
        // the token comes from the caller.
        String url = getCourseAddr() +
                "usr/api/likeQA?token=" +
                token +
                "&oid=" +
                oid +
                "&ownertype=course" +
                "&tid=" +
                tid +
                "&like=" +
                (isLike ? 1 : 0);
        return url;
    }

    /**
     * 课程问答列表
     * @return
     */
    public static String getCourseQAList() {
        // The caller supplies token and paging parameters in the request itself; this returns only
        // the endpoint.
        return getCourseAddr() +
                "usr/api/listCourseQA";
    }

    /**
     * 课程问答创建
     * @return
     */
    public static String getCourseQACreate() {
        return getCourseAddr() +
                "usr/api/addCourseQA";
    }

    /**
     * 课程问答修改
     * @return
     */
    public static String getCourseQAUpdate() {
        return getCourseAddr() +
                "usr/api/updateCourseQA";
    }
    /**
     * 增加阅读数接口
     * @return
     */
    public static String getCourseQAAddReadCount(){
        return getCourseAddr() +
                "pub/api/incReadCount";
    }
    /**
     * 查看自己的提问跟回复的课程
     * @return
     */
    public static String getCourseQAByUserList(){
        return getCourseAddr() +
                "usr/api/listUsrCourse";
    }
    /**
     * 反馈上报申请
     * @param
     * @return
     */
    public static String getCourseFeedback() {
        // The host is written here as "?host=" because it is the first query parameter;
        // getRcpHostString() begins with "&" and would leave the query without a "?".
        return getExtraAddr() + "usr/api/reportInfo?host=" + CConfigUtil.getRcpHost();
    }

    /**
     * 获取所属机构列表
     * @param currentPage 当前页
     * @param pageSize 每页数量
     * @return
     */
    public static String getOrgList(int currentPage, int pageSize) {
        // Delegates to the SSO module's own Config, so this address does not pass through the
        // resolvers of this class.
        return com.dy.sso.config.Config.getUsrOrg(currentPage, pageSize);
    }

    /**
     * 搜索动态
     * @return
     */
    public static String getSeachDiscuss() {
        // The token is read from Dysso at call time rather than passed in, unlike
        // getSearchDiscuss(String).
        return getDMSSrvAddr() + "pub/api/searchDiscuss?token=" + Dysso.getToken()
                + getRcpHostString();
    }

    public static String createReply() {
        // Same URL as getCreateDiscussUrl, using the token of the current login.
        return getCreateDiscussUrl(Dysso.getToken());
    }

    /**
     * 删除动态
     * @param delectId 删除ID
     * @param type     类型
     * @return
     */
    public static String delDiscuss(String token, String delectId, String type) {
        // Overload where the caller chooses the type; it sends only the discuss id, without owner
        // type or parent id.
        return getDMSSrvAddr() + "usr/api/delDiscuss?token=" + token + "&type=" + type + "&discussId=" + delectId
                + getRcpHostString();
    }

    public static String delDiscuss(String token, String ownerType, String parentId, String delectId) {
        // Overload that fixes type=20 and adds the owner type and parent id of the item being
        // removed.
        return getDMSSrvAddr() + "usr/api/delDiscuss?token="
                + token + "&ownerType=" + ownerType
                + "&parentId=" + parentId + "&type=20&discussId=" + delectId
                + getRcpHostString();
    }

    /**
     * 取消点赞
     * @param ownerType
     * @param id
     * @return
     */
    public static String getCancleLike(String token, String ownerType, String id) {
        // Uses the same delete endpoint as delDiscuss but with type=30, and it sends the target id
        // as parentId with no discussId.
        return getDMSSrvAddr() +
                "usr/api/delDiscuss?token=" +
                token +
                "&ownerType=" +
                ownerType +
                "&parentId=" +
                id +
                "&type=30" +
                getRcpHostString();
    }

    /**
     * 查看消息列表
     * @param pageNo
     * @param courseId
     * @param uid
     * @return
     */
    public static String getReplyDiscussUrl(int pageNo, String uid, String courseId) {
        // owner is a one-element JSON array written into the query; courseId "c1" gives
        // owner=[{"ownerType":"10","ownerId":"c1"}]. The uid argument becomes the top-level
        // ownerId, and pageCount is fixed at 10.
        return getDMSSrvAddr() + "pub/api/personReply?owner=[{\"ownerType\":\"10\",\"ownerId\":\"" +
                courseId +
                "\"}]&token=" + Dysso.getToken() +
                "&myOwnerType=10&ownerType=10&ownerId=" + uid + "&page=" + pageNo + "&pageCount=10&sort=-1&type=20"
                + getRcpHostString();

    }

    /**
     * 获取消息
     * @param pageNo
     * @param pageCount
     * @return
     */
    public static String getUsrMessage(int pageNo, int pageCount) {
        // Token from Dysso at call time; mode, ownerType, sort and scopeIds are fixed, and only
        // the page and page size vary.
        return getDMSSrvAddr() + "usr/api/personMsg?token=" + Dysso.getToken() +
                "&mode=2&ownerType=10&page=" + pageNo +
                "&pageCount=" + pageCount +
                "&sort=-1&scopeIds=S0" +
                getRcpHostString();
    }

    /**
     * 分页获取笔记
     * @param page
     * @return
     */
    public static String getSendDiscussUrl(int page) {
        // Convenience overload that fixes ownerType "60", a literal owner id and the current user
        // id from Dysso, then defers to the four-argument version.
        return getSendDiscussUrl(page, "60", "KUXIAO_SUGGEST", Dysso.getUid());
    }

    /**
     * 获取笔记
     * @param pageNo
     * @param ownerType
     * @param courseId
     * @return
     */
    public static String getSendDiscussUrl(int pageNo, String ownerType, String courseId, String userId) {
        // Same shape as getReplyDiscussUrl but with reviewReplyCount=0; ownerType and courseId
        // fill the owner array while userId becomes the top-level ownerId.
        return getDMSSrvAddr() + "pub/api/personDiscuss?token=" + Dysso.getToken() +
                "&myOwnerType=10&ownerType=10&ownerId=" + userId
                + "&page=" + pageNo + "&pageCount=10&reviewReplyCount=0&reviewSort=-1&sort=-1" +
                "&owner=[{\"ownerType\":\"" + ownerType + "\"," +
                "\"ownerId\":\"" + courseId + "\"}]" + getRcpHostString();

    }

    /**
     * The caller's empty flag and score range are passed through; the time window and sort order
     * are fixed, and no host suffix is added.
     */
    public static String getCountAppraiseUrl(int empty, String courseId, int scoreMin, int scoreMax, int page, int pageCount) {
        // scores carries a single vote range as JSON, so scoreMin 4 and scoreMax 5 produce
        // scores=[{"type":"vote","min":4,"max":5}].
        return getAppraiseAddr()
                + "pub/api/loadComment?token="
                + Dysso.getToken()
                + "&empty="
                + empty
                + "&targetId="
                + courseId
                + "&scores=[{\"type\":\"vote\",\"min\":" + scoreMin + ",\"max\":" + scoreMax + "}]"
                + "&page="
                + page
                + "&pageCount=" + pageCount + "&minTime=1&maxTime=123456712345623" +
                "&sort=-1";
    }

    /**
     * 爱课学 已经加入的圈子 和 未加入圈子
     * @param page
     * @param pageCount
     * @param type
     * @param ret_group
     * @param scopeIds
     * @return
     */
    public static String getAikeXuePersionCircle(int page, int pageCount, String type, String ret_group, String scopeIds) {

        String aikexuepersioncircleURL;
        // Picks one of three query shapes. A non-empty ret_group selects ret_group=1 with utype,
        // and its own value is not sent. Otherwise a non-empty scopeIds is passed through.
        // Otherwise ret_group=1 is sent together with ret_all_group_scope=1. Null and "" take the
        // same path for both arguments.
        if (ret_group != null && !ret_group.equals("")) {
            //已经加入的圈子
            aikexuepersioncircleURL = getDMSSrvAddr() + "pub/api/searchV?ret_group=1&utype=" + type + "&page=" + page +
                    "&pageCount=" + pageCount + "&token=" + Dysso.getToken() +
                    getRcpHostString();
        } else if (scopeIds != null && !scopeIds.equals("")) {
            //未加入的圈子
            aikexuepersioncircleURL = getDMSSrvAddr() + "pub/api/searchV?page=" + page + "&pageCount=" + pageCount +
                    "&scopeIds=" + scopeIds + "&token=" + Dysso.getToken() + getRcpHostString();

        } else {

            aikexuepersioncircleURL = getDMSSrvAddr() + "pub/api/searchV?ret_group=1&utype=" + type + "&page=" + page +
                    "&pageCount=" + pageCount + "&ret_all_group_scope=1&token=" + Dysso.getToken() +
                    getRcpHostString();
        }

        return aikexuepersioncircleURL;

    }

    public static String getSearchDiscuss(String token) {
        // The caller passes the token; the query holds only the token and the host suffix.
        return getDMSSrvAddr() + "pub/api/searchDiscuss?token=" + token + getRcpHostString();
    }

    public static String getPersonDiscussUrl(String token, int pageNo, String courseType, String courseId) {
        // ownerId is the current uid from Dysso. The owner array comes from courseType and
        // courseId; up to 1000 review replies and five likes are requested per item.
        return getDMSSrvAddr() + "pub/api/personDiscuss?token=" + token +
                "&myOwnerType=10&ownerType=10&ownerId=" + Dysso.getUid()
                + "&page=" + pageNo + "&pageCount=10&reviewReplyCount=1000&reviewSort=1&sort=-1" +
                "&owner=[{\"ownerType\":\"" + courseType + "\"," +
                "\"ownerId\":\"" + courseId + "\"}]&likeCount=5" + getRcpHostString();

    }

    public static String getPersonDiscussKeyUrl(String token, int pageNo, String courseType, String courseId, String key) {
        // Same URL as the four-argument getPersonDiscussUrl with "&k=" and the key added after the
        // host suffix.
        return getPersonDiscussUrl(token, pageNo, courseType, courseId) + "&k=" + key;
    }


    public static String getPersonDiscussUrl(String token, int pageNo) {
        // Token-and-page overload that sends an empty owner array instead of one course owner.
        return getDMSSrvAddr() + "pub/api/personDiscuss?token=" + token +
                "&myOwnerType=10&ownerType=10&ownerId=" + Dysso.getUid()
                + "&page=" + pageNo + "&pageCount=10&reviewReplyCount=1000&reviewSort=1&sort=-1&owner=[]&likeCount=5" + getRcpHostString();
    }

    /**
     * 点赞list
     * @param page
     * @return
     */
    public static String getFocusUrl(int page, String token) {
        // Apart from page and token every parameter is fixed, including k=. and type=10,20; the
        // host suffix goes last.
        return getDMSSrvAddr() +
                "usr/api/getFocus" +
                "?likeCount=5" +
                "&ret_unread=1" +
                "&likeSort=-1" +
                "&k=." +
                "&page=" + page +
                "&pageCount=10" +
                "&reviewReplyCount=20" +
                "&reviewSort=1" +
                "&sort=-1" +
                "&type=10,20" +
                "&token=" + token
                + getRcpHostString();
    }


    public static String getCourseJoinFreeUrl(String courseId, String rcptoken, String actid) {
        // actid, cid and token come from the caller, and SOURCE follows the host suffix.
        return getCourseAddr() + "usr/api/joinCourse?actid=" + actid + "&cid=" + courseId + "&token="
                + rcptoken + getRcpHostString() + SOURCE;

    }

    public static String getCourseDetailUrl(String courseId, int pageCount) {
        // cmds is one inline JSON object with entries for live, service, text, summary, paper,
        // test and appraise; pageCount sizes only the appraise list, so 5 puts "pageCount":5
        // inside the appraise entry.
        return getCourseAddr() +
                "pub/api/loadCourse" +
                "?cid=" + courseId +
                "&token=" + Dysso.getToken() + "&ret_money=1&ret_form=1&pvs=1&price=1" +
                "&cmds={\"live\":{\"list\":{\"page\":1,\"pageCount\":1}},"+
                "\"service\":{\"list\":{}},"+
                "\"text\":{\"idx\":{\"type\":\"T1,T2\"}}," +
                "\"summary\":{\"idx\":{\"type\":\"T1\"}}, \"paper\": {\"list\": {}}," +
                "\"test\":{\"list\":{}},"+
                "\"appraise\":{\"list\":{\"pageCount\":" + pageCount + ",\"empty\":1,\"sort\":-1}}}" +
                getRcpHostString() + SOURCE;
    }

    /**
     * 获取直播历史
     * @return
     */
    public static String getCourseLiveHistoryUrl() {
        // The host suffix follows "?" directly, so the URL contains "?&host=" followed by the
        // platform parameter.
        return getCourseAddr() +
                "pub/api/loadCourse?" + getRcpHostString() + SOURCE;
    }

    /**
     * 创建动态
     * @param token
     * @return
     */
    public static String getCreateDiscussUrl(String token) {
        return getDMSSrvAddr() + "usr/api/createDiscuss?token=" + token
                + getRcpHostString();
    }

    /**
     * 动态首页
     * @param
     */
    public static String getDiscussHomeUrl(String key, int page, int pageCount, String token) {
        // k is a fixed pattern literal placed after the host suffix; the four backslashes in the
        // source become two characters in the resulting string.
        return getDMSSrvAddr() + "pub/api/suggestPage?key=" + key +
                "&likeSort=-1&commonCount=3&reviewReplyCount=2&dPage=" +
                page + "&reviewSort=1&dPageCount=" + pageCount + "&token=" + token
                + getRcpHostString() + "&k=[\\\\S]*";
    }


    /**
     * 获取动态评论详情
     * @param discussId
     * @param page
     * @param pageCount
     * @param token
     * @return
     */
    public static String getDiscussCommentDetailUrl(String discussId, int page, int pageCount, String token) {
        // commentCount and likeCount are fixed values; discussId, page, pageCount and token come
        // from the caller.
        return getDMSSrvAddr() + "pub/api/getCDetail?commentCount=1000000" +
                "&discussId=" + discussId +
                "&likeCount=0&likesort=1&page=" +
                page +
                "&pageCount=" + pageCount + "&sort=1&token=" + token
                + getRcpHostString();
    }

    public static String getEvaluatingPageUrl(String courseId, String token) {//测试列表
        // Lists the course's tests with the caller's token, followed by the host suffix and
        // platform parameter.
        return getCourseAddr()
                + "pub/api/listTest?cid="
                + courseId
                + "&token="
                + token
                + getRcpHostString() + SOURCE;
    }

    public static String getCourseDetailIntro(String courseId) {
        // Page address under the srv base rather than an API path; no token is added.
        return getSrvAddr()
                + "course/mobile-course-summary.html?cid="
                + courseId;
    }

    ////////////////////////////////////////////////////上传图片start////////////////////////////////////////////////////
    public static String getFileUploadURL_() {
        // Same as getFileUploadURL(String) with the token read from Dysso at call time.
        return getFileUploadURL(Dysso.getToken());
    }

    public static String getFileUploadURL(String token) {
        // Private upload variant: only the token is added as the first query parameter.
        return getFileUploadURL() + "?token=" + token;
    }

    public static String getFileUploadPubURL(String token) {
        // Public upload variant: pub=1 is sent before the token.
        return getFileUploadURL() + "?pub=1&token=" + token;
    }

    /**
     * Shared base of both upload variants; it is private, so callers reach it through the
     * token-taking overloads.
     */
    private static String getFileUploadURL() {
        return getFSSrvAddr() + "usr/api/uload";//上传file
    }

    public static String getSeachCardURL() {
        return getSrvAddr() + "pub/api/searchDiscuss";  //全文搜索
    }

    public static String getSearchClassURL(int pn, String filter) {
        // param is inline JSON with the page number, a page size fixed at 10 and the filter in
        // quotes; pn 2 with filter "x" gives param={"pa":{"pn":2,"ps":10},"filter":"x"}.
        return getSrvAddr() + "get-course-list?param={\"pa\":{\"pn\":" + pn + ",\"ps\":10},\"filter\":" + "\"" + filter + "\"}";
    }

    public static String getTimeLineURL() {
        // Ends with "cid=" so the caller appends the course id; page 1 with size 1000 is fixed.
        return getSrvAddr() + "usr/student-time-line?pageNo=1&pageSize=1000&cid=";
    }

    public static String getLearnTraceURL(String pageId, int cId, String uId) {
        // pageId, the numeric course id as oid, and uId as uid, with page and page size fixed at
        // 1.
        return getSrvAddr() + "get-trlog?pageId=" + pageId + "&oid=" + cId + "&uid=" + uId + "&ps=1&pn=1";
    }

    public static String getCourseIntroduceURL() {
        // Ends with "id=" so the caller appends the course id.
        return getSrvAddr() + "get-course-intro?id=";
    }

    public static String getUploadLearnDataUrl() {
        // Learning records are posted to the ARS base address.
        return getARSAddr() + "pub/api/record";
    }

    ////////////////////////////////////////////////////上传图片end////////////////////////////////////////////////////


    ////////////////////////////////////////////////////首页start////////////////////////////////////////////////////

    public static String getCourseMainListURL() {
        // When the SRREL test is true, a static course JSON file under the srv base is used
        // instead of the course-list endpoint.
        if (isSrrelAikeXue()) {
            return getSrvAddr() + "mobile/json/course.json";// 获取课程
        }
        return getSrvAddr() + "index-course-list";// 获取课程

    }

    public static String getCourseMainNewListURL() {
        // Requests three page sections in one call; the platform parameter is inline, so SOURCE is
        // not appended.
        return getPES2Addr() + "pub/api/loadPage?source=ANDROID&format=1&keys=p_course,p_carousel,p_classifi"
                + getRcpHostString();
    }


    public static String getCourseDetailURL() {
        return getSrvAddr() + "get-course?id=";
    }

    public static String getApplyCourselUrl() {
        // Same reason as getCourseFeedback: the host is the first query parameter, so it is
        // prefixed with "?" instead of coming from getRcpHostString().
        String host = "?host=" + CConfigUtil.getRcpHost();
        return getCourseAddr() + "usr/api/upsertForm" + host + Config.SOURCE;

    }

    public static String getMyStudyURL(int pn, int ps, int type, String keyword, int mode) {
        // cmds asks for text, service, appraise and live data as inline JSON.
        String cmds = "{\"text\":{\"count\":{}}," +
                "\"service\":{\"list\":{}}," +
                "\"appraise\":{\"list\":{}}," +
                "\"live\":{\"list\":{}}}";
        // keyword is concatenated unchanged, so an empty keyword still yields "&keyword=".
        String url = getCourseAddr() + "usr/api/findCourseByUsr?token="
                + Dysso.getToken()
                + "&page=" + pn
                + "&pageCount=" + ps
                + "&sort=-1"
                + "&mode=" + mode
                + "&keyword=" + keyword
                + "&type=" + type
                + "&cmds=" + cmds
                + getRcpHostString() + SOURCE;

        Log.i("getMyStudyURL url : {}", url);

        return url;

    }

    public static String getCourseMineURL(String token, int pn, int ps) {

        // param holds paging as JSON with empty filter and order; courseType=* here, whereas
        // getCourseMineTypeURL sends a numeric type.
        return getSrvAddr() + "usr/get-purchased-course?token="
                + token
                + "&param={\"pa\":{\"pn\":"
                + pn
                + ",\"ps\":"
                + ps
                + "},\"filter\":"
                + "\"\"" + ",\"order\":" + "\"\"}&courseType=*";
    }

    public static String getCourseMineTypeURL(String token, int pn, int ps,
                                              int type) {

        // Same URL as getCourseMineURL except that courseType carries the given number.
        return getSrvAddr() + "usr/get-purchased-course?token="
                + token
                + "&param={\"pa\":{\"pn\":"
                + pn
                + ",\"ps\":"
                + ps
                + "},\"filter\":"
                + "\"\"" + ",\"order\":" + "\"\"}&courseType=" + type;
    }

    public static String getCourseContentStudyURL() {

        // Ends with "cid=" so the caller appends the course id.
        return getSrvAddr()
                + "course/mobile-course-learning.html?cid=";

    }

    public static String getCourseDirectoryURL() {
        return getSrvAddr() + "get-section?courseId=";
    }


    public static String getCourseDirectoryURLNew(String aid, String uid) {
        // type=T1,T2 and m=L are fixed; aid and uid come from the caller.
        return getCourseAddr() + "art/api/load?aid=" + aid
                + "&uid=" + uid + "&type=T1,T2&m=L"
                + getRcpHostString() + SOURCE;

    }

    /**
     * @param token
     * @param courseId
     * @return
     */
    public static String getAppraiseInfoURL(String token, String courseId) {
        // Only token and targetId are sent; no host suffix is added.
        return getAppraiseAddr() +
                "usr/api/searchComment?" +
                "token=" + token + "&" +
                "targetId=" + courseId;
    }

    public static String getJoinCourseDirectoryURL() {
        return getSrvAddr() + "usr/purchase-course?id=";
    }

    public static String getAllCourseURL() {
        // Only the classification section is requested; here SOURCE comes before the host suffix.
        return getPES2Addr() + "pub/api/loadPage" + "?keys=p_classifi"
                + SOURCE + getRcpHostString();// 获取课程
    }

    public static String getMenuURL() {
        // Static menu JSON under the srv base.
        return getSrvAddr() + "mobile/json/menu.json";
    }

    public static String getCourseInfoURL() {
        return getSrvAddr() + "get-course-list?param=";
    }

    public static String getCourseReviewsURL() {
        return getSrvAddr() + "get-tqe?courseId=";
    }
    //////////////////////////////////////////////////////首页end////////////////////////////////////////////////////


    ///////////////////////////////////////////////////搜索页面start///////////////////////////////////////////////////

    /**
     * 获取搜索历史
     * @param limit
     * @return
     */
    public static String getSearchHistory(int limit) {
        // The mark from getMarkCode ties the history to the value stored on this install; it reads
        // preferences through H.CTX when not yet cached.
        String mark = getMarkCode(H.CTX);
        return getARSAddr() + "pub/api/listSearch?mark=" + mark + "&page=1&limit=" + limit + "&sort=-1&token="
                + Dysso.getToken();
    }

    /**
     * 添加搜索历史
     * @param keyWord
     * @return
     */
    public static String getAddSearch(String keyWord) {
        String mark = getMarkCode(H.CTX);
        // Same mark as getSearchHistory; the keyword is sent unchanged.
        return getARSAddr() + "pub/api/addSearch?keyWord=" + keyWord + "&mark="
                + mark + "&" + getRcpHostString() + "&token=" + Dysso.getToken();
    }

    public static void sendAddSearch(final String key) {
        // Fire-and-forget request: both callbacks only log the key, so the caller gets no result
        // either way.
        H.doGet(getAddSearch(key), new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                Log.e("onSuccess:", "添加记录成功：" + key);
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                Log.e("onSuccess:", "添加记录失败：" + key);
            }
        });
    }

    public static String getMarkCode(Context context) {
        // Looks in memory first, then in the app's private preferences under "mark"; a new mark is
        // generated only when both are empty.
        if (MARK.equals("")) {
            SharedPreferences shared = context.getSharedPreferences("", Context.MODE_PRIVATE);
            MARK = shared.getString("mark", "");
        }
        if (MARK.equals("")) { //手机标识
            // "35" followed by thirteen digits, each the length of one Build field modulo 10; a
            // BOARD of length 7 contributes 7 and a MODEL of length 12 contributes 2.
            String m_szDevIDShort = "35" +
                    (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) +
                    (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
                    (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) +
                    (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
                    (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
                    (Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
                    (Build.USER.length()%10 );

            SharedPreferences shared = context.getSharedPreferences("", Context.MODE_PRIVATE);
            long currTime = System.currentTimeMillis();

            Random random = new Random();
            long a = random.nextInt(1000);
            long b = random.nextInt(10000);
            long c = random.nextInt(20000);
            long d = random.nextInt(30000);
            // Seed string: current millis, then the random numbers d, c, b and a with no
            // separators, then the device digits; the numbers have no fixed width, so the seed
            // length varies.
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(currTime));
            stringBuilder.append(d).append(c).append(b).append(a);
            stringBuilder.append(m_szDevIDShort);
            String str = stringBuilder.toString();
            // Hashed with Tools.toMD5 and saved with commit(), which writes synchronously, so
            // later calls read the same mark from memory or preferences.
            MARK = Tools.toMD5(str.getBytes());
            shared.edit().putString("mark", MARK).commit();

        }
        return MARK;
    }

    /**
     * @param key  检索关键字
     */
    public static String getSearchIntelligentUrl(String key,String tag) {

        // limit=8 is fixed; key is added even when empty, and tags only when tag is non-null.
        String url = getPES2Addr() + "pub/api/intelSearch?limit=8";
        url += "&key=" + key;

        if (tag != null){
            url += "&tags=" + tag;
        }

        // Host suffix and platform parameter go last, after the optional tags.
        url += getRcpHostString() + SOURCE;

        return url;
    }

    /**
     * 热门搜索
     */
    public static String getHotSearch(int pageNumber, int pageSize) {
        // Page and limit come from the caller; sort is fixed at -1 and the token comes from Dysso.
        return getARSAddr() + "pub/api/hotSearch?page=" + pageNumber + "&limit=" + pageSize + "&sort=-1&" + getRcpHostString() + "&token=" + Dysso.getToken();
    }

    /**
     * @param sortType 排序方式
     * @return 排序参数
     */
    public static int getSearchSortType(String sortType) {
        // Maps a sort label to a numeric code; 0 means no sort parameter and is returned for null,
        // the combined-sort label and any unknown label. The newest label gives -7, so
        // searchDetail adds "&sort=-7"; low-to-high price is the one positive code, 5.
        int sortParam = 0; //排序类型

        if (sortType != null) {
            if ("综合排序".equals(sortType)) {
                // 综合排序不带排序参数
            } else if ("按最新".equals(sortType)) {

                sortParam = -7;
            } else if ("按开课时间".equals(sortType)) {

                sortParam = -2;
            } else if ("按热度".equals(sortType)) {

                sortParam = -4;
            } else if ("价格从低到高".equals(sortType)) {

                sortParam = 5;
            } else if ("价格从高到低".equals(sortType)) {
                sortParam = -6;
            }
        }

        return sortParam;
    }

    public static String searchDetail(String key, String tag, String all, String sortType, int pageNo, int pageSize) {

        // Fixed cmds asking for service lists and appraise and text counts with each course.
        String cmds = "{\"service\":{\"list\":{}},\"appraise\":{\"count\":{}},\"text\":{\"count\":{}}}";

        String url = getCourseAddr() +
                "pub/api/searchCourse?mode=1&page="
                + pageNo +
                "&pageCount=" + pageSize + "&cmds=" + cmds + "&isOrTag=1" + getRcpHostString() + SOURCE;

        // A tag of "all" is replaced by the all argument, which supplies the tags instead; any
        // other non-null tag is sent as is.
        if (tag != null) {
            if(tag.equals("all")){
                url = url + "&tags=" + all;
            }else{
                url = url + "&tags=" + tag;
            }
        }


        // TextUtils.isEmpty treats null and "" alike, so neither adds k.
        if (!TextUtils.isEmpty(key)) {
            url = url + "&k=" + key;
        }


        // Only non-zero codes from getSearchSortType are sent; the combined-sort label leaves the
        // URL without sort.
        if (sortType != null) {
            int orderParam = getSearchSortType(sortType);
            if (orderParam != 0) {
                url = url + "&sort=" + orderParam;
            }
        }

        L.debug("searchDetail : {}", url);

        return url;

    }


    /**
     * Dispatches on isKeyWord: true searches by keyword with mode=5, false by a single category
     * tag with mode=6.
     */
    public static String searchDetail(String mode, int pageNo, int pageSize, boolean isKeyWord) {
        String url = null;
        if (isKeyWord) {
            url = searchDetailByKey(mode, pageNo, pageSize);
        } else {
            url = searchDetailByCategory(mode, pageNo, pageSize);
        }

        return url;

    }

    public static String searchDetailByKey(String mode, int pageNo, int pageSize) {
        Log.i("searchDetailByKey", mode);

        String cmds = "{\"service\":{\"list\":{}}}";
        // mode=5 sends the argument as the keyword k; sort=-3 is fixed.
        String url = getCourseAddr() +
                "pub/api/searchCourse?mode=5&k=" + mode + "&page="
                + pageNo +
                "&pageCount=" + pageSize + "&cmds=" + cmds + "&sort=-3" + getRcpHostString() + SOURCE;
        return url;
    }

    public static String searchDetailByCategory(String mode, int pageNo, int pageSize) {
        Log.i("searchDetailByCategory", mode);
        String cmds = "{\"service\":{\"list\":{}}}";
        // Wraps the single tag in a JSON array, so "math" becomes tags=["math"].
        String tags = "[\"" + mode + "\"]";
        String url = getCourseAddr() +
                "pub/api/searchCourse?mode=6&tags=" + tags + "&page="
                + pageNo +
                "&pageCount=" + pageSize + "&cmds=" + cmds + "&sort=-3" + getRcpHostString() + SOURCE;
        return url;
    }

    public static String searchDetailForKey(String mode, int pageNo, int pageSize) {
        String firstTag;
        // firstTag is one of two fixed category labels chosen by the SRREL test.
        if (isSrrelAikeXue()) {
            firstTag = "基础教育";
        } else {
            firstTag = "职业教育";
        }


        Log.i("search", firstTag);

        // param is JSON with filter and paging; mode "x", page 1, size 10 give
        // param={"filter":"x","pa":{"pn":1,"ps":10}}.
        String url = getSrvAddr() +
                "searchCourseAllTag?param={\"filter\":\"" +
                mode
                + "\",\"pa\":{\"pn\":" +
                pageNo +
                ",\"ps\":" + pageSize + "}}&token=" + Dysso.getToken()
                + "&firstTag=" + firstTag;
        return url;

    }

    public static String searchDetailForFirstLevel(String mode, int pageNo, int pageSize) {
        String firstTag;
        if (isSrrelAikeXue()) {
            firstTag = "基础教育";
        } else {
            firstTag = "职业教育";
        }


        Log.i("search", firstTag);

        // Unlike searchDetailForKey, the argument goes into a level-1 tags array rather than a
        // filter.
        String url = getSrvAddr() +
                "searchCourseAllTag?param={\"pa\":{\"pn\":" +
                pageNo +
                ",\"ps\":" + pageSize + "}}&token=" + Dysso.getToken()
                + "&firstTag=" + firstTag //基础教育,职业教育
                + "&level=1&tags=[{\"level\":1,\"tags\":\"" + mode + "\"}]";


        return url;

    }

    public static String searchTag(Category.CategoryOne co, String values, String tag, String sortType, int pageNo, int pageSize) {

        // Common part: page, token from Dysso, limit, t_data=1, host suffix and platform
        // parameter; the rest is added conditionally below.
        String url = getPES2Addr() + "pub/api/searchTags?page="
                + pageNo +
                "&token=" + Dysso.getToken() + "&limit=" + pageSize + "&t_data=1" + getRcpHostString() + SOURCE;

        // The category part needs both tag and co, because getCategoryName dereferences co in both
        // of its branches.
        if (tag != null && co != null) {
            url = url + getCategoryName(co, tag);
        }

        if (!TextUtils.isEmpty(values)) {
            url = url + "&key=" + values;
        }


        if (sortType != null) {
            // sortType is sent as given, for example a value from getSearchSortTagType; "all" goes
            // through as sort=all.
            url = url + "&sort=" + sortType;
        }

        L.debug("searchTag : {}", url);

        return url;

    }

    public static String searchTag(Category.CategoryOne co, String values, HashMap<String, String> tag, String sortType, int pageNo, int pageSize) {


        // Same as the String overload except that the second-level selection is a map.
        String url = getPES2Addr() + "pub/api/searchTags?page="
                + pageNo +
                "&token=" + Dysso.getToken() + "&limit=" + pageSize + "&t_data=1" + getRcpHostString() + SOURCE;

        if (tag != null && co != null) {
            // The map overload of getCategoryName serializes the selection to JSON for ext.
            url = url + getCategoryName(co, tag);
        }

        if (!TextUtils.isEmpty(values)) {
            url = url + "&key=" + values;
        }


        if (sortType != null) {
            url = url + "&sort=" + sortType;
        }

        L.debug("searchTag : {}", url);

        return url;

    }


    public static String searchTag(String name, String values, HashMap<String, String> ext, String sortType, int pageNo, int pageSize) {


        // Same base as the other searchTag overloads, but the name comes directly from the caller
        // instead of a category.
        String url = getPES2Addr() + "pub/api/searchTags?page="
                + pageNo +
                "&token=" + Dysso.getToken() + "&limit=" + pageSize + "&t_data=1" + getRcpHostString() + SOURCE;

        if (ext != null) {
            // name null becomes empty; name "N" with ext {"k":"v"} adds "&name=N&ext={"k":"v"}".
            // When ext is null, name is dropped too.
            String  data = GsonUtil.toJson(ext, new TypeToken<HashMap<String , String>>(){}.getType());
            url = url + "&name=" + (name == null ? "" : name) + "&ext=" + data;
        }

        if (!TextUtils.isEmpty(values)) {
            url = url + "&key=" + values;
        }


        if (sortType != null) {
            url = url + "&sort=" + sortType;
        }

        return url;

    }

    public static String getCategoryName(Category.CategoryOne co, String selectCategoryTwoName) {
        String url;
        // The all case builds the query from co alone; a null type is treated as "tag" and goes to
        // the last branch.
        if(Config.SEARCH_ALL.equals(selectCategoryTwoName)){

            String type = co.getType();
            if(type == null){
                type = "tag";
            }

            if("top".equals(type)){
                // A top-level category sends its actual name with an empty ext object.
                url = "&name=" + co.getActualName() + "&ext=" + "{}";
            }else if("group".equals(type)){
                // A group sends ext keyed by the category name; if getSearchTags() yields G1,G2
                // and the name is Grade, ext becomes {"Grade":"G1,G2"}.
                String groupUrl = "&name=" +
                        co.getActualName() +
                        "&ext={\"" + co.getName() +
                        "\":\"" + co.getSearchTags() + "\"}";
                url = groupUrl;
            }else {
                // Any other type sends ext keyed by the category's group with its own name as
                // value.
                url = "&name=" + co.getActualName() + "&ext={\"" + co.getGroup() +
                        "\":\"" + co.getName() + "\"}";
            }

        }else{
            // A chosen child is the ext key, and the value comes from
            // Category.getAllChildCategoryFromTwo; a child Grade whose lookup yields G1 gives
            // ext={"Grade":"G1"}.
            String ext = "{\"" + selectCategoryTwoName + "\":\"" +
                    Category.getAllChildCategoryFromTwo(co, selectCategoryTwoName) +
                    "\"}";

            url = "&name=" + co.getActualName() + "&ext=" + ext ;
        }
        return url;
    }

    public static String getCategoryName(Category.CategoryOne co, HashMap<String, String> selectCategoryTwoName) {
        String url;
        if(Config.SEARCH_ALL.equals(selectCategoryTwoName)){

            String type = co.getType();
            if(type == null){
                type = "tag";
            }

            if("top".equals(type)){
                url = "&name=" + co.getActualName() + "&ext=" + "{}";
            }else if("group".equals(type)){
                String groupUrl = "&name=" +
                        co.getActualName() +
                        "&ext={\"" + co.getName() +
                        "\":\"" + co.getSearchTags() + "\"}";
                url = groupUrl;
            }else {
                url = "&name=" + co.getActualName() + "&ext={\"" + co.getGroup() +
                        "\":\"" + co.getName() + "\"}";
            }

        }else{

            // The chosen map is serialized with Gson as the ext value next to the category's
            // actual name.
            String  data = GsonUtil.toJson(selectCategoryTwoName, new TypeToken<HashMap<String , String>>(){}.getType());
            url = "&name=" + co.getActualName() + "&ext=" + data ;
        }
        return url;
    }

    public static String getSearchSortTagType(String type) {
        // Maps a sort label to the string key used by searchTag; null, the combined-sort label and
        // unknown labels give "all". A leading minus marks the reverse order in the price pair,
        // "price" for low-to-high and "-price" for high-to-low.
        String _type = "all";
        if (type != null) {
            if ("综合排序".equals(type)) {

                _type = "all";
            } else if ("按最新".equals(type)) {

                _type = "-time";
            } else if ("按开课时间".equals(type)) {

                _type = "-o_time";
            } else if ("按热度".equals(type)) {

                _type = "-join";//学习人数
            } else if ("价格从低到高".equals(type)) {

                _type = "price";
            } else if ("价格从高到低".equals(type)) {
                _type = "-price";
            }
        }

        if(type == null){
            _type = "all";
        }
        return _type;
    }
    ///////////////////////////////////////////////////搜索页面end///////////////////////////////////////////////////

    ///////////////////////////////////////////////////我的页面start///////////////////////////////////////////////////

    public static String cleanSearchHistory() {
        String mark = getMarkCode(H.CTX);
        // all=1 with this install's mark asks to remove the whole search history stored for it.
        return getARSAddr() + "pub/api/delSearch?mark="
                + mark + "&all=1&token=" + Dysso.getToken();
    }

    ///////////////////////////////////////////////////我的页面end/////////////////////////////////////////////////////

    ////////////////////////////////////////////////////讨论区start////////////////////////////////////////////////////
    public static String getDiscussURL(String courseId, String token) {
        // searchKey carries the course id; paging is fixed to the first ten topics with five
        // comments.
        String URL = getDMSSrvAddr() + "listTopic?topic=DISCUSS&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey=" + courseId
                + "&m=C&token=" + token + getRcpHostString();
        return URL;
    }

    public static String getDiscussDetailURL(int topicId, String token, int pageNo, String order) {
        // The query opens with "?&"; order, topic id, page and token come from the caller with ten
        // items per page.
        String URL = getDMSSrvAddr() + "listComment?&order=" + order + "&topicId="
                + topicId + "&type=LIST&pageNo=" + pageNo + "&pageSize=10"
                + "&m=C&token=" + token + getRcpHostString();
        return URL;
    }

    public static String getTrendURL(int courseId, String token) {
        // Fixed topics DISCUSS,QUESTION,NOTE and four items on the first page.
        String URL = getDMSSrvAddr() + "listTopic?type=LIST&commenets=5&pageNo=1" +
                "&pageSize=4&searchKey=" + courseId + "&topic=DISCUSS,QUESTION,NOTE" + "&token=" + token + getRcpHostString();
        return URL;
    }

    public static String getCommentPublishURL(int topicId, String msg, int pid, String type, String token) {
        // msg is sent unchanged; pid and type identify where the comment is attached.
        String URL = getDMSSrvAddr() + "usr/addComment?topicId=" + topicId + "&msg=" + msg
                + "&pid=" + pid + "&type=" + type + "&token=" + token + "&m=C" + getRcpHostString();
        return URL;
    }

    public static String getCommentInDetailURL(int topicId, String token, int parentId) {
        String URL = getDMSSrvAddr() + "listComment?topicId=" + topicId + "&type=DETAIL&pageNo=1"
                + "&pageSize=12&order=asc&m=C&token=" + token + "&commentId=" + parentId + getRcpHostString();
        return URL;
    }

    public static String getCDynamicReqURL(String topic, String type, int pageNo, int pageSize, int courseId) {
        // topic and type come from the caller, and the token from Dysso.
        String URL = getDMSSrvAddr() + "listTopic?&topic=" + topic
                + "&type=" + type + "&commenets=5&pageNo=" + pageNo
                + "&pageSize=" + pageSize + "&searchKey=" + courseId + "&token=" + Dysso.getToken() + getRcpHostString();
        return URL;
    }

    public static String getAddCDynamicASKURL() {
        // The host suffix follows "?" directly, giving "?&host="; the topic data is sent in the
        // request.
        String URL = getDMSSrvAddr() + "usr/addTopic?" + getRcpHostString();
        return URL;
    }

    public static String UpAndDownURL(int tid, String op, String type, String token) {
        // op and type are passed through with the caller's token.
        String URL = getDMSSrvAddr() + "usr/op?tid=" + tid + "&op=" + op
                + "&type=" + type + "&token=" + token + "&m=C" + getRcpHostString();
        return URL;
    }

    public static String submitCommentSrv() {
        // No host suffix here; pid=0 and type=COMMENT are fixed.
        return getSrvAddr() + "usr/addComment?&pid=0&type=COMMENT&m=C&token=" + Dysso.getToken();

    }

    /**
     * 查询直播课程评论列表
     *
     * @param cid     课程编号
     * @param pageNo  页数
     * @param attrVal score  0:所有 ; 1:1颗星; 2:2颗星; 3:3颗星; 4:4颗星; 5:5颗星;
     * @return 课程评论列表 url
     */
    public static String listCommentSrv(int cid, int pageNo, int attrVal) {

        // The base sorts by evaluation and returns ten comments per page.
        String url = getDMSSrvAddr() + "listComment?&order=evadesc&type=LIST&pageNo="
                + pageNo + "&pageSize=10&topicId=" + cid + getRcpHostString();
        // 0 means all scores, and 0 or any negative value adds no filter; 4 adds
        // "&attrKey=SCORE&attrValue=4".
        if (attrVal > 0) {
            url = url + "&attrKey=SCORE&attrValue=" + attrVal;
        }
        return url;
    }

    public static String GetTopicId(String courseId) {
        // Looks up the COMMENT topic of a course by using the course id as searchKey.
        return getDMSSrvAddr() + "listTopic?&topic=COMMENT&type=DETAIL&commenets=5&pageNo=1&pageSize=10"
                + "&searchKey=" + courseId + "&m=C&token=" + Dysso.getToken() + getRcpHostString();
    }

    public static String CommentReplayList(int commentId, int topicId) {
        // time is the current millis, so two calls made in different milliseconds produce
        // different URLs.
        return getDMSSrvAddr() + "listComment?&commentId=" + commentId
                + "&pageNo=1&pageSize=10&type=DETAIL&topicId="
                + topicId + "&m=C&token="
                + Dysso.getToken() + "&time=" + System.currentTimeMillis() + getRcpHostString();
    }

    public static String GetSeachCircle(String token, int page) {
        // k=. with mode=1 and 20 items per page; page and token come from the caller.
        return getDMSSrvAddr() + "dms/api/s/s-scope?k=.&sort=-1&mode=1&"
                + "token=" + token + "&page=" + page + "&pageCount=20" + getRcpHostString();
    }

    ////////////////////////////////////////////////////讨论区end////////////////////////////////////////////////////

    ///////////////////////////////////////////////////章节编辑start//////////////////////////////////////////////////

    public static String getStudentProgress(int courseId, int userId, String token) {
        // Student progress from the srv base; no host suffix.
        return getSrvAddr() + "usr/study-progress?cid=" + courseId + "&userId=" + userId + "&m=C&token=" + token;
    }

    public static String getQBTitleURL() {
        // Question bank base from getSrcQBAddr; ends with "bankId=" for the caller to fill.
        return getSrcQBAddr() + "auth/list-bank-question?bankId=";// 获取题
    }

    public static String getQBTestURL() {
        return getSrvAddr() + "auth/bank/list-bank-paper?cid=";
    }

    ///////////////////////////////////////////////////章节编辑end///////////////////////////////////////////////////
    ////////////////////////////////////////////////////消息start//////////////////////////////////////////////////
    public static String getAddressListURL() {
        // IM addresses below use the SRVI base from getSRVIAddr.
        return getSRVIAddr() + "get-usr-info";// 通讯录
    }

    public static String getCreateGroupURL() {
        return getSRVIAddr() + "usr/add-discuss-grp";// 创建讨论组
    }

    public static String getSearchUserURL() {
        return getSRVIAddr() + "usr/search-usr";// 搜索用户
    }

    public static String getAddFriendURL() {
        return getSRVIAddr() + "usr/req-friend";// 添加好友
    }

    public static String getVistorRecordURL() {
        return getSrvAddr() + "usr/studyHelp/get-act-record";
    }

    public static String getGuideCourseURL() {
        return getSrvAddr() + "usr/studyHelp/get-guide-course";// 推荐课程
    }

    public static String getStudyGroupURL() {
        return getSRVIAddr() + "get-usr-info";
    }

    public static String getCourseStudyIMGroupURL() {
        return getSRVIAddr() + "get-grp-info";// 群组信息
    }

    public static String getOrderPayUrl() {
        // The host suffix follows "?" directly, giving "?&host=".
        return getCourseAddr() + "usr/api/createCourseOrder?" + getRcpHostString();//课程支付

    }

    public static String getOrderRePayUrl() {
        return getOrderAddr() + "usr/api/createPay";//重新支付
    }

    public static String getCourseAccessUrl() {
        return getCourseAddr() + "usr/api/getAccess";
    }

    public static String getOrderFindUrl() {
        return getOrderAddr() + "usr/api/findOrder";
    }


    public static String getOrderItem() {
        return getCourseAddr() + "usr/api/listOrder?" + getRcpHostString();//列表
    }

    public static String getOrderCancel() {
        return getOrderAddr() + "usr/api/cancelOrder";//取消
    }

    public static String getOrderDelete(String token, String ono) {
        // The caller's token and order number are sent; no host suffix.
        return getOrderAddr() + "usr/api/deleteOrder?token=" + token + "&ono=" + ono;//删除
    }

    public static String getPhotoUrl() {
        return getImsdAddr() + "usr/api/listRinfo";//照片
    }

    ////////////////////////////////////////////////////消息end////////////////////////////////////////////////////

    /**
     * 退课协议
     * @return
     */
    public static String getQuitCourse(){
        // The host suffix follows "?" directly, then SOURCE.
        return getCourseAddr() + "usr/api/quitCourseOptions?" + getRcpHostString() + SOURCE;
    }

    public static boolean isSrrelAikeXue() {
        // True when the SRREL address contains a fixed marker substring. The course list URL, the
        // first tag of the tag searches and getCourseCocosOrH5 depend on this result.
        boolean isSrrelAKX = false;
        if (getSRRELAddr() != null && getSRRELAddr().contains("aikexue")) {
            isSrrelAKX = true;
        }
        return isSrrelAKX;
    }

    public static String getCourseCocosOrH5(List<String> listService){

        // The first COCOS or H5 entry decides and stops the scan; other entries are passed over.
        // ["x","H5","COCOS"] gives H5, and a false SRREL test, a null list or an empty list gives
        // DEFAULT.
        String courseType = DEFAULT;
        if (isSrrelAikeXue()&&listService!=null&&listService.size()>0){

            for (int i=0;i<listService.size();i++){

                if (COCOS.equals(listService.get(i))){
                    courseType=COCOS;
                    break;
                }else if(H5.equals(listService.get(i))){
                    //H5课程
                    courseType=H5;
                    break;
                }else{
                    courseType=DEFAULT;
                }

            }

        }

        return courseType;

    }




    /**
     * 试卷
     */
    public static String getSrcQBAddr() {
        // Resolves the exam-bank base: cached EBSRV, then CConfigUtil.getEbs, then the "ebs"
        // meta-data entry. A CConfigUtil value is stored in EBSRV, but a meta-data value is
        // returned without being stored, so that lookup repeats on the next call.
        String ebs = "";
        if (EBSRV.length() > 1) {
            ebs = EBSRV;
        } else {
            ebs = CConfigUtil.getEbs(H.CTX);
            if (!ebs.equals("")) {
                EBSRV = ebs;
            } else {
                try {
                    // A package lookup failure or a missing meta-data bundle ends in the catch and
                    // leaves ebs at the empty value from CConfigUtil, which then leads to the
                    // toast.
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    ebs = ai.metaData.getString("ebs");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ebs == null || "".equals(ebs)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    ebs = "";
                }

            }
        }

        return ebs;
    }

    /**
     * 订单
     */
    public static String getOrderAddr() {
        String order = "";
        // Order base; values from CConfigUtil and from the "order" meta-data entry are both stored
        // in Order_Address.
        if (Order_Address.length() > 1) {
            order = Order_Address;
        } else {
            order = CConfigUtil.getOrder(H.CTX);
            if (!order.equals("")) {
                Order_Address = order;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    order = ai.metaData.getString("order");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null or empty after both sources: shows a toast and returns "", so builders
                // produce a bare path until configuration appears.
                if (order == null || "".equals(order)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    order = "";
                } else {
                    Order_Address = order;
                }

            }
        }

        return order;
    }

    public static String getSrvAddr() {
        String srv = "";
        // Returns early on each path; a value from CConfigUtil.getRcp or the "rcp" meta-data entry
        // is stored in Srv_Address.
        if (Srv_Address.length() > 1) {
            return Srv_Address;
        } else {
            srv = CConfigUtil.getRcp(H.CTX);
            if (!srv.equals("")) {
                Srv_Address = srv;
                return Srv_Address;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    srv = ai.metaData.getString("rcp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (srv == null || "".equals(srv)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    srv = "";
                } else {
                    Srv_Address = srv;
                }

            }
            return srv;
        }

    }

    public static String getImsdAddr() {
        String imsd = "";
        if (Imsd_Address.length() > 1) {
            return Imsd_Address;
        } else {
            // Same resolution as getSrvAddr with Imsd_Address as the cache, and "imsd" as the
            // meta-data key.
            imsd = CConfigUtil.getRcp(H.CTX);
            if (!imsd.equals("")) {
                Imsd_Address = imsd;
                return Imsd_Address;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    imsd = ai.metaData.getString("imsd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imsd == null || "".equals(imsd)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    imsd = "";
                } else {
                    Imsd_Address = imsd;
                }

            }
            return imsd;
        }

    }

    public static String getDMSSrvAddr() {
        String dmssrv = "";
        // DMS base. A CConfigUtil value is cached in DMSSRV; a value from the "dms" meta-data
        // entry is returned but not stored, so the meta-data read repeats while DMSSRV stays
        // empty.
        if (DMSSRV.length() > 1) {
            dmssrv = DMSSRV;
        } else {
            dmssrv = CConfigUtil.getDms(H.CTX);
            if (!dmssrv.equals("")) {
                DMSSRV = dmssrv;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    dmssrv = ai.metaData.getString("dms");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dmssrv == null || "".equals(dmssrv)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    dmssrv = "";
                }

            }
        }

        return dmssrv;
    }

    public static String getFSSrvAddr() {
        String fssrv = "";
        // File-server base, with its own toast text; as with DMS, only the CConfigUtil value is
        // stored in FSSRV.
        if (FSSRV.length() > 1) {
            fssrv = FSSRV;
        } else {
            fssrv = CConfigUtil.getFs(H.CTX);
            if (!fssrv.equals("")) {
                FSSRV = fssrv;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    fssrv = ai.metaData.getString("fs");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fssrv == null || "".equals(fssrv)) {
                    ToastUtil.toastShort("请配置文件服务器地址");
                    fssrv = "";
                }

            }
        }

        return fssrv;
    }

    public static String getSRVIAddr() {
        String srvi = "";
        // IM base; the meta-data key is "SRV-I", and only a CConfigUtil value is stored in SRVI.
        if (SRVI.length() > 1) {
            srvi = SRVI;
        } else {
            srvi = CConfigUtil.getImhs(H.CTX);
            if (!srvi.equals("")) {
                SRVI = srvi;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    srvi = ai.metaData.getString("SRV-I");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (srvi == null || "".equals(srvi)) {
                    ToastUtil.toastShort("请配置文件服务器地址");
                    srvi = "";
                }

            }
        }

        return srvi;
    }

    public static String getMobile() {
        String mobile = "";
        // Unlike the other resolvers, a failed lookup returns "" immediately, and a newly found
        // value gets a trailing slash before it is cached; a value already in MOBILE is returned
        // as it is.
        if (MOBILE.length() > 1) {
            mobile = MOBILE;
        } else {
            mobile = CConfigUtil.getMobile(H.CTX);
            if (!mobile.equals("")) {
                MOBILE = mobile;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    mobile = ai.metaData.getString("mobile");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mobile == null || "".equals(mobile)) {
                    ToastUtil.toastShort("请配置文件服务器地址");
                    return "";
                } else {
                    MOBILE = mobile;
                }

            }

            if (!MOBILE.endsWith("/")) {
                MOBILE += "/";
            }

            return MOBILE;
        }

        return mobile;
    }

    public static String getSRRELAddr() {
        String srrel = "";
        // Release address used by the SRREL test; the meta-data key is "sr-rel", and only a
        // CConfigUtil value is stored in SRREL.
        if (SRREL.length() > 1) {
            srrel = SRREL;
        } else {
            srrel = CConfigUtil.getSrrel(H.CTX);
            if (!srrel.equals("")) {
                SRREL = srrel;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    srrel = ai.metaData.getString("sr-rel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (srrel == null || "".equals(srrel)) {
                    ToastUtil.toastShort("请配置文件服务器地址");
                    srrel = "";
                }

            }
        }

        return srrel;
    }

    public static String getCourseAddr() {
        String course = "";
        // Course base; values from CConfigUtil and from the "course" meta-data entry are both
        // stored in COURSERV.
        if (COURSERV.length() > 1) {
            course = COURSERV;
        } else {
            course = CConfigUtil.getCourse(H.CTX);
            if (!course.equals("")) {
                COURSERV = course;
            } else {
                try {
                    ApplicationInfo ai = H.CTX
                            .getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    course = ai.metaData.getString("course");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (course == null || "".equals(course)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    course = "";
                } else {
                    COURSERV = course;
                }

            }
        }

        return course;
    }

    public static String getAppraiseAddr() {
        String appraise = "";
        // Appraise base; values from CConfigUtil and from the "appraise" meta-data entry are both
        // stored in APPRAISERV.
        if (APPRAISERV.length() > 1) {
            appraise = APPRAISERV;
        } else {
            appraise = CConfigUtil.getAppraise(H.CTX);
            if (!appraise.equals("")) {
                APPRAISERV = appraise;
            } else {
                try {
                    ApplicationInfo ai = H.CTX
                            .getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    appraise = ai.metaData.getString("appraise");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (appraise == null || "".equals(appraise)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    appraise = "";
                } else {
                    APPRAISERV = appraise;
                }

            }
        }
        return appraise;
    }

    public static String getExtraAddr() {
        String extra = "";
        // Extra base; values from CConfigUtil and from the "extra" meta-data entry are both stored
        // in EXTRARV.
        if (EXTRARV.length() > 1) {
            extra = EXTRARV;
        } else {
            extra = CConfigUtil.getExtra(H.CTX);
            if (!extra.equals("")) {
                EXTRARV = extra;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    extra = ai.metaData.getString("extra");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (extra == null || "".equals(extra)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    extra = "";
                } else {
                    EXTRARV = extra;
                }

            }
        }
        return extra;
    }

    public static String getPESAddr() {
        String pes = "";
        // PES base; only a CConfigUtil value is stored in PES.
        if (PES.length() > 1) {
            pes = PES;
        } else {
            pes = CConfigUtil.getPes(H.CTX);
            if (!pes.equals("")) {
                PES = pes;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    pes = ai.metaData.getString("pes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pes == null || "".equals(pes)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    pes = "";
                }
            }
        }
        return pes;
    }

    public static String getPES2Addr() {
        String pes2 = "";
        // PES2 base used by the tag searches and page loads; only a CConfigUtil value is stored in
        // PES2.
        if (PES2.length() > 1) {
            pes2 = PES2;
        } else {
            pes2 = CConfigUtil.getPes2(H.CTX);
            if (!pes2.equals("")) {
                PES2 = pes2;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    pes2 = ai.metaData.getString("pes2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pes2 == null || "".equals(pes2)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    pes2 = "";
                }
            }
        }
        return pes2;
    }

    public static String getARSAddr() {
        String ars = "";
        // ARS base for search history and learning records; only a CConfigUtil value is stored in
        // ARS.
        if (ARS.length() > 1) {
            ars = ARS;
        } else {
            ars = CConfigUtil.getArs(H.CTX);
            if (!ars.equals("")) {
                ARS = ars;
            } else {
                try {
                    ApplicationInfo ai = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    ars = ai.metaData.getString("ars");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ars == null || "".equals(ars)) {
                    ToastUtil.toastShort("请配置服务器地址");
                    ars = "";
                }

            }
        }
        return ars;
    }



    public static int getVersion(Context context) {
        int version = 0;
        // Returns 0 if the package info cannot be read.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return version;
    }

    /**
     * The returned string is the version code followed by "_chk2"; version 42 gives "42_chk2".
     */
    public static String getBuglyVersion(Context context) {
        int version = getVersion(context);
        String env = CConfigUtil.getAddress("env");
        String srrel = Config.getSRRELAddr();
        String buglyVersion;
        if ("chk".equals(env)) {
            if ("kuxiao".equals(srrel)) {
            }
        } else if ("dev".equals(env) || !"tag".equals(env)) {
        }
        buglyVersion = version + "_chk2";

        return buglyVersion;
    }

    public static boolean isBulgyTest() {
        // False only when env equals "chk" and the SRREL address equals a fixed marker; any other
        // combination, including a null env, gives true.
        boolean isBulgyTest = false;
        String env = CConfigUtil.getAddress("env");
        String srrel = Config.getSRRELAddr();
        if (!"chk".equals(env)) {
            isBulgyTest = true;
        } else if (!"kuxiao".equals(srrel)) {
            isBulgyTest = true;
        }
        return isBulgyTest;
    }


}

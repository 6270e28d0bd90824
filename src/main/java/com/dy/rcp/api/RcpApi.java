/*
 * Declares the app's HTTP endpoints as an annotated interface that the request library turns into
 * callable methods. On each method, @Get or @Post gives the verb and usually a path that starts
 * with a brace-wrapped key such as {course}, {recruit} or {order}, often with fixed query values.
 * Each @Param argument is sent under the annotation's name, not the Java name, and @JsonBody
 * supplies the request body. HttpDataGet's type argument names the bean the reply is read into.
 * Methods with a bare annotation take the whole address through an @Url argument, and
 * RcpApiService.getApi builds the instance.
 */
package com.dy.rcp.api;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.anno.Url;
import com.dy.rcp.activity.circle.bean.PersonMsgBean;
import com.dy.rcp.activity.situation.bean.ListClassUserBean;
import com.dy.rcp.activity.situation.bean.LoadRelationIdBean;
import com.dy.rcp.activity.situation.bean.SearchCourseBean;
import com.dy.rcp.activity.wallet.bean.FindOrder;
import com.dy.rcp.activity.wallet.bean.ListTradeBean;
import com.dy.rcp.activity.wallet.bean.MentionBean;
import com.dy.rcp.activity.wallet.bean.RechargeOrderBean;
import com.dy.rcp.activity.wallet.bean.SuccessBean;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.bean.GetDetailBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.entity.ApkVerEntity;
import com.dy.rcp.entity.CreateCourseOrderEntity;
import com.dy.rcp.entity.CreateRenarenOrderEntity;
import com.dy.rcp.entity.EditQaBodyEntity;
import com.dy.rcp.entity.FindContactEntity;
import com.dy.rcp.entity.FindCourseByUsrEntity;
import com.dy.rcp.entity.FindJobEntity;
import com.dy.rcp.entity.HotSearchEntity;
import com.dy.rcp.entity.IntelSearchEntity;
import com.dy.rcp.entity.ListAppraiseByTeacherEntity;
import com.dy.rcp.entity.ListCourseQaEntity;
import com.dy.rcp.entity.ListInfoEntity;
import com.dy.rcp.entity.ListOrderEntity;
import com.dy.rcp.entity.ListRenarenEntity;
import com.dy.rcp.entity.ListTeacherAndAppraiseEntity;
import com.dy.rcp.entity.ListUsrCourseEntity;
import com.dy.rcp.entity.LoadCommentEntity;
import com.dy.rcp.entity.LoadCompanyEntity;
import com.dy.rcp.entity.LoadPageEntity;
import com.dy.rcp.entity.LoadResumeEntity;
import com.dy.rcp.entity.PublishCommentEntity;
import com.dy.rcp.entity.RenarenInfoEntity;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.ResumeEntity;
import com.dy.rcp.entity.SearchTagEntity;
import com.dy.rcp.entity.StartRenarenTestEntity;
import com.dy.rcp.entity.UpdateResumeElementEntity;
import com.dy.sdk.bean.CommonBean;

public interface RcpApi {

    /**
     * Requests the page data listed under keys (p_course, p_carousel, p_classifi) with format=1
     * set, and reads the reply into LoadPageEntity. The method takes no arguments, so every value
     * is fixed in the path, and loading other keys means editing the annotation. loadPageNoFormat
     * below hits the same path with the same keys but without format=1.
     */
    @Get("{pes2}/pub/api/loadPage?format=1&keys=p_course,p_carousel,p_classifi")
    HttpDataGet<LoadPageEntity> loadPage();

    /**
     * Uses the same keys as loadPage but drops format=1, and the result is typed as String instead
     * of a bean, so the caller receives the reply text and must parse it itself. The keys list
     * here is written separately from loadPage's, so a change to one path does not carry over to
     * the other.
     */
    @Get("{pes2}/pub/api/loadPage?keys=p_course,p_carousel,p_classifi")
    HttpDataGet<String> loadPageNoFormat();

    /**
     * 课程信息检索
     */
    @Get("{pes2}/pub/api/intelSearch?courseType=10")
    HttpDataGet<IntelSearchEntity> intelSearch(@Param("key") String key);

    /**
     * 课程信息检索标签
     */
    //注意排序
    @Get("{pes2}/pub/api/searchTags?t_data=1")
    HttpDataGet<SearchTagEntity> searchTag(@Param("name") String name, @Param("ext") String ext, @Param("key") String key, @Param("sort") String sort);

    /**
     * 设置已读
     */
    @Get("{course}/pub/api/incReadCount")
    HttpDataGet<CommonBean> incReadCount(@Param("id") String id);

    /**
     * 热门课程
     */
    @Get("{ars}/pub/api/hotSearch?page=1&limit=5&sort=-1")
    HttpDataGet<HotSearchEntity> hotSearch();

    /**
     * 创建任人唯贤课程订单
     */
    @Get("{course}/usr/api/createRenarenOrder")
    HttpDataGet<CreateRenarenOrderEntity> createRenarenOrder(@Param("token") String token, @Param("id") String id, @Param("pay") String pay);

    /**
     * 任人唯贤开始测试
     */
    @Get("{course}/usr/api/startRenarenTest")
    HttpDataGet<StartRenarenTestEntity> startRenarenTest(@Param("token") String token, @Param("id") String id);

    /**
     * 任人唯贤课程列表
     */
    @Get("{course}/usr/api/listRenarenTest")
    HttpDataGet<ListRenarenEntity> listRenarenTest(@Param("token") String token);

    /**
     * 任人唯贤课程信息
     */
    @Get("{course}/pub/api/getRenarenInfoByHost")
    HttpDataGet<RenarenInfoEntity> getRenarenInfoByHost(@Param("token") String token);

    /**
     * 课程信息不需要登录
     */
    @Get("{course}/pub/api/loadCourse")
    HttpDataGet<NewlyCourseDetailBean> loadCourseDetail(@Param("token") String token, @Param("cid") String id);

    /**
     * 创建课程订单
     */
    @Get("{course}/usr/api/createCourseOrder")
    HttpDataGet<CreateCourseOrderEntity> createCourseOrder(@Param("cid") String cid, @Param("token") String token, @Param("actid") String actid);

    /**
     * Creates a recharge order by POST to an address the caller passes whole through url, since
     * the annotation carries no path; host, money, pay and token go out as named parameters. money
     * is a String, so an amount such as 10 must be formatted by the caller, as "10", before the
     * call. The reply is read into RechargeOrderBean. By contrast, createCourseOrder and
     * createRenarenOrder are GET calls on the fixed {course} path with their own entity types.
     */
    @Post
    HttpDataGet<RechargeOrderBean> createKuBiOrder(@Url String url, @Param("host") String host, @Param("money") String money, @Param("pay") String pay, @Param("token") String token);

    /**
     * 查询课程订单
     */
    @Get("{course}/usr/api/findOrder")
    HttpDataGet<FindOrder> findOrder(@Param("token") String token, @Param("tid") String tid);

    /**
     * 查询课程订单
     */

    @Get
    HttpDataGet<FindOrder> findTrade(@Url String url, @Param("tradeId") String tid, @Param("token") String token);

    /**
     * 钱包数据
     */
    @Get
    HttpDataGet<WalletDetailBean> walletDetail(@Url String url, @Param("token") String token);

    /**
     * 钱包支付
     */
    @Get
    HttpDataGet<SuccessBean> walletPay(@Url String url, @Param("ono") String ono, @Param("pwd") String pwd, @Param("token") String token);

    /**
     * 钱包提现申请
     */
    @Post
    HttpDataGet<MentionBean> mention(@Url String url, @Param("token") String token, @Param("money") String money, @Param("pwd") String pws);

    /**
     * 钱包获取交易记录
     */
    @Get
    HttpDataGet<ListTradeBean> listTrade(@Url String url, @Param("key") String key, @Param("type") String type, @Param("token") String token);

    /**
     * Sends only the token to the given address and reads a SuccessBean back. It has the same
     * argument shape as walletDetail and differs only in the result type, so the url the caller
     * passes is what selects the wallet action on the server.
     */
    @Get
    HttpDataGet<SuccessBean> markWallet(@Url String url, @Param("token") String token);


    /**
     * Loads a discussion's detail from a caller-supplied address, with paging set by page and
     * pageCount and the rest (likeCount, likeSort, host, sort) passed through as given. The
     * parameter sent as ret_comment_count is bound to the Java argument countt: renaming countt
     * changes nothing on the wire, but changing the annotation value does. Every value, numbers
     * included, is a String, so page 2 with 20 items per page is passed as "2" and "20".
     */
    @Get
    HttpDataGet<GetDetailBean> getDetail(@Url String url, @Param("discussId") String discussId,@Param("likeCount") String likeCount,
                                         @Param("likeSort") String likeSort,@Param("page") String page, @Param("pageCount") String pageCount, @Param("host") String host,
                                         @Param("ret_comment_count") String countt, @Param("sort") String sort);

    /**
     * 微信登陆 qq登录接口
     */
    @Get
    HttpDataGet<SuccessBean> thirdLogin(@Url String url, @Param("openid") String openid, @Param("host") String host, @Param("access_token") String access_token,
                                        @Param("bind") String bind, @Param("token") String token, @Param("source") String source);

    /**
     * 未读消息标记已读
     * app_task SSO
     */
    @Get
    HttpDataGet<CommonBean> markUnread(@Url String url, @Param("token") String token, @Param("type") String type, @Param("host") String host);

    /**
     * 我的课程
     */
    @Get
    HttpDataGet<SearchCourseBean> findCourseByUsr(@Url String url, @Param("keyword") String keyword, @Param("mode") String mode, @Param("sort") String sort, @Param("token") String token);

    /**
     * 用户课程列表,附带文本数、服务、评价和直播列表
     */
    @Get("{course}/usr/api/findCourseByUsr?cmds={\"text\":{\"count\":{}},\"service\":{\"list\":{}},\"appraise\":{\"list\":{}},\"live\":{\"list\":{}}}")
    HttpDataGet<FindCourseByUsrEntity> findUsrCourse(@Param("token") String token,
                                                     @Param("sort") String sort,
                                                     @Param("mode") String mode,
                                                     @Param("keyword") String keyword,
                                                     @Param("type") String type);

    /**
     * 联系人
     */
    @Get("{course}/usr/api/findContact")
    HttpDataGet<FindContactEntity> findContact(@Param("token") String token,
                                               @Param("teacherCount") String teacherCount,
                                               @Param("cPage") String cPage,
                                               @Param("cPageCount") String cPageCount,
                                               @Param("keyword") String keyword,
                                               @Param("mode") String mode);

    /**
     * 私信
     */
    @Get
    HttpDataGet<PersonMsgBean> personMsg(@Url String url, @Param("mode") String mode, @Param("token") String token, @Param("host") String host);

    /**
     * 我的课程,根据课程id查找老师
     * Course
     */
    @Get
    HttpDataGet<ListClassUserBean> listClassUser(@Url String url, @Param("cid") String cid,
                                                 @Param("clsid") String clsid,
                                                 @Param("keyword") String keyword,
                                                 @Param("onlyStudent") String onlyStudent,
                                                 @Param("token") String token);

    /**
     * 我的课程,根据课程id查找老师
     * LoadRelationId
     */
    @Get
    HttpDataGet<LoadRelationIdBean> loadRelationId(@Url String url, @Param("ret_count_g") String ret_count_g,
                                                   @Param("ret_gs") String ret_gs,
                                                   @Param("ret_st") String ret_st,
                                                   @Param("sort_g") String sort_g,
                                                   @Param("within_cids_g") String within_cids_g,
                                                   @Param("token") String token,
                                                   @Param("keywords_g") String keywords_g,
                                                   @Param("ret_none_count") String ret_none_count);

    /**
     * 检查版本更新
     */
    @Get("{rcp}/ApkVer")
    HttpDataGet<ApkVerEntity> getApkVer();


    /**
     * 个人中心初始刷数据
     * 你的课程
     */
    @Get("{course}/pub/api/getAppraiseByTeacher")
    HttpDataGet<ListAppraiseByTeacherEntity> getAppraiseByTeacher(@Param("token") String token, @Param("cid") String cid,
                                                                  @Param("tid") String tid, @Param("appType") String appType,
                                                                  @Param("vote") String vote);

    /**
     * 个人中心初始刷数据
     * 发布课程评价
     */
    @Get("{course}/usr/api/getTeacherAndAppraise")
    HttpDataGet<ListTeacherAndAppraiseEntity> getTeacherAndAppraise(@Param("token") String token, @Param("cid") String cid);

    /**
     * 个人中心初始刷数据
     * 课程问答
     */
    @Get("{course}/usr/api/listCourseQA")
    HttpDataGet<ListCourseQaEntity> listCourseQa(@Param("token") String token,
                                                 @Param("cid") String cid,
                                                 @Param("isunanswered") String isunanswered,
                                                 @Param("sortname") String sortname,
                                                 @Param("total") String total,
                                                 @Param("content") String content,
                                                 @Param("answer") String answer);


    /**
     * 个人中心初始刷数据
     * 问答点赞
     */
    @Get("{course}/usr/api/likeQA")
    HttpDataGet<CommonBean> likeQa(@Param("token") String token,
                                   @Param("like") String like,
                                   @Param("oid") String oid,
                                   @Param("ownertype") String ownertype,
                                   @Param("tid") String tid);

    /**
     * 修改问答
     */
    @Post("{course}/usr/api/updateCourseQA")
    HttpDataGet<CommonBean> updateCourseQa(@Param("token") String token,
                                           @Param("id") String id,
                                           @Param("content") String content,
                                           @Param("answer") String answer);

    /**
     * 提问问答
     */
    @Post("{course}/usr/api/addCourseQA?type=question")
    HttpDataGet<CommonBean> addCourseQa(@Param("cid") String cid,
                                        @Param("token") String token,
                                        @JsonBody EditQaBodyEntity bodyEntity);
    /**
     * 退课
     */
    @Get("{course}/usr/api/quitCourse")
    HttpDataGet<CommonBean> quitCourse(@Param("token") String token,
                                        @Param("cid") String cid,
                                        @Param("mode") String mode);

    /**
     * 我的信息
     * listInfo
     */
    @Get("{extra}/usr/api/listInfo?sort=-1&type=complain&self=1")
    HttpDataGet<ListInfoEntity> listInfo(@Param("token") String token);


    /**
     * 我的信息
     * reportInfo
     */
    @Get("{extra}/usr/api/reportInfo?type=complain")
    HttpDataGet<CommonBean> reportInfo(@Param("token") String token,
                                       @Param("text") String text,
                                       @Param("tid") String tid,
                                       @Param("ext") String ext);


    /**
     * 课程评价列表
     * listUsrCourse
     */
    @Get("{course}/usr/api/listUsrCourse")
    HttpDataGet<ListUsrCourseEntity> listUsrCourse(@Param("token") String token,
                                                   @Param("sort") String sort,
                                                   @Param("type") String type,
                                                   @Param("titleKey") String titleKey);

    /**
     * 个人订单
     * listOrder
     */
    @Get("{course}/usr/api/listOrder")
    HttpDataGet<ListOrderEntity> listOrderEntity(@Param("token") String token);


    /**
     * 删除订单
     */
    @Get("{order}/usr/api/deleteOrder")
    HttpDataGet<CommonBean> deleteOrder(@Param("token") String token,
                                        @Param("ono") String ono);

    /**
     * 取消订单
     */
    @Get("{order}/usr/api/cancelOrder")
    HttpDataGet<CommonBean> cancelOrder(@Param("token") String token,
                                                 @Param("ono") String ono);

    /**
     * 取消订单
     */
    @Get
    HttpDataGet<SuccessBean> cancelOrder(@Url String url, @Param("ono") String ono, @Param("token") String token
    );

    /**
     * 确认订单
     */
    @Get("{order}/usr/api/confirmOrder")
    HttpDataGet<CommonBean> confirmOrder(@Param("token") String token,
                                          @Param("ono") String ono);


    /**
     * 确认订单
     */
    @Get
    HttpDataGet<SuccessBean> confirmOrder(@Url String url, @Param("ono") String ono, @Param("token") String token
    );

    /**
     * 发布评论
     * publishComment1
     */
    @Post("{course}/usr/api/publishComment")
    HttpDataGet<PublishCommentEntity> publishCourseComment(@Param("token") String token,
                                                           @JsonBody Object body, @Param("appType") String appType);

    /**
     * 修改评论
     * updateComment
     */
    @Post("{appraise}/usr/api/updateComment")
    HttpDataGet<PublishCommentEntity> updateComment(@Param("token") String token,
                                                    @JsonBody Object body);

    /**
     * 发布评论
     * publishComment2
     */
    @Post("{appraise}/usr/api/publishComment")
    HttpDataGet<PublishCommentEntity> publishComment(@Param("token") String token,
                                                     @JsonBody Object body);

    /**
     * 对应jobDetailEntity
     * 添加关注
     */
    @Get("{recruit}/usr/api/changeInvite")
    HttpDataGet<CommonBean> changeInvite(@Param("iid") String iid,
                                           @Param("reason") String reason,
                                           @Param("token") String token,
                                           @Param("status") String status);

    /**
     * jobDetailEntity
     * 公司详情
     */
    @Get("{recruit}/pub/api/loadCompany?ret_rct=1&ret_usr=0")
    HttpDataGet<LoadCompanyEntity> loadCompanyRecruit(@Param("companyId") String companyId);

    /**
     * 对应jobAdapter
     * 获取招聘列表
     * 索引列表
     */
    @Get("{recruit}/pub/api/search?identify=student")
    HttpDataGet<FindJobEntity> findJob(@Param("keys") String keys,
                                       @Param("name") String name,
                                       @Param("ext") String ext,
                                       @Param("sort") String sort);

    /**
     * updateResumeElement
     * 应聘向导
     */
    @Post("{recruit}/usr/api/updateResumeElement")
    HttpDataGet<UpdateResumeElementEntity> updateResumeElement(@Param("token") String token,
                                                               @Param("rid") String rid,
                                                @JsonBody Object resume);
    /**
     * 简历和用户信息
     * updateResume
     */
    @Post("{recruit}/usr/api/updateResume")
    HttpDataGet<CommonBean> updateResume(@Param("token") String token,
                                               @Param("rid") String rid,
                                               @JsonBody Object resume);

    /**
     * 修改用户信息
     */
    @Post("{sso}/usr/api/update")
    HttpDataGet<CommonBean> updateUserInfo(@Param("token") String token,
                                           @JsonBody String body);

    /**
     * 公司评论
     * loadComment
     */
    @Get("{recruit}/pub/api/loadComment")
    HttpDataGet<LoadCommentEntity> loadComment(@Param("targetId") String targetId,
                                               @Param("company") String company,
                                               @Param("type") String type,
                                               @Param("sort") String sort,
                                               @Param("empty") String empty);
    /**
     * 投递列表
     * listResume
     */
    @Get("{recruit}/usr/api/listDelivery")
    HttpDataGet<ResumeEntity> listResume(@Param("type") String type,
                                               @Param("status") String status,
                                               @Param("token") String token,
                                               @Param("ret_rct") String ret_rct,
                                               @Param("rsmOwnerId") String rsmOwnerId);

    /**
     * loadResume
     * 获取简历
     */
    @Get("{recruit}/usr/api/loadResume")
    HttpDataGet<LoadResumeEntity> loadResume(@Param("token") String token,
                                             @Param("paging") String paging,
                                             @Param("filter") String filter);


    /**
     * loadResume
     * 获取简历
     */
    @Get("{recruit}/usr/api/loadResume")
    HttpDataGet<ResumeAndUsrEntity> getLoadResume(@Param("paging") String paging,
                                                  @Param("filter") String filter,
                                                  @Param("token") String token);

    /**
     * loadCompany
     * 公司详情
     */
    @Get("{recruit}/pub/api/loadCompany")
    HttpDataGet<LoadCompanyEntity> loadCompany(@Param("companyId")String companyId);


}

package com.dy.api;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.anno.Url;
import com.dy.sdk.bean.CommonBean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.UserOrganizationListBean;

/**
 * 用户账号相关API
 *
 */
public interface SSOAPI {

    /**
     * 获取用户绑定组织信息
     * @param token
     * @return
     */
    @Get("{sso}/usr/api/listUserOrg?selector=org,basic")
    HttpDataGet<UserOrganizationListBean> listUsrOrg(@Param("token") String token);

    /**
     * 获取个人认证信息
     * @param envUrl
     * @param selector
     * @param token
     * @return
     */
    @Get
    HttpDataGet<String> getPersonCertificateUrl(@Url String envUrl,@Param("selector")String selector, @Param("token") String token);

    /**
     * 发送验证码
     * @param url
     * @param key
     * @param mobile
     * @param type
     * @param sign
     * @return
     */
    @Post
    HttpDataGet<com.dy.sso.bean.CommonBean> sendMessage(@Url String url, @Param("key") String key, @Param("mobile") String mobile, @Param("types") String type, @Param("sign") String sign);

    /**
     * 用户登录
     * @param url
     * @param doRegister
     * @param pcode
     * @param phone
     * @param select
     * @param source
     * @return
     */
    @Post
    HttpDataGet<NewUserData> loginByCode(@Url String url, @Param("do_register") String doRegister, @Param("pcode") String pcode, @Param("phone") String phone, @Param("select") String select,
                                         @Param("source") String source);

    /**
     * 更换绑定手机
     * @param pcode
     * @param phone
     * @param phoneOld
     * @param token
     * @return
     */
    @Get("{sso}/tlogin/api/bindPhone?t=Change")
    HttpDataGet<CommonBean> replaceBindPhone(@Param("pcode") String pcode, @Param("phone") String phone, @Param("phoneOld") String phoneOld,  @Param("token") String token);

    /**
     * 修改用户信息
     * @param user
     * @param token
     * @return
     */
    @Get("{sso}/usr/api/updatePrivate")
    HttpDataGet<CommonBean> updateNumber(@Param("no") String user, @Param("token") String token);

    /**
     * 更新用户信息
     * @param url
     * @param token
     * @param userDate
     * @return
     */
    @Post
    HttpDataGet<String> updateUserInfoAddr(@Url String url, @Param("token") String token, @JsonBody String userDate);
}

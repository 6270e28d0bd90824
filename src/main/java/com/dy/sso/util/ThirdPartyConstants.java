package com.dy.sso.util;

import com.dy.sdk.utils.CConfigUtil;

/**
 * Third-party (WeChat) sign-on: the app's WeChat keys and the result of the last WeChat
 * authorisation, handed from the WXEntryActivity callback to the screen that asked for it.
 */
public class ThirdPartyConstants {

    /**
     * Manifest meta-data (or "dy_config" preference) names of the WeChat app id and secret.
     */
    public static final String NAME_WECHAT_APP_ID = "appId-kx-wechat";
    public static final String NAME_WECHAT_APP_SECRET = "appSecret-kx-wechat";

    public static final String TYPE_WECHAT = "WECHAT";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_WEIBO = "WEIBO";

    private static ThirdPartyLoginData tpld;
    /**
     * Set by WXEntryActivity when an authorisation answer arrived; the screen that asked clears it
     * when it takes the answer.
     */
    private static boolean isWechatLoginRequest = false;

    public static String getKuxiaoAppKeyForWechat() {
        return CConfigUtil.getAddress(NAME_WECHAT_APP_ID);
    }

    public static String getKuxiaoAppSecretForWechat() {
        return CConfigUtil.getAddress(NAME_WECHAT_APP_SECRET);
    }

    public static ThirdPartyLoginData getTpld() {
        return tpld;
    }

    public static void setTpld(ThirdPartyLoginData data) {
        tpld = data;
    }

    public static boolean isWechatLoginRequest() {
        return isWechatLoginRequest;
    }

    public static void setIsWechatLoginRequest(boolean isRequest) {
        isWechatLoginRequest = isRequest;
    }

    /**
     * The name shown to the user for a third-party type.
     */
    public static String getThirdPartyNameByType(String type) {
        if (TYPE_WECHAT.equals(type)) {
            return "微信";
        } else if (TYPE_QQ.equals(type)) {
            return "QQ";
        } else if (TYPE_WEIBO.equals(type)) {
            return "微博";
        }
        return type == null ? "" : type;
    }

    /**
     * WeChat's answer to the exchange of an authorisation code (parsed with gson).
     */
    public static class ThirdPartyLoginData {
        private String access_token;
        private int expires_in;
        private String refresh_token;
        private String openid;
        private String scope;
        private String unionid;

        public String getAccess_token() {
            return access_token;
        }

        public String getOpenid() {
            return openid;
        }
    }
}

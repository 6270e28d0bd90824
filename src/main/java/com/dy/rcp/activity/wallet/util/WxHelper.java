/*
 * Builds a WeChat API instance registered with the app key and uses it to check whether WeChat is
 * installed. Each call creates a new instance.
 */
package com.dy.rcp.activity.wallet.util;

import android.content.Context;

import com.dy.sso.util.ThirdPartyConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxHelper {
    public static IWXAPI getIWXAPI(Context activity){
        // The instance is created without an app id, and the key is supplied only when
        // registering.
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(activity, null);
        mIWXAPI.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        return mIWXAPI;
    }

    public static boolean isInstallWeiXin(Context context){
        boolean isInstall = false;
        isInstall = getIWXAPI(context).isWXAppInstalled();
        return isInstall;
    }
}

// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (WxHelper, BindWX, BuyKuBiHelper, FragmentOrderVerify,
// FragmentRenarenTestOrderConfirm, BindingThirdAccountActivity, wxapi.*).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory. This build has no WeChat behind it: the app
 * is reported as not installed, no request is delivered, so no log-in or payment ever succeeds.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat. False when WeChat is not there to register with. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request (log-in, payment) to WeChat. False when it could not be delivered. */
    boolean sendReq(BaseReq req);

    /**
     * Reads a WeChat response out of an intent and hands it to the handler. An intent carries one
     * when it has the int extra {@code "_wxapi_command_type"} (a ConstantsAPI command) with
     * {@code "_wxapi_baseresp_errcode"} and, for log-in, {@code "_wxapi_sendauth_resp_token"}
     * (the code). Returns false, calling nothing, when the intent carries no response.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

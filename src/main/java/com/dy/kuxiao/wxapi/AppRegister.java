/*
 * A broadcast receiver that, each time it fires, creates a WeChat API instance with no app id and
 * registers it with the WeChat app key taken from ThirdPartyConstants.
 */
package com.dy.kuxiao.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.sdk.utils.L;
import com.dy.sso.util.ThirdPartyConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.debug("wx app register invoke");
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
	}

}

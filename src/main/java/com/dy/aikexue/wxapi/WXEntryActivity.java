/*
 * Activity that WeChat returns to after a login or share request. The incoming intent is passed to
 * the WeChat API, which calls onResp. A successful login exchanges the auth code for login data
 * over HTTP; cback stores that data in ThirdPartyConstants and closes the activity. A share result
 * is mapped to 1, 2 or 3 and sent as a local broadcast before the activity closes.
 */
package com.dy.aikexue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;
import com.dy.sso.util.ThirdPartyConstants;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信登录与分享的回调
 */
public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {
	
	private IWXAPI mWeChat;

	private LoadingDialog loadingDialog;

	// log
	private Logger L = LoggerFactory.getLogger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.debug("sso : login by weixin, WXEntryActivity start!");
		// The dialog is created before handleIntent runs, because the login path and cback both
		// use it.
		loadingDialog = new LoadingDialog(this, "正在登录，请稍等...", false);
		// 实例化wx
		if (null == mWeChat) {
			mWeChat = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), false);
			// 注册到微信
			mWeChat.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
		}
		if (getIntent() != null) {
			mWeChat.handleIntent(getIntent(), this);
		}
	}

	// 返回到应用，回调此函数
	private void handleIntent(Intent paramIntent) {
		mWeChat.handleIntent(paramIntent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Type 1 is treated as a login response and cast to SendAuth.Resp; type 2 is treated as a
		// share response. Other types are ignored and leave the activity open.
		if (resp.getType() == 1) {
			L.debug("sso : login by weixin , errCode : {}", resp.errCode);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String code = ((SendAuth.Resp) resp).code;
				L.debug("sso : login by weixin success");
				loadingDialog.show();
				// This request exchanges the authorization code; the activity stays open behind
				// the dialog until cback finishes it.
				H.doGet(Config.getWechatAccessTokenApi() + "?appid=" + ThirdPartyConstants.getKuxiaoAppKeyForWechat()
						+ "&secret=" + ThirdPartyConstants.getKuxiaoAppSecretForWechat()
						+ "&code=" + code
						+ "&grant_type=authorization_code", cback);
				break;
			}

			// A failed login closes at once; a user cancel closes silently, and any other error
			// first shows a toast.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
					Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		} else if (resp.getType() == 2) {
			int result = 0;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = 1;// ERR_OK = 0
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = 2;// ERR_USER_CANCEL = -2;(用户取消)
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = 3;// ERR_AUTH_DENIED = -4;(用户拒绝授权)
				break;
			// Any code other than ok, cancel or denied counts as failure, result 3.
			default:
				result = 3;
				break;
			}
			handleShareResult(result);
			finish();
		}
	}

	/**
	 * The success, parse-failure and error paths each dismiss the dialog before finishing the
	 * activity.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			WXEntryActivity.this.L.debug("sso : wxentryactivity login success");
			try {
				ThirdPartyConstants.ThirdPartyLoginData tpld = new Gson().fromJson(data, ThirdPartyConstants.ThirdPartyLoginData.class);

				// The parsed data and the WeChat-login flag are kept in ThirdPartyConstants, where
				// other code can read them after this activity has closed.
				ThirdPartyConstants.setTpld(tpld);
				ThirdPartyConstants.setIsWechatLoginRequest(true);
				loadingDialog.dismiss();
				WXEntryActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				WXEntryActivity.this.finish();
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingDialog.dismiss();
			WXEntryActivity.this.finish();
		}
	};
	
	/**
	 * 处理分享结果
	 * 
	 * @param result 1 成功，2 取消，3 失败
	 */
	public void handleShareResult(int result) {
		Intent intent = new Intent();
		// Receivers filter on action "com.dy.share.action" and read the int extra share_result. A
		// LocalBroadcastManager broadcast stays within this app.
		intent.setAction("com.dy.share.action");
		intent.putExtra("share_result", result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

/*
 * Receives WeChat SDK callbacks for login authorization and sharing. On launch or on a new intent
 * it hands the intent to the IWXAPI, which calls onResp. An auth code is exchanged over HTTP, and
 * the result is stored in ThirdPartyConstants and reported to BindWX. Share outcomes are broadcast
 * locally, and each handled path ends by finishing the activity.
 */
package com.dy.kuxiao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dy.rcp.activity.wallet.util.BindWX;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;
import com.dy.sso.util.ThirdPartyConstants;
import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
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
 * @描述:微信授权 / 分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI                mWeChat;
	private LoadingDialog         loadingDialog;
	private Logger L = LoggerFactory.getLogger(this.getClass());
	
	
	/**
	 * Handles the reply to the token request sent from onResp. Every outcome finishes the
	 * activity, and a JSON parse failure is reported to BindWX in the same way as a network error.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback(){
		@Override
		public void onError(CBase context, String cache, Throwable ex) throws Exception {
			BindWX.handleBindError();
			finish();
		}
		@Override
		public void onSuccess(CBase context, HResp resp, String data) throws Exception {
			L.debug("sso : wxentryactivity login success json : {}", data);
			try {
					Gson gson=new Gson();
					ThirdPartyConstants.ThirdPartyLoginData tpld=gson.fromJson(data, ThirdPartyConstants.ThirdPartyLoginData.class);
					// The parsed data and the WeChat-login flag go into static ThirdPartyConstants
					// state before BindWX is told of success.
					ThirdPartyConstants.setTpld(tpld);
					ThirdPartyConstants.setIsWechatLoginRequest(true);
					BindWX.handleBindSuccess(tpld);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					BindWX.handleBindError();
					finish();
				}
			}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.debug("sso : login by weixin, WXEntryActivity start!");
		// Created at start but shown only once an auth code arrives; onDestroy dismisses it.
		loadingDialog = new LoadingDialog(this,"正在登录，请稍等...",false);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		if(mWeChat==null) {
			mWeChat = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), false);
			mWeChat.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
		}
		// 处理启动时传入的微信回调
		if(this.getIntent()!=null) mWeChat.handleIntent(this.getIntent(), this);
	}
	private void handleIntent(Intent paramIntent) {
		mWeChat.handleIntent(paramIntent, this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the latest WeChat intent rather than the one that
		// launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}
	@Override
	public void onReq(BaseReq baseReq) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
	
	// 微信发送请求到第三方应用时，会回调到该方法
	public void onResp(BaseResp resp) {
		// Only auth and share responses are handled; any other type leaves the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			L.debug("sso : login by weixin , errCode : {}",resp.errCode);

			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_OK:{
					// The cast holds because the type check above ensures this is a SendAuth
					// response.
					String code = ((SendAuth.Resp) resp).code;
					L.debug("sso : login by weixin success, code : {}",code);
					loadingDialog.show();

					// Joins the configured token API with the app id, app secret, the returned
					// code and grant_type=authorization_code; the reply goes to cback.
					String domain= Config.getWechatAccessTokenApi()+"?appid="+ ThirdPartyConstants.getKuxiaoAppKeyForWechat()+"&secret="+ ThirdPartyConstants.getKuxiaoAppSecretForWechat()+"&code="+code+"&grant_type=authorization_code";
					H.doGet(domain,cback);
					break;
				}
			}
			// Any non-OK code lands here: a toast shows unless the user cancelled, then BindWX
			// hears of the failure and the activity closes. The OK path instead waits for cback to
			// finish it.
			if(resp.errCode!=BaseResp.ErrCode.ERR_OK){
				if(resp.errCode!= BaseResp.ErrCode.ERR_USER_CANCEL) {
					Toast.makeText(this, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				BindWX.handleBindError();
				finish();
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			int result;

			// 分享结果: 1 成功, 2 取消, 3 失败
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = 1;
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = 2;
					break;
				default:
					result = 3;
					break;
			}
			handleShareResult(result);
			this.finish();

		}
	}

	public void handleShareResult(int state) {
		// Sends 1, 2 or 3 as share_result on the local action com.dy.share.action, so only
		// receivers registered with LocalBroadcastManager in this process get it.
		Intent intent = new Intent();
		intent.setAction("com.dy.share.action");
		intent.putExtra("share_result",state);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}

/*
 * Fetches version JSON from UrlConfig.getKuxiaoVersionUrl and compares its versionCode with the
 * installed app's. When the server version is newer, it shows a forced or optional update dialog.
 * Results go out as a BRO_NAME broadcast with BRO_KEY holding either the server versionCode or
 * BRO_ERROR. The context must be an Activity, because hasUpdate casts it. Call checkKuxiaoUpdate
 * to start; the callback then drives handleData, hasUpdate and getDialog in that order.
 */
package com.dy.imsa.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dy.imsa.view.CheckUpdateDialog;
import com.dy.imsa.view.CheckUpdateDialogWithSingleBtn;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCheckUpdate {
	private static final Logger logger = LoggerFactory.getLogger(DefaultCheckUpdate.class);
	
	private static volatile DefaultCheckUpdate sInstance;
	private static Context mContext;
	private Dialog mDialog;
	private VersionInfo mVersionInfo;
	private boolean mHasUpdate;
	
	public static final String BRO_NAME = "imgVersionBro";
	public static final String BRO_KEY = "data";
	public static final String BRO_LOADDATAERROR = "loaddataerror";
	public static final String BRO_ERROR = "error";

	
	/**
	 * Each call returns a new instance, and the constructor overwrites the static mContext, so
	 * every instance's callbacks use the last context passed in.
	 */
	public static DefaultCheckUpdate getInstance(Context context){
		return new DefaultCheckUpdate(context);
	}
	
	private DefaultCheckUpdate(Context context){
		mContext = context;
	}
	
	public boolean isExistUpdate(){
		return mHasUpdate;
	}
	
	public void hasUpdate(VersionInfo info){
		// A non-Activity context throws ClassCastException here, and a finishing Activity shows
		// nothing. The dialog is built once per instance and shown again on later calls, so a
		// newer info does not rebuild it.
		if(!((Activity)mContext).isFinishing()){
			if (mDialog != null) {
				mDialog.show();
			}else{
				mDialog = getDialog(info);
				mDialog.show();
			}	
		} 
	}
	
	private Dialog getDialog(final VersionInfo info){
		Dialog dialog;
		// The forced dialog has one button. It cannot be cancelled by back or by an outside touch,
		// and its button does not dismiss it, so it stays up after the download link opens.
		if(info.isForceUpdate()){
			//强制更新
			CheckUpdateDialogWithSingleBtn dialogWithSingleBtn = new CheckUpdateDialogWithSingleBtn(mContext);
			
			dialog = dialogWithSingleBtn;
			dialogWithSingleBtn.setTitle(TextUtils.isEmpty(info.getTitle()) ? "发现新的版本" : info.getTitle());
			String content = TextUtils.isEmpty(info.getContent()) ? "":info.getContent();
			// Turns the literal two-character sequence backslash-n from the server text into real
			// line breaks.
			content = content.replace("\\n", "\n");
			dialogWithSingleBtn.setText(content);
			
			dialogWithSingleBtn.setPositiveButton("马上更新", new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String versionUrlStr = info.getUrl();
						if(!TextUtils.isEmpty(versionUrlStr)){
							Intent versionIntent = new Intent("android.intent.action.VIEW",
									Uri.parse( info.getUrl()));
							mContext.startActivity(versionIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(v.getContext(), "更新失败", Toast.LENGTH_SHORT).show();
						logger.debug("update url error");
					}
				}
			});
			dialogWithSingleBtn.setCanceledOnTouchOutside(false);
			dialogWithSingleBtn.setCancelable(false);
			
		}else{
			//非强制更新
			final CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog(mContext);
			// The optional dialog blocks only outside touches, so back can still cancel it. Its
			// positive button dismisses only after launching a non-empty url or after the launch
			// fails.
			dialog = checkUpdateDialog;
			checkUpdateDialog.setTitle(TextUtils.isEmpty(info.getTitle()) ? "发现新的版本" : info.getTitle());
			String content = TextUtils.isEmpty(info.getContent()) ? "":info.getContent();
			content = content.replace("\\n", "\n");
			checkUpdateDialog.setText(content);
			checkUpdateDialog.setNegativeButton("稍后更新",checkUpdateDialog.getDefaultNegativeListener());
			
			checkUpdateDialog.setPositiveButton("马上更新", new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String versionUrlStr = info.getUrl();
						if(!TextUtils.isEmpty(versionUrlStr)){
							Intent versionIntent = new Intent("android.intent.action.VIEW",
									Uri.parse( info.getUrl()));
							mContext.startActivity(versionIntent);
							checkUpdateDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(v.getContext(), "更新失败", Toast.LENGTH_SHORT).show();
						checkUpdateDialog.dismiss();
						logger.debug("update url error");
					}
				}
			});
			checkUpdateDialog.setCanceledOnTouchOutside(false);
		}
		return dialog;
	}
	
	private HCallback.HCacheCallback checkUpdateCallBack =  new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// The cached body may be null when nothing was cached; JSONObject then throws, and the
			// catch sends the error broadcast.
			handleData(cache,true);
		} 
		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			handleData(data, false);
		}
		
		public void handleData(String data, boolean isCache){
			Intent intent = new Intent(BRO_NAME);
			try {
				JSONObject jo = new JSONObject(data);
				int code = jo.getInt("code");			
				// A non-zero code sends BRO_ERROR and returns early; the early returns skip the
				// final broadcast, so only one is sent.
				if (code != 0) {
					logger.debug("checkUpdate : not found version.json");

					intent.putExtra(BRO_KEY, BRO_ERROR);
					mContext.sendBroadcast(intent);
					return;
				}
				Gson gs = new Gson();
				mVersionInfo = gs.fromJson(jo.getString("data"), VersionInfo.class);
				logger.debug("checkUpdate targetVersion : {}",mVersionInfo.toString());
				logger.debug("checkUpdate currentVersion : {}",getCurrentVersionCode(mContext));

				// Without a version name or a url, the update can be neither shown nor opened, so
				// this reports BRO_ERROR.
				if (TextUtils.isEmpty(mVersionInfo.getVersion()) || TextUtils.isEmpty(mVersionInfo.getUrl())) {
					intent.putExtra(BRO_KEY, BRO_ERROR);
					mContext.sendBroadcast(intent);
					return;
				}
				
				// The broadcast carries the server code as text, for example "25", even when the
				// installed app is already current.
				intent.putExtra(BRO_KEY,""+mVersionInfo.getVersionCode());
				
				int currentVersionCode = getCurrentVersionCode(mContext);
				if(currentVersionCode < mVersionInfo.getVersionCode()){
					// Forced when the installed code is below a non-zero targetVersionCode. With
					// installed 20 and server 25, target 22 forces the update, while target 18 or
					// 0 leaves it optional.
					if(currentVersionCode < mVersionInfo.getTargetVersionCode() && mVersionInfo.getTargetVersionCode()!=0){
						//强制更新
						mVersionInfo.setType(VersionInfo.TYPE_FORCE_UPDATE);
					}
					mHasUpdate = true;
					hasUpdate(mVersionInfo);
				}
			} catch (Exception e) {
				// Any exception, including a missing "code" or "data" field, marks the broadcast
				// as an error before it is sent below.
				intent.putExtra(BRO_KEY, BRO_ERROR);
				e.printStackTrace();
			}
			mContext.sendBroadcast(intent);
		}
	};
	
	/**
	 * 检查更新
	 */
	public void checkKuxiaoUpdate(){
		H.doGet(UrlConfig.getKuxiaoVersionUrl(), checkUpdateCallBack);
	}
	
	/**
	 * 获得本地版本
	 */
	public String getCurrentVersion(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}


	/**
	 * 获得本地VersionCode
	 */
	public int getCurrentVersionCode(Context context) {
		// Returns 0 if the lookup fails, which is below any positive server code and so leads to
		// an update prompt.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Filled by Gson from the "data" field of the response; type is set here only when handleData
	 * forces an update.
	 */
	public class VersionInfo{
		public static final String TYPE_FORCE_UPDATE = "2";
		
		/**
		 * 目标版本
		 */
		private String version;
		private int versionCode;
		/**
		 * 强制更新的本版
		 */
		private int targetVersionCode;
		private String url;
		private String title;
		private String content;
		/**
		 * 更新的类型(目前2强制更新,为空或其他可忽略更新)
		 */
		private String type;
		
		public int getVersionCode() {
			return versionCode;
		}
		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
		public int getTargetVersionCode() {
			return targetVersionCode;
		}
		public void setTargetVersionCode(int targetVersionCode) {
			this.targetVersionCode = targetVersionCode;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return "VersionInfo{" +
					"version='" + version + '\'' +
					", versionCode=" + versionCode +
					", targetVersionCode=" + targetVersionCode +
					", url='" + url + '\'' +
					", title='" + title + '\'' +
					", content='" + content + '\'' +
					", type='" + type + '\'' +
					'}';
		}
		
		public boolean isForceUpdate(){
			// Only the exact string "2" counts as forced; null, empty or any other value means
			// optional.
			return !TextUtils.isEmpty(getType()) && TYPE_FORCE_UPDATE.equals(getType());
		}
	}
}

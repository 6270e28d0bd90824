/*
 * Sends one resume update to a URL as a JSON POST, showing a loading dialog while an activity is
 * attached. The response, or the last cached response on error, is parsed into a BeanCommon and
 * passed to the registered UpdateResumeInterface. With no interface registered, it toasts the
 * result itself and on code 0 finishes the activity with RESULT_OK.
 */
package com.dy.sso.resume;

import android.app.Activity;

import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Tools;

import java.io.UnsupportedEncodingException;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 更新简历信息
 */
public class UpdateResume<T extends BeanCommon> {
	private static final Logger L = LoggerFactory.getLogger(UpdateResume.class);

	public static final String REQUEST_TYPE_POST = "post";
	public static final String REQUEST_TYPE_GET = "get";
	private static final String TOAST_NO_LOGIN = "请求失败，请先登录";
	private static final String TOAST_NO_DATA = "保存失败";
	private static final String TOAST_SAVE_SUCCESS = "保存成功";
	private Activity activity;
	private String url;
	private String requestType;
	/**
	 * Created on the first POST and reused for later requests.
	 */
	protected HCallback.HCacheCallback callback;
	LoadingDialog loadingDialog;
	UpdateResumeInterface updateCallBack;

	public UpdateResume(String url) {
		this(null, url);
	}

	public UpdateResume(Activity activity, String url) {
		this(activity, url, REQUEST_TYPE_POST);
	}

	/**
	 * The public constructors always choose post, and startRequest sends nothing for any other
	 * type.
	 */
	private UpdateResume(Activity activity, String url,String requestType) {
		this.activity = activity;
		this.url = url;
		this.requestType = requestType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setUpdateCallBack(UpdateResumeInterface updateCallBack) {
		this.updateCallBack = updateCallBack;
	}

	public void initLoading(Activity activity, String loadedMessage) {
		// Reuses one dialog per instance, updating only its message.
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(activity, loadedMessage);
		}else{
			loadingDialog.setMessage(loadedMessage);
		}
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (null != loadingDialog && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public void startRequest(String requestBody) {
		if (activity != null) {
			initLoading(activity,"数据保存中，请稍后");
		}
		if (REQUEST_TYPE_POST.equals(requestType)) {
			if (null == callback) {
				callback = new UpdateResumeCallBack();
			}
			try {
				H.doPostData(url, requestBody, callback);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				L.error("update resume info exception.");
			}
		}
	}
	
	public void startRequest(String type,String body){
		// Wraps the body under the key type before sending, for example ("will", {"pay":"5k"})
		// gives {"will":{"pay":"5k"}}.
		startRequest(getRequestBody(type, body));
	}

	private static String getRequestBody(String type, String body) {
		// {"user":{"email":"user@mail.example"}}
		String requestDatas = "{\"" + type + "\":" + body + "}";
		return requestDatas;
	}
	
	private void dealReturnDatas(String result,boolean isCache){
		dismissLoading();
		if (Tools.isStringNull(result)) {
			CToastUtil.toastShort(H.CTX, TOAST_NO_DATA);
		} else {
			// If parsing fails, code stays -1 and the bean stays null, and both are handed on that
			// way.
			int code = -1;
			BeanCommon t = null;
			String msg = "";
			try {
				t = GsonUtil.fromJson(result, BeanCommon.class);
				code = t.getCode();
				msg = t.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cached result only reaches onLastCacheData; it never triggers the default toast or
			// finish.
			if (isCache) {
				if (updateCallBack != null) {
					updateCallBack.onLastCacheData(code, t, msg);
				}
			}else if (updateCallBack != null) {
				updateCallBack.onSuccessData(code, t, msg);
			} else {
				// Default handling: 0 toasts success, sets RESULT_OK and closes the activity (only
				// when one is attached), 301 asks for login, and any other code reports failure.
				if (code == 0) {
					if (activity != null) {
						CToastUtil.toastShort(H.CTX, TOAST_SAVE_SUCCESS);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}else if (code==301) {
					CToastUtil.toastShort(H.CTX, TOAST_NO_LOGIN);
				}else {
					CToastUtil.toastShort(H.CTX, TOAST_NO_DATA);
				}
			}
		}
	}
	
	/**
	 * Drops the activity and the dialog so that a later response no longer shows a dialog or
	 * finishes the activity.
	 */
	public void clearActivityReference(){
		this.activity = null;
		this.loadingDialog = null;
	}
	private class UpdateResumeCallBack extends HCallback.HCacheCallback {

		@Override
		public void onSuccess(CBase cBase, HResp hResp, String result)
				throws Exception {
			dealReturnDatas(result,false);
		}

		@Override
		public void onError(CBase cBase, String lastCache, Throwable e)
				throws Exception {
			// On error the last cached body is handled as cache data, and an empty one produces
			// the failure toast.
			dealReturnDatas(lastCache,true);
		}

	}
	
	public interface UpdateResumeInterface<T extends BeanCommon>{
		/**
		 * success
		 * @param code code
		 * @param msg msg
		 */
		void onSuccessData(int code, T bean, String msg);
		/**
		 * last cache
		 * @param code code
		 * @param msg msg
		 */
		void onLastCacheData(int code, T bean, String msg);

	}
}

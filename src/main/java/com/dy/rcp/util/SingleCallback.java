package com.dy.rcp.util;

import android.content.Context;

import com.dy.sdk.view.dialog.LoadingDialog;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * One order action at a time (delete, confirm...): while a request runs a loading dialog shows
 * and a second start is ignored. A reply with code 0 shows the success text and hands its
 * "data" to the ISingleCall; any other reply shows its "msg".
 */
public class SingleCallback extends HCallback.HDataCallback {

    public interface ISingleCall {
        void dealSuccess(String dataStr);
    }

    private final Context context;
    private final String successText;
    private final ISingleCall call;
    private LoadingDialog loadingDialog;
    private boolean isRequesting;

    public SingleCallback(Context context, String successText, ISingleCall call) {
        this.context = context;
        this.successText = successText;
        this.call = call;
    }

    public void startRequest(String url) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "请稍候...");
        }
        loadingDialog.show();
        H.doGet(url, this);
    }

    @Override
    public void onSuccess(CBase c, HResp res, String data) throws Exception {
        finish();
        JSONObject json = new JSONObject(data);
        if (json.optInt("code", -1) == 0) {
            if (successText != null) {
                ToastUtil.toastShort(successText);
            }
            if (call != null) {
                call.dealSuccess(json.optString("data"));
            }
        } else {
            ToastUtil.toastShort(json.optString("msg", "操作失败"));
        }
    }

    @Override
    public void onError(CBase c, Throwable err) throws Exception {
        finish();
        ToastUtil.toastShort("当前网络不可用，请检查");
    }

    private void finish() {
        isRequesting = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

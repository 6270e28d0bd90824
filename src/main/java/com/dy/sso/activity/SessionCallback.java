/*
 * Base callback for requests whose successful reply is a session. onSuccess passes the body to
 * Dysso.saveSession and calls onSessionSaved only when that returns non-null. Otherwise it shows
 * the reply's msg or failText. Network errors and replies alike first dismiss the activity's
 * loading dialog, so callers show it before posting.
 */
package com.dy.sso.activity;

import android.text.TextUtils;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Answer of a request that opens a session (log-in, registration): the session is stored and
 * onSessionSaved runs; otherwise the server's message, or failText, is shown.
 */
abstract class SessionCallback extends HCallback.HCacheCallback {
    private final BaseActivity activity;
    private final String failText;

    SessionCallback(BaseActivity activity, String failText) {
        this.activity = activity;
        this.failText = failText;
    }

    abstract void onSessionSaved();

    @Override
    public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
        activity.dismissLoading();
        CToastUtil.toastShort(activity, activity.getString(R.string.net_error_hint));
    }

    @Override
    public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
        activity.dismissLoading();
        // A throw from saveSession is printed and handled like a null result, so the reply falls
        // through to the message path.
        SSOHTTP http = null;
        try {
            http = Dysso.saveSession(activity, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (http != null) {
            onSessionSaved();
            return;
        }
        String msg = null;
        try {
            msg = new JSONObject(s).optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CToastUtil.toastShort(activity, TextUtils.isEmpty(msg) ? failText : msg);
    }
}

/*
 * Asks the user to confirm, then deletes a friend over HTTP, closes the hosting activity and
 * announces the deletion by local broadcast. deleteFriend stores the token and uid and shows a
 * confirmation dialog built only once; its confirm button sends a GET to the UrlConfig URL for the
 * stored pair. One callback created in the constructor handles both outcomes: it hides the loading
 * dialog, reads the JSON code and toasts success, a fixed prompt or the server message. Receivers
 * register with getBroadcastFilter, whose action matches the one deleteSuccess sends.
 */
package com.dy.imsa.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.dy.imsa.R;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class DeleteFriendAction {

    /**
     * This action string must match the one set in deleteSuccess.
     */
    public static IntentFilter getBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeleteFriend");
        return intentFilter;
    }

    private CommonDialog dialog;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Fallback failure text, read once from resources.
     */
    private String DeleteFail;
    private HCallback.HCacheCallback callback;
    /**
     * Latest arguments to deleteFriend. The reused dialog's listener reads these fields instead of
     * captured values, so a later call with a new uid deletes that uid.
     */
    private String pendingToken;
    private String pendingUid;

    public DeleteFriendAction(final Context context) {
        this.context = context;
        DeleteFail = context.getString(R.string.toast_delete_friend_fail);
        callback = new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase call, String response, Throwable e) throws Exception {
                // Errors go through deal(null) so they end in the same failure toast as an empty
                // body.
                deal(null);
            }

            @Override
            public void onSuccess(CBase call, HResp response, String data) throws Exception {
                deal(data);
            }

            private void deal(String data) {
                dismissLoadDialog();
                if (TextUtils.isEmpty(data)) {
                    CToastUtil.toastShort(context.getApplicationContext(), DeleteFail);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt returns 0 when code is missing, so a JSON object without code is
                        // treated as success.
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            CToastUtil.toastShort(context.getApplicationContext(), context.getString(R.string.toast_delete_friend_success));
                            deleteSuccess();
                        } else if (code == 301) {
                            CToastUtil.toastShort(context.getApplicationContext(), "请登录后再试");
                        } else {
                            // Other codes show the server's msg, or DeleteFail when msg is empty
                            // or absent.
                            String msg = jsonObject.optString("msg");
                            if (TextUtils.isEmpty(msg))
                                msg = DeleteFail;
                            CToastUtil.toastShort(context.getApplicationContext(), msg);
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON also ends in the generic failure toast.
                        e.printStackTrace();
                        CToastUtil.toastShort(context.getApplicationContext(), DeleteFail);
                    }
                }
            }
        };
    }

    /**
     * A single dialog is kept and only its message is updated on later calls.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, msg);
        } else {
            loadingDialog.setMessage(msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void deleteFriend(final String token, final String reqUid) {
        pendingToken = token;
        pendingUid = reqUid;
        if (dialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(context);
            builder.setTitle("确定删除好友？");
            builder.setContentText("删除后将不会搜到对方的消息");
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    reqDeleteFriend(pendingToken, pendingUid);
                }
            });
            dialog = builder.build();
        }
        dialog.show();
    }

    private void reqDeleteFriend(String token, String reqUid) {
        showLoading("删除中，请稍后...");
        String url = UrlConfig.getDeleteFriendUrl(token, reqUid);
        H.doGet(url, callback);
    }

    /**
     * Requires context to be an Activity, or the cast throws; the broadcast is sent through the
     * same context after finish() is called.
     */
    private void deleteSuccess() {
        ((Activity) context).finish();
        Intent intent = new Intent();
        intent.setAction("DeleteFriend");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }
}

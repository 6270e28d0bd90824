/*
 * Offers a one-item menu to delete the chat held in msgG. Choosing it sends a GET request to the
 * recent-contact deletion URL with the chat's id_g as tid. When the server reports success, it
 * deletes that chat's local messages through ImDbI. The menu and the loading indicator are created
 * on the first show and reused, so setMsgG must be called before each show for the choice to act
 * on the right chat.
 */
package com.dy.imsa.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class IMRecentContactDialog {


    Context context;

    Dialog dialog;
    LoadingDialog loadingDialog;
    /**
     * The chat the menu acts on; while it is null, choosing the menu item does nothing.
     */
    ImDb.MsgG msgG;

    public IMRecentContactDialog(Context context) {
        this.context = context;
    }

    /**
     * msgG is read when a choice is made, so it can change between shows while the dialog is
     * reused.
     */
    public void setMsgG(ImDb.MsgG msgG) {
        this.msgG = msgG;
    }

    public void show() {
        if (dialog == null) {
            final CharSequence[] cs = {"删除该聊天"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setItems(cs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDeleteContact();
                        }
                    });
            dialog = builder.create();
            loadingDialog = new LoadingDialog(context, "请求中...");
        }
        dialog.show();
    }

    private void onDeleteContact() {
        // With no chat set, the loading indicator is not shown and no request is made.
        if (msgG != null) {
            loadingDialog.show();
            final ImDb.MsgG target = msgG;
            final List<BasicNameValuePair> args = new ArrayList<>();
            final String url = UrlConfig.getIMDelRecentContactUrl();
            args.add(new BasicNameValuePair("_hc_", "NO"));
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            // tid is read from msgG at send time, the same bean captured as target, so the
            // server-side and local deletions use the same id.
            args.add(new BasicNameValuePair("tid", msgG.id_g));
            L.debug("delete contact url : {}", url);
            H.doGet(url, args, new GsonCallBack<HResult<Object>>() {
                @Override
                public void onNext(HResult<Object> objectHResult, boolean b) throws Exception {
                    if (objectHResult != null && objectHResult.isSuccess()) {
                        ImDbI db = ImDbI.loadDb_(context);
                        // msgG is captured when the request is sent, not read when the response
                        // arrives.
                        db.deleteMsg(target.id_g);
                    } else {
                        CToastUtil.toastShort(context, "请求失败");
                    }
                }

                @Override
                public void onComplete() throws Exception {
                    // The loading indicator is closed only in this callback.
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(HResult<Object> objectHResult, Throwable throwable) throws Exception {
                    CToastUtil.toastShort(context, "请检查网络后重试");
                }
            });
        }

    }
}

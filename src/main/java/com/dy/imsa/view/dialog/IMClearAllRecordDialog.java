/*
 * Asks the user to confirm clearing every local chat record. On confirmation it sends a GET
 * request to the recent-contact deletion URL with del_total set, and it deletes the local records
 * through ImDbI only on a successful response. The bottom sheet and the loading indicator are
 * built on the first show and reused afterwards. The loading indicator stays up from the request
 * until the callback's onComplete.
 */
package com.dy.imsa.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.CToastUtil;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sdk.view.dialog.BottomDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.SToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class IMClearAllRecordDialog {


    /**
     * Null until the first show; once it is set, loadingDialog has been created too, which
     * onDeleteContact relies on.
     */
    Dialog dialog;
    LoadingDialog loadingDialog;

    Context context;

    public IMClearAllRecordDialog(Context context){
        this.context = context;
    }

    public void show() {
        if (dialog == null) {
            BottomDialog bottomDialog = new BottomDialog(context);
            bottomDialog.show("确定要清空本地的所有聊天记录？", "清空所有聊天记录", "取消", R.color.font_gray4, R.color.color_red_prompt, new BottomDialogClickLister() {

                @Override
                public void onClickTop() {

                }

                @Override
                public void onClickCenter() {
                    // The request starts before the sheet is dismissed; loadingDialog already
                    // exists here because it is created in the same block that builds the sheet.
                    onDeleteContact();
                    bottomDialog.dismiss();
                }

                @Override
                public void onClickBottom() {
                    bottomDialog.dismiss();
                }
            });
            // Each part of the sheet is restyled only if the sheet returns it non-null.
            if (bottomDialog.getTvChoice1() != null) {
                bottomDialog.getTvChoice1().setTextSize(14);
            }
            if (bottomDialog.getTop() != null) {
                bottomDialog.getTop().setBackgroundResource(R.drawable.top_normal);
            }
            dialog = bottomDialog;


            loadingDialog = new LoadingDialog(context, "请求中...");
        }
        dialog.show();
    }

    /**
     * Fixed parameters plus the user's token are sent, and del_total asks for all contacts rather
     * than one tid as the single-chat delete does.
     */
    private void onDeleteContact() {
        loadingDialog.show();
        final List<BasicNameValuePair> args = new ArrayList<>();
        final String url = UrlConfig.getIMDelRecentContactUrl();
        args.add(new BasicNameValuePair("_hc_", "NO"));
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        args.add(new BasicNameValuePair("del_total", "1"));
        L.debug("delete contact url : {}", url);
        H.doGet(url, args, new GsonCallBack<HResult<Object>>() {
            @Override
            public void onNext(HResult<Object> objectHResult, boolean b) throws Exception {
                // Local records are cleared only after the server reports success; a failed
                // response leaves them in place and only shows a toast.
                if (objectHResult != null && objectHResult.isSuccess()) {
                    SToastUtil.toastShort("清空聊天记录成功");
                    ImDbI db = ImDbI.loadDb_(context);
                    db.deleteIMRecord();
                } else {
                    CToastUtil.toastShort(context, "请求失败");
                }
            }

            @Override
            public void onComplete() throws Exception {
                // The loading indicator is closed here, not in onNext or onError.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(HResult<Object> objectHResult, Throwable throwable) throws Exception {
                CToastUtil.toastShort(context, "请检查网络后重试");
            }
        });


    }
}

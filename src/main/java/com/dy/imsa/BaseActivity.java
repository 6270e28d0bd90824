package com.dy.imsa;

import android.view.View;
import android.widget.TextView;

import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.view.dialog.LoadingDialog;

/**
 * Base of the IM screens: the title bar (tv_title, btn_back) and a loading dialog.
 */
public class BaseActivity extends CollectActionActivity {

    protected LoadingDialog loadingDialog;

    /**
     * Sets the title bar's text; its back button closes the screen.
     */
    protected void initCustomTitle(String title) {
        TitleBar.init(this, title);
    }

    /**
     * Creates the loading dialog with this message, or changes the message of the one there;
     * callers show it.
     */
    protected void initLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        } else {
            loadingDialog.setMessage(message);
        }
    }

    protected void showLoading(String message) {
        initLoading(message);
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the view emptyViewId (with text, if it is a TextView) in place of the content.
     */
    protected void setEmptyView(int emptyViewId, String text) {
        View v = findViewById(emptyViewId);
        if (v == null) {
            return;
        }
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        } else {
            TextView tv = (TextView) v.findViewById(R.id.tv_empty);
            if (tv != null) {
                tv.setText(text);
            }
        }
        v.setVisibility(View.VISIBLE);
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    @Override
    protected void onDestroy() {
        dismissLoadDialog();
        super.onDestroy();
    }

    /**
     * The title bar shared by the IM screens.
     */
    static class TitleBar {
        static void init(final android.app.Activity activity, String title) {
            TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
            View back = activity.findViewById(R.id.btn_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }
        }
    }
}

package com.dy.ebssdk.activity;

import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.view.dialog.LoadingDialog;

/**
 * Base of the exam screens: stays are recorded by CollectActionActivity, and a loading dialog is
 * shown while a request runs.
 */
public class EbsBaseActivity extends CollectActionActivity {

    protected LoadingDialog loadingDialog;

    /**
     * Shows the loading dialog with this message, creating it on first use.
     */
    protected void initLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        } else {
            loadingDialog.setMessage(message);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}

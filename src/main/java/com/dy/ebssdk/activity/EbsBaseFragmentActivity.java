package com.dy.ebssdk.activity;

import com.dy.sdk.activity.CollectActionFragmentActivity;
import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

/**
 * Base of the exam screens made of fragments: a loading dialog, and the learning actions
 * (time spent on a question or on the answer card) recorded with CollectActionTool.
 */
public class EbsBaseFragmentActivity extends CollectActionFragmentActivity {

    /** action key of a question's id */
    protected static final String text_questionId = "questionId";
    /** action key of a paper's id */
    protected static final String text_aId = "aid";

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

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Records one action of the current user, e.g. ("doQuestion", text_questionId, questionId, ms
     * spent on it).
     */
    protected void saveAction(String key, String actionKey, String actionValue, long cost) {
        CollectActionTool.add(new ActionRecord(key, CConfigUtil.getRcpHost(), Dysso.getUid(), actionKey, actionValue, cost));
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}

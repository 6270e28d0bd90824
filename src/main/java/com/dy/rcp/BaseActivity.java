package com.dy.rcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

/**
 * Base of the course screens. The stay on each screen is recorded and the permission helpers
 * offered by CollectActionActivity; its StatusActivity binds the intent extras (FetchBind) and
 * the @Mark methods (HandleMsg) in onCreate and unbinds HandleMsg in onDestroy. This class adds
 * the status bar in the theme colour, a title for the layout's toolbar, a loading dialog and the
 * recording of single user actions.
 */
public class BaseActivity extends CollectActionActivity {

    private static final String NO_NETWORK = "当前网络不可用，请检查";

    private LoadingDialog loadingDialog;
    private long mTitleResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
    }

    /**
     * Colours the status bar like the title bar; screens that draw their own leave it empty.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtil.getThemeTitleColor(this));
        }
    }

    /**
     * The title of the screen, in the layout's KxToolbar title when it has one, else in the
     * action bar.
     */
    protected void initCustomTitle(String title) {
        View titleView = findViewById(com.dy.kxmodule.R.id.toolbarTitle);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
        setTitle(title);
    }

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

    /**
     * Records one user action (e.g. key "LAUNCH_ANDROID", action "model" with its value) of the
     * signed-in user; CollectActionTool keeps it until UploadLearnData sends it.
     */
    public void saveAction(String key, String actionKey, String actionValue, long actionCost) {
        CollectActionTool.add(new ActionRecord(key, CConfigUtil.getRcpHost(), uid(), actionKey, actionValue, actionCost));
    }

    /**
     * Shows normalRes on the image, and pressedRes while it is pressed.
     */
    protected void givenClickChangeDrawable(ImageView imageView, int normalRes, int pressedRes) {
        setPressedDrawable(imageView, normalRes, pressedRes);
    }

    static void setPressedDrawable(ImageView imageView, int normalRes, int pressedRes) {
        Context context = imageView.getContext();
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedRes));
        states.addState(new int[]{}, ContextCompat.getDrawable(context, normalRes));
        imageView.setImageDrawable(states);
    }

    static String uid() {
        String uid = Dysso.getUid();
        return uid == null ? "" : uid;
    }

    /**
     * A name shared by several screens of one kind (e.g. "search"): the stays on all of them are
     * also recorded together under it. null (the default) records the stay only under the
     * screen's class.
     */
    protected String getTitleId() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        String titleId = getTitleId();
        long cost = System.currentTimeMillis() - mTitleResumeTime;
        if (titleId != null && mTitleResumeTime > 0 && cost > 0) {
            CollectActionTool.add(new ActionRecord(titleId, CConfigUtil.getRcpHost(), uid(), cost));
        }
        mTitleResumeTime = 0;
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Registered for ConnectivityManager.CONNECTIVITY_ACTION while a screen shows: tells the user
     * when the network is lost.
     */
    public static class DefaultNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && !InternetUtil.hasInternet(context)) {
                ToastUtil.toastShort(NO_NETWORK);
            }
        }
    }
}

package com.dy.rcp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.dy.sdk.activity.CollectActionFragmentActivity;
import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.utils.ThemeUtil;

/**
 * Base of the course screens made of fragments. The stay on each screen is recorded by
 * CollectActionFragmentActivity; the intent extras are bound (FetchBind) and the @Mark methods
 * registered (HandleMsg) while the screen exists. When a screen is left, handleAction is called
 * with the stay measured, and the actions it saves carry that stay under the screen's action key.
 */
public class BaseFragmentActivity extends CollectActionFragmentActivity {

    private long mActionResumeTime;
    private long mActionCost;
    /**
     * Whether the screen takes a first tap again, e.g. once a payment has come back.
     */
    private boolean mFirstClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FetchBind.bind(this);
        HandleMsg.bind(this);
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

    @Override
    protected void onDestroy() {
        HandleMsg.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActionResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActionResumeTime > 0) {
            handleAction();
        }
        mActionResumeTime = 0;
    }

    /**
     * Called when the screen is left: measures the stay that the actions saved now carry.
     * Screens override it to save their actions after calling super.
     */
    public void handleAction() {
        mActionCost = System.currentTimeMillis() - mActionResumeTime;
    }

    /**
     * The key under which this screen's actions are recorded; null records none.
     */
    protected String getActionKey() {
        return getClass().getName();
    }

    /**
     * Records an action of this screen (e.g. "cId" with the course id) with the stay measured by
     * handleAction; nothing is recorded without an action key or a stay.
     */
    public void saveAction(String actionKey, String actionValue) {
        String key = getActionKey();
        if (key == null || mActionCost <= 0) {
            return;
        }
        CollectActionTool.add(new ActionRecord(key, CConfigUtil.getRcpHost(), BaseActivity.uid(), actionKey, actionValue, mActionCost));
    }

    public boolean isFirstClick() {
        return mFirstClick;
    }

    public void setFirstClick(boolean firstClick) {
        mFirstClick = firstClick;
    }

    /**
     * Shows normalRes on the image, and pressedRes while it is pressed.
     */
    protected void givenClickChangeDrawable(ImageView imageView, int normalRes, int pressedRes) {
        BaseActivity.setPressedDrawable(imageView, normalRes, pressedRes);
    }

    /**
     * Opens the screen cls with the bundle as its extras.
     */
    public void startAct(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}

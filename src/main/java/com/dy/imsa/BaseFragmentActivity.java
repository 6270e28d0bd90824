package com.dy.imsa;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dy.sdk.activity.CollectActionFragmentActivity;

/**
 * Base of the IM screens made of fragments: the title bar (tv_title, btn_back) and a translucent
 * status bar.
 */
public class BaseFragmentActivity extends CollectActionFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
    }

    /**
     * Styles the status bar when the screen is created; the theme's bar stays unless a screen
     * overrides this (e.g. with setStatusTranslucent()).
     */
    protected void setStatusBar() {
        // the theme's status bar is kept
    }

    public void initCustomTitle(String title) {
        BaseActivity.TitleBar.init(this, title);
    }

    /**
     * Lets the content draw under the status bar (Android 4.4 and later).
     */
    protected void setStatusTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}

/*
 * Base activity that, once content is set, looks up a view with id toolBar and, if it is a
 * Toolbar, installs it as the action bar with a navigation click that finishes the activity.
 * Subclasses opt into edge-to-edge layout by overriding isFullscreen, which onCreate checks right
 * after the superclass setup.
 */
package com.dy.kxmodule.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aldeza.base.StatusActivity;
import com.dy.kxmodule.R;

public class KxBaseActivity extends StatusActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullscreen()) {
            setFullscreen();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after every layout inflation, so each new layout gets its toolbar wired; a layout
        // with no Toolbar under that id is left unchanged.
        setDefaultToolbar();
    }

    protected void setDefaultToolbar() {
        View vToolBar = findViewById(R.id.toolBar);
        if (vToolBar instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) vToolBar;
            setSupportActionBar(toolbar);
            ((Toolbar) vToolBar).setNavigationOnClickListener(new OnClickFinish());
        }
    }

    protected boolean isFullscreen() {
        return false;
    }

    protected void setFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent status flag has to be cleared, or setStatusBarColor below has no
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            // Content is laid out under the status bar while keeping stable insets.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0 and up get a fully transparent bar; 5.x uses the module's
                // translucent color resource instead.
                window.setStatusBarColor(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.kx_status_bar_translucent_color));
            }
        }
    }

    class OnClickFinish implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}

package com.dy.sso.activity;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.aldeza.handle.action.HandleMsg;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.ssosdk.R;

/**
 * Base of the sign-on and profile screens: the layout's toolbar (R.id.toolbar, a KxToolbar or a
 * Toolbar) becomes the action bar of screens without one, so their menus show and its back icon
 * closes the screen; a loading dialog; runtime permission requests. Its @Mark methods are
 * registered with HandleMsg while the screen exists.
 */
public class BaseActivity extends AppCompatActivity {

    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandleMsg.bind(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    private void initToolbar() {
        View view = findViewById(R.id.toolbar);
        Toolbar toolbar = null;
        if (view instanceof KxToolbar) {
            toolbar = ((KxToolbar) view).getToolbar();
        } else if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
        }
        if (toolbar == null) {
            return;
        }
        // A theme with an action bar keeps it; the toolbar then only closes the screen.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (view instanceof KxToolbar && getSupportActionBar() != null) {
                // KxToolbar shows its own title.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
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
     * Asks for the permissions; the answer comes to onRequestPermissionsResult with requestCode.
     */
    protected void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        HandleMsg.unbind(this);
        super.onDestroy();
    }
}

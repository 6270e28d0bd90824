/*
 * A test screen that loads one fixed address into a full-screen CWebView. Back steps through its
 * history before closing, and the view is destroyed with the activity.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;

import com.dy.sdk.crosswalk.CWebView;

/**
 * Test screen that shows one page in a CWebView filling the screen.
 */
public class CWebViewActivity extends Activity {

    private String url = "http://www.baidu.com";

    private CWebView cWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cWebView = new CWebView(this);
        setContentView(cWebView);
        cWebView.load(url);
    }

    @Override
    public void onBackPressed() {
        if (cWebView.canGoBack()) {
            cWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        cWebView.destroy();
        super.onDestroy();
    }
}

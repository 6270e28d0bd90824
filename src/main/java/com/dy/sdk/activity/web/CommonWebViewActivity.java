/*
 * Shows one URL in a web view below a toolbar titled from the launching intent. getJumpIntent
 * builds that intent. onCreate reads the extras, finds the views and sets the title. The
 * CommonWebView is created and loads the URL only when the base class calls onXWalkReady, so
 * getWebView returns null before that call.
 */
package com.dy.sdk.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.R;
import com.dy.sdk.activity.web.base.CommonBaseWebViewActivity;
import com.dy.sdk.view.CommonWebView;

/**
 * 公用webview界面
 */
public class CommonWebViewActivity extends CommonBaseWebViewActivity {
    public static final String VALUE_TITLE = "title";

    public static final String VALUE_URL = "url";

    private String mTitle;

    private String mUrl;

    private KxToolbar mToolbar;

    private ViewGroup mContentView;

    private CommonWebView mWebView;

    /**
     * Callers should start the activity with this intent so that the VALUE_TITLE and VALUE_URL
     * extras are present.
     */
    public static Intent getJumpIntent(Context context, String url, String title) {

        Intent intent = new Intent(context, CommonWebViewActivity.class);

        intent.putExtra(VALUE_TITLE, title);
        intent.putExtra(VALUE_URL, url);

        return intent;
    }


    public static Intent getJumpIntent(Context context, String url) {

        // Uses the generic web page string as the title.
        return getJumpIntent(context, url, context.getString(R.string.common_web_page));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_common_web_view);

        remoteView();
        initView();

        initViewData();
    }

    @Override
    protected void onXWalkReady() {

        mWebView = new CommonWebView(this);
        mContentView.addView(mWebView);

        loadPage();
    }

    private void remoteView() {
        mTitle = getIntent().getStringExtra(VALUE_TITLE);
        mUrl = getIntent().getStringExtra(VALUE_URL);

        // A missing or empty title falls back to the generic web page string.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.common_web_page);
        }
    }


    private void initView() {
        mToolbar = (KxToolbar) findViewById(R.id.kxToolbar);
        mContentView = (ViewGroup) findViewById(R.id.contentView);
    }

    private void initViewData() {
        mToolbar.setTitle(mTitle);
    }


    private void loadPage() {
        // Appending "" turns a missing URL into the literal text "null" rather than passing null
        // to load.
        mWebView.load(mUrl + "", null);
    }


    @Override
    protected CommonWebView getWebView() {
        return mWebView;
    }
}

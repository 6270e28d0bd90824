package com.dy.rcp.module.renaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.web.base.CommonBaseWebViewActivity;
import com.dy.sdk.view.CommonWebView;

/**
 * 人才测评的网页（测试页、报告页），可分享时标题栏有“分享”，用系统分享发送标题和链接
 */
public class ActivityRenarenWeb extends CommonBaseWebViewActivity {
    private static final String VALUE_URL = "url";
    private static final String VALUE_TITLE = "title";
    private static final String VALUE_CAN_SHARE = "canShare";
    private static final int MENU_SHARE = 1;

    private String mUrl;
    private String mTitle;
    private boolean mCanShare;
    private ViewGroup mContentView;
    private CommonWebView mWebView;

    public static Intent getJumpIntent(Context context, String url, String title, boolean canShare) {
        Intent intent = new Intent(context, ActivityRenarenWeb.class);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_TITLE, title);
        intent.putExtra(VALUE_CAN_SHARE, canShare);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_common_web_view);
        mUrl = getIntent().getStringExtra(VALUE_URL);
        mTitle = getIntent().getStringExtra(VALUE_TITLE);
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.common_web_page);
        }
        mContentView = (ViewGroup) findViewById(R.id.contentView);
        KxToolbar toolbar = (KxToolbar) findViewById(R.id.kxToolbar);
        toolbar.setTitle(mTitle);
        mCanShare = getIntent().getBooleanExtra(VALUE_CAN_SHARE, false) && !TextUtils.isEmpty(mUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mCanShare) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mTitle + " " + mUrl);
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    @Override
    protected void onXWalkReady() {
        mWebView = new CommonWebView(this);
        mContentView.addView(mWebView);
        mWebView.load(mUrl + "", null);
    }

    @Override
    protected CommonWebView getWebView() {
        return mWebView;
    }
}

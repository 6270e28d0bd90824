/*
 * Shows one of two agreements in a full-screen WebView. The type comes from the Intent extra set
 * by getStartIntent and defaults to TYPE_USER, and the page address comes from
 * Config.getAgreementUrl for that type.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.sso.config.Config;

/**
 * 协议: shows the user agreement (TYPE_USER) or the real-name certification agreement
 * (TYPE_AUTH) as published by the sign-on server.
 */
public class UserAgreementActivity extends BaseActivity {

    public static final int TYPE_USER = 1;
    public static final int TYPE_AUTH = 2;
    private static final String KEY_TYPE = "type";

    public static Intent getStartIntent(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra(KEY_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_USER);
        setTitle(type == TYPE_AUTH ? "认证协议" : "用户协议");
        WebView webView = new WebView(this);
        // With a plain WebViewClient, links in the page load in this view instead of being handed
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Config.getAgreementUrl(type));
    }
}

/*
 * Shows one web page in a CWebView that fills a FrameLayout, with a thin progress bar over its top
 * edge. The "url" extra is loaded and the "title" extra is shown. When the title is empty, each
 * title the page reports is used instead. The WebViewClient shows the bar when a page starts and
 * hides it when the page finishes, while the chrome client moves it from 0 to 100. Back steps
 * through the page history before closing. The web view follows the activity's resume and pause,
 * and it is detached and destroyed in onDestroy.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dy.sdk.crosswalk.CWebView;

/**
 * 打开一个网页的界面。没有给标题时用网页自己的标题；返回键先在网页里后退。
 */
public class WebViewActivity extends CollectActionActivity {

    private static final String VALUE_URL = "url";
    private static final String VALUE_TITLE = "title";

    private CWebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mHasTitle;

    public static Intent getStartIntent(Context context, String url) {
        // A null title means the page's own title will be shown.
        return getStartIntent(context, url, null);
    }

    public static Intent getStartIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(VALUE_URL);
        String title = getIntent().getStringExtra(VALUE_TITLE);
        // This flag is read later by onReceivedTitle, so a given title is never replaced.
        mHasTitle = !TextUtils.isEmpty(title);
        setTitle(mHasTitle ? title : "");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FrameLayout root = new FrameLayout(this);
        mWebView = new CWebView(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
        setContentView(root);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }
        });
        mWebView.setChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mHasTitle && title != null) {
                    setTitle(title);
                }
            }
        });
        // With an empty url nothing is loaded, and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.load(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}

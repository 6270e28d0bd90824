/*
 * Sets up a WebView with JavaScript, DOM storage and wide-viewport layout turned on, and installs
 * default page and chrome clients from both constructors. Callers may later replace either client,
 * attach a load listener through setViewClient, expose Java objects to page script and load urls.
 */
package com.dy.sdk.crosswalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件：默认开启 JavaScript 和 DOM 存储，页面内的链接在本控件内打开。
 */
public class CWebView extends WebView {

    public CWebView(Context context) {
        super(context);
        init();
    }

    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors and always leaves the view with clients set, so links load
     * inside the view even if the caller never sets a client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these lay the page out at its declared width and zoom it out to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setViewClient(null, null);
        setChromeClient(null);
    }

    /**
     * Loads url; a "javascript:" url runs its script in the current page.
     */
    public void load(String url) {
        loadUrl(url);
    }

    /**
     * 页面脚本以 name 访问 object 中标了 @JavascriptInterface 的方法
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void bindJavaScript(Object object, String name) {
        // Pages see the bound object only after the next page load.
        addJavascriptInterface(object, name);
    }

    /**
     * 设置页面加载的回调。client 为 null 时用默认的（链接在本控件内打开）；listener 可为 null，
     * 它在页面开始和结束加载时收到通知。
     */
    public void setViewClient(WebViewClient client, final OnLoadListener listener) {
        // A supplied client fully replaces the default one, and listener is then ignored.
        if (client != null) {
            setWebViewClient(client);
            return;
        }
        // The default client leaves shouldOverrideUrlLoading unchanged, so the view loads clicked
        // links itself.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onLoadStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onLoadFinished(url);
                }
            }
        });
    }

    /**
     * 设置浏览器窗口回调；null 时用默认的（页面的 alert、标题等按系统方式处理）。
     */
    public void setChromeClient(WebChromeClient client) {
        // Passing null also replaces any client set earlier with a plain one.
        setWebChromeClient(client == null ? new WebChromeClient() : client);
    }

    public interface OnLoadListener {
        void onLoadStarted(String url);

        void onLoadFinished(String url);
    }
}

/*
 * Shows a company introduction page in a WebView and pushes the current user record into the page
 * over a JavaScript bridge. setData stores the record and the page address, and loads it at once
 * if the view already exists. Otherwise init loads it. When the page calls init on the bridge, or
 * a load finishes, setWebData sends the record, but only while the WebView is on the mobile host.
 * The bridge also shows toasts and opens a photo preview for images the page reports.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.SToastUtil;

import java.util.ArrayList;

public class FragmentCompanyIntroduced extends KxBaseFragment {

    private WebView mWebView;
    private NewUserData.Data.Usr mUsr;
    private String mUrl;

    @Override
    protected void init() {
        initView();
        initWebView();
        crossDomain();
        // mUrl stays null until setData runs, so a fragment that has not been given data starts
        // with an empty WebView.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        mWebView.resumeTimers();
    }

    private void initView() {
        mWebView = findViewById(R.id.webView);
    }

    private void crossDomain(){
        try {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            // On API 21 and up, HTTP content inside an HTTPS page is blocked.
            if (Build.VERSION.SDK_INT >= 21) {
                //Android版本在5.0及以上
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initWebView(){
        //让WebView支持JavaScript脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        //将网页交给 WebViewClient 控制
        mWebView.setWebViewClient(new MWebClient());
        //设置 WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient());
        // The page reaches NativeJs under the global name NativeJsInterface.
        mWebView.addJavascriptInterface(new NativeJs(), "NativeJsInterface");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_company_introduced;
    }

    /**
     * usr and the page's address are kept, so init() loads the page when the data came before the
     * view; both the page's init call and onPageFinished can send usr.
     */
    public void setData(NewUserData.Data.Usr usr) {
        mUsr = usr;
        mUrl = RcpApiService.getAddressDomain("mobile")+"/company/company-info/mobile-company-info.html";
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void setWebData(final NewUserData.Data.Usr usr){
        // Bridge methods are called on a WebView background thread, so the WebView is only touched
        // from inside this Runnable on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The record is only injected while the loaded page belongs to the mobile host;
                // after a link leads elsewhere, the call does nothing.
                if (!isCompanyPage(mWebView.getUrl())) {
                    return;
                }
                String json = GsonUtil.toJson(usr);
                // The user record is serialised with Gson and passed to the page's jsBridge
                // function as the d field, with type 'company'.
                mWebView.loadUrl("javascript:jsBridge({t: 'company', d:" + json + "})");
            }
        });
    }

    private boolean isCompanyPage(String url) {
        String base = RcpApiService.getAddressDomain("mobile");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri domain = Uri.parse(base);
        return page.getHost() != null
                && TextUtils.equals(page.getScheme(), domain.getScheme())
                && page.getHost().equalsIgnoreCase(domain.getHost())
                && page.getPort() == domain.getPort();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mWebView is only set once init has run, so the lifecycle calls are skipped before then.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }
    //Js通信
    public class NativeJs {
        /**
         * JS调用android的方法
         *
         * @param str
         */
        @JavascriptInterface//仍然必不可少
        public void alert(String str) {
            SToastUtil.toastShort(str);
        }

        @JavascriptInterface//仍然必不可少
        public void init(Object obj) {
            // The page asks for data once its script is ready, which covers the case where the
            // record was not yet set when onPageFinished fired.
            setWebData(mUsr);
        }

        @JavascriptInterface//仍然必不可少
        public void clickImg(String str) {
            try {
                // Expects JSON with the tapped image in img and all images in list. The preview
                // starts at img's index in list, which is -1 when img is not in it.
                ImgInfo imgInfo = GsonUtil.fromJson(str, ImgInfo.class);
                if (imgInfo != null && !imgInfo.list.isEmpty()) {
                    int position = imgInfo.list.indexOf(imgInfo.img);
                    KxPhotoPreviewHelper.previewPhotos(FragmentCompanyIntroduced.this.getContext(), position, imgInfo.list.toArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, or a null list, ends up here and shows an error toast instead
                // of a preview.
                SToastUtil.toastShort(getString(com.dy.ssosdk.R.string.ImageInfoError));
            }
        }
    }
    class ImgInfo {
        public String img;
        public ArrayList<String> list;
    }

    //web通信
    class MWebClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书有误时不继续加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            mWebView.loadUrl(url);
            // Returning true after loading the URL in this WebView keeps every link inside the
            // fragment.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every load, including loads after link navigation; isCompanyPage in
            // setWebData stops the injection on other hosts.
            setWebData(mUsr);
        }
    }
}

/*
 * Shows a company's introduction in a WebView and fills the page with that company's user record
 * through a JavaScript bridge. The page loads once, when the view is first created. A
 * NativeJsInterface object lets the page report readiness, show toasts and open tapped images in a
 * photo viewer. Company data arrives through setData, and it is sent to the page only when the
 * data is held and the page has either called init or finished loading. The send goes through the
 * Handler after a 10 ms delay, and the isSetWebView flag stops any second send.
 */
package com.dy.sso.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.sdk.activity.CPhotoViewActivity;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.CompanyDetailBean;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.config.Config;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.util.ArrayList;

//公司介绍
public class CompanyIntroduceFragment extends CompanyBaseFragment{
    private static final String VALUE_COMPANY_ID = "companyId";
    private WebView webView;
    private View contentView;
    private String mCompanyId;
    private boolean isSetWebView;
    private boolean isWebInit;
    CompanyDetailBean bean;

    /**
     * Built with no looper argument, so it runs messages on the looper of the thread that
     * constructed the fragment; the bridge and page callbacks post here instead of calling
     * setWebData directly.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            CompanyDetailBean bean = (CompanyDetailBean) msg.obj;
            setWebData(bean);
        }
    };

    public static CompanyIntroduceFragment newFragment(String companyId){
        CompanyIntroduceFragment f=new CompanyIntroduceFragment();
        Bundle b=new Bundle();
        b.putString(CompanyIntroduceFragment.VALUE_COMPANY_ID,companyId);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the id is read and the page loaded only on the
        // first call; initView must run before loadUrl because it assigns webView.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.fragment_introduce_layout,null);
            initView();
            remoteData();
            loadUrl(Config.getCompanyDetailHtml());
        }
        return contentView;
    }

    private void remoteData() {
        mCompanyId = getArguments().getString(VALUE_COMPANY_ID);
    }

    private void initView(){
        webView = (WebView)contentView.findViewById(R.id.webView);

        //ssl 错误时取消加载
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        //启动js
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //关闭长按手势
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //webView应该加载数据之前回调
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the same scheme and authority as the detail page stay inside the
                // WebView; others go to an ACTION_VIEW activity, and if no activity can handle
                // them the exception is logged and nothing opens.
                if(isPageOrigin(url)){
                    webView.loadUrl(url);
                }else{
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch(ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView that the URL was handled here.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Covers the case where the data arrived before the page finished loading.
                if(!isSetWebView && bean != null){
                    Message message = new Message();
                    message.obj = bean;
                    handler.sendMessageDelayed(message,10);
                }
            }
        });
    }

    private boolean isPageOrigin(String url){
        if(url == null){
            return false;
        }
        Uri page = Uri.parse(Config.getCompanyDetailHtml());
        Uri target = Uri.parse(url);
        String pageScheme = page.getScheme() == null ? null : page.getScheme().toLowerCase();
        String targetScheme = target.getScheme() == null ? null : target.getScheme().toLowerCase();
        // The authority includes any port, so a link that differs only in the letter case of the
        // host matches, while one on another port does not; TextUtils.equals treats two absent
        // values as equal.
        String pageHost = page.getAuthority() == null ? null : page.getAuthority().toLowerCase();
        String targetHost = target.getAuthority() == null ? null : target.getAuthority().toLowerCase();
        return TextUtils.equals(pageScheme, targetScheme) && TextUtils.equals(pageHost, targetHost);
    }

    @Override
    public void dataError(String errorMsg) {

    }

    @Override
    public void setData(CompanyDetailBean bean, boolean isCache) {
        super.setData(bean,isCache);
        // The bean is kept only once the view exists, and the send is queued only after the page
        // has called init; otherwise onPageFinished or init picks it up later.
        if(webView != null){
            this.bean = bean;
            if(isWebInit){
                if(!isSetWebView){
                    Message message = new Message();
                    message.obj = bean;
                    handler.sendMessageDelayed(message,10);
                }

            }
        }
    }

    private void setWebData(CompanyDetailBean bean2) {
        NewUserData.Data.Usr u = null;
        if(bean2!=null && bean2.getData()!=null && bean2.getData().getUsr()!=null) {
            // The user map is keyed by company id, so a missing entry leaves u null and that null
            // is serialised for the page.
            u = bean2.getData().getUsr().get(mCompanyId);
        }
        String usrJson = GsonUtil.toJson(u);
        webView.loadUrl("javascript:jsBridge({t: 'company', d:" + usrJson + "})");
        isSetWebView = true;
    }

    @Override
    public void dataComplete() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null){
            webView.onResume();
        }
    }

    public void loadUrl(String url){
        webView.loadUrl(url);

        NativeJs javaScript = new NativeJs();
        // Page script reaches NativeJs under this name.
        webView.addJavascriptInterface(javaScript, "NativeJsInterface");
    }


    public class NativeJs {

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void alert(String jsonData) {
            SToastUtil.toastShort(jsonData);
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void init(Object object) {
            // Marks the page ready, and if data is already held but not yet sent, posts it to the
            // handler.
            isWebInit = true;
            if(!isSetWebView && bean != null){
                Message message = new Message();
                message.obj = bean;
                handler.sendMessageDelayed(message,10);
            }
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public void clickImg(String jsonStr) {
            try {

                ImgInfo imgInfo = GsonUtil.fromJson(jsonStr, ImgInfo.class);
                if (imgInfo != null && !imgInfo.list.isEmpty()) {
                    // If the tapped image is not in the list, indexOf gives -1 and that position
                    // goes to the viewer; a null list throws above and lands in the catch, which
                    // shows the ImageInfoError toast.
                    int pos = imgInfo.list.indexOf(imgInfo.img);
                    startActivity(CPhotoViewActivity.getIntent(getContext(), imgInfo.list, pos, getString(R.string.Image)));
                }
            }catch(Exception e){
                e.printStackTrace();
                SToastUtil.toastShort(getString(R.string.ImageInfoError));
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if(webView != null){
            webView.onPause();
        }
    }

    class ImgInfo{
        /**
         * Filled from the JSON the page sends: the tapped image and the full image list.
         */
        public String img;
        public ArrayList<String> list;

    }
}

/*
 * RelativeLayout that renders one question inside a CWebView through an INativeJsCall bridge.
 * setDatas stores status, type and number, creates the bridge once, and passes the question JSON
 * plus any saved answer from Paper.submitAnswerMap to callJsInit. A WebViewClient shows the
 * loading animation when a page starts and blocks network images until the load ends. On error it
 * shows a reload panel whose button asks the bridge to reload. The host must forward onResume,
 * onPause and onDestroy to keep the web view in step.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.nativeJs.INativeJsCall;
import com.dy.ebssdk.doQuestion.nativeJs.NativeJsCall;
import com.dy.ebssdk.newBean.DownWebPage;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.crosswalk.CWebView;

public class QuestionBaseView extends RelativeLayout implements View.OnClickListener {

    protected int number;
    protected int status;
    protected String questionType;
    protected String questionId;
    protected Context context;
    protected INativeJsCall iNativeJsCall;
    protected CWebView cWebView;
    protected View rootView;
    protected ImageView iv_loading;
    protected LinearLayout lin_load_fail;
    protected Button btn_reload;

    public QuestionBaseView(Context context) {
        this(context, null);
    }

    public QuestionBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        // Inflated without a parent, then added full width with wrap-content height.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ebs_view_question_base, null);
        cWebView = (CWebView) rootView.findViewById(R.id.xweb_question_content_fill);
        iv_loading = (ImageView) rootView.findViewById(R.id.iv_question_loading);
        lin_load_fail = (LinearLayout) rootView.findViewById(R.id.lin_question_load_fail);
        btn_reload = (Button) rootView.findViewById(R.id.btn_question_reload);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDatas(int status, String questionType, int number, QuestionInfo questionInfo, int count){
        this.status = status;
        this.questionType = questionType;
        this.number = number;
        // Any exception from bridge setup or JSON conversion is printed and saved locally instead
        // of thrown, so the question may stay unrendered.
        try {
            questionId = questionInfo.getI();
            initNativeJsCall(count);
            setSelectedView(questionInfo);
        } catch (Exception e){
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        }
    }

    private void initNativeJsCall(int count) {
        // The bridge is built once. A later setDatas call keeps the first bridge's question id,
        // type and count, but still sends the new data through callJsInit.
        if (iNativeJsCall == null) {
            iNativeJsCall = new NativeJsCall(cWebView, iv_loading, questionId, questionType, count);
            cWebView.setWebViewClient(new MWebViewClient());
            cWebView.setChromeClient(null);
        }
    }

    private void setSelectedView(QuestionInfo qInfo) {
        // The question is serialized with Paper's Gson. The saved answer is added only when the
        // map has an entry for this questionId, otherwise null is sent.
        String qContent = Paper.initGson().toJson(qInfo);
        int type = Paper.getCurrentType();
        String spContent = null;
        if (Paper.submitAnswerMap != null && Paper.submitAnswerMap.containsKey(questionId)) {
            Object object = Paper.submitAnswerMap.get(questionId);
            spContent = Paper.initGson().toJson(object);
        }
        iNativeJsCall.callJsInit(number, type, status, questionId, questionType, qContent, spContent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hides the failure panel before reloading, so a repeated failure shows it again.
        if (id == R.id.btn_question_reload) {
            lin_load_fail.setVisibility(View.GONE);
            if(iNativeJsCall != null){
                iNativeJsCall.reloadPage();
            }
        }
    }

    /**
     * Stops the loading animation and shows the reload panel; the button's listener is attached
     * only here. It also calls DownWebPage.updateWebPageVersionZero with the application context.
     */
    private void dealLoadFail() {
        if (iNativeJsCall != null) {
            iNativeJsCall.showOrHideAnimation(false);
        }
        lin_load_fail.setVisibility(View.VISIBLE);
        btn_reload.setOnClickListener(this);
        DownWebPage.updateWebPageVersionZero(context.getApplicationContext());
    }

    public void onResume() {
        cWebView.onResume();
    }

    public void onPause() {
        cWebView.onPause();
    }

    /**
     * Children are removed and bridge data cleared before the web view is destroyed. The bridge is
     * then nulled, so later reload clicks or page callbacks skip it.
     */
    public void onDestroy() {
        removeAllViews();
        if (iNativeJsCall != null) {
            iNativeJsCall.clearDatas();
        }
        cWebView.removeAllViews();
        cWebView.destroy();
        iNativeJsCall = null;
    }

    public INativeJsCall getiNativeJsCall() {
        return iNativeJsCall;
    }

    public String getQuestionId(){
        return questionId;
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (iNativeJsCall != null) {
                iNativeJsCall.showOrHideAnimation(true);
            }
            // Network images stay blocked while the page loads. They are unblocked in
            // onPageFinished or after an error.
            cWebView.getSettings().setBlockNetworkImage(true);
        }

        /**
         * In the Android framework, the default implementation forwards main-frame errors to the
         * deprecated overload below, where the failure panel is shown.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failure panel is shown before images are unblocked, and super is not called.
            dealLoadFail();
            cWebView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            cWebView.getSettings().setBlockNetworkImage(false);
        }
    }
}

/*
 * Hosts a web view in which a resume's self-introduction is edited, with the title bar's
 * right-hand button saving it through a ResumeJsCall bridge. onCreate reads the resume id and
 * introduction text from the launch intent, wires the title bar and web view, then builds the
 * bridge over that web view. Activity results are forwarded to the bridge, and the bridge's data
 * is cleared when the activity is destroyed.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.nativeJs.ResumeJsCall;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.utils.VoicePlayer;

/**
 * 编辑自我介绍页面
 */
public class SsoResumeIntroduceActivity extends EbsBaseActivity implements View.OnClickListener {
    private String resumeId;
    private String content;
    private CWebView cWebView;

    private ResumeJsCall resumeJsCall;

    /**
     * Builds the launch intent; the two extra keys must match the ones read back in extraIntent.
     */
    public static Intent getStartIntent(Activity activity, String resumeId, String introduceData) {
        Intent intent = new Intent(activity, SsoResumeIntroduceActivity.class);
        intent.putExtra("RESUMEID", resumeId);
        intent.putExtra("INTRODUCE_DATA", introduceData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_resume_introduce);
        // The order matters: initDatas builds the bridge from resumeId, content and cWebView, so
        // extraIntent and initViews must run before it.
        extraIntent();
        initTitleBar();
        initViews();
        initDatas();
    }

    private void extraIntent() {
        resumeId = getIntent().getStringExtra("RESUMEID");
        content = getIntent().getStringExtra("INTRODUCE_DATA");
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title_text)).setText("自我介绍");
        findViewById(R.id.img_top_right).setVisibility(View.GONE);
        findViewById(R.id.tv_title_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        findViewById(R.id.backLogin).setOnClickListener(this);
    }

    private void initViews() {
        cWebView = (CWebView) findViewById(R.id.cwebview_resume_introduce);
        cWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding, so pages with certificate
                // problems never show.
                handler.cancel();
            }
        });
    }

    private void initDatas() {
        resumeJsCall = new ResumeJsCall(cWebView, resumeId, content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLogin) {
            onBackPressed();
        } else if (id == R.id.tv_title_right) {
            // The right-hand title button is the save action; the back button just behaves like
            // the system back key.
            doSaveResume();
        }
    }

    private void doSaveResume() {
        // Saving is handed to the bridge; the activity sends nothing itself.
        resumeJsCall.callJsSave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because resumeJsCall is only assigned in initDatas.
        if (resumeJsCall != null) {
            resumeJsCall.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayer.pauseOtherAppMusic(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the bridge release its data when the page goes away; skipped if it was never built.
        if (resumeJsCall != null) {
            resumeJsCall.clearDatas();
        }
    }
}

/*
 * Shows a URL from the Intent in a CWebView under a title bar. The plain intents carry only a url
 * and an optional title. The alert intent adds a type marker plus course and user ids, and with
 * that marker the title bar gains a right-hand button that opens AlertUpdateRemarkActivity for a
 * result. When that activity returns, whatever its result code, the page is reloaded. Extras are
 * read before the title bar and web view are set up, because both depend on them.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.sdk.crosswalk.CWebView;

public class IMWebViewActivity extends BaseActivity {
    /**
     * Type value that turns on the right-hand add button.
     */
    public static final String TYPE_ALERT = "Alert";
    private CWebView mWebView;
    private String title;
    private String type;
    private String url;
    private String reqUserId;
    private String courseId;

    public static Intent getStartIntent(Context context, String url) {
        return getStartIntent(context, url, null);
    }

    public static Intent getStartIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, IMWebViewActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    public static Intent getStartAlertIntent(Activity activity, String url, String title,
                                             String cId, String reqUserId) {
        Intent intent = new Intent(activity, IMWebViewActivity.class);
        intent.putExtra("Type", TYPE_ALERT);
        intent.putExtra("url", url);
        // analyzeAlertIntent reads this key with the same spelling, so the two must change
        // together.
        intent.putExtra("CouserId", cId);
        intent.putExtra("ReqUserId", reqUserId);

        if (title != null) {
            intent.putExtra("title", title);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_web_view);

        analyzeIntent();
        analyzeAlertIntent();
        initTitleBar();
        initViewDatas();
    }

    private void analyzeIntent() {
        title = getIntent().getStringExtra("title");
        if (title == null) {
            // An absent title is shown as blank.
            title = "";
        }
        url = getIntent().getStringExtra("url");
    }

    private void analyzeAlertIntent() {
        type = getIntent().getStringExtra("Type");
        courseId = getIntent().getStringExtra("CouserId");
        reqUserId = getIntent().getStringExtra("ReqUserId");
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button behaves like the system back key.
                onBackPressed();
            }
        });

        if (TYPE_ALERT.equals(type)) {
            tv_right.setText("新增");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AlertUpdateRemarkActivity.getRemarkIntent(
                            IMWebViewActivity.this, courseId, reqUserId);
                    // 200 is the request code that onActivityResult checks before reloading.
                    startActivityForResult(intent, 200);
                }
            });
        }
    }

    private void initViewDatas() {
        mWebView = (CWebView) findViewById(R.id.web_view);
        mWebView.setViewClient(null, null);
        mWebView.setChromeClient(null);
        // A null url leaves the web view blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so the page reloads even when the remark screen was
        // cancelled.
        if (requestCode == 200) {
            if (url != null) {
                mWebView.loadUrl(url);
            }
        }
    }


}

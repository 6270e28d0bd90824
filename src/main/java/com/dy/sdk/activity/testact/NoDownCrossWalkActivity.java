package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;

import com.dy.sdk.crosswalk.XWebLayout;

/**
 * Test screen for an XWebLayout that may use the runtime already on the device (no download):
 * the page loads once the layout reports it is ready.
 */
public class NoDownCrossWalkActivity extends Activity implements XWebLayout.InitWebComplete {

    private String url = "http://www.baidu.com";

    private XWebLayout xWebLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //必须在setContentView之前设置
        XWebLayout.isMustDownCrossWalk = false;
        xWebLayout = new XWebLayout(this);
        setContentView(xWebLayout);
        xWebLayout.setInitCompleteListener(this);
    }

    @Override
    public void onInitWebComplete() {
        xWebLayout.load(url, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        xWebLayout.onResume();
    }

    @Override
    protected void onPause() {
        xWebLayout.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (xWebLayout.canGoBack()) {
            xWebLayout.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        xWebLayout.onDestroy();
        super.onDestroy();
    }
}

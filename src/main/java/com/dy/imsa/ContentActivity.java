/*
 * Switches an activity among three mutually exclusive views: a no-internet panel, a loading panel
 * and the content view. Each show method makes its own view visible and hides the other two.
 * initContentView must run after the layout is set and before any show or hide call, because the
 * three fields stay null until then.
 */
package com.dy.imsa;

import android.view.View;

import com.dy.imsa.util.NetworkUtil;

public class ContentActivity extends BaseActivity {


    private View mNoInternet;
    private View mLoading;
    private View mContent;

    protected void onNoInternetViewClick() {
    }

    protected void initContentView() {
        mNoInternet = findViewById(R.id.layout_no_internet);
        mNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while offline are ignored, so the panel stays up until a tap happens with a
                // connection; only then does the subclass hook run.
                if (NetworkUtil.isNetworkConnected(ContentActivity.this)) {
                    onNoInternetViewClick();
                }
            }
        });
        mLoading = findViewById(R.id.layout_loading);
        mContent = findViewById(R.id.content);
    }

    protected void showNoInternetView() {
        mNoInternet.setVisibility(View.VISIBLE);
        hideLoading();
        hideContent();

    }

    protected void hideNoInternetView() {
        mNoInternet.setVisibility(View.GONE);
    }

    protected void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideContent();
    }

    protected void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    protected void showContent() {
        mContent.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideLoading();
    }

    protected void hideContent() {
        mContent.setVisibility(View.GONE);
    }

}

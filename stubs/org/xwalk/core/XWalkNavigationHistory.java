// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (RecruitmentDetailActivity).
package org.xwalk.core;

import android.webkit.WebView;

/** The back/forward history of one XWalkView. */
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView mWebView;

    XWalkNavigationHistory(WebView webView) {
        mWebView = webView;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    /** Moves steps pages back or forward, if the history has that many. */
    public void navigate(Direction direction, int steps) {
        int offset = direction == Direction.BACKWARD ? -steps : steps;
        if (mWebView.canGoBackOrForward(offset)) {
            mWebView.goBackOrForward(offset);
        }
    }
}

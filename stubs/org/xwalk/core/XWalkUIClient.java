// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (RecruitmentDetailActivity).
package org.xwalk.core;

import android.webkit.WebChromeClient;

/**
 * The browser-window side of a view: the page's alert, confirm and prompt dialogs and its title.
 * A view given this client shows them the platform's default way.
 */
public class XWalkUIClient {

    private final XWalkView mView;

    public XWalkUIClient(XWalkView view) {
        mView = view;
    }

    /** The platform client that carries out this client's work for the view's web view. */
    WebChromeClient toChromeClient() {
        return mView.new FileChooserClient();
    }

    /** The view this client was made for. */
    XWalkView getView() {
        return mView;
    }
}

// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (com.dy.sdk.crosswalk.XWebLayout).
package org.xwalk.core;

/**
 * The loading side of a view: told when a page starts and finishes loading, and asked whether the
 * app takes over an address the page navigates to. The base class lets the view load it.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /** A page of view started loading url; the base class takes no notice. */
    public void onLoadStarted(XWalkView view, String url) {
    }

    /** A page of view finished loading url; the base class takes no notice. */
    public void onLoadFinished(XWalkView view, String url) {
    }

    /** True when the app handles url itself and the view must not load it. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}

/*
 * Wraps a full-size XWalkView in a FrameLayout and forwards its load events to an optional
 * XWebLayoutClient. That client is read at event time, so it can be set or changed later.
 * setInitCompleteListener posts a one-shot ready callback in which the caller can load its first
 * page. The other methods pass navigation, JavaScript binding and the activity lifecycle (resume,
 * pause, destroy, results, new intents) straight to the inner view, so the host activity must call
 * them from its own matching callbacks.
 */
package com.dy.sdk.crosswalk;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * 包一个 XWalkView 的布局。网页控件准备好后（在布局建好之后的下一帧）回调 InitWebComplete，
 * 调用方在回调里加载页面；页面开始、结束加载和页面内跳转交给 XWebLayoutClient。
 */
public class XWebLayout extends FrameLayout {

    /**
     * 是否必须使用下载的 Crosswalk 运行时（要在 setContentView 之前设置）。The runtime here is the
     * platform web view that comes with the device, so it is ready either way and nothing is
     * downloaded; the flag is kept for the screens that set it.
     */
    public static boolean isMustDownCrossWalk = false;

    private final XWalkView mXWalkView;
    private InitWebComplete mInitWebComplete;
    private XWebLayoutClient mClient;
    /**
     * Set once the ready callback has run; after that no listener is called again.
     */
    private boolean mIsInitComplete;

    public XWebLayout(Context context) {
        this(context, null);
    }

    public XWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mXWalkView = new XWalkView(context);
        addView(mXWalkView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The resource client only relays events. mClient is checked on every event, so while it
        // is null only the default handling runs.
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
                if (mClient != null) {
                    mClient.onLoadStarted(view, url);
                }
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                if (mClient != null) {
                    mClient.onLoadFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // Without a client, the view's default handling applies. With one, true is
                // returned so the view does not load the url itself; the client must load it, as
                // the default XWebLayoutClient does.
                if (mClient == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                mClient.shouldOverrideUrlLoading(view, url);
                return true;
            }
        });
    }

    /**
     * 网页控件准备好后回调 listener（只回调一次）。
     */
    public void setInitCompleteListener(InitWebComplete listener) {
        mInitWebComplete = listener;
        // Posted so the callback runs later on the main thread. If this is called again before the
        // callback runs, the newer listener gets the only callback: the field is read when the
        // runnable runs, and the flag stops the second runnable.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mIsInitComplete && mInitWebComplete != null) {
                    mIsInitComplete = true;
                    mInitWebComplete.onInitWebComplete();
                }
            }
        });
    }

    /**
     * 里面的网页控件（XWalkView）
     */
    public View getInstance() {
        return mXWalkView;
    }

    public void load(String url, String content) {
        mXWalkView.load(url, content);
    }

    public void setXWebLayoutClient(XWebLayoutClient client) {
        mClient = client;
    }

    public void addJSInterface(Object object, String name) {
        mXWalkView.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        // Reads the inner view's history; goBack moves back one entry only when there is one, so
        // on the first page it does nothing.
        return mXWalkView.getNavigationHistory().canGoBack();
    }

    public void goBack() {
        if (canGoBack()) {
            mXWalkView.getNavigationHistory().navigate(org.xwalk.core.XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
    }

    public void onResume() {
        // Pairs with onPause: call both from the activity's matching callbacks, so page timers
        // stop while the screen is hidden and start again when it returns.
        mXWalkView.resumeTimers();
        mXWalkView.onShow();
    }

    public void onPause() {
        mXWalkView.pauseTimers();
        mXWalkView.onHide();
    }

    public void onDestroy() {
        mXWalkView.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the inner view receives the results of activities it started.
        mXWalkView.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        mXWalkView.onNewIntent(intent);
    }

    /**
     * 网页控件准备好
     */
    public interface InitWebComplete {
        void onInitWebComplete();
    }

    /**
     * 页面加载的回调。By default a link opened inside the page is loaded in the same view.
     */
    public static class XWebLayoutClient {

        /**
         * The default handlers only log; subclass and override the ones you need.
         */
        public void onLoadStarted(View view, String url) {
            android.util.Log.d("XWebLayout", "load started: " + url);
        }

        public void onLoadFinished(View view, String url) {
            android.util.Log.d("XWebLayout", "load finished: " + url);
        }

        public void shouldOverrideUrlLoading(View view, String url) {
            // Loads the link into the same view with null content, so the url itself is fetched;
            // other view types are ignored.
            if (view instanceof XWalkView) {
                ((XWalkView) view).load(url, null);
            }
        }
    }
}

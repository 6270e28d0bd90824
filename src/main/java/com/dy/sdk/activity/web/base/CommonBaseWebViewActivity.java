/*
 * Base activity that ties a subclass-supplied CommonWebView to the activity lifecycle and to an
 * XWalkActivityDelegate. onCreate builds the delegate with two commands: the cancel command calls
 * onXWalkFailed, which finishes the activity, and the complete command calls the abstract
 * onXWalkReady. The pause, resume, destroy and new-intent hooks reach the web view only when
 * getWebView returns non-null, so a subclass may return null before its view exists. The delegate
 * is assigned only in onCreate, so onResume and the delegate accessors depend on onCreate having
 * run first.
 */
package com.dy.sdk.activity.web.base;

import android.content.Intent;
import android.os.Bundle;

import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.view.CommonWebView;

import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkDialogManager;

public abstract class CommonBaseWebViewActivity extends CollectActionActivity {

    private XWalkActivityDelegate mActivityDelegate;

    @Override
    protected void onPause() {

        super.onPause();

        if (getWebView() != null) {

            getWebView().pauseTimers();
            getWebView().onHide();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        mActivityDelegate.onResume();

        if (getWebView() != null) {

            getWebView().resumeTimers();
            getWebView().onShow();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (getWebView() != null) {

            getWebView().onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The intent goes only to the web view; since setIntent is not called, getIntent keeps
        // returning the intent the activity was started with.
        if (getWebView() != null) {

            getWebView().onNewIntent(intent);
        }
    }

    /**
     * Default reaction to the delegate's cancel command is to close the activity; subclasses can
     * override this to react differently.
     */
    protected void onXWalkFailed() {

        finish();
    }

    protected XWalkDialogManager getDialogManager() {

        return mActivityDelegate.getDialogManager();
    }

    public boolean isXWalkReady() {

        return mActivityDelegate.isXWalkReady();
    }

    public boolean isSharedMode() {

        return mActivityDelegate.isSharedMode();
    }

    public boolean isDownloadMode() {

        return mActivityDelegate.isDownloadMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Wrapping the callbacks in Runnables lets the delegate call back into this activity
        // without knowing its type.
        final Runnable cancelCommand = new Runnable() {
            @Override
            public void run() { onXWalkFailed(); }
        };
        final Runnable completeCommand = new Runnable() {
            @Override
            public void run() { onXWalkReady(); }
        };

        // The delegate must exist before onResume or any accessor uses it.
        mActivityDelegate = new XWalkActivityDelegate(this, cancelCommand, completeCommand);
    }

    protected abstract CommonWebView getWebView();
    protected abstract void onXWalkReady();
}

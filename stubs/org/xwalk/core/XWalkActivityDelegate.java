// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (CommonBaseWebViewActivity, and XWalkActivity).
package org.xwalk.core;

import android.app.Activity;
import android.util.Log;
import android.webkit.CookieManager;

/**
 * Brings up the web runtime for an activity and reports the outcome: completeCommand once it is
 * ready, cancelCommand (after telling the user) when it cannot start. The runtime is the
 * platform's own web view, embedded, so there is no shared runtime and nothing to download.
 */
public class XWalkActivityDelegate {

    private static final String TAG = "XWalkActivityDelegate";

    private final Runnable mCancelCommand;
    private final Runnable mCompleteCommand;
    private final XWalkDialogManager mDialogManager;
    private boolean mIsXWalkReady;
    private boolean mIsInitializing;

    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        mCancelCommand = cancelCommand;
        mCompleteCommand = completeCommand;
        mDialogManager = new XWalkDialogManager(activity);
    }

    /** Called from the activity's onResume: the first one starts the runtime. */
    public void onResume() {
        if (mIsXWalkReady || mIsInitializing) {
            return;
        }
        mIsInitializing = true;
        try {
            // Fails when the device has no usable web view package.
            CookieManager.getInstance();
        } catch (RuntimeException e) {
            Log.e(TAG, "web view not available", e);
            mDialogManager.showInitializationError(mCancelCommand);
            return;
        }
        mIsInitializing = false;
        mIsXWalkReady = true;
        mCompleteCommand.run();
    }

    public boolean isXWalkReady() {
        return mIsXWalkReady;
    }

    /** Whether the runtime is a separate shared package: never, it is the platform web view. */
    public boolean isSharedMode() {
        return false;
    }

    /** Whether the runtime is being downloaded: never, it comes with the platform. */
    public boolean isDownloadMode() {
        return false;
    }

    public XWalkDialogManager getDialogManager() {
        return mDialogManager;
    }
}

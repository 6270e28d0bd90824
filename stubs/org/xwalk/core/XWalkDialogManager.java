// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (CommonBaseWebViewActivity.getDialogManager).
package org.xwalk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialogs an activity shows about the web runtime. The platform web view is the runtime
 * here, so the one thing to tell is that it could not be started.
 */
public class XWalkDialogManager {

    private final Activity mActivity;

    XWalkDialogManager(Activity activity) {
        mActivity = activity;
    }

    /** Tells the user the web component cannot run; cancelCommand runs when the dialog closes. */
    void showInitializationError(final Runnable cancelCommand) {
        new AlertDialog.Builder(mActivity)
                .setMessage("无法加载网页组件")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelCommand.run();
                    }
                })
                .show();
    }
}

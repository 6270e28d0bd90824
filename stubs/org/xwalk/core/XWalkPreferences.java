// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (RecruitmentDetailActivity).
package org.xwalk.core;

import android.os.Build;
import android.webkit.WebView;

/** Settings of the web runtime shared by all XWalkViews. */
public final class XWalkPreferences {

    /** Lets desktop developer tools attach to the pages of this app. */
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private XWalkPreferences() {
    }

    /** Sets a boolean setting; unknown keys are refused. */
    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(enabled);
            }
        } else {
            throw new IllegalArgumentException("unknown preference " + key);
        }
    }
}

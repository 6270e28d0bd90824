// Stand-in for the Crosswalk web runtime (org.xwalk.core), which no package registry serves.
// Written from the app's callers only (RecruitmentDetailActivity).
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that shows XWalkViews. Views may be made only once onXWalkReady has been called,
 * which happens on the first resume; if the runtime cannot start the activity finishes.
 */
public abstract class XWalkActivity extends Activity {

    private XWalkActivityDelegate mActivityDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityDelegate = new XWalkActivityDelegate(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                onXWalkReady();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityDelegate.onResume();
    }

    /** The runtime is ready: XWalkViews may be made from here on. */
    protected abstract void onXWalkReady();
}

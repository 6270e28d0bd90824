/*
 * Closes the Activity given to the constructor whenever the view it is attached to is clicked, and
 * keeps a strong reference to that Activity for as long as the listener lives.
 */
package com.dy.rcp.activity.wallet.listener;

import android.app.Activity;
import android.view.View;

public class ClickFinishListener implements View.OnClickListener {

    private Activity activity;

    public ClickFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

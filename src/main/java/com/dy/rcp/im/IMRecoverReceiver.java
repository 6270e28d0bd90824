/*
 * Restarts the IM service whenever it receives a broadcast; IMService sends ACTION_RECOVER from
 * its onDestroy so that the service is brought back after being destroyed.
 */
package com.dy.rcp.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.sdk.utils.L;

public class IMRecoverReceiver extends BroadcastReceiver {

    public static final String ACTION_RECOVER = "com.dy.rcp.im.IM_RECOVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.debug("IMRecoverReceiver onReceive() invoke!");
        IMService.init(context);
    }
}

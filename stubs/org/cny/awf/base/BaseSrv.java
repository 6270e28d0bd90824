/*
 * Stand-in for org.cny.awf.base.BaseSrv of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers and subclass (ConfigIMService).
 */
package org.cny.awf.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's long-running services. They are started, never bound.
 */
public abstract class BaseSrv extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for org.cny.awf.base.BaseSrv of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers and subclass (ConfigIMService).
 */
package org.cny.awf.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the app's long-running services. Binding gives a SrvBinder through which a client in
 * the same process reaches the service itself; subclasses may return a binder of their own.
 */
public abstract class BaseSrv extends Service {

    public class SrvBinder extends Binder {
        public BaseSrv getSrv() {
            return BaseSrv.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SrvBinder();
    }
}

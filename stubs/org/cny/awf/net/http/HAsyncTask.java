/*
 * Stand-in for org.cny.awf.net.http.HAsyncTask of the outside library "awf" (org.cny.awf), which
 * no package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import android.content.Context;

/**
 * A request that is set up step by step (method, arguments, raw body) and then started with
 * asyncExec; it runs like the H do* methods, with the callback on the main thread.
 */
public class HAsyncTask extends CBase {

    public HAsyncTask(Context ctx, String url, HCallback cb) {
        super(ctx, url, cb);
    }

    public void asyncExec() {
        H.async(this);
    }
}

/*
 * Moves callback results onto the thread of one shared static Handler. done wraps the callback
 * itself and its payload in a Pair and posts it. The Handler unwraps the Pair and calls onDone on
 * that same callback with the original what code.
 */
package com.dy.imsa.service.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

public abstract class HandleCallback {
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * loads this class, and every onDone runs there.
     */
    protected static Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Pair<Object, Object> data = (Pair<Object, Object>) msg.obj;
            HandleCallback hc = (HandleCallback) data.first;
            hc.onDone(msg.what, data.second);
        }
    };

    public void done(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = new Pair<Object, Object>(this, obj);
        h.sendMessage(msg);
    }

    public void onStartChat() {
        this.onStartChat(false);
    }

    public abstract void onDone(int what, Object obj);

    public abstract void onStartChat(boolean suc);
}

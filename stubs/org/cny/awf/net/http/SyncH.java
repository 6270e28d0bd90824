/*
 * Stand-in for org.cny.awf.net.http.SyncH of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking requests: the request runs on the calling thread, and the callback has been called on
 * that thread when the method returns. Not for the main thread.
 */
public class SyncH {

    public static void doGet(String url, HCallback cb) {
        doGet(url, null, cb);
    }

    public static void doGet(String url, List<? extends NameValuePair> args, HCallback cb) {
        CBase c = new CBase(H.CTX, url, cb);
        c.addArgs(args);
        c.exec();
    }
}

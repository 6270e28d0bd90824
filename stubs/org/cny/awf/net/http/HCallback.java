/*
 * Stand-in for org.cny.awf.net.http.HCallback (with its nested HDataCallback, HCacheCallback and
 * GDataCallback) of the outside library "awf" (org.cny.awf), which no package registry serves.
 * Written from this app's callers and the methods its subclasses override.
 */
package org.cny.awf.net.http;

import android.util.Log;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the outcome of one request run by H (see H for the threads callbacks run on).
 * <ul>
 * <li>onProcess: upload or download progress, rate from 0 to 1 (pis is null for downloads).</li>
 * <li>onProcEnd: the whole body has been received into out (see HResp.getPath for bodies kept
 * as files).</li>
 * <li>onExecErr: the request could not be run or the server answered outside 2xx; hands on to
 * onError.</li>
 * </ul>
 */
public abstract class HCallback {
    private static final String TAG = "HCallback";

    /**
     * Progress is only of use to callbacks that show it, so the base ignores it.
     */
    public void onProcess(CBase c, PIS pis, float rate) {
        // no progress display in the base callback
    }

    public abstract void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception;

    public abstract void onError(CBase c, Throwable err) throws Exception;

    public void onExecErr(CBase c, Throwable e) {
        try {
            onError(c, e);
        } catch (Exception ex) {
            Log.w(TAG, "onError failed for " + c, ex);
        }
    }

    /**
     * Hands the body on as text: the decoded body, or the local file path when the request kept
     * the body as a file ("_hc_=I").
     */
    public abstract static class HDataCallback extends HCallback {

        @Override
        public void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception {
            onSuccess(c, res, res.text(out));
        }

        public abstract void onSuccess(CBase c, HResp res, String data) throws Exception;
    }

    /**
     * A text callback that also sees the cache of a GET: onCache gets the cached body (when one
     * is kept) before the network answer reaches onSuccess, and onError gets the cached body (or
     * null) with the failure.
     */
    public abstract static class HCacheCallback extends HDataCallback {

        public void onCache(CBase c, HResp res) throws Exception {
            String cache = c.readCahce(res);
            if (cache != null) {
                onCache(c, res, cache);
            }
        }

        /**
         * Only callbacks that show cached data override this; the base keeps waiting for the
         * network answer.
         */
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // cached bodies are shown only by overriding callbacks
        }

        @Override
        public void onError(CBase c, Throwable err) throws Exception {
            onError(c, c.readCahce(null), err);
        }

        public abstract void onError(CBase c, String cache, Throwable err) throws Exception;
    }

    /**
     * Parses the JSON body with gson into T. T is taken from the subclass's generic superclass
     * (e.g. {@code extends GDataCallback<Map<String, Object>>}); the class given to the
     * constructor is used when the subclass leaves T open.
     */
    public abstract static class GDataCallback<T> extends HCallback {
        private static final Gson GSON = new Gson();
        protected final Class<?> cls;

        public GDataCallback(Class<?> cls) {
            this.cls = cls;
        }

        protected Type dataType() {
            Type sup = getClass().getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == GDataCallback.class) {
                Type t = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (t instanceof Class || t instanceof ParameterizedType) {
                    return t;
                }
            }
            return cls;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception {
            String text = res.text(out);
            onSuccess(c, res, (T) GSON.fromJson(text, dataType()));
        }

        public abstract void onSuccess(CBase c, HResp res, T data) throws Exception;
    }
}

/*
 * Stand-in for org.cny.awf.net.http.cres.SyncH of the outside library "awf" (org.cny.awf), which
 * no package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http.cres;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * Blocking GETs that parse the answer as a CRes. They run on the calling thread (not the main
 * thread) and throw when the request fails.
 */
public class SyncH {
    private static final Gson GSON = new Gson();

    /**
     * The answer with data parsed as cls.
     */
    public static <T> CRes<T> doGetS(String url, List<? extends NameValuePair> args, Class<T> cls)
            throws Exception {
        return get(url, args, TypeToken.getParameterized(CRes.class, cls).getType());
    }

    /**
     * The answer with data parsed as a list of cls.
     */
    public static <T> CRes<List<T>> doGetLS(String url, List<? extends NameValuePair> args,
                                            Class<T> cls) throws Exception {
        Type list = TypeToken.getParameterized(List.class, cls).getType();
        return get(url, args, TypeToken.getParameterized(CRes.class, list).getType());
    }

    private static <R> R get(String url, List<? extends NameValuePair> args, final Type type)
            throws Exception {
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        org.cny.awf.net.http.SyncH.doGet(url, args, new HCallback.HDataCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
                try {
                    result[0] = GSON.fromJson(data, type);
                } catch (RuntimeException e) {
                    error[0] = e;
                }
            }

            @Override
            public void onError(CBase c, Throwable err) {
                error[0] = err;
            }
        });
        if (error[0] instanceof Exception) {
            throw (Exception) error[0];
        } else if (error[0] != null) {
            throw new Exception(error[0]);
        }
        if (result[0] == null) {
            throw new Exception("empty answer from " + url);
        }
        @SuppressWarnings("unchecked")
        R r = (R) result[0];
        return r;
    }
}

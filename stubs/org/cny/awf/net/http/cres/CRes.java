/*
 * Stand-in for org.cny.awf.net.http.cres.CRes of the outside library "awf" (org.cny.awf), which
 * no package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http.cres;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The common JSON answer of the servers: {"code": 0, "data": ..., "dmsg": "..."}. code 0 means
 * success; dmsg describes a failure.
 */
public class CRes<T> {
    public int code;
    public String dmsg;
    public T data;

    public T getData() {
        return data;
    }

    /**
     * Base of data beans that name their own gson types, for a single answer and for a list.
     */
    public abstract static class BaseRes<T> {

        public abstract TypeToken<CRes<T>> createToken();

        public abstract TypeToken<CRes<List<T>>> createTokenL();
    }
}

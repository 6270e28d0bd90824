/*
 * Adapts the HTTP library's cache callback so subclasses receive Gson-parsed objects instead of
 * raw response strings. A network error or success first calls onComplete, then converts the body
 * with the stored TypeToken and passes the result to the typed onError or onNext. Cached bodies go
 * straight to onNext with the cache flag set and do not call onComplete. Exceptions thrown by the
 * subclass hooks are printed and swallowed, so one failing hook does not stop the later ones.
 */
package com.dy.imsa.util.handler;

import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public abstract class GsonCallBack<T> extends HCallback.HCacheCallback {

    public TypeToken<T> typeToken;

    public GsonCallBack(){
        try{
            // Reads T from the subclass's generic superclass, so an anonymous subclass like new
            // GsonCallBack<Foo>(){} yields Foo; if the superclass is not parameterized the cast
            // fails, the exception is printed and typeToken stays null.
            ParameterizedType pt = (ParameterizedType)getClass().getGenericSuperclass();
            Type type = pt.getActualTypeArguments()[0];
            this.typeToken = (TypeToken<T>)TypeToken.get(type);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public GsonCallBack(TypeToken<T> type) {
        this.typeToken = type;
    }

    @Override
    public final void onError(CBase cBase, String s, Throwable throwable) throws Exception {
        try {
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        T data = null;
        try {
            // A body that cannot be converted is printed and data stays null, so onError still
            // runs, with null data.
            data = convert(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            onError(data, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
        try {
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        T data;
        try {
            // An unparsable success body is routed to onError with the parse exception, and onNext
            // is skipped for that reply.
            data = convert(s);
        } catch (Exception e) {
            try {
                onError((T) null, e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return;
        }

        try {
            onNext(data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCache(CBase cBase, HResp hResp, String s) throws Exception {
        try {
            // Cached replies skip onComplete, so it runs only for network outcomes.
            onNext(convert(s), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public T convert(String json){
        return GsonUtil.fromJson(json, typeToken);
    }

    public abstract void onError(T data, Throwable t) throws Exception;

    public abstract void onComplete() throws Exception;

    public abstract void onNext(T data, boolean isCache) throws Exception;
}

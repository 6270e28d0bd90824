/*
 * Turns raw HTTP callback bodies into typed results: convert parses the body into T with Gson, and
 * the result goes to the abstract onNext or onError. For a network success or error, onComplete
 * runs first and the typed callback second. A cache hit calls only onNext, with isCache true. Each
 * step sits in its own try, so an exception is printed and does not stop the next step.
 */
package com.dy.rcp.view.handler;

import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * gson convert call back
 *
 */
public abstract class GsonCallBack<T> extends HCallback.HCacheCallback {

    /**
     * Stays null when the no-argument constructor fails to resolve T.
     */
    public TypeToken<T> typeToken;

    @SuppressWarnings("unchecked")
    public GsonCallBack() {
        // Works for a direct subclass that fixes T, such as an anonymous
        // GsonCallBack<List<String>>. A deeper subclass has a plain Class as its superclass, so
        // the cast throws and the error is only printed.
        try {
            // resolve T from the generic superclass of the concrete subclass
            ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
            Type type = parameterizedType.getActualTypeArguments()[0];
            typeToken = (TypeToken<T>) TypeToken.get(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GsonCallBack(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public final void onError(CBase base, String content, Throwable error) throws Exception {
        try {
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onError(convert(content), error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(CBase base, HResp response, String content) throws Exception {
        try {
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onNext(convert(content), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCache(CBase base, HResp response, String cache) throws Exception {
        try {
            onNext(convert(cache), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public T convert(String content) {
        return GsonUtil.<T>fromJson(content, typeToken);
    }

    public abstract void onNext(T result, boolean isCache) throws Exception;

    public abstract void onError(T result, Throwable error) throws Exception;

    public abstract void onComplete() throws Exception;

}

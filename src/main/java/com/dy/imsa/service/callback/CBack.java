/*
 * Abstract callback that hands over a typed result together with any failure exception.
 */
package com.dy.imsa.service.callback;

public abstract class CBack<T> {
    public abstract void done(T t, Exception e);
}

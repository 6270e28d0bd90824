package com.dy.imsa.api;

/**
 * An empty interface that declares no methods.
 */
public interface IMApi {
}

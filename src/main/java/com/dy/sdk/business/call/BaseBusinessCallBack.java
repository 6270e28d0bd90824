/*
 * Integer status constants, 1 and 2, inherited by callback classes such as BusinessPagerCallBack.
 */
package com.dy.sdk.business.call;

public class BaseBusinessCallBack {

    public static final int STATUS_NET_WORK = 1;
    public static final int STATUS_LOAD_ERROR = 2;
}

/*
 * A data callback whose success and error handlers are both empty, so any response or failure it
 * gets is ignored.
 */
package com.dy.sso.util;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class test extends HCallback.HDataCallback
{
    @Override
    public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {

    }

    @Override
    public void onError(CBase cBase, Throwable throwable) throws Exception {

    }
}

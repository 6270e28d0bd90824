/*
 * Binder returned to bound clients, giving them direct access to the wrapped CommonIMService
 * instance.
 */
package com.dy.imsa.service.util;

import android.os.Binder;

import com.dy.imsa.service.CommonIMService;

public class IMServiceBinder extends Binder {
    private CommonIMService im_;

    public IMServiceBinder(CommonIMService im) {
        this.im_ = im;
    }

    public CommonIMService im() {
        return im_;
    }
}

/*
 * Fragment base class for pages switched within the ad screen, holding the page's
 * AdvertisingCallListener plus empty selectPage and notSelect hooks for subclasses to override.
 */
package com.dy.sdk.activity.advertising.itf;

import android.support.v4.app.Fragment;

/**
 * 广告页面切换的fragment方法定义类
 */

public class AdvertisingFragmentAction extends Fragment {

    private AdvertisingCallListener mCallListener;

    public void setCallListener(AdvertisingCallListener callListener) {
        mCallListener = callListener;
    }

    public AdvertisingCallListener getCallListener() {
        return mCallListener;
    }

    /**
     * 自定义方法所用。
     */
    public void selectPage() {
    }

    /**
     * 自定义方法所用。
     */
    public void notSelect() {
    }
}

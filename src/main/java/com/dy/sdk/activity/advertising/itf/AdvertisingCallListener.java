package com.dy.sdk.activity.advertising.itf;

/**
 * 广告页面事件回调接口
 */

public interface AdvertisingCallListener {

    /**
     * 点击底部按钮调用这里
     */
    void clickAdvertisingBt();

    /**
     * 点击广告调用这里
     *
     * @param URL
     */
    void clickAdvertising(String URL);
}

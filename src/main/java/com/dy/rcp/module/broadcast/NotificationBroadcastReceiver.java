/*
 * Defines the mark string and notification id for the new-APK download notification; onReceive has
 * an empty body, so broadcasts that arrive here cause no action.
 */
package com.dy.rcp.module.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器
 * 处理Notification
 */

public class NotificationBroadcastReceiver extends BroadcastReceiver{

    //下载新版APK
    public static final String MARK_DOWNLOAD_APK = "mark_download_apk";
    public static final int ID_DOWNLOAD_APK = 1000;


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Groups callback interfaces for video size changes, for video completion or error, and for
 * network changes. It also holds a broadcast receiver that passes each intent it receives to the
 * NetChangeListener given when it was built.
 */
package com.dy.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听接口集合
 */
public class ObserverTree {

    public interface VideoSizeListener {
        /**
         * 屏幕大小有变化，需更改适配
         */
        void videoSizeChange(boolean isOrientationPortrait);
    }

    public interface VideoCompleteListener {
        /**
         * 视频播放完毕
         */
        void videoComplete();

        /**
         * 视频播放过程中出现异常
         */
        void videoError();
    }

    /**
     * 网络监听
     */
    public interface NetChangeListener {
        void onNetChange(Context context, Intent intent);
    }

    public static class NetChangeReceiver extends BroadcastReceiver {

        private NetChangeListener listener;

        public NetChangeReceiver(NetChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards every broadcast unchanged. The listener passed to the constructor must be
            // non-null, because it is called here without a check.
            listener.onNetChange(context, intent);
        }
    }

}

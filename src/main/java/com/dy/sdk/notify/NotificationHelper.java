/*
 * Creates notification channels and builds simple or progress notifications using a
 * NotificationManager and a NotificationCompat builder. init must run first: it stores the
 * context, fetches the manager and registers the subscribe and download channels, and the build
 * and notify methods depend on those fields. Each build call starts a fresh builder on the channel
 * id left by the last createNotificationChannel call, which after init is the download channel. A
 * progress notification can carry a NotifyInfo in a broadcast PendingIntent that fires on click or
 * on dismissal, depending on the info's action.
 */
package com.dy.sdk.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dy.sdk.R;

public class NotificationHelper<T> {

    public static final String ACTION_CLICK = "action_notification_click";
    public static final String ACTION_DEL = "action_notification_del";
    public static final String INFO = "info";

    public static final String NOTIFICATION_SUBSCRIBE_CHANNEL_ID = "subscribe";
    public static final String NOTIFICATION_SUBSCRIBE_CHANNEL_NAME = "订阅通知";
    public static final String NOTIFICATION_DOWNLOAD_CHANNEL_ID = "download_20180508";
    public static final String NOTIFICATION_DOWNLOAD_CHANNEL_NAME = "下载通知";

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager sNm;
    /**
     * Used as the channel for every new builder. Each createNotificationChannel call overwrites
     * it, so after init it holds the download channel id.
     */
    private String mChannelId;

    /**
     * Returns a new helper on every call, so no manager, builder or channel state is shared
     * between callers. init must follow before anything else.
     */
    public static NotificationHelper geInstance() {
        return new NotificationHelper();
    }

    public NotificationHelper init(Context context) {
        mContext = context;
        // sNm belongs to this instance, so the null check only skips channel setup when init is
        // called again on the same helper.
        if (sNm == null) {
            sNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(NOTIFICATION_SUBSCRIBE_CHANNEL_ID, NOTIFICATION_SUBSCRIBE_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            createNotificationChannel(NOTIFICATION_DOWNLOAD_CHANNEL_ID, NOTIFICATION_DOWNLOAD_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        }
        return this;
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        mChannelId = channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            sNm.createNotificationChannel(notificationChannel);
        }
    }

    public void deleteNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sNm.deleteNotificationChannel(channelId);
        }
    }

    public void notify(int id, Notification notification) {
        sNm.notify(id, notification);
    }

    /**
     * cancel and cancelAll do nothing before init. notify and deleteNotificationChannel use sNm
     * without a check, so they need init to have run.
     */
    public void cancel(int id) {
        if (sNm != null) {
            sNm.cancel(id);
        }
    }

    public void cancelAll() {
        if (sNm != null) {
            sNm.cancelAll();
        }
    }

    private void initBaseBuilder() {
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
    }

    /**
     * 构建简单的 Notification
     */
    public Notification buildSimpleNotification(CharSequence contentTitle,
                                                CharSequence contentText,
                                                @DrawableRes int smallIcon) {
        mBuilder = new NotificationCompat.Builder(mContext, mChannelId);
        initBaseBuilder();

        // The large icon is decoded from the caller's resource before smallIcon may be replaced.
        // It therefore keeps the caller's drawable even on API 26 and up, where the small icon
        // becomes the library's ic_app.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), smallIcon));
        smallIcon = Build.VERSION.SDK_INT >= 26 ? R.drawable.ic_app : smallIcon;
        mBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(smallIcon);
        return mBuilder.build();
    }

    /**
     * 构建 进度通知条
     *
     * @param smallIcon     小图标
     * @param contentTitle  标题
     * @param progress      当前进度
     * @param max           最大值
     * @param indeterminate 进度是否不确定
     * @param contentText   内容
     * @param info          传递数据
     * @param jumpClassName 点击跳转类
     */
    public Notification buildProgressNotification(
            int smallIcon, CharSequence contentTitle, double progress,
            double max, boolean indeterminate, String contentText, NotifyInfo info, Class jumpClassName) {
        mBuilder = new NotificationCompat.Builder(mContext, mChannelId);
        initBaseBuilder();

        //构造操作类型
        String action = ACTION_CLICK;
        // A non-empty action on info replaces the default click action. That action decides below
        // whether the intent is attached as the click or the delete intent.
        if (info != null && !TextUtils.isEmpty(info.getAction())) {
            action = info.getAction();
        }

        //构造通知内容
        if (TextUtils.isEmpty(contentText)) {
            contentText = "准备中...";
            mBuilder.setContentText(contentText);
        } else {
            // Text that contains a percent sign is treated as a format string with progress and
            // max as its two double arguments. For example, "%.0f/%.0f" with 30.0 and 100.0 gives
            // "30/100".
            if (!contentText.contains("%")) {
                mBuilder.setContentText(contentText);
            } else {
                contentText = String.format(contentText, progress, max);
                mBuilder.setContentText(contentText);
            }
        }

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), smallIcon));
        smallIcon = Build.VERSION.SDK_INT >= 26 ? R.drawable.ic_app : smallIcon;
        mBuilder.setSmallIcon(smallIcon);
        // The bar takes ints, so fractions are truncated: a progress of 45.9 with a max of 100.0
        // shows as 45 of 100.
        mBuilder.setProgress((int) max, (int) progress, indeterminate);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setTicker("下载通知");
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setOngoing(true);//Notification.FLAG_ONGOING_EVENT 一直进行,直到通知被取消
        // Updates posted under the same id while the notification is still shown do not sound or
        // vibrate again.
        mBuilder.setOnlyAlertOnce(true);

        if (jumpClassName != null && info != null) {
            if (action.equals(ACTION_DEL)) {//删除
                mBuilder.setDeleteIntent(getContentIntent(jumpClassName, info));
            } else {//点击
                mBuilder.setContentIntent(getContentIntent(jumpClassName, info));
            }
        }

        return mBuilder.build();
    }

    /**
     * 跳转到相应的广播
     */
    private PendingIntent getContentIntent(Class jumpClassName, NotifyInfo info) {
        // The explicit component sends the broadcast straight to jumpClassName, which must be a
        // BroadcastReceiver because getBroadcast is used. The action and the info extra let the
        // receiver tell a click from a delete.
        Intent intentClick = new Intent(mContext, jumpClassName);
        intentClick.setAction(info.getAction());
        intentClick.putExtra(INFO, info);
        // The request code is always 0, so intents that differ only in extras resolve to the same
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the latest info, and
        // FLAG_ONE_SHOT lets it be sent once.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(mContext, 0, intentClick,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntentClick;
    }
}

package com.dy.rcp.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.aldeza.util.GsonUtil;
import com.dy.photopicker.model.Photo;

import java.util.ArrayList;

/**
 * The one notification of a post being sent: its progress while photos upload, and on a failure
 * a tap that opens the sending screen again with the draft (photos and text, in a Bundle under
 * BUNDLE_KEY).
 */
public class NotificationUtil {

    public static final String BUNDLE_KEY = "notification_bundle";
    public static final String BUNDLE_ARR = "notification_photos";
    public static final String BUNDLE_CONTENT = "notification_content";

    private static final String CHANNEL_ID = "rcp_upload";
    private static final int NOTIFY_ID = 0x5e0d;

    private final Context context;
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationUtil(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "发帖", NotificationManager.IMPORTANCE_LOW));
        }
        this.builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setAutoCancel(true);
    }

    /**
     * Sets ticker, title and text and shows the notification.
     */
    public void show(String ticker, String title, String text) {
        builder.setTicker(ticker).setContentTitle(title).setContentText(text);
        visible();
    }

    public void setTicker(String ticker) {
        builder.setTicker(ticker);
    }

    public void setContentText(String text) {
        builder.setContentText(text);
    }

    /**
     * A tap opens this screen; null makes the notification open nothing.
     */
    public void setPendingIntent(Class<? extends Activity> cls) {
        if (cls == null) {
            builder.setContentIntent(null);
            return;
        }
        setIntent(new Intent(context, cls));
    }

    /**
     * A tap opens this screen with the draft of the post.
     */
    public void setPendingIntent(Class<? extends Activity> cls, ArrayList<Photo> photos, String content) {
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_ARR, GsonUtil.toJson(photos));
        bundle.putString(BUNDLE_CONTENT, content);
        intent.putExtra(BUNDLE_KEY, bundle);
        setIntent(intent);
    }

    private void setIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent, flags));
    }

    /**
     * Shows the notification as it is now set.
     */
    public void visible() {
        if (manager != null) {
            manager.notify(NOTIFY_ID, builder.build());
        }
    }

    public void cancel() {
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}

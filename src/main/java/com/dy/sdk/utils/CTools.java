/*
 * Static helpers: the window size cached in two public fields, dp to px, network and orientation
 * checks, and formatting of durations and timestamps for display. screenWidth and screenHeight
 * stay 0 until getWindowWH has run with an activity. The time formatters work in the device's
 * default time zone through Calendar and SimpleDateFormat.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen, network and time helpers of the sdk.
 */
public class CTools {

    /** 屏幕宽高, set by getWindowWH */
    public static int screenWidth;
    public static int screenHeight;

    private CTools() {
    }

    /**
     * Stores the activity's window size in screenWidth and screenHeight.
     */
    public static void getWindowWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5
        // and becomes 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否有网络连接
     */
    public static boolean hasInternet(Context context) {
        return Util.isNetworkAvailable(context);
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 毫秒转时长: 65000 gives "01:05", an hour or more "1:01:05".
     */
    public static String milliseconds2Time(long milliseconds) {
        // Sub-second remainders are dropped: 3725999 ms gives 3725 s, that is 1 h, 2 min and 5 s,
        // so "1:02:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    public static String getCommonFormatTime(long time) {
        return getCommonFormatTime(time, true);
    }

    /**
     * 通用时间显示 (time in ms): today "HH:mm", yesterday "昨天", this year "MM-dd", older
     * "yyyy-MM-dd". With showTime the older forms also carry " HH:mm".
     */
    public static String getCommonFormatTime(long time, boolean showTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        String day;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Within the same year the day-of-year difference picks today (0) or yesterday (1); a
            // time later than now gives a negative diff and shows as MM-dd.
            int diff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (diff == 0)
                return hm;
            if (diff == 1)
                day = "昨天";
            else
                day = new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
        } else if (now.get(Calendar.YEAR) - then.get(Calendar.YEAR) == 1
                && now.get(Calendar.DAY_OF_YEAR) == 1
                && then.get(Calendar.DAY_OF_YEAR) == then.getActualMaximum(Calendar.DAY_OF_YEAR)) {
            // Across a year change, only the last day of the previous year seen on Jan 1 counts as
            // yesterday; getActualMaximum covers both 365 and 366 days.
            day = "昨天";
        } else {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
        }
        // With showTime false only the day part is returned; today always returns HH:mm alone.
        return showTime ? day + " " + hm : day;
    }
}

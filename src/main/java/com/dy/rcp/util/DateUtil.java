package com.dy.rcp.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates and durations of the course screens.
 */
public class DateUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 星期日 to 星期六 for the date.
     */
    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A stay in milliseconds as hours and minutes, e.g. 5400000 gives "1小时30分钟"; under a
     * minute gives seconds.
     */
    public static String getStayTimeFormat(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        } else if (minutes > 0) {
            return minutes + "分钟";
        }
        return seconds + "秒";
    }
}

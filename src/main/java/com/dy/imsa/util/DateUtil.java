/*
 * Formats epoch-millisecond times with a new SimpleDateFormat per call, using the US locale and
 * the device's default time zone. getFormatDate takes any pattern; the other methods pass fixed
 * patterns to it.
 */
package com.dy.imsa.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static String getAllFormatDate(long date) {
		return getFormatDate("yyyy-MM-dd HH:mm:ss", date);
	}

	public static String getFormatDate(String format, long date) {
		Date d = new Date(date);
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		return f.format(d);
	}
	
	public static String getChinieseFormatDate(long date) {
		return getFormatDate("yyyy年MM月dd日 HH:mm", date);
	}
	
	public static String getSimplyFormatDate(long date) {
		return getFormatDate("MM-dd HH:mm", date);
	}
}

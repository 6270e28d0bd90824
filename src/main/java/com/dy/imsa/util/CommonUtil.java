/*
 * Static helpers for null-or-empty checks on strings, collections and maps, for joining list items
 * with a separator, building GET query strings, formatting dates and splitting strings. The
 * hasEmpty overloads return true as soon as any argument is null or empty. The varargs isEmpty
 * returns true only when every argument is.
 */
package com.dy.imsa.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

	/**
	 * @return true:strings其中一个字符串为null或空/false:strings不为null且都不为空
	 */
	public static boolean hasEmpty(String ... strings) {
		// With no arguments the loop never runs, so the result is false.
		boolean flag = false;
		for (String string : strings) {
			if (TextUtils.isEmpty(string)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * @return true:字符串为null或空/false:字符串不为null且都不为空
	 */
	public static boolean isEmpty(String string) {
		return TextUtils.isEmpty(string);
	}
	
	/**
	 * @return true:所有字符串均为null或空/false:有字符串不为null且不为空
	 */
	public static boolean isEmpty(String ... strings) {
		// With no arguments the result is true; ("", "x") gives false.
		boolean flag = true;
		for (String string : strings) {
			if (!isEmpty(string)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * @return true:该集合为null或为空/false:该集合不为null且不为空
	 */
	public static boolean isEmpty(Collection co) {
		return co == null || co.isEmpty();
	}


	/**
	 * @return true:cos其中一个集合为null或空/false:cos不为null且都不为空
	 */
	public static boolean hasEmpty(Collection ... cos) {
		boolean flag = false;
		for (Collection co : cos) {
			if (co == null || co.isEmpty()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * @return true:map其中一个map为null或空/false:map不为null且都不为空
	 */
	public static boolean hasEmpty(Map ... map) {
		boolean flag = false;
		for (Map m : map) {
			if (m == null || m.isEmpty()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	
	/**
	 * @return true:该集合为null或为空/false:该集合不为null且不为空
	 */
	public static boolean isEmpty(Map co) {
		return co == null || co.isEmpty();
	}

	/**
	 * @return 获得最后一个对象(不要传入空的list,否则会抛异常)
	 */
	public static <T> T getLastItem(List<T> list) {
		// An empty list throws IndexOutOfBoundsException, and a null list throws
		// NullPointerException.
		return list.get(list.size() - 1);
	}
	
	/**
	 * Returns null if the list or the separator is empty. Empty items are skipped, and the
	 * separator goes only between non-empty items: ["a","b",""] with "," gives "a,b". A null element throws.
	 */
	public static <T extends ToSplit> String toSplit(List<T> list, String split) {
		String result = null;
		if (!isEmpty(list) && !isEmpty(split)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0 ; i < list.size() ; i++) {
				T t = list.get(i);
				String s = t.toSplit();
				if (!isEmpty(s)) {
					if (sb.length() != 0) {
						sb.append(split);
					}
					sb.append(s);
				}
			}
			result = sb.toString();
		}
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	public static String toSplitString(List list, String split) {
		String result = null;
		if (!isEmpty(list) && !isEmpty(split)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0 ; i < list.size() ; i++) {
				String s = list.get(i).toString();
				if (!isEmpty(s)) {
					if (sb.length() != 0) {
						sb.append(split);
					}
					sb.append(s);
				}
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * 拼接url get请求的URL
	 */
	public static String getUrl(String url, List<BasicNameValuePair> params) {
		String baseUrl = null;
		if (url == null) {
			baseUrl = null;
		} else if (isEmpty(params)) {
			baseUrl = url;
		} else {
			StringBuilder sb = new StringBuilder(url);
			// If the url already has '?', every pair is joined with '&': "a?x=1" with [y=2] gives
			// "a?x=1&y=2", and "a" with [y=2,z=3] gives "a?y=2&z=3". Names and values are appended
			// as given, without URL encoding.
			boolean first = url.contains("?") ? false : true;
			for (BasicNameValuePair params2 : params) {
				if (first) {
					first = false;
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(params2.getName()).append("=").append(params2.getValue());
			}
			baseUrl = sb.toString();
		}
		return baseUrl;
	}
	
	/**
	 * 根据毫秒数生成string格式数据 
	 */
	public static String getData(long date){
		// A fresh formatter on each call uses the device's default time zone; in a UTC zone, 0
		// gives "1970-01-01".
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(date));
	}
	
	/**
	 * Implemented by list items passed to toSplit; an empty return value is skipped.
	 */
	public static interface ToSplit {
		public String toSplit();
	}
	
	public static List<String> split(String str, String regex) {
		List<String> list = null;
		if (!isEmpty(str)) {
			try {
				// Arrays.asList returns a fixed-size list backed by the array, so add or remove
				// throws. An invalid regex is caught and yields null, as does null or empty input.
				list = Arrays.asList(str.split(regex));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}

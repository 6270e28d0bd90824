/*
 * Static helpers for emptiness checks on strings, collections and maps, for joining lists with a
 * separator, for appending query parameters to a URL, and for date formatting and string
 * splitting. The hasEmpty variants return true as soon as one argument is empty, while the varargs
 * isEmpty returns true only when every argument is empty. The join and split helpers return null
 * rather than an empty result when their input is empty.
 */
package com.dy.sdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 公共基础工具类
 */
public class CommonUtil {


    /**
     * Null and "" both count as empty under TextUtils.isEmpty. With no arguments the result is
     * false.
     */
    public static boolean hasEmpty(String... contents) {
        boolean hasEmpty = false;
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    public static boolean isEmpty(String content) {
        return TextUtils.isEmpty(content);
    }

    /**
     * 全部为空才为空
     */
    public static boolean isEmpty(String... contents) {
        // With no arguments the loop is skipped and the result is true. ("", null) gives true, but
        // ("", "a") gives false.
        boolean isEmpty = true;
        for (String content : contents) {
            if (!isEmpty(content)) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasEmpty(Collection... collections) {
        boolean hasEmpty = false;
        for (Collection collection : collections) {
            if (collection == null || collection.isEmpty()) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    public static boolean hasEmpty(Map... maps) {
        boolean hasEmpty = false;
        for (Map map : maps) {
            if (map == null || map.isEmpty()) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 获取列表最后一项
     */
    public static <T> T getLastItem(List<T> list) {
        // The list must be non-empty, because an empty list makes the index -1.
        return list.get(list.size() - 1);
    }

    public interface ToSplit {

        String toSplit();
    }

    /**
     * Returns null when the list or the separator is empty, and skips items whose toSplit text is
     * empty.
     */
    public static <T extends ToSplit> String toSplit(List<T> list, String split) {

        String toString = null;
        if (!CommonUtil.isEmpty(list) && !CommonUtil.isEmpty(split)) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                T item = list.get(i);
                String temp = item.toSplit();
                if (!CommonUtil.isEmpty(temp)) {
                    // The separator goes only between non-empty items, e.g. "a","b","" with "," gives "a,b".
                    if (sb.length() == 0) {
                        //不添加分割
                    } else {
                        sb.append(split);
                    }
                    sb.append(temp);
                }
            }
            toString = sb.toString();
        }
        return toString;
    }


    public static String toSplitString(List list, String split) {

        String toString = null;
        if (!CommonUtil.isEmpty(list) && !CommonUtil.isEmpty(split)) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                // Joins each element's toString, so elements must be non-null. Items with empty
                // text are skipped, as in toSplit.
                String temp = item.toString();
                if (!CommonUtil.isEmpty(temp)) {
                    if (sb.length() == 0) {
                        //不添加分割
                    } else {
                        sb.append(split);
                    }
                    sb.append(temp);
                }
            }
            toString = sb.toString();
        }
        return toString;
    }

    /**
     * 获取url
     */
    public static String getUrl(String url, List<BasicNameValuePair> params) {
        // A null url is returned as null, and a null or empty params list leaves the url
        // unchanged.
        if (url == null) {

        } else if (!CommonUtil.isEmpty(params)) {

            StringBuilder sb = new StringBuilder(url);

            // Adds "?" only if the url has none yet: "a?x=1" plus b=2 gives "a?x=1&b=2", and "a"
            // plus b=2, c=3 gives "a?b=2&c=3". Names and values are appended without encoding.
            boolean isFirst = !url.contains("?");

            for (BasicNameValuePair param : params) {
                if (isFirst) {
                    isFirst = false;
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(param.getName()).append("=").append(param.getValue());
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * 获取 年月日
     */
    public static String getData(long time) {
        // Formats in the device's default time zone; for example, time 0 gives 1970-01-01 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(new Date(time));
    }

    /**
     * @param string 要分隔的字符串
     * @param split  分隔符
     */
    public static List<String> split(String string, String split) {
        List<String> list = null;
        if (!isEmpty(string)) {
            try {
                // String.split treats the separator as a regular expression, so "." or "|" must be
                // escaped, and trailing empty parts are dropped: "a,b,," gives [a, b].
                // Arrays.asList returns a fixed-size list that rejects add and remove.
                list = Arrays.asList(string.split(split));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}

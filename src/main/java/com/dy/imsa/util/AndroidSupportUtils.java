/*
 * Static helpers that read the device id and application meta-data from the Android framework and
 * compute a CRC32 over strings; the lookups return "" or null for the failures they catch instead
 * of throwing.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * 设备与应用信息
 */
public class AndroidSupportUtils {

    /**
     * 设备标识(ANDROID_ID), 取不到时为空串
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any exception is printed, and the resulting null is returned as "".
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }

    /**
     * 几段文字合起来的 CRC32 校验值
     */
    public static long crs(String... parts) {
        CRC32 crc = new CRC32();
        // Null parts are skipped and the bytes of all parts are fed into one checksum, so
        // crs("ab", "c") equals crs("abc").
        for (String p : parts) {
            if (p == null) {
                continue;
            }
            try {
                crc.update(p.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset if UTF-8 is reported as unsupported.
                crc.update(p.getBytes());
            }
        }
        return crc.getValue();
    }

    /**
     * 清单中 application 的 meta-data 字符串, 没有时为 null
     */
    public static String getStringMetaData(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta == null) {
                return null;
            }
            Object v = meta.get(name);
            // Values that are not strings are converted with toString, so an integer meta-data
            // value 3 comes back as "3".
            return v == null ? null : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

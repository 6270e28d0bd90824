/*
 * Keeps a per-experiment record of the server's resource version and the local download state,
 * merged from the downloaded version config and persisted as one JSON string. setCocosVersion
 * reads the stored JSON, merges the server JSON into it, publishes the result in the static
 * cocosVersionMap and writes it back. The instance from getInstance has no state of its own;
 * everything lives in the static map and the preferences.
 */
package com.dy.sdk.cocos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dy.sdk.utils.CConfigUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 实验资源的版本与下载状态。cocosVersionMap 以实验 id 为键，值里 CocosNetVersionKey 是服务器上的版本，
 * CocosDownStateKey 是下载状态（CocosDownING / Complete / Error）。
 * The map is kept in the "cocos_version" preferences, so states survive a restart.
 */
public class Cocos2dDownResUtil {

    public static final String CocosNetVersionKey = "netVersion";
    public static final String CocosDownStateKey = "downState";

    public static final int CocosDownING = 1;
    public static final int CocosDownComplete = 2;
    public static final int CocosDownError = 3;

    private static final String SP_NAME = "cocos_version";
    private static final String SP_KEY = "map";

    /**
     * Null until setCocosVersion first runs. Each run replaces it with the map read from
     * preferences plus the merge, so it reflects the stored state rather than its earlier
     * in-memory content.
     */
    public static Map<String, Map<String, Object>> cocosVersionMap;

    private static Cocos2dDownResUtil instance;

    private Cocos2dDownResUtil() {
    }

    public static synchronized Cocos2dDownResUtil getInstance() {
        if (instance == null) {
            instance = new Cocos2dDownResUtil();
        }
        return instance;
    }

    /**
     * 实验资源版本配置的地址（资源服务器 SRSRV 下）
     */
    public static String getCocosVersionConfigUrl() {
        return CConfigUtil.getAddress("SRSRV") + "cocos/version.json";
    }

    /**
     * Merges the server's version config ({"expId": {"netVersion": 2}, ...}) into the stored map. A
     * newer server version than the stored one clears the experiment's download state. With no
     * usable data the stored map is used as it is.
     */
    public void setCocosVersion(Context context, String data) {
        // Read fresh from preferences. An absent or unparsable entry yields an empty map, never
        // null.
        Map<String, Map<String, Object>> stored = read(context);
        Map<String, Map<String, Object>> net = parse(data);
        if (net != null) {
            for (Map.Entry<String, Map<String, Object>> entry : net.entrySet()) {
                Map<String, Object> local = stored.get(entry.getKey());
                if (local == null) {
                    local = new HashMap<>();
                    stored.put(entry.getKey(), local);
                }
                // An entry whose value is null or has no netVersion still gets a record, empty if
                // it is new, but its stored version and state are kept.
                Object netVersion = entry.getValue() == null ? null : entry.getValue().get(CocosNetVersionKey);
                if (netVersion != null) {
                    // For example, stored 2 (read back by Gson as the Double 2.0) and server 3:
                    // toInt gives 2 < 3, so the downState is removed and 3 is stored. Equal
                    // versions keep the state. A lower server version also keeps the state but
                    // still overwrites the stored version.
                    Object oldVersion = local.get(CocosNetVersionKey);
                    // A new version on the server means the downloaded resources are out of date.
                    if (oldVersion == null || toInt(oldVersion) < toInt(netVersion)) {
                        local.remove(CocosDownStateKey);
                    }
                    local.put(CocosNetVersionKey, netVersion);
                }
            }
        }
        cocosVersionMap = stored;
        save(context);
    }

    /**
     * Gson reads JSON numbers into an Object as Double, so Number is handled first and truncated
     * by intValue (2.0 gives 2, 2.9 gives 2). Other values go through their string form, and
     * anything unparsable, including null, counts as 0.
     */
    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns null for empty input or invalid JSON instead of throwing, so callers treat both like
     * absent data.
     */
    private static Map<String, Map<String, Object>> parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, new TypeToken<Map<String, Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map<String, Map<String, Object>> read(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Map<String, Map<String, Object>> map = parse(sp.getString(SP_KEY, null));
        return map == null ? new HashMap<String, Map<String, Object>>() : map;
    }

    private static void save(Context context) {
        if (cocosVersionMap == null) {
            return;
        }
        // apply writes asynchronously, but the in-memory map is already updated, so readers of
        // cocosVersionMap see the change at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(SP_KEY, new Gson().toJson(cocosVersionMap)).apply();
    }
}

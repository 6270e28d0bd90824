package com.dy.kxmodule.module.search.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Search history per tag, kept in SharedPreferences as a JSON array, oldest first. Adding a term
 * that is already stored moves it to the end, so the list never holds a term twice.
 */
public class KxSearchHistoryTagHelper {

    private static final String SHARED_NAME = "kx_search_history";

    /**
     * Oldest first; callers walk it backwards to show the newest terms first.
     */
    public static Iterator<String> getHistorys(Context context, String tag) {
        return readHistorys(context, tag).iterator();
    }

    /**
     * Blank terms are not stored.
     */
    public static void addHistory(Context context, String tag, String historyText) {
        if (historyText == null || TextUtils.isEmpty(historyText.trim())) {
            return;
        }
        List<String> list = readHistorys(context, tag);
        list.remove(historyText);
        list.add(historyText);
        JSONArray array = new JSONArray();
        for (String text : list) {
            array.put(text);
        }
        getShared(context).edit().putString(getKey(tag), array.toString()).commit();
    }

    public static void clear(Context context, String tag) {
        getShared(context).edit().remove(getKey(tag)).commit();
    }

    private static List<String> readHistorys(Context context, String tag) {
        List<String> list = new ArrayList<>();
        String json = getShared(context).getString(getKey(tag), null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static String getKey(String tag) {
        return "history_" + (tag == null ? "" : tag);
    }

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }
}

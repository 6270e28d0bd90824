package com.dy.sdk.utils;

import org.json.JSONObject;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The value under key in the JSON object text (a String, Number, Boolean, JSONObject or
     * JSONArray), or null when the text is no object or has no such key.
     */
    public Object getObject(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            return object.isNull(key) ? null : object.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.qihoo.sdk.report.common;

import org.json.JSONObject;

/** JSON puts that never throw; a null value is left out. */
public class JsonUtils {
    public static void put(JSONObject json, String key, Object value) {
        if (json == null || value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            Utils.logError("JsonUtils", key, e);
        }
    }

    public static void putInChild(JSONObject json, String child, String key, Object value) {
        if (json == null) {
            return;
        }
        JSONObject obj = json.optJSONObject(child);
        if (obj == null) {
            obj = new JSONObject();
            put(json, child, obj);
        }
        put(obj, key, value);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        return json == null ? defValue : json.optString(key, defValue);
    }
}

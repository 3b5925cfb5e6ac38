package com.qihoo360.newssdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers: put without a checked exception; null values are left out.
 */
public class JsonHelper {

    public static void putStringJo(JSONObject jo, String key, String value) {
        if (jo == null || key == null || value == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putIntJo(JSONObject jo, String key, int value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putLongJo(JSONObject jo, String key, long value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putDoubleJo(JSONObject jo, String key, double value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putBooleanJo(JSONObject jo, String key, boolean value) {
        if (jo == null || key == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonArrayJo(JSONObject jo, String key, JSONArray value) {
        if (jo == null || key == null || value == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonObjectJo(JSONObject jo, String key, JSONObject value) {
        if (jo == null || key == null || value == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putJsonObjectJa(JSONArray ja, JSONObject value) {
        if (ja == null || value == null) {
            return;
        }
        ja.put(value);
    }

    /**
     * The objects of the array, in order; entries that are no object are skipped.
     */
    public static List<JSONObject> JsonArrayToList(JSONArray ja) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                list.add(jo);
            }
        }
        return list;
    }
}

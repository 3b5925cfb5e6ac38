/*
 * Converts weather records between JSON and objects, one at a time or as lists. Parsing goes from
 * a string to a JSONObject or JSONArray and then to create, which copies the three text fields and
 * passes the nested "day", "night" and "pm25" objects to their own create methods. Serializing
 * goes the other way through toJson and listToJson. A null, empty or unparsable input gives null
 * rather than an exception.
 */
package com.qihoo360.newssdk.protocol.model.weather;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather {
    public String date;
    public String week;
    public String nongli;
    public Day day;
    public Night night;
    public PM25 pm25;

    /**
     * Returns null when ci is null, because toJson builds no object in that case.
     */
    static public String toJsonString(Weather ci) {
        JSONObject jo = toJson(ci);
        if (jo != null) {
            return jo.toString();
        }
        return null;
    }

    static public JSONObject toJson(Weather ci) {
        JSONObject jo = null;
        if (ci == null) {
            return jo;
        }
        jo = new JSONObject();
        JsonHelper.putStringJo(jo, "date", ci.date);
        JsonHelper.putStringJo(jo, "week", ci.week);
        JsonHelper.putStringJo(jo, "nongli", ci.nongli);
        JsonHelper.putJsonObjectJo(jo, "day", Day.toJson(ci.day));
        JsonHelper.putJsonObjectJo(jo, "night", Night.toJson(ci.night));
        JsonHelper.putJsonObjectJo(jo, "pm25", PM25.toJson(ci.pm25));
        return jo;
    }

    /**
     * Every parse error is swallowed, so malformed JSON and an empty string both give null and a
     * caller cannot tell them apart.
     */
    static public Weather create(String json) {
        Weather info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                info = create(jo);
            } catch (Throwable e) {
            }
        }
        return info;
    }

    static public Weather create(JSONObject jo) {
        Weather c = null;
        if (jo == null) {
            return c;
        }
        c = new Weather();
        // optString returns an empty string for a missing key, so absent text fields become ""
        // rather than null.
        c.date = jo.optString("date");
        c.week = jo.optString("week");
        c.nongli = jo.optString("nongli");
        // optJSONObject gives null when the key is missing or holds something other than an
        // object.
        c.day = Day.create(jo.optJSONObject("day"));
        c.night = Night.create(jo.optJSONObject("night"));
        c.pm25 = PM25.create(jo.optJSONObject("pm25"));
        return c;
    }

    static public List<Weather> createList(String json) {
        List<Weather> l = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray ja = new JSONArray(json);
                l = createList(ja);
            } catch (Throwable e) {
            }
        }
        return l;
    }

    static public String listToJsonString(List<Weather> l) {
        JSONArray ja = listToJson(l);
        if (ja != null) {
            return ja.toString();
        }
        return null;
    }

    static public JSONArray listToJson(List<Weather> l) {
        JSONArray ja = null;
        // A null or empty list gives null rather than an empty array, and null elements are
        // skipped.
        if (l != null && l.size() > 0) {
            ja = new JSONArray();
            for (Weather weather : l) {
                JSONObject jo = toJson(weather);
                if (jo != null) {
                    ja.put(jo);
                }
            }
        }
        return ja;
    }

    static public List<Weather> createList(JSONArray ja) {
        List<Weather> l = null;
        // An array entry that is not an object gives null from optJSONObject, so create returns
        // null for it and it is left out. A zero-length array gives null.
        if (ja != null && ja.length() > 0) {
            l = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Weather b = create(ja.optJSONObject(i));
                if (b != null) {
                    l.add(b);
                }
            }
        }
        return l;
    }
}

/*
 * Holds a reporting type and its list of URLs for one tracking event, and converts it between JSON
 * text, JSON arrays and lists. create reads one object, createList applies it across an array, and
 * toJson and listToJson write back. The readers return null instead of throwing for empty or
 * unparseable input.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTrack {

    /**
     * Values expected in type. create stores whatever integer the JSON holds, and 0 when "type" is
     * missing.
     */
    public static final int SHOW = 1;
    public static final int CLICK = 2;
    public int type; // 上报类型 1：展示 2：点击
    public List<String> urls = new ArrayList<String>();

    /**
     * Null or empty text and parse failures give null.
     */
    public static List<EventTrack> createList(String jsonstring) {
        List<EventTrack> eventTracks = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONArray json = new JSONArray(jsonstring);
                eventTracks = createList(json);
            } catch (Throwable e) {

            }
        }

        return eventTracks;
    }

    /**
     * Returns null for a null or empty array. Entries that are not objects come back from
     * optJSONObject as null and are skipped.
     */
    public static List<EventTrack> createList(JSONArray json) {
        List<EventTrack> arr = null;

        if (json != null && json.length() > 0) {
            arr = new ArrayList<EventTrack>();
            for (int i = 0; i < json.length(); i++) {
                EventTrack eventTrack = create(json.optJSONObject(i));
                if (eventTrack != null)
                    arr.add(eventTrack);
            }
        }

        return arr;
    }

    public static String listToJsonString(List<EventTrack> list) {
        JSONArray json = listToJson(list);
        return json != null ? json.toString() : null;
    }

    /**
     * Returns null for a null or empty list. Null elements are dropped because toJson returns null
     * for them.
     */
    public static JSONArray listToJson(List<EventTrack> list) {

        JSONArray arr = null;
        if (list == null || list.size() <= 0) {
            return arr;
        }
        arr = new JSONArray();
        for (EventTrack eventTrack : list) {
            JSONObject json = toJson(eventTrack);
            if (json != null)
                arr.put(json);
        }

        return arr;
    }

    public static EventTrack create(String jsonstring) {
        EventTrack eventTrack = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONObject json = new JSONObject(jsonstring);
                eventTrack = create(json);
            } catch (Throwable e) {

            }
        }

        return eventTrack;
    }

    /**
     * A missing or non-array "urls" leaves urls empty.
     */
    public static EventTrack create(JSONObject json) {
        if (json == null)
            return null;
        EventTrack eventTrack = new EventTrack();

        eventTrack.type = json.optInt("type");
        JSONArray arr = json.optJSONArray("urls");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                String url = arr.optString(i);
                if (url != null)
                    eventTrack.urls.add(url);
            }
        }

        return eventTrack;
    }

    public static JSONObject toJson(EventTrack eventTrack) {
        if (eventTrack == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putIntJo(json, "type", eventTrack.type);

        // Empty or null URLs are dropped, so a track read with urls ["", "u"] writes back as
        // ["u"]. The "urls" key is passed even when nothing remains.
        JSONArray arr = new JSONArray();
        if (eventTrack.urls != null && eventTrack.urls.size() > 0) {
            for (String url : eventTrack.urls) {
                if (!TextUtils.isEmpty(url))
                    arr.put(url);
            }
        }
        JsonHelper.putJsonArrayJo(json, "urls", arr);

        return json;
    }
}

/*
 * Holds one tracking event of an ad item, an integer type and the URLs to notify for it, with JSON
 * helpers that ApullMvItem uses for its "event_track" array. Parsing keeps every entry of
 * "notify_url", while serializing writes only non-empty URLs and writes the array even when it is
 * empty.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTrack {

    /**
     * Compared with the constants below; 0 when "event_type" is absent.
     */
    public int eventType;
    public List<String> notifyUrls;

    public final static int SHOW = 1;
    public final static int CLICK = 2;
    public final static int OPEN = 3;
    public final static int BEGIN_DOWNLOAD = 4;
    public final static int DOWNLOAD = 5;
    public final static int INSTALL = 6;
    public final static int ACTIVE = 7;

    /**
     * notifyUrls starts as an empty list so create can append to it and readers of a parsed item
     * need no null check.
     */
    public EventTrack() {
        this.notifyUrls = new ArrayList<>();
    }

    public static List<EventTrack> createList(String strary) {
        List<EventTrack> result = null;
        if (!TextUtils.isEmpty(strary)) {
            try {
                JSONArray jary = new JSONArray(strary);
                result = createList(jary);
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * A null or empty array gives null, not an empty list; elements that are not objects are
     * skipped because create returns null for them.
     */
    public static List<EventTrack> createList(JSONArray jary) {
        if (jary == null || jary.length() <= 0) {
            return null;
        }
        List<EventTrack> items = new ArrayList<>();
        for (int i = 0; i < jary.length(); i++) {
            EventTrack item = EventTrack.create(jary.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static String listToJsonString(List<EventTrack> src) {
        JSONArray obj = listToJson(src);
        return obj != null ? obj.toString() : null;
    }

    /**
     * Follows the same null-for-empty rule as createList, unlike toJson, which writes an empty
     * "notify_url" array.
     */
    public static JSONArray listToJson(List<EventTrack> src) {
        if (src == null || src.size() <= 0) {
            return null;
        }
        JSONArray jary = new JSONArray();
        for (EventTrack item : src) {
            JSONObject jobj = toJson(item);
            if (jobj != null) {
                jary.put(jobj);
            }
        }
        return jary;
    }

    public static EventTrack create(String jobj) {
        EventTrack result = null;
        if (!TextUtils.isEmpty(jobj)) {
            try {
                JSONObject obj = new JSONObject(jobj);
                result = create(obj);
            } catch (Throwable e) {
            }
        }
        return result;
    }

    public static EventTrack create(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        EventTrack item = new EventTrack();
        item.eventType = jobj.optInt("event_type");
        // A missing or non-array "notify_url" leaves notifyUrls empty.
        JSONArray urls = jobj.optJSONArray("notify_url");
        if (urls != null && urls.length() > 0) {
            for (int ix = 0; ix < urls.length(); ix++) {
                String url = urls.optString(ix);
                if (url != null) {
                    item.notifyUrls.add(url);
                }
            }
        }
        return item;
    }

    public static JSONObject toJson(EventTrack src) {
        if (src == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        JsonHelper.putIntJo(obj, "event_type", src.eventType);
        JSONArray urlary = new JSONArray();
        // Empty URLs are filtered here but not in create, so a parsed ["", "u"] is written back as
        // ["u"].
        if (src.notifyUrls != null && src.notifyUrls.size() > 0) {
            for (String url : src.notifyUrls) {
                if (!TextUtils.isEmpty(url)) {
                    urlary.put(url);
                }
            }
        }
        JsonHelper.putJsonArrayJo(obj, "notify_url", urlary);
        return obj;
    }
}

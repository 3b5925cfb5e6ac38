package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** One event record as it is stored and sent. */
public class EventBuilder {
    public static JSONObject build(Context context, String id, String label, Map<String, String> attrs, int count,
                                   String version, String channel, long time) throws Exception {
        JSONObject event = new JSONObject();
        event.put("id", id);
        JsonUtils.put(event, "label", label);
        event.put("acc", count);
        event.put("t", time);
        JsonUtils.put(event, "ver", version);
        JsonUtils.put(event, "ch", channel);
        if (attrs != null && !attrs.isEmpty()) {
            JSONObject attr = new JSONObject();
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                JsonUtils.put(attr, e.getKey(), e.getValue());
            }
            event.put("attr", attr);
        }
        return event;
    }
}

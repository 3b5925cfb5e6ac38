/*
 * Converts the media info of a news entry, a source and a description, between JSON text, JSON
 * objects and instances. It returns null instead of throwing for null, empty or unparseable input.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class NewsMedia {
    public String source;
    public String description;

    public static NewsMedia create(String jsonstring) {
        NewsMedia media = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONObject json = new JSONObject(jsonstring);
                media = create(json);
            } catch (Throwable e) {

            }
        }

        return media;
    }

    /**
     * Missing keys read as empty strings.
     */
    public static NewsMedia create(JSONObject json) {
        if (json == null)
            return null;
        NewsMedia imageDetail = new NewsMedia();

        imageDetail.source = json.optString("source");
        imageDetail.description = json.optString("description");

        return imageDetail;
    }

    public static String toJsonString(NewsMedia info) {
        JSONObject json = toJson(info);
        return json != null ? json.toString() : null;
    }

    /**
     * A null media gives null, which ApullNewsItem.toJson passes on for its "media" key.
     */
    public static JSONObject toJson(NewsMedia info) {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "source", info.source);
        JsonHelper.putStringJo(json, "description", info.description);

        return json;
    }
}

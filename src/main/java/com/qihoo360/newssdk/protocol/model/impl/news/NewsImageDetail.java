/*
 * Converts an image description, made of a URL, a pixel size and a caption, between JSON and
 * objects, singly or as lists. The string readers parse text and pass it to the JSONObject
 * readers, and listToJson passes each element to toJson. Empty or unparseable input yields null
 * rather than an exception.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsImageDetail {
    public String url;
    public int width;
    public int height;
    public String description;

    /**
     * Null, empty or malformed text gives null.
     */
    public static List<NewsImageDetail> createList(String jsonstring) {
        List<NewsImageDetail> imageDetails = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONArray json = new JSONArray(jsonstring);
                imageDetails = createList(json);
            } catch (Throwable e) {

            }
        }

        return imageDetails;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Non-object entries come back
     * from optJSONObject as null and are skipped.
     */
    public static List<NewsImageDetail> createList(JSONArray json) {
        List<NewsImageDetail> arr = null;

        if (json != null && json.length() > 0) {
            arr = new ArrayList<NewsImageDetail>();
            for (int i = 0; i < json.length(); i++) {
                NewsImageDetail imageDetail = create(json.optJSONObject(i));
                if (imageDetail != null)
                    arr.add(imageDetail);
            }
        }

        return arr;
    }

    public static String listToJsonString(List<NewsImageDetail> list) {
        JSONArray json = listToJson(list);
        return json != null ? json.toString() : null;
    }

    /**
     * Returns null for a null or empty list and drops null elements.
     */
    public static JSONArray listToJson(List<NewsImageDetail> list) {

        JSONArray arr = null;
        if (list == null || list.size() <= 0) {
            return arr;
        }
        arr = new JSONArray();
        for (NewsImageDetail imageDetail : list) {
            JSONObject json = toJson(imageDetail);
            if (json != null)
                arr.put(json);
        }

        return arr;
    }

    public static NewsImageDetail create(String jsonstring) {
        NewsImageDetail imageDetail = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONObject json = new JSONObject(jsonstring);
                imageDetail = create(json);
            } catch (Throwable e) {

            }
        }

        return imageDetail;
    }

    /**
     * A missing width or height reads as 0, and a missing string reads as an empty string.
     */
    public static NewsImageDetail create(JSONObject json) {
        if (json == null)
            return null;
        NewsImageDetail imageDetail = new NewsImageDetail();

        imageDetail.url = json.optString("url");
        imageDetail.width = json.optInt("width");
        imageDetail.height = json.optInt("height");
        imageDetail.description = json.optString("description");

        return imageDetail;
    }

    /**
     * Returns null for a null detail, which lets listToJson skip null elements.
     */
    public static JSONObject toJson(NewsImageDetail info) {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "url", info.url);
        JsonHelper.putIntJo(json, "width", info.width);
        JsonHelper.putIntJo(json, "height", info.height);
        JsonHelper.putStringJo(json, "description", info.description);

        return json;
    }
}

/*
 * Converts thumbnail entries, each a URL with a width and height, between JSON text, JSON arrays
 * and lists. The layout matches NewsImageDetail but has no description. The readers parse text
 * first and pass it to create(JSONObject), and the writers pass each element to toJson. Empty or
 * unparseable input gives null.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsThumbImage {
    public String url;
    public int width;
    public int height;

    public static List<NewsThumbImage> createList(String jsonstring) {
        List<NewsThumbImage> thumbImages = null;

        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                JSONArray json = new JSONArray(jsonstring);
                thumbImages = createList(json);
            } catch (Throwable e) {
                // JSONArray转换可能会抛异常
            }
        }

        return thumbImages;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, which is why
     * ApullNewsItem.thumb_image can be null after parsing. Non-object entries are skipped.
     */
    public static List<NewsThumbImage> createList(JSONArray json) {
        List<NewsThumbImage> arr = null;

        if (json != null && json.length() > 0) {
            arr = new ArrayList<NewsThumbImage>();
            for (int i = 0; i < json.length(); i++) {
                NewsThumbImage thumbImage = create(json.optJSONObject(i));
                if (thumbImage != null)
                    arr.add(thumbImage);
            }
        }

        return arr;
    }

    public static String listToJsonString(List<NewsThumbImage> list) {
        JSONArray json = listToJson(list);
        return json != null ? json.toString() : null;
    }

    /**
     * A null or empty list gives null, and null elements are dropped.
     */
    public static JSONArray listToJson(List<NewsThumbImage> list) {

        JSONArray arr = null;
        if (list == null || list.size() <= 0) {
            return arr;
        }
        arr = new JSONArray();
        for (NewsThumbImage thumbImage : list) {
            JSONObject json = toJson(thumbImage);
            if (json != null) {
                arr.put(json);
            }
        }

        return arr;
    }

    /**
     * Returns null for empty text or a parse failure.
     */
    public static NewsThumbImage create(String jsonstring) {
        NewsThumbImage imageDetail = null;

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
     * An absent width or height reads as 0, and an absent url reads as an empty string.
     */
    public static NewsThumbImage create(JSONObject json) {
        if (json == null)
            return null;
        NewsThumbImage thumbImage = new NewsThumbImage();

        thumbImage.url = json.optString("url");
        thumbImage.width = json.optInt("width");
        thumbImage.height = json.optInt("height");

        return thumbImage;
    }

    public static JSONObject toJson(NewsThumbImage thumbImage) {
        if (thumbImage == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "url", thumbImage.url);
        JsonHelper.putIntJo(json, "width", thumbImage.width);
        JsonHelper.putIntJo(json, "height", thumbImage.height);

        return json;
    }
}

/*
 * Parses a news entry of an Apull response into public fields and writes it back. Nested
 * thumbnail, image-detail, media and event-track objects are handed to their own classes. create
 * and createList build items from the server response. toJson, listToJson, createFromJson and
 * jsonToList form a storage round trip that also keeps text_style and is_bold. The two readers
 * differ on failure: create returns null only for a null object, while createFromJson turns any
 * exception into a null item.
 */
package com.qihoo360.newssdk.protocol.model.impl.news;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One news entry of an Apull response. Only toJson/createFromJson carry text_style and is_bold;
 * the tags are read and written back.
 */
public class ApullNewsItem {
    public String unique_id;
    public int r_id;
    public String gray_marks;
    public String extension;
    public String news_id;
    public String publish_time;
    public long publish_ts;
    public String title;
    public String url;
    public String src_url;
    public String news_type;
    public long user_likes;
    public long user_see;
    public int jump_type;
    public String c;
    public String a;
    /**
     * Parsing replaces this initial list with NewsThumbImage.createList, which returns null for a
     * missing or empty array, so a parsed item can hold null here.
     */
    public List<NewsThumbImage> thumb_image = new ArrayList<NewsThumbImage>();
    /**
     * Likewise becomes null after parsing when "image_detail" is missing or empty.
     */
    public List<NewsImageDetail> image_detail = new ArrayList<NewsImageDetail>();
    public NewsMedia media;
    public int text_style = 0;//辅助字段
    public boolean isBold;//辅助字段
    /**
     * Null after parsing when "event_track" is missing or empty.
     */
    public List<EventTrack> event_track;
    /**
     * Stays the initial empty list when the JSON has no tags, because parsing only appends to it.
     */
    public List<String> tags = new ArrayList<String>();

    /**
     * A null array gives an immutable empty list; otherwise entries that create rejects are
     * skipped. ctx and request are passed through, but create does not read them.
     */
    public static List<ApullNewsItem> createList(Context ctx, RequestApull request, JSONArray arr) {
        if (arr == null)
            return Collections.emptyList();
        List<ApullNewsItem> list = new ArrayList<ApullNewsItem>();
        List<JSONObject> jsons = JsonHelper.JsonArrayToList(arr);
        for (JSONObject json : jsons) {
            ApullNewsItem item = create(ctx, request, json);
            if (item != null)
                list.add(item);
        }

        return list;
    }

    /**
     * Fields read through optInt or optLong default to 0 when absent or not numeric, and string
     * fields default to an empty string.
     */
    public static ApullNewsItem create(Context ctx, RequestApull request, JSONObject json) {
        if (json == null)
            return null;
        ApullNewsItem newsItem = new ApullNewsItem();
        newsItem.unique_id = json.optString("unique_id");
        newsItem.r_id = json.optInt("r_id");
        newsItem.gray_marks = json.optString("gray_marks");
        newsItem.extension = json.optString("extension");
        newsItem.news_id = json.optString("news_id");
        newsItem.publish_time = json.optString("publish_time");
        newsItem.publish_ts = json.optLong("publish_ts");
        newsItem.title = json.optString("title");
        newsItem.url = json.optString("url");
        newsItem.src_url = json.optString("src_url");
        newsItem.news_type = json.optString("news_type");
        newsItem.user_likes = json.optLong("user_likes");
        newsItem.user_see = json.optLong("user_see");
        newsItem.jump_type = json.optInt("jump_type");
        newsItem.c = json.optString("c");
        newsItem.a = json.optString("a");
        newsItem.thumb_image = NewsThumbImage.createList(json.optJSONArray("thumb_image"));
        newsItem.image_detail = NewsImageDetail.createList(json.optJSONArray("image_detail"));
        newsItem.media = NewsMedia.create(json.optJSONObject("media"));
        newsItem.event_track = EventTrack.createList(json.optJSONArray("event_track"));

        // Missing or empty tags end parsing early, which is harmless because the tags are read
        // last.
        JSONArray array = json.optJSONArray("tags");
        if (array == null || array.length() <= 0)
            return newsItem;
        for (int i = 0; i < array.length(); i++) {
            try {
                // A non-string tag throws ClassCastException, which is caught so only that tag is
                // skipped. For example, ["a", 5, "b"] yields [a, b].
                String tag = (String) array.get(i);
                if (tag != null) {
                    newsItem.tags.add(tag);
                }
            } catch (Throwable e) {
            }
        }
        return newsItem;
    }

    /**
     * The "tags" field is written, so reading this JSON back restores the tags.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonHelper.putStringJo(json, "unique_id", unique_id);
        JsonHelper.putIntJo(json, "r_id", r_id);
        JsonHelper.putStringJo(json, "gray_marks", gray_marks);
        JsonHelper.putStringJo(json, "extension", extension);
        JsonHelper.putStringJo(json, "news_id", news_id);
        JsonHelper.putStringJo(json, "publish_time", publish_time);
        JsonHelper.putLongJo(json, "publish_ts", publish_ts);
        JsonHelper.putStringJo(json, "title", title);
        JsonHelper.putStringJo(json, "url", url);
        JsonHelper.putStringJo(json, "src_url", src_url);
        JsonHelper.putStringJo(json, "news_type", news_type);
        JsonHelper.putLongJo(json, "user_likes", user_likes);
        JsonHelper.putLongJo(json, "user_see", user_see);
        JsonHelper.putIntJo(json, "jump_type", jump_type);
        JsonHelper.putStringJo(json, "c", c);
        JsonHelper.putStringJo(json, "a", a);
        JsonHelper.putJsonArrayJo(json, "thumb_image", NewsThumbImage.listToJson(thumb_image));
        JsonHelper.putJsonArrayJo(json, "image_detail", NewsImageDetail.listToJson(image_detail));
        JsonHelper.putJsonObjectJo(json, "media", NewsMedia.toJson(media));
        JsonHelper.putIntJo(json, "text_style", text_style);
        JsonHelper.putBooleanJo(json, "is_bold", isBold);
        JsonHelper.putJsonArrayJo(json, "event_track", EventTrack.listToJson(event_track));
        JsonHelper.putJsonArrayJo(json, "tags", new JSONArray(tags));

        return json;
    }

    /**
     * A null json throws inside the try and comes back as null, as does any other failure while
     * reading. A bad tag entry is skipped without failing the whole item.
     */
    public static ApullNewsItem createFromJson(JSONObject json) {
        ApullNewsItem newsItem = null;
        try {
            newsItem = new ApullNewsItem();
            newsItem.unique_id = json.optString("unique_id");
            newsItem.r_id = json.optInt("r_id");
            newsItem.gray_marks = json.optString("gray_marks");
            newsItem.extension = json.optString("extension");
            newsItem.news_id = json.optString("news_id");
            newsItem.publish_time = json.optString("publish_time");
            newsItem.publish_ts = json.optLong("publish_ts");
            newsItem.title = json.optString("title");
            newsItem.url = json.optString("url");
            newsItem.src_url = json.optString("src_url");
            newsItem.news_type = json.optString("news_type");
            newsItem.user_likes = json.optLong("user_likes");
            newsItem.user_see = json.optLong("user_see");
            newsItem.jump_type = json.optInt("jump_type");
            newsItem.c = json.optString("c");
            newsItem.a = json.optString("a");
            newsItem.thumb_image = NewsThumbImage.createList(json.optJSONArray("thumb_image"));
            newsItem.image_detail = NewsImageDetail.createList(json.optJSONArray("image_detail"));
            newsItem.media = NewsMedia.create(json.optJSONObject("media"));
            newsItem.text_style = json.optInt("text_style");
            newsItem.isBold = json.optBoolean("is_bold");
            newsItem.event_track = EventTrack.createList(json.optJSONArray("event_track"));

            JSONArray array = json.optJSONArray("tags");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        String tag = (String) array.get(i);
                        if (tag != null) {
                            newsItem.tags.add(tag);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            newsItem = null;
        }
        return newsItem;
    }

    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    public static JSONArray listToJson(List<ApullNewsItem> list) {
        JSONArray arr = null;

        if(list != null && list.size() > 0){
            arr = new JSONArray();
            for (ApullNewsItem one : list) {
                arr.put(one.toJson());
            }
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array. The first entry that is not a JSONObject ends the
     * loop through the caught exception, and the items converted before it are returned.
     */
    public static List<ApullNewsItem> jsonToList(JSONArray json){
        if(json != null && json.length() > 0) {
            List<ApullNewsItem> list = new ArrayList<ApullNewsItem>();
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject objjsonobj = (JSONObject)json.get(i);
                    list.add(createFromJson(objjsonobj));
                }
            }catch (Exception e){

            }
            return list;
        }
        return null;
    }
}

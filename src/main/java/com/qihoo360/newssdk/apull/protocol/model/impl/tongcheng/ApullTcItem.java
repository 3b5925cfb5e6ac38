/*
 * Turns JSON objects into flat ApullTcItem records and back. createList and create read a server
 * array item by item, and toJson writes one record under the same keys. listToJson, jsonToList and
 * createFromJson move whole lists to and from a JSONArray. Every field is read with optInt or
 * optString, so a missing key gives 0 or an empty string rather than an error.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain public-field record; lat and lon are kept as strings, so a numeric JSON value is stored as
 * its text form.
 */
public class ApullTcItem {

    public int seq_id;
    public String unique_id;
    public int r_id;
    public String gray_marks;
    public String extension;
    public String rule_filter;
    public String title;
    public String pic_url;
    public String city;
    public String lat;
    public String lon;
    public String address;
    public String url;

    /**
     * A null array gives an empty immutable list; otherwise each element goes through create, and
     * any null result is skipped rather than added.
     */
    public static List<ApullTcItem> createList(Context context, RequestApull request,
                                               JSONArray jo) {
        if (jo == null) {
            return Collections.emptyList();
        }
        List<ApullTcItem> result = new ArrayList<>();
        List<JSONObject> listJa = JsonHelper.JsonArrayToList(jo);
        Iterator<JSONObject> iterator = listJa.iterator();
        while (iterator.hasNext()) {
            JSONObject itemJo = iterator.next();
            ApullTcItem item = create(context, request, itemJo);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static ApullTcItem create(Context context, RequestApull request, JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ApullTcItem item = new ApullTcItem();
        // optInt gives 0 and optString gives "" when a key is absent, so an object missing every
        // key still yields a non-null record with default values.
        item.seq_id = jo.optInt("seq_id");
        item.unique_id = jo.optString("unique_id");
        item.r_id = jo.optInt("r_id");
        item.gray_marks = jo.optString("gray_marks");
        item.extension = jo.optString("extension");
        item.rule_filter = jo.optString("rule_filter");
        item.title = jo.optString("title");
        item.pic_url = jo.optString("pic_url");

        item.city = jo.optString("city");
        item.lat = jo.optString("lat");
        item.lon = jo.optString("lon");
        item.address = jo.optString("address");
        item.url = jo.optString("url");

        return item;
    }

    /**
     * Writes the same keys that create and createFromJson read, so a stored item can be rebuilt
     * later; each put goes through JsonHelper.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putIntJo(jo, "seq_id", seq_id);
        JsonHelper.putStringJo(jo, "unique_id", unique_id);

        JsonHelper.putIntJo(jo, "r_id", r_id);
        JsonHelper.putStringJo(jo, "gray_marks", gray_marks);
        JsonHelper.putStringJo(jo, "extension", extension);
        JsonHelper.putStringJo(jo, "rule_filter", rule_filter);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "pic_url", pic_url);

        JsonHelper.putStringJo(jo, "city", city);
        JsonHelper.putStringJo(jo, "lat", lat);
        JsonHelper.putStringJo(jo, "lon", lon);
        JsonHelper.putStringJo(jo, "address", address);
        JsonHelper.putStringJo(jo, "url", url);

        return jo;
    }

    /**
     * A null argument makes the first opt call throw, and the catch turns that into a null return
     * instead of an exception.
     */
    public static ApullTcItem createFromJson(JSONObject o) {
        ApullTcItem item;
        try {
            item = new ApullTcItem();
            item.seq_id = o.optInt("seq_id");
            item.unique_id = o.optString("unique_id");
            item.r_id = o.optInt("r_id");
            item.gray_marks = o.optString("gray_marks");
            item.extension = o.optString("extension");
            item.rule_filter = o.optString("rule_filter");
            item.title = o.optString("title");
            item.pic_url = o.optString("pic_url");
            item.city = o.optString("city");
            item.lat = o.optString("lat");
            item.lon = o.optString("lon");
            item.address = o.optString("address");
            item.url = o.optString("url");
        } catch (Throwable e) {
            item = null;
        }
        return item;
    }

    /**
     * Returns null, not an empty array, for a null or empty list, so callers must check for null.
     */
    public static JSONArray listToJson(List<ApullTcItem> list) {
        JSONArray ja = null;
        if (list != null && list.size() > 0) {
            ja = new JSONArray();
            for (ApullTcItem item : list) {
                ja.put(item.toJson());
            }
        }
        return ja;
    }

    /**
     * Also returns null for a null or empty array. An element that is not a JSONObject makes the
     * cast throw, and the empty catch then ends the loop, so the list keeps only the items read
     * before that element.
     */
    public static List<ApullTcItem> jsonToList(JSONArray ja) {
        List<ApullTcItem> list = null;
        if (ja != null && ja.length() > 0) {
            list = new ArrayList<ApullTcItem>();
            try {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject o = (JSONObject) ja.get(i);
                    list.add(createFromJson(o));
                }
            } catch (Exception e) {
            }
        }
        return list;
    }
}

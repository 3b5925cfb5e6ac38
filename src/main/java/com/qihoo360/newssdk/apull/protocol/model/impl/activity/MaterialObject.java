/*
 * Maps material entries (url, md5, desc and jump data) between JSON and objects; the Java field
 * jumpData is stored under the key jump_data. The String overloads parse text and hand it to the
 * JSONArray and JSONObject overloads, and they turn empty input or a parse failure into null.
 * listToJsonString does the reverse for a whole list.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.activity;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialObject {

    public String url;

    public String md5;

    public String desc;//描述 用于通知栏

    public String jumpData;//跳转地址

    /**
     * Any Throwable from parsing is swallowed, so a caller can't tell malformed text from empty
     * text: both give null.
     */
    public static List<MaterialObject> createList(String json) {
        List<MaterialObject> list = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                list = createList(array);
            }
        } catch (Throwable e) {
        }
        return list;
    }

    /**
     * Returns null for a null or empty array. optJSONObject returns null for entries that aren't
     * JSON objects, and those are skipped, so an array holding only such entries yields an empty
     * list, not null.
     */
    public static List<MaterialObject> createList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<MaterialObject> rlt = new ArrayList<MaterialObject>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject j = jsonArray.optJSONObject(i);
            MaterialObject o = create(j);
            if (o != null) {
                rlt.add(o);
            }
        }
        return rlt;
    }

    public static String listToJsonString(List<MaterialObject> list) {

        JSONArray array = listToJson(list);
        if (array != null) {
            return array.toString();
        }
        return null;
    }

    /**
     * Returns null for a null or empty list. Null elements are skipped, so a list holding only
     * nulls gives an empty array rather than null.
     */
    public static JSONArray listToJson(List<MaterialObject> list) {
        JSONArray jsonArray = null;

        if (list != null && list.size() > 0) {
            jsonArray = new JSONArray();

            for (MaterialObject o : list) {
                JSONObject obj = toJson(o);
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
        }
        return jsonArray;
    }

    public static MaterialObject create(String json) {
        MaterialObject o = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject j = new JSONObject(json);
                o = create(j);
            }
        } catch (Throwable e) {
        }
        return o;
    }

    /**
     * Returns null only for a null json; absent keys become empty strings.
     */
    public static MaterialObject create(JSONObject json) {
        if (json == null) {
            return null;
        }

        MaterialObject o = new MaterialObject();
        o.url = json.optString("url");
        o.md5 = json.optString("md5");
        o.jumpData = json.optString("jump_data");
        o.desc = json.optString("desc");
        return o;
    }

    public static JSONObject toJson(MaterialObject o) {
        if (o == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "url", o.url);
        JsonHelper.putStringJo(json, "md5", o.md5);
        JsonHelper.putStringJo(json, "jump_data", o.jumpData);
        JsonHelper.putStringJo(json, "desc", o.desc);
        return json;
    }
}

/*
 * Holds one activity entry and converts it to and from JSON. createList and create build items
 * from a server response array and read every field except index, so index stays 0 on those items.
 * toJson writes every field including index, and createFromJson reads them back, so that pair is
 * the round trip for a saved copy. listToJson and jsonToList apply that pair to whole lists.
 * Missing keys fall back to org.json defaults: an empty string for text, 0 for numbers, and null
 * for material_object when the array is absent or empty.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.activity;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApullActivityItem {

    public String unique_id;

    public int r_id;

    public String gray_marks;

    //扩展字段 例{"panda_id":"1","tag_id":"1"}
    public String extension;

    public String activity_id;//活动id 用于展示

    public String related_activity_id;//相关联的活动id

    public String begin_time;// 开始时间

    public String end_time;// 结束时间

    public int activity_type;//类型 0：无操作（只有展现）；1：webview 2：POST请求
    //动效样式 0：图文 （左图右字） 1：九宫格 2：悬浮窗 3：图文（上/字下/图）
    public int animation_style;
    //素材类型 0：不动 1：动  (只针对 图文和九宫格)
    public int material_type;
    /**
     * Null rather than an empty list when the JSON has no non-empty material_object array, so
     * readers must check for null before iterating.
     */
    public List<MaterialObject> material_object;// 素材内容

    public int duration_time;//展示多少时间

    //展示次数
    public int show_times;

    //下标位置
    public int index;

    public String short_desc;//短描述 用于通知栏 title

    public String long_desc;//长描述 用于通知栏内容

    public int position_type;

    /**
     * A null array yields Collections.emptyList(), which is immutable, while a non-null array
     * yields a new ArrayList. Entries that create turns into null are skipped, and create does
     * that only for a null object.
     */
    public static List<ApullActivityItem> createList(Context context, RequestApull mReqParams, JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        List<ApullActivityItem> rlt = new ArrayList<ApullActivityItem>();
        List<JSONObject> jsonList = JsonHelper.JsonArrayToList(jsonArray);

        for (JSONObject j : jsonList) {
            ApullActivityItem apullActivityItem = create(context, mReqParams, j);
            if (apullActivityItem != null) {
                rlt.add(apullActivityItem);
            }
        }
        return rlt;
    }

    /**
     * Reads the server form of an item, so index is not read here. Returns null only for a null
     * json; any other object becomes an item, with absent keys left at optString's empty string or
     * optInt's 0.
     */
    public static ApullActivityItem create(Context context, RequestApull mReqParams, JSONObject json) {
        if (json == null) {
            return null;
        }
        ApullActivityItem d = new ApullActivityItem();
        d.unique_id = json.optString("unique_id");
        d.r_id = json.optInt("r_id");
        d.gray_marks = json.optString("gray_marks");
        d.extension = json.optString("extension");

        d.activity_id = json.optString("activity_id");
        d.related_activity_id = json.optString("related_activity_id");
        d.begin_time = json.optString("begin_time");
        d.end_time = json.optString("end_time");

        d.activity_type = json.optInt("activity_type");
        d.animation_style = json.optInt("animation_style");

        d.material_type = json.optInt("material_type");

        // optJSONArray gives null when the key is missing or holds a non-array, and
        // MaterialObject.createList then returns null as well.
        JSONArray materialJsonArray = json.optJSONArray("material_object");
        d.material_object = MaterialObject.createList(materialJsonArray);

        d.duration_time = json.optInt("duration_time");

        d.show_times = json.optInt("show_times");

        d.short_desc = json.optString("short_desc");

        d.long_desc = json.optString("long_desc");

        d.position_type = json.optInt("position_type");

        return d;
    }

    /**
     * Unlike create, this also writes index, so a list saved with listToJson keeps its positions
     * when createFromJson restores it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "unique_id", unique_id);
        JsonHelper.putIntJo(json, "r_id", r_id);
        JsonHelper.putStringJo(json, "gray_marks", gray_marks);
        JsonHelper.putStringJo(json, "extension", extension);

        JsonHelper.putStringJo(json, "activity_id", activity_id);
        JsonHelper.putStringJo(json, "related_activity_id", related_activity_id);
        JsonHelper.putStringJo(json, "begin_time", begin_time);
        JsonHelper.putStringJo(json, "end_time", end_time);

        JsonHelper.putIntJo(json, "activity_type", activity_type);
        JsonHelper.putIntJo(json, "animation_style", animation_style);

        JsonHelper.putIntJo(json, "material_type", material_type);
        JsonHelper.putJsonArrayJo(json, "material_object", MaterialObject.listToJson(material_object));

        JsonHelper.putIntJo(json, "duration_time", duration_time);

        JsonHelper.putIntJo(json, "show_times", show_times);

        JsonHelper.putStringJo(json, "short_desc", short_desc);

        JsonHelper.putStringJo(json, "long_desc", long_desc);

        JsonHelper.putIntJo(json, "position_type", position_type);

        JsonHelper.putIntJo(json, "index", index);
        return json;
    }

    /**
     * Mirrors create but also reads index. A null json makes the first optString throw a
     * NullPointerException, and the catch turns that into a null result.
     */
    public static ApullActivityItem createFromJson(JSONObject json) {

        try {
            ApullActivityItem d = new ApullActivityItem();
            d.unique_id = json.optString("unique_id");
            d.r_id = json.optInt("r_id");
            d.gray_marks = json.optString("gray_marks");
            d.extension = json.optString("extension");

            d.activity_id = json.optString("activity_id");
            d.related_activity_id = json.optString("related_activity_id");
            d.begin_time = json.optString("begin_time");
            d.end_time = json.optString("end_time");

            d.activity_type = json.optInt("activity_type");
            d.animation_style = json.optInt("animation_style");

            d.material_type = json.optInt("material_type");

            JSONArray materialJsonArray = json.optJSONArray("material_object");
            d.material_object = MaterialObject.createList(materialJsonArray);

            d.duration_time = json.optInt("duration_time");

            d.show_times = json.optInt("show_times");

            d.short_desc = json.optString("short_desc");

            d.long_desc = json.optString("long_desc");

            d.position_type = json.optInt("position_type");
            d.index = json.optInt("index");
            return d;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Every element must be non-null,
     * because toJson is called on each one directly.
     */
    public static JSONArray listToJson(List<ApullActivityItem> itemList) {
        JSONArray jsonList = null;
        if (itemList != null && itemList.size() > 0) {
            jsonList = new JSONArray();
            for (ApullActivityItem item : itemList) {
                jsonList.put(item.toJson());
            }
        }
        return jsonList;
    }

    /**
     * Returns null for a null or empty array. An entry that isn't a JSONObject makes the cast
     * throw, and the catch then ends the loop, so the list holds only the items read before that
     * entry.
     */
    public static List<ApullActivityItem> jsonToList(JSONArray jsonArray) {
        List<ApullActivityItem> itemList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            itemList = new ArrayList<ApullActivityItem>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemList.add(ApullActivityItem.createFromJson((JSONObject) jsonArray.get(i)));
                }
            } catch (Exception e) {
            }
        }
        return itemList;
    }
}

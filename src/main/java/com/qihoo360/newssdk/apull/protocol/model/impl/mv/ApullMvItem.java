/*
 * Models one ad item from an apull "mv" response and converts it between JSON and Java. create
 * builds an item from a server entry. It uses the Context to check whether the advertised package
 * is installed, drops or marks the item by filter_type, and for some r_id values derives
 * version_code from the download URL. toJson writes every field plus the runtime download state
 * (status, progress, iType, auto_opened_in_ui). createFromJson and jsonToList read that full form
 * back without the installed-package or version checks.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApullMvItem {

    public String unique_id;

    public int r_id;

    public String gray_marks;

    public String extension;

    public String banner_id;

    public String adspace_id;

    public int open_type;

    public int interaction_type;

    public InteractionObject interaction_object;

    // 下载字段
    public String package_name;
    public String version_code;
    public String package_md5;
    public int package_size;
    public String app_name;

    public int adm_type;
    public Adm adm;
    public String auto_extra_info;
    public String auto_extra_info_ui;

    public List<EventTrack> event_track;

    public int banner_click;

    public String ad_extra_info;

    public int filter_type;

    /**
     * Starts at 1; create sets 12 for installed packages, and only createFromJson restores a
     * stored value. volatile makes writes to status, progress and iType visible across threads.
     */
    public volatile int status = 1; // 12 -- 已安装
    public volatile int progress = 0; // 当前进度
    public volatile int iType = 0; // 下载任务类型
    public boolean auto_opened_in_ui;

    public final static int INTERACTION_TYPE_BROWSE = 2;
    public final static int INTERACTION_TYPE_DOWNLOAD = 3;

    /**
     * Shared immutable empty list that createList returns for a null array; unlike the ArrayList
     * returned otherwise, callers cannot add to it.
     */
    private final static List<ApullMvItem> emptyItems = Collections.emptyList();

    /**
     * Entries that create rejects, for example an installed package with filter_type 1, are left
     * out, so the result can be shorter than the array.
     */
    public static List<ApullMvItem> createList(Context context, RequestApull requestPull, JSONArray jary) {
        if (jary == null) {
            return emptyItems;
        }
        List<ApullMvItem> result = new ArrayList<>();
        List<JSONObject> list = JsonHelper.JsonArrayToList(jary);
        for (JSONObject jobj : list) {
            ApullMvItem item = create(context, requestPull, jobj);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Parses a server entry and returns null when jobj is null or the item must not be shown.
     * Absent string keys become empty strings and absent int keys 0, so filter_type defaults to 0
     * and r_id then matches none of 2, 4 or 11.
     */
    public static ApullMvItem create(Context context, RequestApull requestPull, JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        ApullMvItem item = new ApullMvItem();
        item.unique_id = jobj.optString("unique_id");
        item.r_id = jobj.optInt("r_id");
        item.gray_marks = jobj.optString("gray_marks");
        item.extension = jobj.optString("extension");
        item.banner_id = jobj.optString("banner_id");
        item.adspace_id = jobj.optString("adspace_id");
        item.open_type = jobj.optInt("open_type");
        item.interaction_type = jobj.optInt("interaction_type");
        item.interaction_object = InteractionObject.create(jobj.optJSONObject("interaction_object"));
        item.package_name = jobj.optString("pkgname");
        item.version_code = jobj.optString("version_code");
        item.package_md5 = jobj.optString("package_md5");
        item.package_size = jobj.optInt("package_size");
        item.app_name = jobj.optString("app_name");
        item.adm_type = jobj.optInt("adm_type");
        item.adm = Adm.create(jobj.optJSONObject("adm"));
        item.event_track = EventTrack.createList(jobj.optJSONArray("event_track"));
        item.banner_click = jobj.optInt("banner_click");
        item.filter_type = jobj.optInt("filter_type");
        item.ad_extra_info = jobj.optString("ad_extra_info");
        item.auto_extra_info = jobj.optString("auto_extra_info");
        item.auto_extra_info_ui = jobj.optString("auto_extra_info_ui");


        if (!TextUtils.isEmpty(item.package_name) && PackageUtil.isPkgInstalled(context, item.package_name) && item.filter_type == 1) { //不展示这条广告
            return null;
        }
        // For an installed package, filter_type 0 or any unlisted value such as 3 sets status to
        // 12, while 2 keeps the default 1. An empty package_name skips the installed lookup.
        if (!TextUtils.isEmpty(item.package_name) && PackageUtil.isPkgInstalled(context, item.package_name)) {
            if (item.filter_type == 0) {
                item.status = 12; //直接设置到已安装
            } else if (item.filter_type == 1) { //不展示该广告
                return null;
            } else if (item.filter_type == 2) { //状态保持不变
            } else {
                item.status = 12;
            }
        }
        // Only for r_id 2, 4 or 11 is a version required, and for these a version found in the URL
        // replaces the version_code sent in the JSON.
        if ((item.r_id == 2 || item.r_id == 4 || item.r_id == 11) && !TextUtils.isEmpty(item.interaction_object.url)) {
            // 从下载地址中截取版本号：最后一个"_"与".apk"之间
            int startIndex = item.interaction_object.url.lastIndexOf("_");
            // Both markers use lastIndexOf, so ".../app_v_2.5.apk" gives "2.5". The underscore
            // must come before ".apk", so a URL like "a.apk_x" keeps the JSON version.
            int endIndex = item.interaction_object.url.lastIndexOf(".apk");
            if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
                item.version_code = item.interaction_object.url.substring(startIndex + 1, endIndex);
            }
            // The item is rejected when neither the URL nor the JSON gives a version, and also
            // when the URL yields an empty one, as in "app_.apk".
            if (TextUtils.isEmpty(item.version_code)) {
                return null;
            }
        }
        return item;
    }

    /**
     * Besides the server fields, this output holds status, progress, iType and auto_opened_in_ui,
     * the form createFromJson reads back.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JsonHelper.putStringJo(result, "unique_id", unique_id);
        JsonHelper.putIntJo(result, "r_id", r_id);
        JsonHelper.putStringJo(result, "gray_marks", gray_marks);
        JsonHelper.putStringJo(result, "extension", extension);
        JsonHelper.putStringJo(result, "banner_id", banner_id);
        JsonHelper.putStringJo(result, "adspace_id", adspace_id);
        JsonHelper.putIntJo(result, "open_type", open_type);
        JsonHelper.putIntJo(result, "interaction_type", interaction_type);
        JsonHelper.putJsonObjectJo(result, "interaction_object", InteractionObject.toJson(interaction_object));
        JsonHelper.putStringJo(result, "pkgname", package_name);
        JsonHelper.putStringJo(result, "version_code", version_code);
        JsonHelper.putStringJo(result, "package_md5", package_md5);
        JsonHelper.putIntJo(result, "package_size", package_size);
        JsonHelper.putStringJo(result, "app_name", app_name);
        JsonHelper.putIntJo(result, "adm_type", adm_type);
        JsonHelper.putJsonObjectJo(result, "adm", Adm.toJson(adm));
        JsonHelper.putJsonArrayJo(result, "event_track", EventTrack.listToJson(event_track));
        JsonHelper.putIntJo(result, "banner_click", banner_click);
        JsonHelper.putIntJo(result, "filter_type", filter_type);
        JsonHelper.putStringJo(result, "ad_extra_info", ad_extra_info);
        JsonHelper.putStringJo(result, "auto_extra_info", auto_extra_info);
        JsonHelper.putStringJo(result, "auto_extra_info_ui", auto_extra_info_ui);
        JsonHelper.putIntJo(result, "status", status);
        JsonHelper.putIntJo(result, "progress", progress);
        JsonHelper.putIntJo(result, "iType", iType);
        JsonHelper.putBooleanJo(result, "auto_opened_in_ui", auto_opened_in_ui);
        return result;
    }

    /**
     * Returns the main image URL only when every link from adm down to img is present and the URL
     * is non-empty; otherwise null, never an empty string.
     */
    public final String getImageUrl() {
        if (adm != null && adm._native != null && adm._native.img != null && !TextUtils.isEmpty(adm._native.img.url)) {
            return adm._native.img.url;
        }

        return null;
    }

    /**
     * Returns null rather than an empty array for a null or empty list.
     */
    public static JSONArray listToJson(List<ApullMvItem> items) {
        JSONArray jArray = null;
        if (items != null && items.size() > 0) {
            jArray = new JSONArray();
            for (ApullMvItem item : items) {
                JSONObject jsonObj = item.toJson();
                jArray.put(jsonObj);
            }
        }
        return jArray;
    }

    /**
     * Inverse of toJson: restores all fields including download state, and skips create's
     * installed-package filter and version extraction, so a stored item comes back as saved. A
     * null jobj, or any other Throwable while reading, gives null.
     */
    public static ApullMvItem createFromJson(JSONObject jobj) {
        ApullMvItem item;
        try {
            item = new ApullMvItem();
            item.unique_id = jobj.optString("unique_id");
            item.r_id = jobj.optInt("r_id");
            item.gray_marks = jobj.optString("gray_marks");
            item.extension = jobj.optString("extension");
            item.banner_id = jobj.optString("banner_id");
            item.adspace_id = jobj.optString("adspace_id");
            item.open_type = jobj.optInt("open_type");
            item.interaction_type = jobj.optInt("interaction_type");
            item.interaction_object = InteractionObject.create(jobj.optJSONObject("interaction_object"));
            item.package_name = jobj.optString("pkgname");
            item.version_code = jobj.optString("version_code");
            item.package_md5 = jobj.optString("package_md5");
            item.package_size = jobj.optInt("package_size");
            item.app_name = jobj.optString("app_name");
            item.adm_type = jobj.optInt("adm_type");
            item.adm = Adm.create(jobj.optJSONObject("adm"));
            item.event_track = EventTrack.createList(jobj.optJSONArray("event_track"));
            item.banner_click = jobj.optInt("banner_click");
            item.filter_type = jobj.optInt("filter_type");
            item.ad_extra_info = jobj.optString("ad_extra_info");
            item.auto_extra_info = jobj.optString("auto_extra_info");
            item.auto_extra_info_ui = jobj.optString("auto_extra_info_ui");

            // The stored value replaces the default status of 1; a stored object without "status"
            // gives 0.
            item.status = jobj.optInt("status");
            item.progress = jobj.optInt("progress");
            item.iType = jobj.optInt("iType");
            item.auto_opened_in_ui = jobj.optBoolean("auto_opened_in_ui");
        } catch (Throwable e) {
            item = null;
        }
        return item;
    }

    /**
     * Returns null for a null or empty array. The cast throws on an element that is not a
     * JSONObject, and the catch then ends the loop, returning the items read so far. A null from
     * createFromJson is added as it is.
     */
    public static List<ApullMvItem> jsonToList(JSONArray jArray) {
        List<ApullMvItem> items = null;
        if (jArray != null && jArray.length() > 0) {
            items = new ArrayList<>();
            try {
                for (int ix = 0; ix < jArray.length(); ix++) {
                    ApullMvItem item = ApullMvItem.createFromJson((JSONObject) jArray.get(ix));
                    items.add(item);
                }
            } catch (Exception e) {
            }
        }
        return items;
    }
}

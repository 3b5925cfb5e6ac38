/*
 * Holds one app download entry and converts it to and from JSON. create builds an item from a
 * server object and may drop or adjust it: it checks whether pkgname is installed on the device,
 * and for r_id 2, 4 and 11 it takes version_code from file_url. toJson and createFromJson form a
 * separate round trip that also carries the runtime fields status, progress, iType and
 * auto_opened_in_ui, which create never reads. listToJson and jsonToList apply that pair to whole
 * lists.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.app;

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

public class ApullAppItem {

    public String unique_id;

    /**
     * The values 2, 4 and 11 make create take the version code from file_url instead of trusting
     * the server's version_code.
     */
    public int r_id;

    public String gray_marks;

    //扩展字段 例{"panda_id":"1","tag_id":"1"}
    public String extension;

    public String app_id;

    public String asin;

    public int form_type;

    public String app_name;

    public String app_name_patch;

    public String pkgname;

    public String version;

    public String version_code;

    public long size;

    public String file_md5;

    public String file_url;


    public String image_url;

    public String banner;

    public String large_image_url;

    public long download;

    public String download_desc;

    public String short_desc;

    public String short_desc_patch;

    public String long_desc;

    public String long_desc_patch;


    public int ad_type;

    public String ad_title;

    public String ad_desc;

    public String hot;

    public int banner_click;

    /**
     * create only looks at this when pkgname is installed on the device: 1 drops the item, 2
     * leaves status alone, and every other value sets status to 12.
     */
    public int filter_type;

    public String ad_extra_info;

    public String auto_extra_info;

    public String auto_extra_info_ui;

    public String notify_extra_info;

    public String button_text;

    public String button_text_patch;

    /**
     * Read with optDouble, so a missing or non-numeric price becomes NaN rather than 0.
     */
    public double price;


    // 下载状态
    public volatile int status = 1;

    //下载进度
    public volatile int progress = 0;

    //扩展 是否已经通知过数数
    public volatile int iType = 0;

    //标记过不会再弹自动下载窗
    public boolean auto_opened_in_ui;


    /**
     * A null array gives the immutable Collections.emptyList(). Otherwise the result is a new list
     * holding only the items create keeps, so installed apps with filter_type 1 and items left
     * without a version code are omitted.
     */
    public static List<ApullAppItem> createList(Context context, RequestApull mReqParams, JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        List<ApullAppItem> rlt = new ArrayList<ApullAppItem>();
        List<JSONObject> jsonList = JsonHelper.JsonArrayToList(jsonArray);

        for (JSONObject j : jsonList) {
            ApullAppItem apullAppItem = create(context, mReqParams, j);
            if (apullAppItem != null) {
                rlt.add(apullAppItem);
            }
        }
        return rlt;
    }

    /**
     * Returns null for a null json, for an installed package with filter_type 1, or for r_id 2, 4
     * or 11 when no version code can be found. Items that survive keep the initial status 1 unless
     * the install check below changes it.
     */
    public static ApullAppItem create(Context context, RequestApull mReqParams, JSONObject json) {
        if (json == null) {
            return null;
        }
        ApullAppItem d = new ApullAppItem();
        d.unique_id = json.optString("unique_id");
        d.r_id = json.optInt("r_id");
        d.gray_marks = json.optString("gray_marks");
        d.extension = json.optString("extension");

        d.app_id = json.optString("app_id");
        d.asin = json.optString("asin");

        d.form_type = json.optInt("form_type");
        d.app_name = json.optString("app_name");
        d.app_name_patch = json.optString("app_name_patch");
        d.pkgname = json.optString("pkgname");

        d.version = json.optString("version");
        d.version_code = json.optString("version_code");

        d.size = json.optLong("size");

        d.file_md5 = json.optString("file_md5");
        d.file_url = json.optString("file_url");

        d.image_url = json.optString("image_url");
        d.banner = json.optString("banner");
        d.large_image_url = json.optString("large_image_url");

        d.download = json.optLong("download");
        d.download_desc = json.optString("download_desc");

        d.short_desc = json.optString("short_desc");
        d.short_desc_patch = json.optString("short_desc_patch");

        d.long_desc = json.optString("long_desc");
        d.long_desc_patch = json.optString("long_desc_patch");

        d.ad_type = json.optInt("ad_type");

        d.ad_title = json.optString("ad_title");

        d.ad_desc = json.optString("ad_desc");

        d.hot = json.optString("hot");

        d.banner_click = json.optInt("banner_click");
        d.filter_type = json.optInt("filter_type");


        d.ad_extra_info = json.optString("ad_extra_info");

        d.auto_extra_info = json.optString("auto_extra_info");
        d.auto_extra_info_ui = json.optString("auto_extra_info_ui");
        d.notify_extra_info = json.optString("notify_extra_info");

        d.button_text = json.optString("button_text");
        d.button_text_patch = json.optString("button_text_patch");
        d.price = json.optDouble("price");


        // Handled before the status block so that an installed package with filter_type 1 ends
        // create at once. The isEmpty test runs first, so isPkgInstalled is only asked about a
        // non-empty name.
        if (!TextUtils.isEmpty(d.pkgname) && PackageUtil.isPkgInstalled(context, d.pkgname)) {
            if (d.filter_type == 1) {
                return null;
            }
        }

        // For an installed package, filter_type 0 and any value other than 1 or 2 set status to
        // 12, while filter_type 2 keeps status at 1. For example, filter_type 3 on an installed
        // app gives status 12. A package that isn't installed, or an empty pkgname, keeps status
        // 1.
        if (!TextUtils.isEmpty(d.pkgname) && PackageUtil.isPkgInstalled(context, d.pkgname)) {
            if (d.filter_type == 0) {
                d.status = 12;
            } else if (d.filter_type == 1) {
                d = null;
            } else if (d.filter_type == 2) {

            } else {
                d.status = 12;
            }
        }

        // Only these three r_id values take version_code from the download URL. For any other r_id
        // the server's version_code is kept as is, even when it is empty.
        if ((d.r_id == 2 || d.r_id == 4 || d.r_id == 11) && !TextUtils.isEmpty(d.file_url)) {
            // Worked example: for a file_url ending in game_305.apk, the last '_' and the last
            // '.apk' bracket "305", which replaces version_code. A URL ending in game_.apk yields
            // an empty substring, so the item is dropped below even if the server sent a
            // version_code.
            int fristPos = d.file_url.lastIndexOf("_");
            int sufPos = d.file_url.lastIndexOf(".apk");
            // If ".apk" comes before the last "_", the URL is not read for a version code.
            if (fristPos != -1 && sufPos != -1 && fristPos < sufPos) {
                d.version_code = d.file_url.substring(fristPos + 1, sufPos);
            }
            // If either marker is missing or out of order, the server's version_code is kept. The item is dropped
            // only when that value is also empty.
            if (TextUtils.isEmpty(d.version_code)) {
                d = null;
            }

        }
        return d;
    }

    /**
     * Also writes status, progress, iType and auto_opened_in_ui, the runtime fields create doesn't
     * read, so a saved item keeps its download state when createFromJson restores it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "unique_id", unique_id);
        JsonHelper.putIntJo(json, "r_id", r_id);
        JsonHelper.putStringJo(json, "gray_marks", gray_marks);
        JsonHelper.putStringJo(json, "extension", extension);

        JsonHelper.putStringJo(json, "app_id", app_id);
        JsonHelper.putStringJo(json, "asin", asin);

        JsonHelper.putIntJo(json, "form_type", form_type);
        JsonHelper.putStringJo(json, "app_name", app_name);
        JsonHelper.putStringJo(json, "app_name_patch", app_name_patch);
        JsonHelper.putStringJo(json, "pkgname", pkgname);


        JsonHelper.putStringJo(json, "version", version);
        JsonHelper.putStringJo(json, "version_code", version_code);

        JsonHelper.putLongJo(json, "size", size);

        JsonHelper.putStringJo(json, "file_md5", file_md5);
        JsonHelper.putStringJo(json, "file_url", file_url);

        JsonHelper.putStringJo(json, "image_url", image_url);
        JsonHelper.putStringJo(json, "banner", banner);
        JsonHelper.putStringJo(json, "large_image_url", large_image_url);

        JsonHelper.putLongJo(json, "download", download);

        JsonHelper.putStringJo(json, "download_desc", download_desc);

        JsonHelper.putStringJo(json, "short_desc", short_desc);

        JsonHelper.putStringJo(json, "short_desc_patch", short_desc_patch);
        JsonHelper.putStringJo(json, "long_desc", long_desc);
        JsonHelper.putStringJo(json, "long_desc_patch", long_desc_patch);
        JsonHelper.putIntJo(json, "ad_type", ad_type);

        JsonHelper.putStringJo(json, "ad_title", ad_title);
        JsonHelper.putStringJo(json, "ad_desc", ad_desc);
        JsonHelper.putStringJo(json, "hot", hot);

        JsonHelper.putIntJo(json, "banner_click", banner_click);
        JsonHelper.putIntJo(json, "filter_type", filter_type);

        JsonHelper.putStringJo(json, "ad_extra_info", ad_extra_info);
        JsonHelper.putStringJo(json, "auto_extra_info", auto_extra_info);
        JsonHelper.putStringJo(json, "auto_extra_info_ui", auto_extra_info_ui);
        JsonHelper.putStringJo(json, "notify_extra_info", notify_extra_info);

        JsonHelper.putStringJo(json, "button_text", button_text);
        JsonHelper.putStringJo(json, "button_text_patch", button_text_patch);

        JsonHelper.putDoubleJo(json, "price", price);

        JsonHelper.putIntJo(json, "status", status);
        JsonHelper.putIntJo(json, "progress", progress);

        JsonHelper.putIntJo(json, "iType", iType);

        JsonHelper.putBooleanJo(json, "auto_opened_in_ui", auto_opened_in_ui);

        return json;
    }

    /**
     * Reads toJson's output without running create's install and version-code checks, so a
     * restored item keeps whatever status and version_code were saved. A null json throws inside
     * the try and yields null.
     */
    public static ApullAppItem createFromJson(JSONObject json) {

        try {
            ApullAppItem d = new ApullAppItem();
            d.unique_id = json.optString("unique_id");
            d.r_id = json.optInt("r_id");
            d.gray_marks = json.optString("gray_marks");
            d.extension = json.optString("extension");

            d.app_id = json.optString("app_id");
            d.asin = json.optString("asin");

            d.form_type = json.optInt("form_type");
            d.app_name = json.optString("app_name");
            d.app_name_patch = json.optString("app_name_patch");
            d.pkgname = json.optString("pkgname");

            d.version = json.optString("version");
            d.version_code = json.optString("version_code");

            d.size = json.optLong("size");

            d.file_md5 = json.optString("file_md5");
            d.file_url = json.optString("file_url");

            d.image_url = json.optString("image_url");
            d.banner = json.optString("banner");
            d.large_image_url = json.optString("large_image_url");

            d.download = json.optLong("download");
            d.download_desc = json.optString("download_desc");

            d.short_desc = json.optString("short_desc");
            d.short_desc_patch = json.optString("short_desc_patch");

            d.long_desc = json.optString("long_desc");
            d.long_desc_patch = json.optString("long_desc_patch");

            d.ad_type = json.optInt("ad_type");

            d.ad_title = json.optString("ad_title");

            d.ad_desc = json.optString("ad_desc");

            d.hot = json.optString("hot");

            d.banner_click = json.optInt("banner_click");
            d.filter_type = json.optInt("filter_type");

            d.ad_extra_info = json.optString("ad_extra_info");
            d.auto_extra_info = json.optString("auto_extra_info");
            d.auto_extra_info_ui = json.optString("auto_extra_info_ui");
            d.notify_extra_info = json.optString("notify_extra_info");

            d.button_text = json.optString("button_text");
            d.button_text_patch = json.optString("button_text_patch");
            d.price = json.optDouble("price");

            // optInt falls back to 0 when status is absent, unlike the value 1 that a new instance
            // starts with.
            d.status = json.optInt("status");
            d.progress = json.optInt("progress");

            d.iType = json.optInt("iType");

            d.auto_opened_in_ui = json.optBoolean("auto_opened_in_ui");
            return d;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Every element must be non-null,
     * because toJson is called on each one.
     */
    public static JSONArray listToJson(List<ApullAppItem> itemList) {
        JSONArray jsonList = null;
        if (itemList != null && itemList.size() > 0) {
            jsonList = new JSONArray();
            for (ApullAppItem item : itemList) {
                jsonList.put(item.toJson());
            }
        }
        return jsonList;
    }

    /**
     * Returns null for a null or empty array. The first entry that isn't a JSONObject throws on
     * the cast, the catch ends the loop, and the items read before that entry are returned.
     */
    public static List<ApullAppItem> jsonToList(JSONArray jsonArray) {
        List<ApullAppItem> itemList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            itemList = new ArrayList<ApullAppItem>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemList.add(ApullAppItem.createFromJson((JSONObject) jsonArray.get(i)));
                }
            } catch (Exception e) {
            }
        }
        return itemList;
    }
}

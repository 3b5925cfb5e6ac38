/*
 * Holds one ad from the ADX SDK as a feed template, combining the ad's creative JSON, the
 * request's scene settings and, for app-download ads, package details. createList/create build
 * templates from live TorchNativeAd objects; toJson and createFromJsonString carry them through
 * JSON with the same key set. A template rebuilt from JSON has no ad object, so every template
 * created from a live ad is also put in a static map keyed by its uniqueid, and getNativeAd falls
 * back to that map. updateDownloadInfo and updateJumpInfo overwrite fields later, from download or
 * jump data passed in as JSON.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateAdx extends TemplateBase {
    public int actionType;
    public String adSpaceId;
    public String app_md5;
    public String app_name;
    public String app_pkg;
    public long app_size;
    public long app_vc;
    public String btntext;
    public String contentimg;
    public String desc;
    public String ext_text;
    public String logo;
    public String path;
    public String title;
    public int width;
    public int height;
    public String key;
    public String reportKey;
    public String appKey;
    public String uid;
    public String downloadid;
    public int chann;
    /**
     * Defaults to 1 and is neither written by toJson nor read back, so a template restored from
     * JSON always has 1.
     */
    public int mv_channel = 1;

    /**
     * These report flags are not serialized either; a restored template starts with all of them
     * false.
     */
    public boolean paused_reported = false;
    public boolean canceled_reported = false;
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;
    public boolean opened_reported = false;

    /**
     * Volatile so that a write on one thread is seen by reads on another. None of the three are
     * serialized, so a restored template goes back to status 1, progress 0 and iType 0.
     */
    public volatile int status = 1;
    public volatile int progress = 0;
    public volatile int iType = 0;

    /**
     * Shared by every instance and keyed by uniqueid. Entries are only ever added here. Because
     * the key depends only on image, width and height, a later ad with the same creative replaces
     * the earlier one.
     */
    private static final Map<String, TorchNativeAd> nativeAds = new HashMap<String, TorchNativeAd>();

    /**
     * Set only by create, so it is null on a template built by createFromJsonString.
     */
    private TorchNativeAd nativeAd;

    /**
     * Returns an immutable empty list for null or empty input, otherwise a new ArrayList. An ad is
     * dropped when create returns null or when the request gives its position a type of 0 or less.
     * The index passed on is the position in the input list, so an output list can have gaps in
     * index.
     */
    public static List<TemplateBase> createList(Context context, long request_ts, long response_ts, RequestAdxSdk request, List<TorchNativeAd> list, String uid) {
        List<TemplateBase> results;
        if (list == null || list.size() == 0) {
            results = Collections.emptyList();
        } else {
            results = new ArrayList<TemplateBase>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TemplateAdx template = create(context, i, request_ts, response_ts, request, list.get(i), uid);
                if (template != null && template.type > 0) {
                    results.add(template);
                }
            }
        }
        return results;
    }

    /**
     * Returns null when the ad or its content JSON is null, or when an action-type-2 ad has app
     * info with no package. Content fields are read with optString/optInt, so a missing key
     * becomes an empty string or 0 rather than failing.
     */
    public static TemplateAdx create(Context context, int index, long request_ts, long response_ts, RequestAdxSdk request, TorchNativeAd ad, String uid) {
        TemplateAdx template = null;
        if (ad != null) {
            JSONObject jo = ad.getContent();
            if (jo != null) {
                template = new TemplateAdx();
                template.btntext = jo.optString("btntext");
                template.contentimg = jo.optString("contentimg");
                template.desc = jo.optString("desc");
                template.ext_text = jo.optString("ext_text");
                template.logo = jo.optString("logo");
                template.title = jo.optString("title");
                template.actionType = ad.getActionType();
                template.adSpaceId = ad.getAdSpaceId();
                template.width = jo.optInt("w");
                template.height = jo.optInt("h");
                template.reportKey = ad.getKey();
                // Every template built from a live ad gets this same fixed value;
                // createFromJsonString restores whatever was saved instead.
                template.tt = 15;
                template.index = index;
                template.requestTs = request_ts;
                template.responseTs = response_ts;
                template.scene = request.sceneCommData.scene;
                template.subscene = request.sceneCommData.subscene;
                template.referScene = request.sceneCommData.referScene;
                template.referSubscene = request.sceneCommData.referSubscene;
                template.rootScene = request.sceneCommData.rootScene;
                template.rootSubscene = request.sceneCommData.rootSubscene;
                template.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
                template.showBottomDivider = request.sceneCommData.showBottomDivider;
                template.stype = request.sceneCommData.stype;
                // These four flags are looked up for the request's scene and subscene at build
                // time and are not refreshed later.
                template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
                template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
                template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
                template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);

                template.action = request.action;
                template.channel = request.channel;
                // The type, appKey and channel come from the request by position, so index must
                // line up with the request's own slot numbering.
                template.type = request.getTemplateType(index);
                // The key comes only from the creative: contentimg "a.jpg" with width 640 and
                // height 320 hashes the string "a.jpg640320". Two ads with the same image and size
                // therefore get the same uniqueid.
                template.uniqueid = Md5Util.md5(template.contentimg + template.width + template.height);
                template.uid = uid;
                template.appKey = request.getTemplateAppkey(index);
                template.chann = request.getTemplateChannel(index);

                // Registered before the action-type check below, so an ad that is then rejected
                // for a missing package still stays in the map.
                nativeAds.put(template.uniqueid, ad);
                template.nativeAd = ad;
                int actionType = ad.getActionType();
                if (NetworkRequestBase.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "actionType:" + actionType);
                    Log.d("NEWS_SDK_NETWORK", "appInfo:" + ad.getAPPInfo());
                }
                // For action type 2, app info must name a package, or the whole ad is rejected. If
                // getAPPInfo returns null, the template is kept and its app fields stay null.
                if (actionType == 2) {
                    JSONObject app_info = ad.getAPPInfo();
                    if (app_info != null) {
                        if (TextUtils.isEmpty(app_info.optString("app_pkg"))) {
                            return null;
                        } else {
                            template.app_name = app_info.optString("app_name");
                            template.app_pkg = app_info.optString("app_pkg");
                            template.app_vc = app_info.optLong("app_vc");
                            if (!TextUtils.isEmpty(template.app_pkg)) {
                                // When the package is already on the device, status changes from
                                // its default 1 to 12 before the template is returned.
                                if (PackageUtil.isPkgInstalled(context, template.app_pkg)) {
                                    template.status = 12;
                                }
                            }
                        }
                    }

                }
            }
        }
        return template;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    /**
     * Writes the same keys that createFromJsonString reads, so a round trip keeps those fields. It
     * leaves out status, progress, iType, mv_channel, the report flags and the ad object.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "btntext", btntext);
        JsonHelper.putStringJo(jo, "contentimg", contentimg);
        JsonHelper.putStringJo(jo, "desc", desc);
        JsonHelper.putStringJo(jo, "ext_text", ext_text);
        JsonHelper.putStringJo(jo, "logo", logo);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putIntJo(jo, "actionType", actionType);
        JsonHelper.putStringJo(jo, "adSpaceId", adSpaceId);
        JsonHelper.putIntJo(jo, "w", width);
        JsonHelper.putIntJo(jo, "h", height);
        JsonHelper.putStringJo(jo, "app_md5", app_md5);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "app_pkg", app_pkg);
        JsonHelper.putLongJo(jo, "app_size", app_size);
        JsonHelper.putLongJo(jo, "app_vc", app_vc);
        JsonHelper.putStringJo(jo, "path", path);
        JsonHelper.putStringJo(jo, "key", key);
        JsonHelper.putStringJo(jo, "reportKey", reportKey);
        JsonHelper.putIntJo(jo, "tt", tt);
        JsonHelper.putIntJo(jo, "index", index);
        JsonHelper.putLongJo(jo, "requestTs", requestTs);
        JsonHelper.putLongJo(jo, "responseTs", responseTs);
        JsonHelper.putIntJo(jo, "scene", scene);
        JsonHelper.putIntJo(jo, "subscene", subscene);
        JsonHelper.putIntJo(jo, "referScene", referScene);
        JsonHelper.putIntJo(jo, "referSubscene", referSubscene);
        JsonHelper.putIntJo(jo, "rootScene", rootScene);
        JsonHelper.putIntJo(jo, "rootSubscene", rootSubscene);
        JsonHelper.putBooleanJo(jo, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(jo, "showBottomDivider", showBottomDivider);
        JsonHelper.putStringJo(jo, "stype", stype);
        JsonHelper.putBooleanJo(jo, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(jo, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(jo, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(jo, "forceShowFullscreen", forceShowFullscreen);
        JsonHelper.putIntJo(jo, "action", action);
        JsonHelper.putStringJo(jo, "channel", channel);
        JsonHelper.putIntJo(jo, "type", type);
        JsonHelper.putStringJo(jo, "uniqueid", uniqueid);
        JsonHelper.putStringJo(jo, "uid", uid);
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        JsonHelper.putStringJo(jo, "appKey", appKey);
        JsonHelper.putIntJo(jo, "chann", chann);
        return jo;
    }

    /**
     * Any failure, such as text that is not a JSON object, is caught and returns null. Keys that
     * are missing fall back to the optX defaults (empty string, 0 or false), so the JSON from an
     * older save still loads.
     */
    public static TemplateAdx createFromJsonString(String json) {
        TemplateAdx template = null;
        try {
            JSONObject jo = new JSONObject(json);
            template = new TemplateAdx();
            template.btntext = jo.optString("btntext");
            template.contentimg = jo.optString("contentimg");
            template.desc = jo.optString("desc");
            template.ext_text = jo.optString("ext_text");
            template.logo = jo.optString("logo");
            template.title = jo.optString("title");
            template.actionType = jo.optInt("actionType");
            template.adSpaceId = jo.optString("adSpaceId");
            template.width = jo.optInt("w");
            template.height = jo.optInt("h");
            template.app_md5 = jo.optString("app_md5");
            template.app_name = jo.optString("app_name");
            template.app_pkg = jo.optString("app_pkg");
            template.app_size = jo.optLong("app_size");
            template.app_vc = jo.optLong("app_vc");
            template.path = jo.optString("path");
            template.key = jo.optString("key");
            template.reportKey = jo.optString("reportKey");
            template.tt = jo.optInt("tt");
            template.index = jo.optInt("index");
            template.requestTs = jo.optLong("requestTs");
            template.responseTs = jo.optLong("responseTs");
            template.scene = jo.optInt("scene");
            template.subscene = jo.optInt("subscene");
            template.referScene = jo.optInt("referScene");
            template.referSubscene = jo.optInt("referSubscene");
            template.rootScene = jo.optInt("rootScene");
            template.rootSubscene = jo.optInt("rootSubscene");
            template.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            template.showBottomDivider = jo.optBoolean("showBottomDivider");
            template.stype = jo.optString("stype");
            template.forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
            template.forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
            template.forceShowOnTop = jo.optBoolean("forceShowOnTop");
            template.forceShowFullscreen = jo.optBoolean("forceShowFullscreen");
            template.action = jo.optInt("action");
            template.channel = jo.optString("channel");
            template.type = jo.optInt("type");
            template.uniqueid = jo.optString("uniqueid");
            template.uid = jo.optString("uid");
            template.downloadid = jo.optString("downloadid");
            template.appKey = jo.optString("appKey");
            template.chann = jo.optInt("chann");
        } catch (Throwable e) {
            template = null;
        }
        return template;
    }

    /**
     * jo must not be null. Every field is overwritten, even by an absent key, which clears it to
     * an empty string or 0 instead of keeping the old value.
     */
    public void updateDownloadInfo(JSONObject jo) {
        app_md5 = jo.optString("app_md5");
        app_name = jo.optString("app_name");
        app_pkg = jo.optString("app_pkg");
        app_size = jo.optLong("app_size");
        app_vc = jo.optLong("app_vc");
        path = jo.optString("path");
        key = jo.optString("key");
        // The id depends only on package and version code: package "com.x" with app_vc 12 hashes
        // "com.x12", so re-downloading the same build gives the same id.
        downloadid = Md5Util.md5(app_pkg + app_vc);

    }

    /**
     * Replaces only path and key; the app fields and downloadid are left as they were.
     */
    public void updateJumpInfo(JSONObject jo) {
        path = jo.optString("path");
        key = jo.optString("key");
    }

    /**
     * Prefers the ad held by this instance. A template restored from JSON finds the ad through the
     * shared map by uniqueid, and gets null if no ad was ever registered under that key.
     */
    public TorchNativeAd getNativeAd() {
        return nativeAd != null ? nativeAd : nativeAds.get(uniqueid);
    }
}

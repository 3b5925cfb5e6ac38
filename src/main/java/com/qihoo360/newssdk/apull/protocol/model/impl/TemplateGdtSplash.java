/*
 * Builds splash ad templates from native ad records. It follows the same steps as the feed
 * variant, with tt 18 and one extra rule: app ads are rejected after being stored. createList
 * calls create once per ad position and keeps only non-null results with a positive type from the
 * request. create copies the ad's display fields plus the request's scene data and the per-scene
 * control flags, and records the ad in a class-wide map keyed by the MD5 of its image URL.
 * getNativeAd reads that map back. toJson and createFromJsonString write and read the same set of
 * keys, but the stored ad object is never serialized.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestGdt;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateGdtSplash extends TemplateBase {

    /**
     * A separate map from the one in the feed variant, shared by all splash templates and never
     * cleared here. Ads sharing an imgUrl overwrite one another.
     */
    private final static Map<String, NativeADDataRef> nativeAds = new HashMap<>();

    public boolean isApp;
    public String title;
    public String desc;
    public String iconUrl;
    public String imgUrl;
    public long downloadCount;
    public int appScore;
    public double price;
    public int appStatus;
    public int progress;
    /**
     * Passed through unchanged from the caller; it is not taken from the ad.
     */
    public String uid;

    /**
     * Returns the immutable empty list for null or empty input. Each kept item's index is its
     * position in the input: for ads [app, non-app], both with positive types, the result holds
     * one item with index 1.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestGdt request, List<NativeADDataRef> ads, String uid) {
        if (ads == null || ads.size() == 0) {
            return Collections.emptyList();
        }
        List<TemplateBase> data = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            TemplateGdtSplash item = TemplateGdtSplash.create(context, i, requestTs, responseTs, request, ads.get(i), uid);
            // A null here covers both a null ad and an app ad, so the list never holds app ads.
            if (item != null && item.type > 0) {
                data.add(item);
            }
        }
        return data;
    }

    /**
     * Returns null for a null ad or an ad whose isAPP() is true. request and its sceneCommData
     * must be non-null, as they are dereferenced without checks.
     */
    public static TemplateGdtSplash create(Context context, int index, long requestTs, long responseTs, RequestGdt request, NativeADDataRef ad, String uid) {
        if (ad == null) {
            return null;
        }
        TemplateGdtSplash template = new TemplateGdtSplash();
        template.isApp = ad.isAPP();
        template.title = ad.getTitle();
        template.desc = ad.getDesc();
        template.iconUrl = ad.getIconUrl();
        template.imgUrl = ad.getImgUrl();
        template.downloadCount = ad.getDownloadCount();
        template.appScore = ad.getAPPScore();
        template.price = ad.getAPPPrice();
        template.appStatus = ad.getAPPStatus();
        template.progress = ad.getProgress();

        // Fixed at 18 for splash items, compared with 14 in the feed variant.
        template.tt = 18;
        template.index = index;
        template.requestTs = requestTs;
        template.responseTs = responseTs;
        template.scene = request.sceneCommData.scene;
        template.subscene = request.sceneCommData.subscene;
        template.referScene = request.sceneCommData.referScene;
        template.referSubscene = request.sceneCommData.referSubscene;
        template.rootScene = request.sceneCommData.rootScene;
        template.rootSubscene = request.sceneCommData.rootSubscene;
        template.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
        template.showBottomDivider = request.sceneCommData.showBottomDivider;
        template.stype = request.sceneCommData.stype;
        // The four flags reflect GlobalControlManager's settings for this scene and subscene when
        // the template is built. They are not re-read later.
        template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.action = request.action;
        template.channel = request.channel;
        template.type = request.getTemplateType(index);
        // Also the key for nativeAds, so changing imgUrl afterwards breaks getNativeAd for this
        // template.
        template.uniqueid = Md5Util.md5(template.imgUrl);
        template.uid = uid;

        // This store happens before the isApp check below, so an app ad's record enters the map
        // even though no template is returned for it.
        nativeAds.put(template.uniqueid, ad); // 更新

        // App ads are not shown as splash
        return (template.isApp) ? null : template;
    }

    /**
     * Returns null if create never ran for this uniqueid in the current process, as with a
     * template rebuilt from JSON.
     */
    public NativeADDataRef getNativeAd() {
        return nativeAds.get(uniqueid);
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        // Must stay in step with the keys read in createFromJsonString, or fields are lost on
        // restore.
        JSONObject jo = new JSONObject();
        JsonHelper.putBooleanJo(jo, "isApp", isApp);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "desc", desc);
        JsonHelper.putStringJo(jo, "iconUrl", iconUrl);
        JsonHelper.putStringJo(jo, "imgUrl", imgUrl);
        JsonHelper.putLongJo(jo, "downloadCount", downloadCount);
        JsonHelper.putIntJo(jo, "appScore", appScore);
        JsonHelper.putDoubleJo(jo, "price", price);
        JsonHelper.putIntJo(jo, "appStatus", appStatus);
        JsonHelper.putIntJo(jo, "progress", progress);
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
        return jo;
    }

    /**
     * Does not repeat the isApp check from create, so JSON with isApp true still yields a
     * template. Returns null when s is not a parseable JSON object.
     */
    public static TemplateGdtSplash createFromJsonString(String s) {
        TemplateGdtSplash template = null;
        try {
            JSONObject jo = new JSONObject(s);
            template = new TemplateGdtSplash();
            template.isApp = jo.optBoolean("isApp");
            template.title = jo.optString("title");
            template.desc = jo.optString("desc");
            template.iconUrl = jo.optString("iconUrl");
            template.imgUrl = jo.optString("imgUrl");
            template.downloadCount = jo.optLong("downloadCount");
            template.appScore = jo.optInt("appScore");
            // optDouble gives NaN, not 0, when the key is missing or not numeric. Other missing
            // keys default to false, 0, or an empty string.
            template.price = jo.optDouble("price");
            template.appStatus = jo.optInt("appStatus");
            template.progress = jo.optInt("progress");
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
        } catch (Throwable e) {
            template = null;
        }
        return template;
    }

}

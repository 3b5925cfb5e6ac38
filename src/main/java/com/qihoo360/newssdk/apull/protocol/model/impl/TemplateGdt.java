/*
 * Turns native ad records from an ad request into feed item templates: each ad's display fields
 * are copied, then the request's scene data and per-scene control flags are added. createList
 * walks the ad list, calls create once per position, and keeps only items whose type from the
 * request is positive. create also stores the source ad in a class-wide map keyed by the MD5 of
 * its image URL, and getNativeAd reads it back by the same key. So the ad object can only be
 * recovered after create has run for it in the current process. toJson and createFromJsonString
 * write and read the same keys, so a template can go to a string and back, but the stored ad
 * object is never part of that JSON.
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

public class TemplateGdt extends TemplateBase {

    /**
     * Shared by every instance and never cleared here. The key is derived only from the image URL,
     * so two ads with the same imgUrl share one entry, and the ad seen last wins.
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
     * Passed through unchanged from the caller of createList or create; it is not read from the
     * ad.
     */
    public String uid;

    /**
     * Returns the immutable empty list for null or empty input, otherwise a new list in input
     * order. Each item's index is its position in the input, so dropped items leave gaps: with
     * three ads where getTemplateType(1) is not positive, the kept items carry index 0 and 2.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestGdt request, List<NativeADDataRef> ads, String uid) {
        if (ads == null || ads.size() == 0) {
            return Collections.emptyList();
        }
        List<TemplateBase> data = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            TemplateGdt item = TemplateGdt.create(context, i, requestTs, responseTs, request, ads.get(i), uid);
            // A type of zero or less from the request means no template for that position. The ad
            // was still put into the map inside create.
            if (item != null && item.type > 0) {
                data.add(item);
            }
        }
        return data;
    }

    /**
     * Returns null only for a null ad. request and its sceneCommData are dereferenced without
     * checks, so both must be non-null.
     */
    public static TemplateGdt create(Context context, int index, long requestTs, long responseTs, RequestGdt request, NativeADDataRef ad, String uid) {
        if (ad == null) {
            return null;
        }
        TemplateGdt template = new TemplateGdt();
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

        // Fixed at 14 for every item built here, whereas the splash variant uses 18.
        template.tt = 14;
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
        // These four flags are looked up by scene and subscene once, at creation time. A template
        // restored from JSON keeps the stored values and does not query again.
        template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        template.action = request.action;
        template.channel = request.channel;
        template.type = request.getTemplateType(index);
        // Doubles as the key into nativeAds, so getNativeAd depends on imgUrl staying unchanged
        // after creation.
        template.uniqueid = Md5Util.md5(template.imgUrl);
        template.uid = uid;

        // put replaces any ad already stored under the same key, which keeps the map pointing at
        // the newest ad for that image.
        nativeAds.put(template.uniqueid, ad); // 更新

        return template;
    }

    /**
     * Yields null when this template's uniqueid was never passed through create in this process,
     * for example after createFromJsonString.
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
        // The key names here must match those read in createFromJsonString. A new field has to be
        // added in both places, or it is lost on the round trip.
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
     * Returns null when s does not parse as a JSON object. Missing keys take the opt defaults:
     * false, 0, an empty string, or NaN for price from optDouble.
     */
    public static TemplateGdt createFromJsonString(String s) {
        TemplateGdt template = null;
        try {
            JSONObject jo = new JSONObject(s);
            template = new TemplateGdt();
            template.isApp = jo.optBoolean("isApp");
            template.title = jo.optString("title");
            template.desc = jo.optString("desc");
            template.iconUrl = jo.optString("iconUrl");
            template.imgUrl = jo.optString("imgUrl");
            template.downloadCount = jo.optLong("downloadCount");
            template.appScore = jo.optInt("appScore");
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

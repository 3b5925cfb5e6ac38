/*
 * Builds splash ad templates from native ad objects and saves and restores them as JSON.
 * createList calls create for each ad and keeps only the templates that come back with a positive
 * type. create copies the ad's JSON content and the request's scene data into the template, then
 * registers the ad in a static map under the template's uniqueid so getNativeAd can return the
 * live ad object later. A template rebuilt by createFromJsonString gets back only the key, so it
 * finds an ad only if create registered that key earlier in the same process. The path field is
 * set only through updateJumpInfo and is never serialized.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TemplateAdxSplash extends TemplateBase {

    public TemplateAdxSplash() {
    }

    public String btntext;
    public String contentimg;
    public String desc;
    public String ext_text;
    public String logo;
    public String title;
    public int actionType;
    public String adSpaceId;
    /**
     * Read from the content keys "w" and "h"; optInt leaves them 0 when a key is missing.
     */
    public int width, height;
    public String uid;
    /**
     * Filled only by updateJumpInfo; toJson and createFromJsonString leave it out, so it is lost
     * on a save and restore.
     */
    public String path;

    /**
     * A null or empty input returns an immutable empty list. Otherwise a new list keeps only
     * non-null templates with type above 0. For example, with three ads where the second has
     * actionType 2, the result holds two templates with index 0 and 2, because index is the ad's
     * position.
     */
    public static List<TemplateBase> createList(Context context, long now, long network_time, RequestAdxSdk requestFromAdman, List<TorchNativeAd> ads, String uid) {
        if (ads == null || ads.size() == 0) {
            return Collections.emptyList();
        }

        List<TemplateBase> newsList = new ArrayList<TemplateBase>();
        for (int i = 0; i < ads.size(); i++) {
            TemplateAdxSplash template = create(context, i, now, network_time, requestFromAdman, ads.get(i), uid);
            if (template != null && template.type > 0) {
                newsList.add(template);
            }
        }
        return newsList;
    }

    public static TemplateAdxSplash create(Context context, int seq_id, long now, long network_time, RequestAdxSdk requestFromAdman, TorchNativeAd ad, String uid) {
        if (ad == null) {
            return null;
        }
        // A missing content object drops the ad before any template is built.
        JSONObject ads = ad.getContent();
        if (ads == null) {
            return null;
        }

        TemplateAdxSplash template = new TemplateAdxSplash();

        //ad
        template.btntext = ads.optString("btntext");
        // optString gives an empty string for a missing key, so absent text fields are never null.
        template.contentimg = ads.optString("contentimg");
        template.desc = ads.optString("desc");
        template.ext_text = ads.optString("ext_text");
        template.logo = ads.optString("logo");
        template.title = ads.optString("title");

        // These two values come from the ad object itself, not from its JSON content.
        template.actionType = ad.getActionType();
        template.adSpaceId = ad.getAdSpaceId();

        template.width = ads.optInt("w");
        template.height = ads.optInt("h");

        //base
        template.tt = 19;
        // seq_id is the ad's position in the list passed to createList.
        template.index = seq_id;
        template.requestTs = now;
        template.responseTs = network_time;
        // requestFromAdman and its sceneCommData must be non-null; they are dereferenced without a
        // check.
        template.scene = requestFromAdman.sceneCommData.scene;
        template.subscene = requestFromAdman.sceneCommData.subscene;
        template.referScene = requestFromAdman.sceneCommData.referScene;
        template.referSubscene = requestFromAdman.sceneCommData.referSubscene;
        template.rootScene = requestFromAdman.sceneCommData.rootScene;
        template.rootSubscene = requestFromAdman.sceneCommData.rootSubscene;
        template.forceIgnorePadding = requestFromAdman.sceneCommData.forceIgnorePadding;
        template.showBottomDivider = requestFromAdman.sceneCommData.showBottomDivider;
        template.stype = requestFromAdman.sceneCommData.stype;

        // These display flags are looked up per scene and subscene, so every ad from one request
        // gets the same values.
        template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);

        template.action = requestFromAdman.action;
        template.channel = requestFromAdman.channel;
        // createList drops the template when this type is 0 or negative.
        template.type = requestFromAdman.getTemplateType(seq_id);
        // The key is the md5 of the image URL with width and height appended. For example, "a.jpg" with width
        // 640 and height 960 hashes "a.jpg640960". Two ads with the same image and size share a key,
        // and the later put replaces the earlier ad.
        template.uniqueid = Md5Util.md5(template.contentimg + template.width + template.height);

        template.uid = uid;

        // The map is static and shared, so all templates with the same uniqueid resolve to the ad
        // registered most recently.
        nativeAds.put(template.uniqueid, ad);

        // Logs only when network debugging is switched on.
        if (NetworkRequestBase.DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "actionType:" + template.actionType);
        }
        // actionType 2 is not supported
        if (template.actionType == 2) {
            return null;
        }

        return template;
    }

    /**
     * Links each template key to its live ad object; only create adds entries.
     */
    private static final Map<String, TorchNativeAd> nativeAds = new HashMap<>();

    /**
     * Returns null when create never registered this key, as for a template restored from JSON in
     * a fresh process.
     */
    public TorchNativeAd getNativeAd() {
        return nativeAds.get(uniqueid);
    }

    @Override
    public String toJsonString() {
        JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    /**
     * Writes width and height under "w" and "h", the same keys that create and
     * createFromJsonString read. The native ad and path are not written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        //ad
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

        //base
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
     * Reverses toJson. Null or malformed input, or any other exception, yields null rather than a
     * partly filled template.
     */
    public static TemplateAdxSplash createFromJsonString(String jsonString) {
        TemplateAdxSplash template = null;
        try {
            JSONObject data = new JSONObject(jsonString);

            template = new TemplateAdxSplash();
            //ad
            template.btntext = data.optString("btntext");
            template.contentimg = data.optString("contentimg");
            template.desc = data.optString("desc");
            template.ext_text = data.optString("ext_text");
            template.logo = data.optString("logo");
            template.title = data.optString("title");

            // Unlike create, this method accepts a stored actionType of 2 and returns the
            // template.
            template.actionType = data.optInt("actionType");
            template.adSpaceId = data.optString("adSpaceId");

            template.width = data.optInt("w");
            template.height = data.optInt("h");

            //base
            template.tt = data.optInt("tt");
            template.index = data.optInt("index");
            template.requestTs = data.optLong("requestTs");
            template.responseTs = data.optLong("responseTs");
            template.scene = data.optInt("scene");
            template.subscene = data.optInt("subscene");

            template.referScene = data.optInt("referScene");
            template.referSubscene = data.optInt("referSubscene");
            template.rootScene = data.optInt("rootScene");
            template.rootSubscene = data.optInt("rootSubscene");
            template.forceIgnorePadding = data.optBoolean("forceIgnorePadding");
            template.showBottomDivider = data.optBoolean("showBottomDivider");
            template.stype = data.optString("stype");

            template.forceHideIgnoreButton = data.optBoolean("forceHideIgnoreButton");
            template.forceJumpVideoDetail = data.optBoolean("forceJumpVideoDetail");
            template.forceShowOnTop = data.optBoolean("forceShowOnTop");
            template.forceShowFullscreen = data.optBoolean("forceShowFullscreen");

            template.action = data.optInt("action");
            template.channel = data.optString("channel");
            template.type = data.optInt("type");
            // The restored key is the only link back to an ad in nativeAds.
            template.uniqueid = data.optString("uniqueid");

            template.uid = data.optString("uid");
        } catch (Throwable e) {
            template = null;
        }

        return template;
    }

    /**
     * jumpInfoJson must be non-null. A missing "path" key sets path to an empty string.
     */
    public void updateJumpInfo(JSONObject jumpInfoJson) {
        path = jumpInfoJson.optString("path");
    }
}

/*
 * Turns the server's JSON array of video (mv) cards into TemplateApullMv models, and turns those
 * models into JSON and back. createList walks the array and hands each object to create. create
 * parses the mv_list items and drops any card whose list comes back empty. It then copies scene
 * data from the request and per-scene display flags from GlobalControlManager, and derives
 * uniqueid from the first item's image. toJson and createFromJsonString form a matching pair:
 * every field toJson writes, including the once-only report flags, is read back under the same
 * key, so a stored card restores with its report state intact.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateApullMv extends TemplateBase {

    /**
     * For cards built by create this holds at least one element, because an empty list discards
     * the card; createFromJsonString does not check this.
     */
    public List<ApullMvItem> mv_list;
    public String uid;
    /**
     * Set equal to uniqueid in create, but persisted under its own key by toJson.
     */
    public String downloadid;
    //用来设置只上报一次的标记
    public boolean paused_reported = false;
    public boolean canceled_reported = false;
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;
    public boolean opened_reported = false;
    public boolean notify_opened_reported = false;

    /**
     * Returns a shared empty list for a null array, else a new list in array order with failed or
     * rejected entries left out; e.g. a three-element array whose second card has an empty mv_list
     * yields two models.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestApull sr, JSONArray jsonArray, String uid) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        List<TemplateBase> modelList = new ArrayList<TemplateBase>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // A JSONException on one element only skips that element, and the loop goes on with
            // the next.
            try {
                TemplateApullMv model = create(context, i, requestTs, responseTs, sr, (JSONObject) jsonArray.get(i), uid);
                if (model != null) {
                    modelList.add(model);
                }
            } catch (JSONException e) {
            }
        }
        return modelList;
    }

    /**
     * Returns null when the object is null or its mv_list parses to no items; the model's index is
     * read from seq_id rather than from the index argument.
     */
    static TemplateApullMv create(Context context, int index, long requestTs, long responseTs, RequestApull sr, JSONObject josnObject, String uid) {
        TemplateApullMv model = null;
        if (josnObject != null) {
            model = new TemplateApullMv();

            model.mv_list = ApullMvItem.createList(context, sr, josnObject.optJSONArray("mv_list"));
            // Cards with no items are rejected here, before any other field is filled, so
            // createList never receives a half-built model.
            if (model.mv_list.size() == 0) {
                model = null;
            } else {
                // Fixed template tag for this card type; toJson persists it and
                // createFromJsonString restores it as-is.
                model.tt = 6;
                model.index = josnObject.optInt("seq_id");

                model.requestTs = requestTs;
                model.responseTs = responseTs;
                model.scene = sr.sceneCommData.scene;
                model.subscene = sr.sceneCommData.subscene;
                model.referScene = sr.sceneCommData.referScene;
                model.referSubscene = sr.sceneCommData.referSubscene;
                model.rootScene = sr.sceneCommData.rootScene;
                model.rootSubscene = sr.sceneCommData.rootSubscene;
                model.customViewWidth = sr.sceneCommData.customViewWidth;
                model.forceIgnorePadding = sr.sceneCommData.forceIgnorePadding;
                model.showBottomDivider = sr.sceneCommData.showBottomDivider;
                model.stype = sr.sceneCommData.stype;
                // The four force flags are looked up once per scene/subscene pair at parse time
                // and stored on the model; a restored model reads them from JSON instead of asking
                // again.
                model.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.action = sr.action;
                model.channel = sr.channel;
                model.type = josnObject.optInt("type");

                //取视频图片的URL的MD5作为视频ID
                if (!TextUtils.isEmpty(model.mv_list.get(0).getImageUrl())) {
                    // Hash input is the image URL followed by scene and subscene as decimal text,
                    // e.g. "v.jpg" with scene 1 and subscene 2 hashes "v.jpg12", so the same video
                    // shown in different scenes gets different IDs.
                    model.uniqueid = Md5Util.md5(model.mv_list.get(0).getImageUrl() + sr.sceneCommData.scene + sr.sceneCommData.subscene);
                } else if (model.mv_list.get(0).adm._native.multi_imgs != null && !TextUtils.isEmpty(model.mv_list.get(0).adm._native.multi_imgs.get(0).url)) {
                    // Falls back to the first multi_imgs URL with the same scene suffix; if
                    // neither URL is present, uniqueid keeps its inherited value.
                    model.uniqueid = Md5Util.md5(model.mv_list.get(0).adm._native.multi_imgs.get(0).url + sr.sceneCommData.scene + sr.sceneCommData.subscene);
                }
                model.uid = uid;
                // The download identifier reuses the card's uniqueid, so both follow the same
                // image-plus-scene rule.
                model.downloadid = model.uniqueid;
            }
        }

        return model;
    }

    @Override
    public String toJsonString() {
        // Serializes through toJson, which writes the same key set that createFromJsonString
        // reads.
        JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonHelper.putJsonArrayJo(json, "mv_list", ApullMvItem.listToJson(mv_list));
        JsonHelper.putIntJo(json, "tt", tt);
        JsonHelper.putIntJo(json, "index", index);
        JsonHelper.putLongJo(json, "requestTs", requestTs);
        JsonHelper.putLongJo(json, "responseTs", responseTs);
        JsonHelper.putIntJo(json, "scene", scene);
        JsonHelper.putIntJo(json, "subscene", subscene);
        JsonHelper.putIntJo(json, "referScene", referScene);
        JsonHelper.putIntJo(json, "referSubscene", referSubscene);
        JsonHelper.putIntJo(json, "rootScene", rootScene);
        JsonHelper.putIntJo(json, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(json, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(json, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(json, "showBottomDivider", showBottomDivider);
        JsonHelper.putStringJo(json, "stype", stype);
        JsonHelper.putBooleanJo(json, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(json, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(json, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(json, "forceShowFullscreen", forceShowFullscreen);
        JsonHelper.putIntJo(json, "action", action);
        JsonHelper.putStringJo(json, "channel", channel);
        JsonHelper.putIntJo(json, "type", type);
        JsonHelper.putStringJo(json, "uniqueid", uniqueid);
        JsonHelper.putStringJo(json, "uid", uid);
        JsonHelper.putStringJo(json, "downloadid", downloadid);
        // click_reported is inherited from TemplateBase but written with the local report flags so
        // all of them round-trip together.
        JsonHelper.putBooleanJo(json, "click_reported", click_reported);
        JsonHelper.putBooleanJo(json, "paused_reported", paused_reported);
        JsonHelper.putBooleanJo(json, "canceled_reported", canceled_reported);
        JsonHelper.putBooleanJo(json, "downloaded_reported", downloaded_reported);
        JsonHelper.putBooleanJo(json, "installed_reported", installed_reported);
        JsonHelper.putBooleanJo(json, "opened_reported", opened_reported);
        JsonHelper.putBooleanJo(json, "notify_opened_reported", notify_opened_reported);

        return json;
    }

    /**
     * Rebuilds a model stored by toJsonString; absent keys fall back to org.json defaults (0,
     * false, empty string), and any exception, including malformed JSON, makes the result null
     * rather than a partly filled model.
     */
    public static TemplateApullMv createFromJsonString(String jsonString) {
        TemplateApullMv model = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            model = new TemplateApullMv();

            // Items are restored with jsonToList, not createList, so the request-based parsing
            // done in create is not repeated.
            model.mv_list = ApullMvItem.jsonToList(json.optJSONArray("mv_list"));
            model.tt = json.optInt("tt");
            model.index = json.optInt("index");
            model.requestTs = json.optLong("requestTs");
            model.responseTs = json.optLong("responseTs");
            model.scene = json.optInt("scene");
            model.subscene = json.optInt("subscene");
            model.referScene = json.optInt("referScene");
            model.referSubscene = json.optInt("referSubscene");
            model.rootScene = json.optInt("rootScene");
            model.rootSubscene = json.optInt("rootSubscene");
            model.customViewWidth = json.optInt("customViewWidth");
            model.forceIgnorePadding = json.optBoolean("forceIgnorePadding");
            model.showBottomDivider = json.optBoolean("showBottomDivider");
            model.stype = json.optString("stype");
            model.forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            model.forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            model.forceShowOnTop = json.optBoolean("forceShowOnTop");
            model.forceShowFullscreen = json.optBoolean("forceShowFullscreen");
            model.action = json.optInt("action");
            model.channel = json.optString("channel");
            model.type = json.optInt("type");
            model.uniqueid = json.optString("uniqueid");
            model.uid = json.optString("uid");
            model.downloadid = json.optString("downloadid");
            model.click_reported = json.optBoolean("click_reported");
            model.paused_reported = json.optBoolean("paused_reported");
            model.canceled_reported = json.optBoolean("canceled_reported");
            model.downloaded_reported = json.optBoolean("downloaded_reported");
            model.installed_reported = json.optBoolean("installed_reported");
            model.opened_reported = json.optBoolean("opened_reported");
            model.notify_opened_reported = json.optBoolean("notify_opened_reported");
        } catch (Throwable e) {
            model = null;
        }
        return model;
    }
}

/*
 * Converts the server's JSON array of news cards into TemplateApullNews models and serializes them
 * for storage. createList feeds each array element to create. create parses news_list, discards
 * cards with no items, copies scene fields from the request and per-scene force flags from
 * GlobalControlManager, and hashes the first item's news_id into uniqueid. toJson and
 * createFromJsonString use the same keys, so a stored card comes back with the same field values,
 * including native_keep_top_timestamp.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateApullNews extends TemplateBase {

    public List<ApullNewsItem> news_list;
    public String uid;
    /**
     * Not set by create, so a freshly parsed card holds 0; in this class it is only carried
     * through toJson and createFromJsonString.
     */
    public long native_keep_top_timestamp; //置顶时间戳

    /**
     * A null array gives a shared empty list; otherwise results keep array order, and elements
     * that throw JSONException or that create rejects are left out.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestApull sr, JSONArray jsonArray, String uid) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }

        List<TemplateBase> modelList = new ArrayList<TemplateBase>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                TemplateApullNews model = create(context, i, requestTs, responseTs, sr, (JSONObject) jsonArray.get(i), uid);
                if (model != null) {
                    modelList.add(model);
                }
            } catch (JSONException e) {
            }
        }
        return modelList;
    }

    /**
     * Yields null for a null object or an empty news_list; seq_id, not the index argument, becomes
     * the model's index.
     */
    static TemplateApullNews create(Context context, int index, long requestTs, long responseTs, RequestApull sr, JSONObject josnObject, String uid) {
        TemplateApullNews model = null;
        if (josnObject != null) {
            model = new TemplateApullNews();

            model.news_list = ApullNewsItem.createList(context, sr, josnObject.optJSONArray("news_list"));
            if (model.news_list.size() == 0) {
                model = null;
            } else {
                // Fixed template tag that marks this card type when it is stored and restored.
                model.tt = 9;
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
                // Force flags are resolved from scene and subscene at parse time and then stored,
                // so a restored card keeps the values it had when it was parsed.
                model.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(sr.sceneCommData.scene, sr.sceneCommData.subscene);
                model.action = sr.action;
                model.channel = sr.channel;
                model.type = josnObject.optInt("type");

                //取第一条新闻ID的MD5作为唯一ID
                model.uniqueid = Md5Util.md5(model.news_list.get(0).news_id);
                // uid is passed through from the caller unchanged; the uniqueid above hashes only
                // news_id, with no scene or subscene, so the same first news item gives the same
                // uniqueid in every scene.
                model.uid = uid;
            }
        }

        return model;
    }

    @Override
    public String toJsonString() {
        // Returns toJson's output as a string for storage; createFromJsonString reverses it.
        JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        // Writes every persisted field under its own name; index is stored as "index" even though
        // create read it from seq_id.
        JSONObject json = new JSONObject();

        JsonHelper.putJsonArrayJo(json, "news_list", ApullNewsItem.listToJson(news_list));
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
        JsonHelper.putLongJo(json, "native_keep_top_timestamp", native_keep_top_timestamp);
        return json;
    }

    /**
     * Absent keys become 0, false or an empty string through the opt getters; any exception during
     * parsing returns null instead of a partial model.
     */
    public static TemplateApullNews createFromJsonString(String jsonString) {
        TemplateApullNews model = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            model = new TemplateApullNews();

            // Uses jsonToList to rebuild the stored items, not the request-driven createList used
            // by create.
            model.news_list = ApullNewsItem.jsonToList(json.optJSONArray("news_list"));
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
            model.native_keep_top_timestamp = json.optLong("native_keep_top_timestamp");
        } catch (Throwable e) {
            model = null;
        }
        return model;
    }
}

/*
 * Turns a JSON array of app-download entries into list items and carries them through a JSON round
 * trip. createList calls create once per array element. create builds the nested app list, copies
 * scene and display settings from the request's sceneCommData and GlobalControlManager, and
 * derives uniqueid, which downloadid also takes. toJson writes the fields together with the
 * per-stage reported flags, and createFromJsonString reads the same keys back, so any new
 * persisted field has to be added to both methods.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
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

public class TemplateApullApp extends TemplateBase {

    /**
     * Nested app entries. When built by create this list always has at least one entry, because
     * create returns null for an empty one.
     */
    public List<ApullAppItem> app_list;
    public String uid;
    public String downloadid;
    /**
     * Each flag records that one download or install stage has already been reported, so the stage
     * is not reported twice. The flags start false and are persisted through toJson and
     * createFromJsonString.
     */
    public boolean paused_reported = false;
    public boolean canceled_reported = false;
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;
    public boolean opened_reported = false;
    public boolean notify_opened_reported = false;

    /**
     * A null array gives an immutable empty list, so callers must not add to that result. Elements
     * for which create returns null are dropped, so the result can be shorter than ja.
     */
    public static List<TemplateBase> createList(Context context,
                                                long requestTs, long responseTs, RequestApull r,
                                                JSONArray ja, String uid) {
        if (ja == null) {
            return Collections.emptyList();
        } else {
            List<TemplateBase> list = new ArrayList<TemplateBase>();

            for (int i = 0; i < ja.length(); i++) {
                try {
                    // A JSONException from ja.get skips only this element and the loop goes on
                    // with the next index.
                    TemplateApullApp item = create(context, i, requestTs, responseTs, r, (JSONObject) ja.get(i), uid);
                    if (item != null) {
                        list.add(item);
                    }
                } catch (JSONException e) {
                }
            }

            return list;
        }
    }

    /**
     * Returns null when jo is null or its "app_list" yields no entries. The server's "seq_id"
     * becomes index, while the round trip in toJson and createFromJsonString uses the key "index".
     */
    static TemplateApullApp create(Context context, int index,
                                   long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo != null) {
            TemplateApullApp item = new TemplateApullApp();

            item.app_list = ApullAppItem.createList(context, r, jo
                    .optJSONArray("app_list"));

            if (item.app_list.size() == 0) {
                return null;
            } else {
                // tt is set only when at least one app entry exists.
                item.tt = 1;
            }

            item.index = jo.optInt("seq_id");
            item.requestTs = requestTs;
            item.responseTs = responseTs;
            item.scene = r.sceneCommData.scene;
            item.subscene = r.sceneCommData.subscene;
            item.referScene = r.sceneCommData.referScene;
            item.referSubscene = r.sceneCommData.referSubscene;
            item.rootScene = r.sceneCommData.rootScene;
            item.rootSubscene = r.sceneCommData.rootSubscene;
            item.customViewWidth = r.sceneCommData.customViewWidth;

            item.forceIgnorePadding = r.sceneCommData.forceIgnorePadding;
            item.showBottomDivider = r.sceneCommData.showBottomDivider;

            item.stype = r.sceneCommData.stype;
            // The four force flags come from GlobalControlManager for this scene and subscene, not
            // from the response JSON.
            item.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(r.sceneCommData.scene, r.sceneCommData.subscene);

            item.action = r.action;
            item.channel = r.channel;
            item.type = jo.optInt("type");

            // Concatenates the first app's pkgname and version_code with scene and subscene, with
            // no separator, then passes the result to Md5Util.md5. For example, "com.example.a",
            // 12, 3 and 5 give the input "com.example.a1235". The same app in the same scene
            // therefore gets the same id across responses.
            item.uniqueid = Md5Util.md5(item.app_list.get(0).pkgname + item.app_list.get(0).version_code + r.sceneCommData.scene + r.sceneCommData.subscene);
            item.uid = uid;
            // downloadid starts equal to uniqueid, and the two are persisted under separate keys.
            item.downloadid = item.uniqueid;

            return item;
        }

        return null;
    }

    /**
     * Returns null only if toJson returns null. This class's toJson always builds a new object.
     */
    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        JsonHelper.putJsonArrayJo(jo, "app_list", ApullAppItem.listToJson(app_list));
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
        JsonHelper.putIntJo(jo, "customViewWidth", customViewWidth);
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
        JsonHelper.putBooleanJo(jo, "click_reported", click_reported);
        JsonHelper.putBooleanJo(jo, "paused_reported", paused_reported);
        JsonHelper.putBooleanJo(jo, "canceled_reported", canceled_reported);
        JsonHelper.putBooleanJo(jo, "downloaded_reported", downloaded_reported);
        JsonHelper.putBooleanJo(jo, "installed_reported", installed_reported);
        JsonHelper.putBooleanJo(jo, "opened_reported", opened_reported);
        JsonHelper.putBooleanJo(jo, "notify_opened_reported", notify_opened_reported);

        return jo;
    }

    /**
     * Any Throwable, including a null or malformed string, gives null. Missing keys fall back to
     * the opt defaults of 0, false or "". Unlike create, an absent or empty "app_list" does not
     * reject the item.
     */
    public static TemplateApullApp createFromJsonString(String jsonString) {
        TemplateApullApp item = null;
        try {
            JSONObject jo = new JSONObject(jsonString);
            item = new TemplateApullApp();
            // Uses ApullAppItem.jsonToList, the reader matching listToJson in toJson, rather than
            // the server-side createList.
            item.app_list = ApullAppItem.jsonToList(jo.optJSONArray("app_list"));
            item.tt = jo.optInt("tt");
            item.index = jo.optInt("index");
            item.requestTs = jo.optLong("requestTs");
            item.responseTs = jo.optLong("responseTs");
            item.scene = jo.optInt("scene");
            item.subscene = jo.optInt("subscene");
            item.referScene = jo.optInt("referScene");
            item.referSubscene = jo.optInt("referSubscene");
            item.rootScene = jo.optInt("rootScene");
            item.rootSubscene = jo.optInt("rootSubscene");
            item.customViewWidth = jo.optInt("customViewWidth");
            item.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            item.showBottomDivider = jo.optBoolean("showBottomDivider");
            item.stype = jo.optString("stype");
            item.forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
            item.forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
            item.forceShowOnTop = jo.optBoolean("forceShowOnTop");
            item.forceShowFullscreen = jo.optBoolean("forceShowFullscreen");
            item.action = jo.optInt("action");
            item.channel = jo.optString("channel");
            item.type = jo.optInt("type");
            item.uniqueid = jo.optString("uniqueid");
            item.uid = jo.optString("uid");
            item.downloadid = jo.optString("downloadid");
            item.click_reported = jo.optBoolean("click_reported");
            item.paused_reported = jo.optBoolean("paused_reported");
            item.canceled_reported = jo.optBoolean("canceled_reported");
            item.downloaded_reported = jo.optBoolean("downloaded_reported");
            item.installed_reported = jo.optBoolean("installed_reported");
            item.opened_reported = jo.optBoolean("opened_reported");
            item.notify_opened_reported = jo.optBoolean("notify_opened_reported");
        } catch (Throwable e) {
            item = null;
        }
        return item;
    }
}

/*
 * Builds activity templates from a JSON array in a response and saves and restores them as JSON.
 * createList walks the array, passes each object to create and keeps the non-null results. create
 * parses the entry's activity list through ApullActivityItem, drops the entry if that list is
 * empty, copies the request's scene data and keys the template by the md5 of the first activity's
 * id. toJson and createFromJsonString use matching keys, so a template survives a round trip,
 * including skip_reported.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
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

public class TemplateApullActivity extends TemplateBase {
    public List<ApullActivityItem> activity_list;//活动列表

    public String uid;
    /**
     * Starts false and is set nowhere in this class; it is only written by toJson and read back by
     * createFromJsonString.
     */
    public boolean skip_reported = false;

    /**
     * A null array returns an immutable empty list. An empty array returns an empty mutable list.
     * For example, three entries where the middle one has an empty activity_list give two
     * templates.
     */
    public static List<TemplateBase> createList(Context context, long now, long network_time, RequestApull requestFromAdman, JSONArray ads, String uid) {

        if (ads == null) {
            return Collections.emptyList();
        }

        List<TemplateBase> newsList = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            try {
                // The loop position is passed as the sequence argument, but the template's index
                // comes from the entry itself.
                TemplateApullActivity one = create(context, i, now, network_time, requestFromAdman, (JSONObject) ads.get(i), uid);
                if (one != null) {
                    newsList.add(one);
                }
            } catch (JSONException e) {
            }
        }
        return newsList;
    }

    // the index is taken from the "seq_id" field, not from the position in the list
    static TemplateApullActivity create(Context context, int erqSeqId, long now, long network_time, RequestApull requestFromAdman, JSONObject s, String uid) {
        if (s == null) {
            return null;
        }

        TemplateApullActivity data = new TemplateApullActivity();
        // This runs first, so an entry with no usable activities is rejected before any other
        // field is filled.
        data.activity_list = ApullActivityItem.createList(context, requestFromAdman, s.optJSONArray("activity_list"));
        if (data.activity_list.size() == 0) {
            return null;
        }

        //base
        data.tt = 8;
        data.index = s.optInt("seq_id");
        data.requestTs = now;
        data.responseTs = network_time;
        data.scene = requestFromAdman.sceneCommData.scene;
        data.subscene = requestFromAdman.sceneCommData.subscene;
        data.referScene = requestFromAdman.sceneCommData.referScene;
        data.referSubscene = requestFromAdman.sceneCommData.referSubscene;
        data.rootScene = requestFromAdman.sceneCommData.rootScene;
        data.rootSubscene = requestFromAdman.sceneCommData.rootSubscene;
        // The custom view width is copied from the request here and is kept in the JSON form.
        data.customViewWidth = requestFromAdman.sceneCommData.customViewWidth;
        data.forceIgnorePadding = requestFromAdman.sceneCommData.forceIgnorePadding;
        data.showBottomDivider = requestFromAdman.sceneCommData.showBottomDivider;
        data.stype = requestFromAdman.sceneCommData.stype;

        data.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        data.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        data.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);
        data.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(requestFromAdman.sceneCommData.scene, requestFromAdman.sceneCommData.subscene);

        data.action = requestFromAdman.action;
        data.channel = requestFromAdman.channel;
        // The type comes from the entry's "type" field and is 0 when missing; createList does not
        // filter on it.
        data.type = s.optInt("type");
        // Two entries whose first activity has the same id get the same key, for example both
        // first activities having id "a1".
        data.uniqueid = Md5Util.md5(data.activity_list.get(0).activity_id);

        data.uid = uid;

        return data;
    }

    @Override
    public String toJsonString() {
        JSONObject json = toJson();
        return json != null ? json.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        //ad
        JsonHelper.putJsonArrayJo(jo, "activity_list", ApullActivityItem.listToJson(activity_list));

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

        // Storing this flag keeps its state across a save and restore.
        JsonHelper.putBooleanJo(jo, "skip_reported", skip_reported);
        return jo;
    }

    /**
     * Null or malformed input, or any other exception, yields null.
     */
    public static TemplateApullActivity createFromJsonString(String jsonString) {
        TemplateApullActivity data = null;
        try {
            JSONObject s = new JSONObject(jsonString);

            data = new TemplateApullActivity();
            //ad
            data.activity_list = ApullActivityItem.jsonToList(s.optJSONArray("activity_list"));

            //base
            data.tt = s.optInt("tt");
            data.index = s.optInt("index");
            data.requestTs = s.optLong("requestTs");
            data.responseTs = s.optLong("responseTs");
            data.scene = s.optInt("scene");
            data.subscene = s.optInt("subscene");

            data.referScene = s.optInt("referScene");
            data.referSubscene = s.optInt("referSubscene");
            data.rootScene = s.optInt("rootScene");
            data.rootSubscene = s.optInt("rootSubscene");
            data.customViewWidth = s.optInt("customViewWidth");
            data.forceIgnorePadding = s.optBoolean("forceIgnorePadding");
            data.showBottomDivider = s.optBoolean("showBottomDivider");
            data.stype = s.optString("stype");

            data.forceHideIgnoreButton = s.optBoolean("forceHideIgnoreButton");
            data.forceJumpVideoDetail = s.optBoolean("forceJumpVideoDetail");
            data.forceShowOnTop = s.optBoolean("forceShowOnTop");
            data.forceShowFullscreen = s.optBoolean("forceShowFullscreen");

            data.action = s.optInt("action");
            data.channel = s.optString("channel");
            data.type = s.optInt("type");
            data.uniqueid = s.optString("uniqueid");
            data.uid = s.optString("uid");
            data.skip_reported = s.optBoolean("skip_reported");

        } catch (Throwable e) {
            data = null;
        }

        return data;
    }
}

/*
 * Turns media entries from a media-list response into TemplateMedia items, and saves or restores
 * them as JSON. createList walks the response array and hands each object to create. create copies
 * the entry's own string fields and takes scene, layout, action and channel data from the
 * RequestMediaAll that fetched it. It also reads four display flags from GlobalControlManager for
 * that scene and subscene. toJson and createFromJsonString use the same key names, so an item
 * written by one can be rebuilt by the other.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMedia extends TemplateBase {
    public String id;
    public String name;
    public String pic;
    public String ptitle;
    public String pdate;
    public String update;
    public String url;

    /**
     * native_htm is copied from the request in create; native_relative_media is never set by
     * create and is only filled when restoring from JSON.
     */
    public String native_htm;
    public String native_relative_media;

    /**
     * A null array gives Collections.emptyList(), which cannot be added to, so callers must not
     * try to append to that result.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestMediaAll request, JSONArray j) {
        List<TemplateBase> list;
        if (j == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>();
            // The loop index is passed as each item's index, so an entry skipped below leaves a
            // gap in the index values of the items kept.
            for (int i = 0; i < j.length(); i++) {
                // If reading entry i throws JSONException, that entry is dropped and the loop goes
                // on to the next one.
                try {
                    TemplateMedia item = create(context, i, requestTs, responseTs, request, (JSONObject) j.get(i));
                    if (item != null) {
                        if (NetworkRequestBase.DEBUG) {
                            Log.d("NEWS_SDK_NETWORK", "template type:" + item.type);
                            Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + item.uniqueid);
                        }
                        list.add(item);
                    }
                } catch (JSONException ignored) {
                }
            }
        }

        return list;
    }

    /**
     * Returns null only for a null object; request must be non-null because its sceneCommData and
     * other fields are read directly.
     */
    public static TemplateMedia create(Context context, int index, long requestTs, long responseTs, RequestMediaAll request, JSONObject j) {
        TemplateMedia template;
        if (j == null) {
            template = null;
        } else {
            template = new TemplateMedia();
            // optString gives an empty string for a missing key, so these fields are never null
            // after create.
            template.id = j.optString("id");
            template.name = j.optString("name");
            template.pic = j.optString("pic");

            template.ptitle = j.optString("ptitle");
            template.pdate = j.optString("pdate");
            template.update = j.optString("update");
            template.url = j.optString("url");

            // create always sets tt to 5 and type to 1218, whatever the JSON holds; only
            // createFromJsonString restores other values.
            template.tt = 5;

            template.index = index;
            template.requestTs = requestTs;
            template.responseTs = responseTs;

            // The scene, refer, root and layout values describe where the request was made and
            // come from the request, not from the JSON entry.
            template.scene = request.sceneCommData.scene;
            template.subscene = request.sceneCommData.subscene;

            template.referScene = request.sceneCommData.referScene;
            template.referSubscene = request.sceneCommData.referSubscene;

            template.rootScene = request.sceneCommData.rootScene;
            template.rootSubscene = request.sceneCommData.rootSubscene;
            template.customViewWidth = request.sceneCommData.customViewWidth;
            template.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
            template.showBottomDivider = request.sceneCommData.showBottomDivider;
            template.stype = request.sceneCommData.stype;

            // The four flags are read once, using the request's scene and subscene. Later changes
            // in GlobalControlManager do not reach an item that already exists, and a restored
            // item keeps its saved values.
            template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);

            template.action = request.action;
            template.channel = request.channel;

            template.type = 1218;

            // uniqueid depends only on url, so two entries with the same url get the same id. A
            // missing url is hashed as an empty string.
            template.uniqueid = Md5Util.md5(template.url);

            template.native_htm = request.htm;
        }
        return template;
    }

    @Override
    public String toJsonString() {
        // toJson here always builds a new object, so this returns its compact string form.
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        // Every field written here has a matching read in createFromJsonString; a new field needs
        // both a put here and a read there to survive a round trip.
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "id", id);
        JsonHelper.putStringJo(jo, "name", name);
        JsonHelper.putStringJo(jo, "pic", pic);
        JsonHelper.putStringJo(jo, "ptitle", ptitle);
        JsonHelper.putStringJo(jo, "pdate", pdate);
        JsonHelper.putStringJo(jo, "update", update);
        JsonHelper.putStringJo(jo, "url", url);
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

        JsonHelper.putStringJo(jo, "native_htm", native_htm);
        JsonHelper.putStringJo(jo, "native_relative_media", native_relative_media);
        return jo;
    }

    /**
     * Any Throwable while parsing, including a null or malformed string, makes this return null
     * rather than throw.
     */
    public static TemplateMedia createFromJsonString(String s) {
        TemplateMedia template;
        try {
            JSONObject j = new JSONObject(s);
            template = new TemplateMedia();
            template.id = j.optString("id");
            template.name = j.optString("name");
            template.pic = j.optString("pic");

            template.ptitle = j.optString("ptitle");
            template.pdate = j.optString("pdate");
            template.update = j.optString("update");
            template.url = j.optString("url");

            // Keys that are missing fall back to org.json defaults: 0 for numbers, false for
            // booleans and an empty string for text. For example, a string saved without "tt"
            // restores with tt 0, not 5.
            template.tt = j.optInt("tt");
            template.index = j.optInt("index");
            template.requestTs = j.optLong("requestTs");
            template.responseTs = j.optLong("responseTs");
            template.scene = j.optInt("scene");
            template.subscene = j.optInt("subscene");
            template.referScene = j.optInt("referScene");
            template.referSubscene = j.optInt("referSubscene");
            template.rootScene = j.optInt("rootScene");
            template.rootSubscene = j.optInt("rootSubscene");
            template.customViewWidth = j.optInt("customViewWidth");
            template.forceIgnorePadding = j.optBoolean("forceIgnorePadding");
            template.showBottomDivider = j.optBoolean("showBottomDivider");
            template.stype = j.optString("stype");
            template.forceHideIgnoreButton = j.optBoolean("forceHideIgnoreButton");
            template.forceJumpVideoDetail = j.optBoolean("forceJumpVideoDetail");
            template.forceShowOnTop = j.optBoolean("forceShowOnTop");
            template.forceShowFullscreen = j.optBoolean("forceShowFullscreen");
            template.action = j.optInt("action");
            template.channel = j.optString("channel");
            template.type = j.optInt("type");
            // uniqueid is restored as saved, not recomputed from url, so it keeps the value set
            // when the item was first created.
            template.uniqueid = j.optString("uniqueid");

            template.native_htm = j.optString("native_htm");
            template.native_relative_media = j.optString("native_relative_media");
        } catch (Throwable t) {
            template = null;
        }
        return template;
    }
}

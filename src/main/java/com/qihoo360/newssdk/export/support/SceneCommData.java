package com.qihoo360.newssdk.export.support;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * What a view or page knows of where it is shown: its scene and subscene, the root and refer
 * scenes, and the display options the host passed (NewsExportArgsUtil). Passed between pages as
 * JSON (toJsonString / createFromJsonString).
 */
public class SceneCommData {
    public int scene;
    public int subscene;
    public int rootScene;
    public int rootSubscene;
    public int referScene;
    public int referSubscene;
    public String stype;
    public boolean forceIgnorePadding;
    public int customViewWidth;
    public boolean showBottomDivider;
    public int cleanCacheTime;
    public boolean enablePullToRefresh = true;
    public int autoRefreshTime;
    public boolean supportReturnHome;
    public boolean enableInviewSearchbar;
    public boolean firstEntered = true;
    public boolean forceRequestFirst;
    public boolean isPortal;

    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JsonHelper.putIntJo(jo, "scene", scene);
        JsonHelper.putIntJo(jo, "subscene", subscene);
        JsonHelper.putIntJo(jo, "rootScene", rootScene);
        JsonHelper.putIntJo(jo, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(jo, "referScene", referScene);
        JsonHelper.putIntJo(jo, "referSubscene", referSubscene);
        JsonHelper.putStringJo(jo, "stype", stype);
        JsonHelper.putBooleanJo(jo, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putIntJo(jo, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(jo, "showBottomDivider", showBottomDivider);
        JsonHelper.putIntJo(jo, "cleanCacheTime", cleanCacheTime);
        JsonHelper.putBooleanJo(jo, "enablePullToRefresh", enablePullToRefresh);
        JsonHelper.putIntJo(jo, "autoRefreshTime", autoRefreshTime);
        JsonHelper.putBooleanJo(jo, "supportReturnHome", supportReturnHome);
        JsonHelper.putBooleanJo(jo, "enableInviewSearchbar", enableInviewSearchbar);
        JsonHelper.putBooleanJo(jo, "firstEntered", firstEntered);
        JsonHelper.putBooleanJo(jo, "forceRequestFirst", forceRequestFirst);
        JsonHelper.putBooleanJo(jo, "isPortal", isPortal);
        return jo.toString();
    }

    /** null for null or text that is no JSON object; keys left out keep their defaults. */
    public static SceneCommData createFromJsonString(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            SceneCommData d = new SceneCommData();
            d.scene = jo.optInt("scene");
            d.subscene = jo.optInt("subscene");
            d.rootScene = jo.optInt("rootScene");
            d.rootSubscene = jo.optInt("rootSubscene");
            d.referScene = jo.optInt("referScene");
            d.referSubscene = jo.optInt("referSubscene");
            d.stype = jo.has("stype") ? jo.optString("stype") : null;
            d.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            d.customViewWidth = jo.optInt("customViewWidth");
            d.showBottomDivider = jo.optBoolean("showBottomDivider");
            d.cleanCacheTime = jo.optInt("cleanCacheTime");
            d.enablePullToRefresh = jo.optBoolean("enablePullToRefresh", true);
            d.autoRefreshTime = jo.optInt("autoRefreshTime");
            d.supportReturnHome = jo.optBoolean("supportReturnHome");
            d.enableInviewSearchbar = jo.optBoolean("enableInviewSearchbar");
            d.firstEntered = jo.optBoolean("firstEntered", true);
            d.forceRequestFirst = jo.optBoolean("forceRequestFirst");
            d.isPortal = jo.optBoolean("isPortal");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of data (through its JSON form), null for null. */
    public static SceneCommData getNewSceneData(SceneCommData data) {
        if (data == null) {
            return null;
        }
        return createFromJsonString(data.toJsonString());
    }
}

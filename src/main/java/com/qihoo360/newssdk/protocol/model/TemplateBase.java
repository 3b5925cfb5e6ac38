/*
 * Common base for every feed template, the items the SDK shows in a list. It holds the reporting
 * fields (scene, subscene, refer and root scene), layout hints, request timestamps and per-item
 * report flags. superToJson and superParseJson write and read the shared fields under the same
 * keys, so a template can be stored as a JSON string and rebuilt. createFromJsonString reads the
 * tt key of such a string and hands the whole string to the matching subclass factory.
 * getSceneCommData copies the scene and layout fields into a new SceneCommData for the view layer.
 */
package com.qihoo360.newssdk.protocol.model;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdtSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateBase {

    /**
     * Sorts templates by index in ascending order. For example, indexes 5 and 2 give 3, so the
     * item with index 2 comes first.
     */
    public static final Comparator<TemplateBase> COMPARATOR = new Comparator<TemplateBase>() {
        @Override
        public int compare(TemplateBase left, TemplateBase right) {
            return left.index - right.index;
        }

    };
    //埋点相关数据
    public String stype;
    /**
     * Type code that createFromJsonString uses to choose the subclass. It is written and read
     * under the key "tt".
     */
    public int tt;
    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;

    public int rootScene; // root scene for report
    public int rootSubscene;

    public boolean showBottomDivider;
    // 自定义View用
    public int customViewWidth;
    public boolean forceIgnorePadding;// 外层忽略padding
    public boolean fromCache; //是否来自缓存

    // 有可能会被修改,不要加final之类的修饰
    public int index;
    /**
     * Timestamps of the request and response that produced this item. They are saved with the item
     * and restored with it.
     */
    public long requestTs;
    public long responseTs;

    /**
     * The pv, click and play report flags are not part of superToJson, so an item rebuilt from
     * JSON starts with all of them false again.
     */
    public boolean pv_reported = false;

    public boolean click_reported = false;

    public boolean pv_added = false;

    // 针对用户忽略文章,将已忽略过的文章在本次数据中直接忽略掉
    public boolean isIgnored = false;
    public boolean forceHideIgnoreButton;
    public boolean forceJumpVideoDetail;
    public boolean forceShowOnTop;
    public boolean forceShowFullscreen;
    public int action;
    public String uniqueid;
    public String channel;
    public int type;

    public boolean playAuto_reported = false;
    public boolean play_reported = false;
    public boolean ptime_reported = false;

    /**
     * Returns a new SceneCommData on every call, so changes to it do not reach this template. tt,
     * index and the timestamps are not copied.
     */
    public SceneCommData getSceneCommData() {
        SceneCommData data = new SceneCommData();
        data.scene = scene;
        data.subscene = subscene;
        data.referScene = referScene;
        data.referSubscene = referSubscene;
        data.rootScene = rootScene;
        data.rootSubscene = rootSubscene;
        data.customViewWidth = customViewWidth;
        data.forceIgnorePadding = forceIgnorePadding;
        data.showBottomDivider = showBottomDivider;
        // Pull-to-refresh is always off for data built from a single template.
        data.enablePullToRefresh = false;
        data.stype = stype;
        return data;
    }

    public abstract String toJsonString();

    public abstract JSONObject toJson();

    /**
     * The keys here must match superParseJson exactly. A field added to one method and not the
     * other is lost when the item is stored and rebuilt. A null json does nothing.
     */
    public void superToJson(JSONObject json) {
        if (json != null) {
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

        }
    }

    /**
     * Missing keys fall back to the opt defaults: 0 for ints and longs, false for booleans, and an
     * empty string (not null) for stype, channel and uniqueid.
     */
    public void superParseJson(JSONObject json) {
        if (json != null) {
            tt = json.optInt("tt");
            index = json.optInt("index");
            requestTs = json.optLong("requestTs");
            responseTs = json.optLong("responseTs");
            scene = json.optInt("scene");
            subscene = json.optInt("subscene");
            referScene = json.optInt("referScene");
            referSubscene = json.optInt("referSubscene");
            rootScene = json.optInt("rootScene");
            rootSubscene = json.optInt("rootSubscene");
            customViewWidth = json.optInt("customViewWidth");
            forceIgnorePadding = json.optBoolean("forceIgnorePadding");
            showBottomDivider = json.optBoolean("showBottomDivider");
            stype = json.optString("stype");

            forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            forceShowOnTop = json.optBoolean("forceShowOnTop");
            forceShowFullscreen = json.optBoolean("forceShowFullscreen");
            action = json.optInt("action");
            channel = json.optString("channel");
            type = json.optInt("type");
            uniqueid = json.optString("uniqueid");
        }
    }

    /**
     * A null or empty string gives null. Otherwise the string is parsed once, only to read tt, and
     * the whole original string is passed to the chosen subclass, which parses it again.
     */
    public static TemplateBase createFromJsonString(String data) {

        TemplateBase t = null;
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(data);
            int tt = json.optInt("tt");
            // For example, {"tt":3,...} goes to TemplateNews. A missing tt reads as 0, and like 2
            // or any value above 19 it matches no branch, so the result is null.
            if (tt == 1) {
                t = TemplateApullApp.createFromJsonString(data);
            } else if (tt == 3) {
                t = TemplateNews.createFromJsonString(data);
            } else if (tt == 4) {
                t = TemplateRelateVideo.createFromJsonString(data);
            } else if (tt == 5) {
                t = TemplateMedia.createFromJsonString(data);
            } else if (tt == 6) {
                t = TemplateApullMv.createFromJsonString(data);
            } else if (tt == 7) {
                t = TemplateRelateImage.createFromJsonString(data);
            } else if (tt == 8) {
                t = TemplateApullActivity.createFromJsonString(data);
            } else if (tt == 9) {
                t = TemplateApullNews.createFromJsonString(data);
            } else if (tt == 10) {
                t = TemplateMvSdk.createFromJsonString(data);
            } else if (tt == 11) {
                t = TemplateRelateNews.createFromJsonString(data);
            } else if (tt == 12) {
                t = TtNewsItem.createFromJsonString(data);
            } else if (tt == 13) {
                t = TemplateApullTongCheng.createFromJsonString(data);
            } else if (tt == 16) {
                // Code 16 goes through createFromJson instead of createFromJsonString, but it
                // still gets the raw string.
                t = TemplateApullInmobi.createFromJson(data);
            } else if (tt == 17) {
                t = TemplateWeather.createFromJsonString(data);
            } else if (tt == 14) {
                t = TemplateGdt.createFromJsonString(data);
            } else if (tt == 15) {
                t = TemplateAdx.createFromJsonString(data);
            } else if (tt == 18) {
                t = TemplateGdtSplash.createFromJsonString(data);
            } else if (tt == 19) {
                t = TemplateAdxSplash.createFromJsonString(data);
            }
        } catch (JSONException e) {
            Log.e("TemplateFactory", "" + e);
        }

        return t;
    }
}

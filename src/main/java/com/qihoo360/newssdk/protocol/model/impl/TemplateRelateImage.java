/*
 * Maps one related-image JSON record onto a TemplateBase item and back again. create copies the
 * server fields, fills the inherited display state with fixed defaults and derives uniqueid from
 * the image URL. toJson writes both the server fields and the inherited state, and
 * createFromJsonString reads that same key set back, so the two must list the same keys for a
 * stored item to survive a round trip. Missing keys read as empty strings, 0 or false rather than
 * failing.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONObject;

/**
 * Each public field is stored under a JSON key equal to its own name in create, toJson and
 * createFromJsonString, so renaming or adding a field means editing all three places.
 */
public class TemplateRelateImage extends TemplateBase {

    public String a_id;             // 组图id
    public String b_id;             // 组图里的图片id
    public String check;
    public String img;              // 图片地址
    public String refer;            // 引用
    public int rel_pos;             // 该组图位置
    public String rptid;
    public int ser;
    public String sign;
    public String src;              // 来源
    public String title;            // 标题
    public String token;
    public String url;              // 组图url
    public String wid;
    public String detail_api;

    /**
     * Returns null only when jo is null; otherwise every field is set, with optString giving an
     * empty string and optInt giving 0 for an absent key.
     */
    public static TemplateRelateImage create(Context context, int index,
            long requestTs, long responseTs,
            RequestSimple request, JSONObject jo) {
        TemplateRelateImage ret = null;
        if (jo != null) {
            ret = new TemplateRelateImage();
            ret.a_id = jo.optString("a_id");
            ret.b_id = jo.optString("b_id");
            ret.check = jo.optString("check");
            ret.img = jo.optString("img");
            ret.refer = jo.optString("refer");
            // optInt coerces a numeric string such as "3" to 3, and a missing or non-numeric value
            // becomes 0.
            ret.rel_pos = jo.optInt("rel_pos");
            ret.rptid = jo.optString("rptid");
            ret.ser = jo.optInt("ser");
            ret.sign = jo.optString("sign");
            ret.src = jo.optString("src");
            ret.title = jo.optString("title");
            ret.token = jo.optString("token");
            ret.url = jo.optString("url");
            ret.wid = jo.optString("wid");
            ret.detail_api = jo.optString("detail_api");

            // tt and type are fixed constants for this template; toJson writes them and
            // createFromJsonString reads them back unchanged, so changing them also changes what
            // stored records carry.
            ret.tt = 7;
            ret.index = index;
            ret.requestTs = requestTs;
            ret.responseTs = responseTs;
            // 无需SceneCommData数据
            ret.scene = 0;
            ret.subscene = 0;
            ret.referScene = 0;
            ret.referSubscene = 0;
            ret.customViewWidth = 0;
            ret.forceIgnorePadding = false;
            ret.showBottomDivider = false;
            ret.stype = null;
            ret.forceHideIgnoreButton = false;
            ret.forceJumpVideoDetail = false;
            ret.forceShowOnTop = false;
            ret.forceShowFullscreen = false;
            ret.action = 0;
            ret.channel = null;

            ret.type = 1220;
            // The id is an MD5 of img, so two records with the same image URL get the same
            // uniqueid whatever their a_id or b_id.
            ret.uniqueid = Md5Util.md5(ret.img);
        }
        return ret;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "a_id", a_id);
        JsonHelper.putStringJo(jo, "b_id", b_id);
        JsonHelper.putStringJo(jo, "check", check);
        JsonHelper.putStringJo(jo, "img", img);
        JsonHelper.putStringJo(jo, "refer", refer);
        JsonHelper.putIntJo(jo, "rel_pos", rel_pos);
        JsonHelper.putStringJo(jo, "rptid", rptid);
        JsonHelper.putIntJo(jo, "ser", ser);
        JsonHelper.putStringJo(jo, "sign", sign);
        JsonHelper.putStringJo(jo, "src", src);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "token", token);
        JsonHelper.putStringJo(jo, "url", url);
        JsonHelper.putStringJo(jo, "wid", wid);
        JsonHelper.putStringJo(jo, "detail_api", detail_api);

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

        return jo;
    }

    /**
     * Rebuilds an instance from toJson text. Unlike create, every inherited field comes from the
     * JSON, and uniqueid is read back instead of being rehashed from img. Any Throwable raised
     * while parsing or reading is caught, so malformed text yields null rather than an exception.
     */
    public static TemplateRelateImage createFromJsonString(String jsonStr) {
        TemplateRelateImage ret = null;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            ret = new TemplateRelateImage();
            ret.a_id = jo.optString("a_id");
            ret.b_id = jo.optString("b_id");
            ret.check = jo.optString("check");
            ret.img = jo.optString("img");
            ret.refer = jo.optString("refer");
            ret.rel_pos = jo.optInt("rel_pos");
            ret.rptid = jo.optString("rptid");
            ret.ser = jo.optInt("ser");
            ret.sign = jo.optString("sign");
            ret.src = jo.optString("src");
            ret.title = jo.optString("title");
            ret.token = jo.optString("token");
            ret.url = jo.optString("url");
            ret.wid = jo.optString("wid");
            ret.detail_api = jo.optString("detail_api");

            ret.tt = jo.optInt("tt");
            ret.index = jo.optInt("index");
            ret.requestTs = jo.optLong("requestTs");
            ret.responseTs = jo.optLong("responseTs");
            ret.scene = jo.optInt("scene");
            ret.subscene = jo.optInt("subscene");
            ret.referScene = jo.optInt("referScene");
            ret.referSubscene = jo.optInt("referSubscene");
            ret.rootScene = jo.optInt("rootScene");
            ret.rootSubscene = jo.optInt("rootSubscene");
            ret.customViewWidth = jo.optInt("customViewWidth");
            ret.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            ret.showBottomDivider = jo.optBoolean("showBottomDivider");
            ret.stype = jo.optString("stype");
            ret.forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
            ret.forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
            ret.forceShowOnTop = jo.optBoolean("forceShowOnTop");
            ret.forceShowFullscreen = jo.optBoolean("forceShowFullscreen");
            ret.action = jo.optInt("action");
            ret.channel = jo.optString("channel");
            ret.type = jo.optInt("type");
            // Taken as stored; a record written without uniqueid comes back with an empty id.
            ret.uniqueid = jo.optString("uniqueid");
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }
}

/*
 * Turns the related-news JSON array of a detail-page response into a list of TemplateBase items
 * and converts each item to JSON and back. createList walks the array up to the request's news
 * count and hands each element to create. create copies the server fields, takes scene and layout
 * state from the request's sceneCommData, asks GlobalControlManager for the four force flags of
 * that scene and hashes trans_url into uniqueid. toJson and createFromJsonString share one key
 * set, so a stored item is restored without the request.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 详情页相关新闻模板
public class TemplateRelateNews extends TemplateBase {

    /**
     * a_id and b_id are ints here and are read with optInt, so a non-numeric value becomes 0.
     */
    public int a_id;                // 相关新闻组的id
    public int b_id;                // 组内id
    public String check;
    public String img;              // 图片地址
    public String refer;            // 引用
    public int rel_pos;             // 该组相关新闻的位置
    public String rptid;
    public int ser;
    public String sign;
    public String src;              // 来源
    public String time;
    public String title;            // 标题
    public String token;
    public String rawurl;           // 链接地址
    /**
     * uniqueid is hashed from trans_url, not rawurl, so two items with the same trans_url share
     * one id.
     */
    public String trans_url;
    public String wid;              // 唯一 ID
    public String detail_api;
    public String ucheck;
    public String relate_api;
    /**
     * Kept as a raw nested object; optJSONObject leaves it null when the key is missing or holds
     * something other than an object.
     */
    public JSONObject zmt;

    /**
     * Returns an immutable empty list when jar is null and a mutable ArrayList otherwise, so
     * callers must not add to the result without checking. request must be non-null whenever jar
     * is non-null, because newsCount is read before the loop and outside the try.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestRelateNews request, JSONArray jar) {
        List<TemplateBase> ret;
        if (jar == null) {
            ret = Collections.emptyList();
        } else {
            ret = new ArrayList<TemplateBase>();
            final int count = request.newsCount;
            // A negative newsCount means no limit; otherwise the loop stops at the smaller of the
            // two sizes. For example, a 10-element array with newsCount 3 yields indices 0 to 2,
            // and newsCount 0 yields an empty list.
            for (int i = 0; i < jar.length() && (count < 0 || i < count); i++) {
                try {
                    // The element's array position becomes its index. Any exception, including a
                    // failed cast of a non-object element, drops only that element, so indices can
                    // have gaps: if element 1 is a string, the list holds items with index 0 and
                    // 2.
                    TemplateRelateNews t = create(context, i, requestTs, responseTs, request, (JSONObject)(jar.get(i)));
                    if (t != null) {
                        ret.add(t);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Returns null only for a null jo. Unlike the image template, scene state is copied from
     * request.sceneCommData rather than zeroed, so a null sceneCommData throws here; inside
     * createList that exception is caught and the element is skipped.
     */
    static TemplateRelateNews create(Context context, int index, long requestTs, long responseTs, RequestRelateNews request, JSONObject jo) {
        TemplateRelateNews ret = null;
        if (jo != null) {
            ret = new TemplateRelateNews();
            ret.a_id = jo.optInt("a_id");
            ret.b_id = jo.optInt("b_id");
            ret.check = jo.optString("check");
            ret.img = jo.optString("img");
            ret.refer = jo.optString("refer");
            ret.rel_pos = jo.optInt("rel_pos");
            ret.rptid = jo.optString("rptid");
            ret.ser = jo.optInt("ser");
            ret.sign = jo.optString("sign");
            ret.src = jo.optString("src");
            ret.time = jo.optString("time");
            ret.title = jo.optString("title");
            ret.token = jo.optString("token");
            ret.rawurl = jo.optString("rawurl");
            ret.trans_url = jo.optString("trans_url");
            ret.wid = jo.optString("wid");
            ret.detail_api = jo.optString("detail_api");
            ret.ucheck = jo.optString("ucheck");
            ret.relate_api = jo.optString("relate_api");
            ret.zmt = jo.optJSONObject("zmt");

            ret.tt = 11;
            ret.index = index;
            ret.requestTs = requestTs;
            ret.responseTs = responseTs;
            ret.scene = request.sceneCommData.scene;
            ret.subscene = request.sceneCommData.subscene;
            ret.referScene = request.sceneCommData.referScene;
            ret.referSubscene = request.sceneCommData.referSubscene;
            ret.rootScene = request.sceneCommData.rootScene;
            ret.rootSubscene = request.sceneCommData.rootSubscene;
            ret.customViewWidth = request.sceneCommData.customViewWidth;
            ret.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
            ret.showBottomDivider = request.sceneCommData.showBottomDivider;
            ret.stype = request.sceneCommData.stype;
            // The four force flags come from GlobalControlManager keyed by scene and subscene, not
            // from the JSON. They are plain booleans set once here, so later lookups are not
            // reflected in an existing item.
            ret.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            ret.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            ret.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            ret.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
            ret.action = request.action;
            ret.channel = request.channel;

            // tt and type are fixed for this template and differ from those of the related-image
            // template; both are written by toJson and restored as stored.
            ret.type = 1227;
            ret.uniqueid = Md5Util.md5(ret.trans_url);
        }
        return ret;
    }

    @Override
    public String toJsonString() {
        // toJson always builds a new object, so its result is never null here.
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        JsonHelper.putIntJo(jo, "a_id", a_id);
        JsonHelper.putIntJo(jo, "b_id", b_id);
        JsonHelper.putStringJo(jo, "check", check);
        JsonHelper.putStringJo(jo, "img", img);
        JsonHelper.putStringJo(jo, "refer", refer);
        JsonHelper.putIntJo(jo, "rel_pos", rel_pos);
        JsonHelper.putStringJo(jo, "rptid", rptid);
        JsonHelper.putIntJo(jo, "ser", ser);
        JsonHelper.putStringJo(jo, "sign", sign);
        JsonHelper.putStringJo(jo, "src", src);
        JsonHelper.putStringJo(jo, "time", time);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "token", token);
        JsonHelper.putStringJo(jo, "rawurl", rawurl);
        JsonHelper.putStringJo(jo, "trans_url", trans_url);
        JsonHelper.putStringJo(jo, "wid", wid);
        JsonHelper.putStringJo(jo, "detail_api", detail_api);
        JsonHelper.putStringJo(jo, "ucheck", ucheck);
        JsonHelper.putStringJo(jo, "relate_api", relate_api);
        JsonHelper.putJsonObjectJo(jo, "zmt", zmt);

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
     * Inverse of toJson: every field, including the force flags and uniqueid, is read from the
     * JSON rather than recomputed, so GlobalControlManager is not consulted. Any Throwable raised
     * while parsing or reading makes the method return null.
     */
    public static TemplateRelateNews createFromJsonString(String jsonStr) {
        TemplateRelateNews ret = null;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            ret = new TemplateRelateNews();
            ret.a_id = jo.optInt("a_id");
            ret.b_id = jo.optInt("b_id");
            ret.check = jo.optString("check");
            ret.img = jo.optString("img");
            ret.refer = jo.optString("refer");
            ret.rel_pos = jo.optInt("rel_pos");
            ret.rptid = jo.optString("rptid");
            ret.ser = jo.optInt("ser");
            ret.sign = jo.optString("sign");
            ret.src = jo.optString("src");
            ret.time = jo.optString("time");
            ret.title = jo.optString("title");
            ret.token = jo.optString("token");
            ret.rawurl = jo.optString("rawurl");
            ret.trans_url = jo.optString("trans_url");
            ret.wid = jo.optString("wid");
            ret.detail_api = jo.optString("detail_api");
            ret.ucheck = jo.optString("ucheck");
            ret.relate_api = jo.optString("relate_api");
            ret.zmt = jo.optJSONObject("zmt");

            // Every inherited field is assigned, so a missing key falls back to 0, false or an
            // empty string rather than keeping a TemplateBase default.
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
            ret.uniqueid = jo.optString("uniqueid");
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }
}

/*
 * Holds one news item parsed from a server JSON response and converts it to and from a flat JSON
 * form for storage. createList walks the response array and calls create for each element. It
 * strips the relatestyle URL parameter when native web pages are unsupported, then hands the built
 * list to NewsListFilter. create copies the short-keyed fields, copies scene data from the
 * RequestNews, asks GlobalControlManager for per-scene display flags, and derives type and
 * uniqueid. toJson and createFromJsonString form a round trip using the same keys, and the
 * userinfo and exData strings are Base64-decoded lazily and cached.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.support.NewsAttrGenerator;
import com.qihoo360.newssdk.protocol.model.support.NewsListFilter;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.video.net.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateNews extends TemplateBase {
    public String sid;
    public String uid;

    // common
    public String from;
    public String fromicon;
    public String url;
    public String rawurl;
    public String detail_api;
    public String title;
    public String r;
    public String r1;
    public String c;
    public String a;
    public String p;
    public String m;
    public String images;
    public String j;
    public String x;
    public String content;
    public String description;
    public String zan_num;
    public String cai_num;
    public String cmt_num;
    public String subtitle;
    public String zcurl;
    public String videoUrl;
    public int playType;
    /**
     * Kept as the raw text from the "exData" key; getExData returns the decoded form, so read it
     * through that method rather than using this value directly.
     */
    private String exData;
    public String s;
    public String ask_num;
    public String style;
    public String gzh;
    public String uniq_id;
    public String pnum;
    public String plist;
    public String source;
    public JSONArray tag2kws;
    public JSONObject display;
    public JSONArray scat;
    public String cicon;
    /**
     * Raw "userinfo" text, written back unchanged by toJson; getUserInfoData decodes it on demand.
     */
    private String userinfo;
    public JSONArray attr;
    public String subdesc;
    public String rec_kws;
    public String direct;
    public String srcid;
    public String sgif;
    public String ucheck;
    public String bimg;
    public String filter;
    public String fword;
    public long showtime;
    public String living;
    public String livedate;
    public String rec_imedias;
    public String rpt;
    public JSONObject zmt;

    // WEBEXT
    public String relate_api;

    public String native_card_clicked;
    public String native_relative_news;

    // native
    public int native_text_style;

    // jump type
    public String native_jump_type;
    public boolean native_overwrite_jump_type = false;

    public long native_keep_top_timestamp;
    /**
     * Starts at -1 for items built by create, but createFromJsonString reads 0 when the
     * "native_parent_type" key is absent, so -1 survives only if toJson wrote it.
     */
    public int native_parent_type = -1;
    public int native_in_parent_position = -1;
    public String native_parent_uniq_id;
    public boolean native_report_recommend = false;

    /**
     * Cache for getUserInfoData and not serialized by toJson, so an item rebuilt by
     * createFromJsonString decodes again on first use.
     */
    public String native_decoded_userinfo;
    public String native_decoded_exData;

    /**
     * Returns the Base64-decoded userinfo, computing it once and reusing the cached value while
     * that value is non-empty.
     */
    public String getUserInfoData() {
        // An empty cached result counts as not yet decoded, so an empty userinfo is decoded again
        // on every call; this is cheap because decoding "" yields "".
        if (!TextUtils.isEmpty(native_decoded_userinfo)) {
            return native_decoded_userinfo;
        }

        try {
            // The decoded bytes are turned into a String with the platform default charset.
            native_decoded_userinfo = new String(Base64.decode(userinfo, Base64.DEFAULT));
        } catch (Throwable e) {
            native_decoded_userinfo = userinfo;
        }

        return native_decoded_userinfo;
    }

    /**
     * Same lazy decode-and-cache scheme as getUserInfoData, applied to exData and cached in
     * native_decoded_exData.
     */
    public String getExData() {
        if (!TextUtils.isEmpty(native_decoded_exData)) {
            return native_decoded_exData;
        }

        try {
            native_decoded_exData = new String(Base64.decode(exData, Base64.DEFAULT));
        } catch (Throwable e) {
            native_decoded_exData = exData;
        }

        return native_decoded_exData;
    }

    /**
     * Builds the item list for one response; sid and uid are stamped on every item, and
     * requestNews supplies the scene context that create reads.
     */
    static public List<TemplateBase> createList(Context context,
                                                long requestTs,
                                                long responseTs,
                                                RequestNews requestNews,
                                                JSONArray array,
                                                String sid,
                                                String uid) {
        if (array == null) {
            // A null array yields the shared immutable empty list, so callers must not add to the
            // result in that case.
            return Collections.<TemplateBase>emptyList();
        }

        // Position i is passed to create as the item index, so indexes follow the array order even
        // when some elements are skipped.
        List<TemplateBase> t = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TemplateNews tb = create(context, i, requestTs, responseTs, requestNews, (JSONObject) array.get(i), sid, uid);
                if (tb != null) {
                    // 不支持原生H5时 去掉relatestyle参数
                    if (!NewsSDK.isSupportNativeWeb()) {
                        // Passing null as the value to HttpUtil.replaceParams is used here to drop
                        // the relatestyle parameter from the item URL.
                        tb.url = HttpUtil.replaceParams(tb.url, "relatestyle", null);
                    }
                    if (NetworkRequestBase.DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "template type:" + tb.type);
                        Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + tb.uniqueid);
                    }

                    // Only non-null items are added; create returns null only when it is given a
                    // null object.
                    t.add(tb);
                }
            } catch (JSONException e) {
            }
        }

        // The result of listFilter is not used, so any filtering it does must act on t in place
        // before t is returned.
        NewsListFilter.listFilter(t);

        return t;
    }

    /**
     * requestNews and its sceneCommData must be non-null, since both are read without checks
     * below.
     */
    static public TemplateNews create(Context context,
                                       int index,
                                       long requestTs,
                                       long responseTs,
                                       RequestNews requestNews,
                                       JSONObject data,
                                       String sid,
                                       String uid) {
        if (data == null) {
            return null;
        }

        // JSON keys are short codes that map to longer field names: "f" to from, "u" to url, "t"
        // to title and "i" to images; toJson and createFromJsonString must keep the same pairs.
        TemplateNews t = new TemplateNews();

        t.sid = sid;
        // optString yields "" for a missing key, so these string fields are never null after
        // create, while the optJSONObject and optJSONArray fields can be null.
        t.from = data.optString("f");
        t.fromicon = data.optString("fromicon");
        t.url = data.optString("u");
        t.rawurl = data.optString("rawurl");
        t.detail_api = data.optString("detail_api");
        t.title = data.optString("t");
        t.r = data.optString("r");
        t.r1 = data.optString("r1");
        t.c = data.optString("c");
        t.a = data.optString("a");
        t.p = data.optString("p");
        t.m = data.optString("m");
        t.images = data.optString("i");
        t.j = data.optString("j");
        t.x = data.optString("x");
        t.content = data.optString("content");
        t.description = data.optString("description");
        t.zan_num = data.optString("zan_num");
        t.cai_num = data.optString("cai_num");
        t.cmt_num = data.optString("cmt_num");
        t.subtitle = data.optString("subtitle");
        t.zcurl = data.optString("zcurl");
        t.videoUrl = data.optString("videoUrl");
        t.playType = data.optInt("playType");
        t.exData = data.optString("exData");
        t.s = data.optString("s");
        t.ask_num = data.optString("ask_num");
        t.style = data.optString("style");
        t.gzh = data.optString("gzh");
        t.uniq_id = data.optString("uniq_id");
        t.pnum = data.optString("pnum");
        t.plist = data.optString("plist");
        t.source = data.optString("source");
        t.srcid = data.optString("srcid");
        t.display = data.optJSONObject("display");
        t.scat = data.optJSONArray("scat");
        t.cicon = data.optString("cicon");
        t.tag2kws = data.optJSONArray("tag2kws");
        t.userinfo = data.optString("userinfo");
        t.attr = data.optJSONArray("attr");
        t.subdesc = data.optString("subdesc");
        t.rec_kws = data.optString("rec_kws");
        t.direct = data.optString("direct");
        t.sgif = data.optString("sgif");
        t.ucheck = data.optString("ucheck");
        t.bimg = data.optString("bimg");
        t.filter = data.optString("filter");
        t.fword = data.optString("fword");
        t.showtime = data.optLong("showtime");
        t.living = data.optString("living");
        t.livedate = data.optString("livedate");
        t.rec_imedias = data.optString("rec_imedias");
        t.rpt = data.optString("rpt");
        t.zmt = data.optJSONObject("zmt");

        JSONObject webext = data.optJSONObject("webext");
        // relate_api is read only from a nested "webext" object; when that object is absent the
        // field stays null.
        if (webext != null) {
            t.relate_api = webext.optString("relate_api");
        }

        // Every item built from a server response gets tt 3; createFromJsonString instead restores
        // whatever value was stored.
        t.tt = 3;
        t.index = index;
        t.requestTs = requestTs;
        t.responseTs = responseTs;

        // All six scene values come from the request, so every item in one response shares the
        // same scene context.
        t.scene = requestNews.sceneCommData.scene;
        t.subscene = requestNews.sceneCommData.subscene;
        t.referScene = requestNews.sceneCommData.referScene;
        t.referSubscene = requestNews.sceneCommData.referSubscene;
        t.rootScene = requestNews.sceneCommData.rootScene;
        t.rootSubscene = requestNews.sceneCommData.rootSubscene;

        t.customViewWidth = requestNews.sceneCommData.customViewWidth;
        t.forceIgnorePadding = requestNews.sceneCommData.forceIgnorePadding;
        t.showBottomDivider = requestNews.sceneCommData.showBottomDivider;
        t.stype = requestNews.sceneCommData.stype;

        // These four flags are looked up per scene and subscene pair at build time;
        // createFromJsonString restores them as stored and does not look them up again.
        t.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(requestNews.sceneCommData.scene, requestNews.sceneCommData.subscene);
        t.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(requestNews.sceneCommData.scene, requestNews.sceneCommData.subscene);
        t.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(requestNews.sceneCommData.scene, requestNews.sceneCommData.subscene);
        t.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(requestNews.sceneCommData.scene, requestNews.sceneCommData.subscene);

        // channel must be set before typeGenerator, which takes it as an argument, and type must
        // be set before uniqueidGenerator, which takes type.
        t.action = requestNews.action;
        t.channel = requestNews.channel;
        t.type = NewsAttrGenerator.typeGenerator(data, t.channel);
        t.uniqueid = NewsAttrGenerator.uniqueidGenerator(data, t.type);

        // force hide ignore button
        if (!TextUtils.isEmpty(t.a) && t.a.equals("t")) {
            t.forceHideIgnoreButton = true;
        }

        // uid is kept on the item but is not written by toJson, so it is empty after a round trip.
        t.uid = uid;

        return t;
    }

    @Override
    public String toJsonString() {

        // toJson always builds a new object here, so this returns its text form.
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        }
        return (String) null;
    }

    @Override
    public JSONObject toJson() {
        // Produces the flat form that createFromJsonString reads back: the server keys first, then
        // the request context and the native_ state. uid, native_jump_type,
        // native_overwrite_jump_type, native_report_recommend and the decode caches are not
        // written, so they come back at their defaults.
        JSONObject jo = new JSONObject();

        JsonHelper.putStringJo(jo, "sid", sid);
        JsonHelper.putStringJo(jo, "f", from);
        JsonHelper.putStringJo(jo, "fromicon", fromicon);
        JsonHelper.putStringJo(jo, "u", url);
        JsonHelper.putStringJo(jo, "rawurl", rawurl);
        JsonHelper.putStringJo(jo, "detail_api", detail_api);
        JsonHelper.putStringJo(jo, "t", title);
        JsonHelper.putStringJo(jo, "r", r);
        JsonHelper.putStringJo(jo, "r1", r1);
        JsonHelper.putStringJo(jo, "c", c);
        JsonHelper.putStringJo(jo, "a", a);
        JsonHelper.putStringJo(jo, "p", p);
        JsonHelper.putStringJo(jo, "m", m);
        JsonHelper.putStringJo(jo, "i", images);
        JsonHelper.putStringJo(jo, "j", j);
        JsonHelper.putStringJo(jo, "x", x);
        JsonHelper.putStringJo(jo, "content", content);
        JsonHelper.putStringJo(jo, "description", description);
        JsonHelper.putStringJo(jo, "zan_num", zan_num);
        JsonHelper.putStringJo(jo, "cai_num", cai_num);
        JsonHelper.putStringJo(jo, "cmt_num", cmt_num);
        JsonHelper.putStringJo(jo, "subtitle", subtitle);
        JsonHelper.putStringJo(jo, "zcurl", zcurl);
        JsonHelper.putStringJo(jo, "videoUrl", videoUrl);
        JsonHelper.putIntJo(jo, "playType", playType);
        // The raw exData and userinfo strings are stored, not their decoded forms, so decoding
        // happens again after a reload.
        JsonHelper.putStringJo(jo, "exData", exData);
        JsonHelper.putStringJo(jo, "s", s);
        JsonHelper.putStringJo(jo, "ask_num", ask_num);
        JsonHelper.putStringJo(jo, "style", style);
        JsonHelper.putStringJo(jo, "gzh", gzh);
        JsonHelper.putStringJo(jo, "uniq_id", uniq_id);
        JsonHelper.putStringJo(jo, "pnum", pnum);
        JsonHelper.putStringJo(jo, "plist", plist);
        JsonHelper.putStringJo(jo, "source", source);

        JsonHelper.putJsonObjectJo(jo, "display", display);
        JsonHelper.putJsonArrayJo(jo, "scat", scat);
        JsonHelper.putStringJo(jo, "cicon", cicon);
        JsonHelper.putJsonArrayJo(jo, "tag2kws", tag2kws);
        JsonHelper.putStringJo(jo, "userinfo", userinfo);
        JsonHelper.putJsonArrayJo(jo, "attr", attr);
        JsonHelper.putStringJo(jo, "subdesc", subdesc);
        JsonHelper.putStringJo(jo, "rec_kws", rec_kws);
        JsonHelper.putStringJo(jo, "direct", direct);
        JsonHelper.putStringJo(jo, "sgif", sgif);
        JsonHelper.putStringJo(jo, "ucheck", ucheck);
        JsonHelper.putStringJo(jo, "bimg", bimg);
        JsonHelper.putStringJo(jo, "filter", filter);
        JsonHelper.putStringJo(jo, "fword", fword);
        JsonHelper.putLongJo(jo, "showtime", showtime);
        JsonHelper.putStringJo(jo, "living", living);
        JsonHelper.putStringJo(jo, "livedate", livedate);
        JsonHelper.putStringJo(jo, "rec_imedias", rec_imedias);
        JsonHelper.putStringJo(jo, "rpt", rpt);
        JsonHelper.putJsonObjectJo(jo, "zmt", zmt);

        // webext is written only for a non-empty relate_api; an empty string is therefore read
        // back as null, because the nested object is missing.
        if (!TextUtils.isEmpty(relate_api)) {
            JSONObject webext = new JSONObject();
            JsonHelper.putStringJo(webext, "relate_api", relate_api);
            JsonHelper.putJsonObjectJo(jo, "webext", webext);
        }

        // Fields set in create from the request, type and uniqueid are stored so that a reload
        // does not need the RequestNews or the generators.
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

        JsonHelper.putIntJo(jo, "native_text_style", native_text_style);

        JsonHelper.putStringJo(jo, "native_card_clicked", native_card_clicked);
        JsonHelper.putStringJo(jo, "native_relative_news", native_relative_news);

        JsonHelper.putLongJo(jo, "native_keep_top_timestamp", native_keep_top_timestamp);
        JsonHelper.putIntJo(jo, "native_parent_type", native_parent_type);
        JsonHelper.putIntJo(jo, "native_in_parent_position", native_in_parent_position);
        JsonHelper.putStringJo(jo, "native_parent_uniq_id", native_parent_uniq_id);

        return jo;
    }

    /**
     * Rebuilds an item saved by toJson. Any failure, such as text that is not valid JSON, is
     * caught and yields null, so callers must check the result.
     */
    static public TemplateNews createFromJsonString(String content) {
        try {
            // Missing keys are not errors: strings become "", numbers 0 and booleans false, and
            // optJSONObject and optJSONArray give null.
            JSONObject jo = new JSONObject(content);
            TemplateNews t = new TemplateNews();

            t.sid = jo.optString("sid");
            t.from = jo.optString("f");
            t.fromicon = jo.optString("fromicon");
            t.url = jo.optString("u");
            t.rawurl = jo.optString("rawurl");
            t.detail_api = jo.optString("detail_api");
            t.title = jo.optString("t");
            t.r = jo.optString("r");
            t.r1 = jo.optString("r1");
            t.c = jo.optString("c");
            t.a = jo.optString("a");
            t.p = jo.optString("p");
            t.m = jo.optString("m");
            t.images = jo.optString("i");
            t.j = jo.optString("j");
            t.x = jo.optString("x");
            t.content = jo.optString("content");
            t.description = jo.optString("description");
            t.zan_num = jo.optString("zan_num");
            t.cai_num = jo.optString("cai_num");
            t.cmt_num = jo.optString("cmt_num");
            t.subtitle = jo.optString("subtitle");
            t.zcurl = jo.optString("zcurl");
            t.videoUrl = jo.optString("videoUrl");
            t.playType = jo.optInt("playType");
            t.exData = jo.optString("exData");
            t.s = jo.optString("s");
            t.ask_num = jo.optString("ask_num");
            t.style = jo.optString("style");
            t.gzh = jo.optString("gzh");
            t.uniq_id = jo.optString("uniq_id");
            t.pnum = jo.optString("pnum");
            t.plist = jo.optString("plist");
            t.source = jo.optString("source");
            t.userinfo = jo.optString("userinfo");

            // These keys are read in a different order from toJson, which has no effect because
            // lookup is by key name.
            t.display = jo.optJSONObject("display");
            t.scat = jo.optJSONArray("scat");
            t.tag2kws = jo.optJSONArray("tag2kws");
            t.cicon = jo.optString("cicon");
            t.attr = jo.optJSONArray("attr");
            t.subdesc = jo.optString("subdesc");
            t.rec_kws = jo.optString("rec_kws");
            t.direct = jo.optString("direct");
            t.sgif = jo.optString("sgif");
            t.ucheck = jo.optString("ucheck");
            t.bimg = jo.optString("bimg");
            t.filter = jo.optString("filter");
            t.fword = jo.optString("fword");
            t.showtime = jo.optLong("showtime");
            t.living = jo.optString("living");
            t.livedate = jo.optString("livedate");
            t.rec_imedias = jo.optString("rec_imedias");
            t.rpt = jo.optString("rpt");
            t.zmt = jo.optJSONObject("zmt");

            JSONObject webext = jo.optJSONObject("webext");
            if (webext != null) {
                t.relate_api = webext.optString("relate_api");
            }

            t.tt = jo.optInt("tt");
            t.index = jo.optInt("index");
            t.requestTs = jo.optLong("requestTs");
            t.responseTs = jo.optLong("responseTs");

            t.scene = jo.optInt("scene");
            t.subscene = jo.optInt("subscene");
            t.referScene = jo.optInt("referScene");
            t.referSubscene = jo.optInt("referSubscene");
            t.rootScene = jo.optInt("rootScene");
            t.rootSubscene = jo.optInt("rootSubscene");
            t.customViewWidth = jo.optInt("customViewWidth");
            t.forceIgnorePadding = jo.optBoolean("forceIgnorePadding");
            t.showBottomDivider = jo.optBoolean("showBottomDivider");
            t.stype = jo.optString("stype");

            t.forceHideIgnoreButton = jo.optBoolean("forceHideIgnoreButton");
            t.forceJumpVideoDetail = jo.optBoolean("forceJumpVideoDetail");
            t.forceShowOnTop = jo.optBoolean("forceShowOnTop");
            t.forceShowFullscreen = jo.optBoolean("forceShowFullscreen");

            t.action = jo.optInt("action");
            t.channel = jo.optString("channel");

            // type and uniqueid are taken as stored rather than regenerated, so they keep the
            // values computed when the item was first built.
            t.type = jo.optInt("type");
            t.uniqueid = jo.optString("uniqueid");

            t.native_text_style = jo.optInt("native_text_style");
            t.native_card_clicked = jo.optString("native_card_clicked");
            t.native_relative_news = jo.optString("native_relative_news");

            t.native_keep_top_timestamp = jo.optLong("native_keep_top_timestamp");
            // Reading back a stored -1 keeps the "not set" value, but a key absent from older
            // stored text gives 0 instead of -1.
            t.native_parent_type = jo.optInt("native_parent_type");
            t.native_in_parent_position = jo.optInt("native_in_parent_position");
            t.native_parent_uniq_id = jo.optString("native_parent_uniq_id");

            return t;
        } catch (Throwable e) {
        }

        return (TemplateNews) null;
    }

}

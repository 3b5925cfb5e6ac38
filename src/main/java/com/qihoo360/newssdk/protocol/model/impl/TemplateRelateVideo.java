/*
 * Parses a related-video response into display templates and converts each template to and from a
 * flat JSON string. createList reads the first entry of data.video and passes each item of its
 * values array to create. create fills the content fields through fromJson, then copies scene and
 * display settings from the request and from GlobalControlManager. toJson writes the content
 * fields and the base fields into one object. createFromJsonString reverses that: it runs the same
 * fromJson, then restores the base fields from their stored keys rather than from a request.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRelateVideo extends TemplateBase {

    public String pcurl = null;
    /**
     * exDataStr holds the decoded text of the response's exData value, or the raw value when
     * decoding fails. exData is that text parsed into an object, and it stays null when the text
     * is not a JSON object.
     */
    public String exDataStr = null;
    public ExData exData = null;
    public String tag = null;
    public String rot = null;
    public String title = null;
    public String dupid = null;
    public String source = null;
    public String rec = null;
    public String rptid = null;
    public int cmt_num;
    public String a = null;
    public String src = null;
    public String c = null;
    public String videoUrl = null;
    public String idx = null;
    public String url = null;
    public String pdate = null;
    public int cai_num;
    public String s = null;
    public String image_url = null;
    public int zan_num;
    public String sex_score = null;
    /**
     * Neither this flag nor more below is written by toJson or read by createFromJsonString, so a
     * restored template always starts with false here and 0 in more.
     */
    public boolean isPVReported = false;

    // only set on the last template of a page
    public int more;

    /**
     * Filled in fromJson from the keys of exDataStr. A missing key leaves 0 or an empty string,
     * because optLong and optString supply those defaults.
     */
    public static class ExData {
        public long playCnt; // 视频的播放量
        public String totalTimeStr; // 视频的总时长
        public String playLink; // 视频的播放页地址
        public String picUrl; // 视频的图片url地址
        public String code;
    }

    /**
     * Expects json shaped as {data:{video:[{values:[...]}]}, more:n}, and only the first entry of
     * video is read. A null json or a missing values array yields an immutable empty list. An
     * empty video array makes getJSONObject(0) throw a JSONException, which reaches the caller.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestRelateVideo request, JSONObject json)
            throws JSONException {
        if (json == null) return Collections.emptyList();
        JSONObject dataJsonObj = json.optJSONObject("data");
        JSONArray container = dataJsonObj.optJSONArray("video");
        JSONObject list0 = container.getJSONObject(0);
        JSONArray list = list0.optJSONArray("values");
        if (list == null) return Collections.emptyList();
        // more is read from the top-level object, not from data, and is 0 when the key is absent.
        int more = json.optInt("more");

        List<TemplateBase> templateList = new ArrayList<TemplateBase>();

        // Each template's index is the item's position in values, not its position in the returned
        // list.
        for (int i = 0; i < list.length(); i++) {
            TemplateRelateVideo template;
            try {
                JSONObject templateJsonObj = (JSONObject) list.get(i);
                template = TemplateRelateVideo.create(context, i, requestTs, responseTs, request, templateJsonObj);
            } catch (JSONException e) {
                continue;
            }
            if (template != null) {
                templateList.add(template);
                if (NetworkRequestBase.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template type:" + template.type);
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + template.uniqueid);
                }
            }
        }

        // more is stored only on the last template built, so a caller reads it from the end of the
        // list. When no template was built, the value is discarded.
        if (templateList.size() > 0) {
            ((TemplateRelateVideo) templateList.get(templateList.size() - 1)).more = more;
        }
        return templateList;
    }

    /**
     * Returns null only for a null json. request must be non-null, because its sceneCommData is
     * read unconditionally.
     */
    static TemplateRelateVideo create(Context context, int ix, long requestTs, long responseTs, RequestRelateVideo request,
                                      JSONObject json) {
        TemplateRelateVideo template = null;
        if (json != null) {
            template = new TemplateRelateVideo();
            template.fromJson(json);

            // tt is fixed at 4 for this template, while index and both timestamps come from the
            // caller.
            template.tt = 4;
            template.index = ix;
            template.requestTs = requestTs;
            template.responseTs = responseTs;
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

            // The four force flags are looked up for this scene and subscene when the template is
            // built and are stored as values. A later change in GlobalControlManager does not
            // reach a template that already exists.
            template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene,
                    request.sceneCommData.subscene);
            template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene,
                    request.sceneCommData.subscene);
            template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(
                    request.sceneCommData.scene, request.sceneCommData.subscene);
            template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(
                    request.sceneCommData.scene, request.sceneCommData.subscene);

            template.action = request.action;
            template.channel = request.channel;

            // type and uniqueid are fixed here rather than taken from the item JSON, so every
            // related-video template carries type 0 and a null uniqueid.
            template.type = 0;
            template.uniqueid = null;
        }
        return template;
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObj = toJson();
        return null != jsonObj ? jsonObj.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        // Content fields are written under the same keys fromJson reads. The base fields follow
        // under the keys createFromJsonString reads.
        JSONObject ret = new JSONObject();

        JsonHelper.putStringJo(ret, "pcurl", pcurl);
        // This key receives the decoded exDataStr, not the encoded value from the response, while
        // fromJson applies Base64 decoding to whatever it finds under this key.
        JsonHelper.putStringJo(ret, "exData", exDataStr);
        JsonHelper.putStringJo(ret, "tag", tag);
        JsonHelper.putStringJo(ret, "rot", rot);
        JsonHelper.putStringJo(ret, "title", title);
        JsonHelper.putStringJo(ret, "dupid", dupid);
        JsonHelper.putStringJo(ret, "source", source);
        JsonHelper.putStringJo(ret, "rec", rec);
        JsonHelper.putStringJo(ret, "rptid", rptid);
        JsonHelper.putIntJo(ret, "cmt_num", cmt_num);
        JsonHelper.putStringJo(ret, "a", a);
        JsonHelper.putStringJo(ret, "src", src);
        JsonHelper.putStringJo(ret, "c", c);
        JsonHelper.putStringJo(ret, "videoUrl", videoUrl);
        JsonHelper.putStringJo(ret, "idx", idx);
        JsonHelper.putStringJo(ret, "url", url);
        JsonHelper.putStringJo(ret, "pdate", pdate);
        JsonHelper.putIntJo(ret, "cai_num", cai_num);
        JsonHelper.putStringJo(ret, "s", s);
        JsonHelper.putStringJo(ret, "image_url", image_url);
        JsonHelper.putIntJo(ret, "zan_num", zan_num);
        JsonHelper.putStringJo(ret, "sex_score", sex_score);

        JsonHelper.putIntJo(ret, "tt", tt);
        JsonHelper.putIntJo(ret, "index", index);
        JsonHelper.putLongJo(ret, "requestTs", requestTs);
        JsonHelper.putLongJo(ret, "responseTs", responseTs);
        JsonHelper.putIntJo(ret, "scene", scene);
        JsonHelper.putIntJo(ret, "subscene", subscene);
        JsonHelper.putIntJo(ret, "referScene", referScene);
        JsonHelper.putIntJo(ret, "referSubscene", referSubscene);
        JsonHelper.putIntJo(ret, "rootScene", rootScene);
        JsonHelper.putIntJo(ret, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(ret, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(ret, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(ret, "showBottomDivider", showBottomDivider);

        JsonHelper.putStringJo(ret, "stype", stype);

        JsonHelper.putBooleanJo(ret, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(ret, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(ret, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(ret, "forceShowFullscreen", forceShowFullscreen);

        JsonHelper.putIntJo(ret, "action", action);
        JsonHelper.putStringJo(ret, "channel", channel);
        JsonHelper.putIntJo(ret, "type", type);
        JsonHelper.putStringJo(ret, "uniqueid", uniqueid);

        return ret;
    }

    /**
     * Rebuilds a template from toJson output without a request. fromJson restores the content
     * fields, and each base field comes from its stored key, defaulting to 0, false or an empty
     * string when absent. Any Throwable, such as one from malformed text, returns null instead of
     * a partly filled template.
     */
    public static TemplateRelateVideo createFromJsonString(String jsonString) {
        TemplateRelateVideo ret = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            ret = new TemplateRelateVideo();
            ret.fromJson(jsonObj);

            ret.tt = jsonObj.optInt("tt");
            ret.index = jsonObj.optInt("index");
            ret.requestTs = jsonObj.optLong("requestTs");
            ret.responseTs = jsonObj.optLong("responseTs");
            ret.scene = jsonObj.optInt("scene");
            ret.subscene = jsonObj.optInt("subscene");
            ret.referScene = jsonObj.optInt("referScene");
            ret.referSubscene = jsonObj.optInt("referSubscene");
            ret.rootScene = jsonObj.optInt("rootScene");
            ret.rootSubscene = jsonObj.optInt("rootSubscene");
            ret.customViewWidth = jsonObj.optInt("customViewWidth");
            ret.forceIgnorePadding = jsonObj.optBoolean("forceIgnorePadding");
            ret.showBottomDivider = jsonObj.optBoolean("showBottomDivider");

            ret.stype = jsonObj.optString("stype");

            ret.forceHideIgnoreButton = jsonObj.optBoolean("forceHideIgnoreButton");
            ret.forceJumpVideoDetail = jsonObj.optBoolean("forceJumpVideoDetail");
            ret.forceShowOnTop = jsonObj.optBoolean("forceShowOnTop");
            ret.forceShowFullscreen = jsonObj.optBoolean("forceShowFullscreen");

            ret.action = jsonObj.optInt("action");
            ret.channel = jsonObj.optString("channel");
            ret.type = jsonObj.optInt("type");
            ret.uniqueid = jsonObj.optString("uniqueid");
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }

    /**
     * optString and optInt give an empty string and 0 for missing keys. After this call every
     * string field is non-null, and the counts are 0 when absent.
     */
    private void fromJson(JSONObject json) {
        this.pcurl = json.optString("pcurl");
        this.tag = json.optString("tag");
        this.rot = json.optString("rot");
        this.title = json.optString("title");
        this.dupid = json.optString("dupid");
        this.source = json.optString("source");
        this.rec = json.optString("rec");
        this.rptid = json.optString("rptid");
        this.cmt_num = json.optInt("cmt_num");
        this.a = json.optString("a");
        this.src = json.optString("src");
        this.c = json.optString("c");
        this.videoUrl = json.optString("videoUrl");
        this.idx = json.optString("idx");
        this.url = json.optString("url");
        this.pdate = json.optString("pdate");
        this.cai_num = json.optInt("cai_num");
        this.s = json.optString("s");
        this.image_url = json.optString("image_url");
        this.zan_num = json.optInt("zan_num");
        this.sex_score = json.optString("sex_score");

        // exData is Base64-encoded JSON; fall back to the raw value if decoding fails
        try {
            // The decoded bytes become a String in the platform default charset. An absent key
            // decodes the empty string to zero bytes, so exDataStr becomes an empty string.
            this.exDataStr = new String(Base64.decode(json.optString("exData"), Base64.DEFAULT));
        } catch (Exception e) {
            this.exDataStr = json.optString("exData");
        }

        // When exDataStr is not a JSON object, for example the empty string left by a missing
        // exData key, the exception is swallowed. exData then stays null while exDataStr keeps the
        // text.
        if (this.exDataStr != null) {
            try {
                JSONObject exDataObj = new JSONObject(this.exDataStr);
                this.exData = new TemplateRelateVideo.ExData();
                this.exData.playCnt = exDataObj.optLong("playCnt");
                this.exData.totalTimeStr = exDataObj.optString("totalTimeStr");
                this.exData.playLink = exDataObj.optString("playLink");
                this.exData.picUrl = exDataObj.optString("picUrl");
                this.exData.code = exDataObj.optString("code");
            } catch (Exception e) {

            }
        }
    }
}

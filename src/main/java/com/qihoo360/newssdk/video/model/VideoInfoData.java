package com.qihoo360.newssdk.video.model;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one video: {errno, errmsg, data:{title, content, description, wapurl, rptid, playLink,
 * duration, pub_time, playcnt, img_url, tag:[..], zmt:{..}, ext:{..}}}. playUri is filled later from the
 * answer of playLink.
 */
public class VideoInfoData {

    /** The we-media account that published the video. */
    public static class Zmt {
        public String id;
        public String name;
        public String pic;
        public String portal_url;
        public String att_get;
        public String att_add;
        public boolean isAttentioned;

        static Zmt create(JSONObject json) {
            if (json == null) {
                return null;
            }
            Zmt zmt = new Zmt();
            zmt.id = json.optString("id");
            zmt.name = json.optString("name");
            zmt.pic = json.optString("pic");
            zmt.portal_url = json.optString("portal_url");
            zmt.att_get = json.optString("att_get", null);
            zmt.att_add = json.optString("att_add", null);
            return zmt;
        }
    }

    /** Share, like / dislike and related-video addresses of the video. */
    public static class Ext {
        public String shareUrl;
        public String zc_get;
        public String zc_add;
        public String relateUrl;
        public int zan;
        public int cai;

        static Ext create(JSONObject json) {
            if (json == null) {
                return null;
            }
            Ext ext = new Ext();
            ext.shareUrl = json.optString("shareUrl");
            ext.zc_get = json.optString("zc_get");
            ext.zc_add = json.optString("zc_add");
            ext.relateUrl = json.optString("relateUrl");
            return ext;
        }
    }

    public int errno = -1;
    public String errmsg;

    public String title;
    public String content;
    public String description;
    public String wapurl;
    public String rptid;
    public String playLink;
    public String img_url;
    public int duration;
    public long pub_time;
    public long playcnt;
    public List<String> tag;
    public Zmt zmt;
    public Ext ext;

    public Uri playUri;
    public int playPosition;

    public static VideoInfoData create(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoInfoData info = new VideoInfoData();
        info.errno = json.optInt("errno", -1);
        info.errmsg = json.optString("errmsg");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            info.title = data.optString("title");
            info.content = data.optString("content");
            info.description = data.optString("description");
            info.wapurl = data.optString("wapurl");
            info.rptid = data.optString("rptid");
            info.playLink = data.optString("playLink");
            info.img_url = data.optString("img_url");
            info.duration = data.optInt("duration");
            info.pub_time = data.optLong("pub_time");
            info.playcnt = data.optLong("playcnt");
            JSONArray tags = data.optJSONArray("tag");
            if (tags != null) {
                info.tag = new ArrayList<String>();
                for (int i = 0; i < tags.length(); i++) {
                    info.tag.add(tags.optString(i));
                }
            }
            info.zmt = Zmt.create(data.optJSONObject("zmt"));
            info.ext = Ext.create(data.optJSONObject("ext"));
        }
        return info;
    }
}

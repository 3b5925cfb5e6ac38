package com.qihoo360.newssdk.ui.photowall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One image set of the gallery: {errno, data:{title, wapurl, rptid, shareUrl, relateUrl, index,
 * descEnable, imgs:[{url, thumbUrl, desc}]}}. A set handed over by a web page may come without the
 * {errno, data} envelope.
 */
public class NewsImageInfo {

    public static class ImageSingleData {
        public String url;
        public String thumbUrl;
        public String desc;
    }

    public List<ImageSingleData> imageList;
    public int index;
    public String title;
    public String wapurl;
    public String rptid;
    public String shareUrl;
    public String relateUrl;
    public boolean descEnable;

    /** Null when the answer holds an error or no image. */
    public static NewsImageInfo create(JSONObject root) {
        if (root == null || root.optInt("errno", 0) != 0) {
            return null;
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            data = root;
        }
        JSONArray imgs = data.optJSONArray("imgs");
        if (imgs == null || imgs.length() == 0) {
            return null;
        }
        NewsImageInfo info = new NewsImageInfo();
        info.title = data.optString("title");
        info.wapurl = data.optString("wapurl");
        info.rptid = data.optString("rptid");
        info.shareUrl = data.optString("shareUrl");
        info.relateUrl = data.optString("relateUrl");
        info.index = data.optInt("index");
        info.descEnable = data.optBoolean("descEnable");
        info.imageList = new ArrayList<ImageSingleData>();
        for (int i = 0; i < imgs.length(); i++) {
            JSONObject img = imgs.optJSONObject(i);
            if (img != null) {
                ImageSingleData single = new ImageSingleData();
                single.url = img.optString("url");
                single.thumbUrl = img.optString("thumbUrl", null);
                single.desc = img.optString("desc");
                info.imageList.add(single);
            }
        }
        return info;
    }
}

package com.qihoo360.newssdk.tt.model;

import android.content.Context;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the Toutiao partner feed (tt 12), as its stream answer gives it: title, source,
 * article url, hot time (seconds), comments, images and the reasons a user may give to dismiss
 * it. Its card: 1603 with three images, 1602 a video with a large image, 1604 one image, else
 * 1601 (text).
 */
public class TtNewsItem extends TemplateBase {
    public static final int TT = 12;

    public String title;
    public String source;
    public String articleUrl;
    public long beHotTime;
    public int commentCount;
    public boolean hasVideo;
    public List<Image> imageList = new ArrayList<Image>();
    public List<Image> largeImageList = new ArrayList<Image>();
    public Image middleImage;
    public List<FilterWord> filterWords = new ArrayList<FilterWord>();
    /** 1 once the item was read (its title then shows as read). */
    public int nativeTextStyle;
    public String reqId;

    public static class Image {
        public String url;
        public int width;
        public int height;

        static Image create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            Image image = new Image();
            image.url = jo.optString("url");
            image.width = jo.optInt("width");
            image.height = jo.optInt("height");
            return image;
        }

        JSONObject toJson() {
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "url", url);
            JsonHelper.putIntJo(jo, "width", width);
            JsonHelper.putIntJo(jo, "height", height);
            return jo;
        }
    }

    public static class FilterWord {
        public String id;
        public String name;
        public boolean isSelected;

        static FilterWord create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            FilterWord w = new FilterWord();
            w.id = jo.optString("id");
            w.name = jo.optString("name");
            w.isSelected = jo.optBoolean("is_selected");
            return w;
        }

        JSONObject toJson() {
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "id", id);
            JsonHelper.putStringJo(jo, "name", name);
            JsonHelper.putBooleanJo(jo, "is_selected", isSelected);
            return jo;
        }
    }

    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestTtNews request,
                                                JSONArray data, String reqId) {
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject jo = data.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            TtNewsItem item = new TtNewsItem();
            item.parseItem(jo);
            item.tt = TT;
            item.index = i;
            item.requestTs = requestTs;
            item.responseTs = responseTs;
            item.reqId = reqId;
            if (request != null && request.sceneCommData != null) {
                item.scene = request.sceneCommData.scene;
                item.subscene = request.sceneCommData.subscene;
                item.referScene = request.sceneCommData.referScene;
                item.referSubscene = request.sceneCommData.referSubscene;
                item.rootScene = request.sceneCommData.rootScene;
                item.rootSubscene = request.sceneCommData.rootSubscene;
                item.stype = request.sceneCommData.stype;
                item.customViewWidth = request.sceneCommData.customViewWidth;
                item.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
                item.showBottomDivider = request.sceneCommData.showBottomDivider;
            }
            if (request != null) {
                item.action = request.action;
                item.channel = request.channel;
            }
            String id = jo.optString("group_id");
            item.uniqueid = Md5Util.md5(id.length() > 0 ? id : item.articleUrl);
            item.type = item.imageList.size() >= 3 ? 1603
                    : (item.hasVideo && !item.largeImageList.isEmpty()) ? 1602
                    : item.middleImage != null ? 1604 : 1601;
            list.add(item);
        }
        return list;
    }

    private void parseItem(JSONObject jo) {
        title = jo.optString("title");
        source = jo.optString("source");
        articleUrl = jo.optString("article_url");
        beHotTime = jo.optLong("behot_time");
        commentCount = jo.optInt("comment_count");
        hasVideo = jo.optBoolean("has_video");
        nativeTextStyle = jo.optInt("nativeTextStyle");
        imageList = images(jo.optJSONArray("image_list"));
        largeImageList = images(jo.optJSONArray("large_image_list"));
        JSONObject mi = jo.optJSONObject("middle_image");
        middleImage = mi != null && mi.optString("url").length() > 0 ? Image.create(mi) : null;
        filterWords = new ArrayList<FilterWord>();
        JSONArray fw = jo.optJSONArray("filter_words");
        if (fw != null) {
            for (int i = 0; i < fw.length(); i++) {
                FilterWord w = FilterWord.create(fw.optJSONObject(i));
                if (w != null) {
                    filterWords.add(w);
                }
            }
        }
    }

    private static List<Image> images(JSONArray ja) {
        List<Image> list = new ArrayList<Image>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                Image image = Image.create(ja.optJSONObject(i));
                if (image != null) {
                    list.add(image);
                }
            }
        }
        return list;
    }

    private static JSONArray toJa(List<Image> list) {
        JSONArray ja = new JSONArray();
        for (Image image : list) {
            ja.put(image.toJson());
        }
        return ja;
    }

    public static TtNewsItem createFromJsonString(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            TtNewsItem item = new TtNewsItem();
            item.superParseJson(jo);
            item.parseItem(jo);
            item.reqId = jo.optString("req_id");
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "source", source);
        JsonHelper.putStringJo(jo, "article_url", articleUrl);
        JsonHelper.putLongJo(jo, "behot_time", beHotTime);
        JsonHelper.putIntJo(jo, "comment_count", commentCount);
        JsonHelper.putBooleanJo(jo, "has_video", hasVideo);
        JsonHelper.putIntJo(jo, "nativeTextStyle", nativeTextStyle);
        JsonHelper.putJsonArrayJo(jo, "image_list", toJa(imageList));
        JsonHelper.putJsonArrayJo(jo, "large_image_list", toJa(largeImageList));
        if (middleImage != null) {
            JsonHelper.putJsonObjectJo(jo, "middle_image", middleImage.toJson());
        }
        JSONArray fw = new JSONArray();
        for (FilterWord w : filterWords) {
            fw.put(w.toJson());
        }
        JsonHelper.putJsonArrayJo(jo, "filter_words", fw);
        JsonHelper.putStringJo(jo, "req_id", reqId);
        return jo;
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }
}

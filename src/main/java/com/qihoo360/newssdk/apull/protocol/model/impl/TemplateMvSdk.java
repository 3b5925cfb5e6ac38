/*
 * Turns raw native ad objects into feed template items, picks a template type for each one, and
 * keeps the raw ad reachable through a static weak map keyed by the item's uniqueid. createList
 * makes one slot per requested ad space id and runs create on each ad. It then puts each typed
 * item into the first empty slot whose id matches, so the output follows the request's id order.
 * create reads the ad's content JSON and copies scene data from the request, and for app-download
 * ads it requires a name, package and version code. toJson and createFromJsonString round-trip the
 * item's data fields, and getNativeAd looks the raw ad back up by uniqueid.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestMvSdk;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.nav.NativeAd;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navvideo.NativeVideoAd;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one ad's display data, app download data and scene settings; the fields are filled either
 * by create from a live ad or by createFromJsonString from saved JSON.
 */
public class TemplateMvSdk extends TemplateBase {

    public String btntext;
    public String desc;
    public String ext_text;
    public String logo;
    public String title;
    public String adSpaceId;
    public String contentimg;
    public int width;
    public int height;
    /**
     * Null rather than empty when the source imgs array is missing or empty, so readers must
     * null-check it.
     */
    public List<SdkImg> imgs;
    public String video;

    /**
     * create fills name, package and version code only for action type 1 ads; updateDownloadInfo
     * overwrites all of these, including md5 and size.
     */
    public String app_md5;
    public String app_name;
    public String app_pkg;
    public long app_size;
    public long app_vc;

    public String path;
    public String key;

    public String uid;
    /**
     * Set only by updateDownloadInfo, as the MD5 of the package name joined with the version code.
     */
    public String downloadid;

    /**
     * Copied from the raw ad; 1 marks an app-download ad, which create rejects unless it carries
     * complete app info.
     */
    public int actionType;

    public static class SdkImg {
        public String url;

        /**
         * Skips array entries that are not JSON objects and returns null, not an empty list, for a
         * null or empty array; for example [{url:a}, 5, {url:b}] gives two images.
         */
        public static List<SdkImg> createList(JSONArray imgs) {
            List<SdkImg> list = null;
            if (imgs != null && imgs.length() > 0) {
                list = new ArrayList<SdkImg>();
                for (int i = 0; i < imgs.length(); i++) {
                    SdkImg sdkImg = create(imgs.optJSONObject(i));
                    if (sdkImg != null) {
                        list.add(sdkImg);
                    }
                }
            }
            return list;
        }

        /**
         * Reads only the url key, so a missing url becomes an empty string through optString.
         */
        public static SdkImg create(JSONObject imgs) {
            if (imgs == null) {
                return null;
            }
            SdkImg sdkImg = new SdkImg();
            sdkImg.url = imgs.optString("url");
            return sdkImg;
        }

        /**
         * Inverse of createList; a null or empty list gives null rather than an empty array.
         */
        public static JSONArray listToJson(List<SdkImg> list) {
            JSONArray jsonArray = null;
            if (list != null && list.size() > 0) {
                jsonArray = new JSONArray();
                for (SdkImg sdkImg : list) {
                    jsonArray.put(toJson(sdkImg));
                }
            }
            return jsonArray;
        }

        public static JSONObject toJson(SdkImg sdkImg) {
            if (sdkImg == null) {
                return null;
            }
            JSONObject imgs = new JSONObject();
            JsonHelper.putStringJo(imgs, "url", sdkImg.url);
            return imgs;
        }
    }

    /**
     * Returns at most one item per requested ad space id, ordered by the request's id list and not
     * by ad order. For example, ids [A, B, A] with ads [b1, a1, a2, a3] give [a1, b1, a2]; a3
     * finds no empty A slot and is dropped. With no ids the result is empty even when ads are
     * present.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestMvSdk request, List<Object> nativeAds, String uid) {
        if (nativeAds == null || nativeAds.size() == 0) {
            // Collections.emptyList is immutable, so callers must not add to this result.
            return Collections.emptyList();
        }

        List<String> adSpaceIds = request.getAdSpaceIds();
        List<MvTemplateWapper> wappers = new ArrayList<MvTemplateWapper>();
        if (adSpaceIds != null && adSpaceIds.size() > 0) {
            for (int i = 0; i < adSpaceIds.size(); i++) {
                String id = adSpaceIds.get(i);
                MvTemplateWapper wapper = new MvTemplateWapper(id);
                wappers.add(wapper);
            }
        }

        // create runs for every ad before slot matching, so an ad left without a slot may still
        // have been registered in the static map.
        for (int i = 0; i < nativeAds.size(); i++) {
            TemplateMvSdk item = create(context, i, requestTs, responseTs, request, nativeAds.get(i), uid);

            // Type 0 means none of the size, image or video rules in create matched, and such
            // items are dropped here.
            if (item != null && item.type > 0) {
                for (MvTemplateWapper wapper : wappers) {
                    // The first unfilled slot with an equal id wins, so duplicate ids take ads in
                    // arrival order; the break keeps one item from filling two slots.
                    if (wapper != null && wapper.template == null && wapper.adSpaceId.equals(item.adSpaceId)) {
                        wapper.template = item;
                        break;
                    }
                }
            }
        }

        List<TemplateBase> res = new ArrayList<TemplateBase>();
        for (MvTemplateWapper wapper : wappers) {
            if (wapper.template != null) {
                res.add(wapper.template);
            }
        }
        return res;
    }

    /**
     * One slot per requested ad space id, holding at most one item.
     */
    static class MvTemplateWapper {
        public final String adSpaceId;
        public TemplateMvSdk template;

        MvTemplateWapper(String adSpaceId) {
            this.adSpaceId = adSpaceId;
        }
    }


    /**
     * Returns null when the ad is null, has no content JSON, or is an action type 1 ad missing its
     * app name, package or version code. idx is the ad's position in the response list, and the
     * request must carry sceneCommData, since every scene field is copied from it.
     */
    public static TemplateMvSdk create(Context context, int idx, long requestTs, long responseTs, RequestMvSdk request, Object nativeAd, String uid) {
        if (nativeAd == null) {
            return null;
        }
        // The same raw object is viewed as NativeVideoAd for its content and as NativeAd for
        // action type, ad space id and app info.
        NativeVideoAd nativeVideoAd = NativeVideoAd.create(nativeAd);
        JSONObject content = nativeVideoAd.getContent();
        if (content == null) {
            return null;
        }

        TemplateMvSdk item = new TemplateMvSdk();

        item.btntext = content.optString("btntext");
        item.desc = content.optString("desc");
        item.ext_text = content.optString("ext_text");
        item.logo = content.optString("logo");
        item.title = content.optString("title");

        item.actionType = NativeAd.create(nativeAd).getActionType();
        item.adSpaceId = NativeAd.create(nativeAd).getAdSpaceId();
        item.contentimg = content.optString("contentimg");
        item.width = content.optInt("w");
        item.height = content.optInt("h");
        item.imgs = SdkImg.createList(content.optJSONArray("imgs"));
        item.video = content.optString("video");

        item.tt = 10;
        item.index = idx;

        item.requestTs = requestTs;
        item.responseTs = responseTs;

        item.scene = request.sceneCommData.scene;
        item.subscene = request.sceneCommData.subscene;
        item.referScene = request.sceneCommData.referScene;
        item.referSubscene = request.sceneCommData.referSubscene;
        item.rootScene = request.sceneCommData.rootScene;
        item.rootSubscene = request.sceneCommData.rootSubscene;

        item.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
        item.showBottomDivider = request.sceneCommData.showBottomDivider;
        item.stype = request.sceneCommData.stype;

        // The values are copied once, when the item is created, using the request's scene and
        // subscene.
        item.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        item.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        item.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene, request.sceneCommData.subscene);
        item.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene, request.sceneCommData.subscene);

        item.action = request.action;
        item.channel = request.channel;

        // template type is chosen from the image size, image list and video; later checks win
        if (item.width == 200 && item.height == 150) {
            item.type = 1701;
            // String concatenation joins the numbers without separators; for example, contentimg
            // a.jpg at 200x150 hashes the string a.jpg200150.
            item.uniqueid = Md5Util.md5(item.contentimg + "" + item.width + item.height);
        }

        if (item.width == 1200 && item.height == 627) {
            item.type = 1702;
            item.uniqueid = Md5Util.md5(item.contentimg + "" + item.width + item.height);
        }

        if (item.imgs != null && item.imgs.size() > 0) {
            item.type = 1703;
            // Keyed by the first image url only, so two ads with the same first image share a
            // uniqueid and a map entry.
            item.uniqueid = Md5Util.md5(item.imgs.get(0).url);
        }
        // For example, a 1200x627 ad with a non-empty video and an imgs list ends as 1704, because
        // this check runs after the image rule; with no video it would stay 1703.
        if (item.width == 1200 && item.height == 627 && !TextUtils.isEmpty(item.video)) {
            item.type = 1704;
            item.uniqueid = Md5Util.md5(item.contentimg + "" + item.width + item.height);
        }


        // The map is static and holds its keys weakly, so a raw ad object stays alive only while
        // its item's uniqueid string is still referenced. Items with the same uniqueid overwrite
        // each other's entry, and an item whose type stayed 0 is stored under a null uniqueid.
        // A put on an equal key keeps the old key object, so the entry is removed first and then
        // lives as long as this item.
        nativeAds.remove(item.uniqueid);
        nativeAds.put(item.uniqueid, nativeAd);

        item.uid = uid;

        // App info is read only for action type 1; other ads keep null app fields.
        if (NativeAd.create(nativeAd).getActionType() == 1) {
            JSONObject appInfo = NativeAd.create(nativeAd).getAPPInfo();
            item.app_name = appInfo.optString("app_name");
            item.app_pkg = appInfo.optString("app_pkg");
            item.app_vc = appInfo.optLong("app_vc");

            // A package already installed on the device gives status 12 instead of the default 1.
            if (!TextUtils.isEmpty(item.app_pkg) && PackageUtil.isPkgInstalled(context, item.app_pkg)) {
                item.status = 12;
            }


            // A rejected ad has already been put in the static map above, so its entry is left to
            // the weak key.
            if (TextUtils.isEmpty(item.app_name) || TextUtils.isEmpty(item.app_pkg) || item.app_vc == 0) {
                return null;
            }
        }

        return item;
    }

    // raw SDK ad objects keyed by template uniqueid
    private static final Map<String, Object> nativeAds = new WeakHashMap<String, Object>();

    /**
     * Download and report state kept only in memory; toJson does not write these fields, so an
     * item rebuilt by createFromJsonString starts from these defaults.
     */
    public int mv_channel = 1;
    public boolean paused_reported = false;
    public boolean canceled_reported = false;
    public boolean downloaded_reported = false;
    public boolean installed_reported = false;
    public boolean opened_reported = false;
    /**
     * Volatile, so a write to status, progress or iType made on one thread is seen by other
     * threads without locking.
     */
    public volatile int status = 1;
    public volatile int progress = 0;
    public volatile int iType = 0;


    /**
     * In this class toJson never returns null, so a string is always returned.
     */
    @Override
    public String toJsonString() {
        JSONObject object = toJson();
        if (object != null) {
            return object.toString();
        }
        return null;
    }

    /**
     * Writes width and height under the short keys w and h, matching the content JSON read by
     * create; the raw ad, status, progress and report flags are left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JsonHelper.putStringJo(object, "btntext", this.btntext);
        JsonHelper.putStringJo(object, "desc", this.desc);
        JsonHelper.putStringJo(object, "ext_text", this.ext_text);
        JsonHelper.putStringJo(object, "logo", this.logo);
        JsonHelper.putStringJo(object, "title", this.title);
        JsonHelper.putIntJo(object, "actionType", this.actionType);
        JsonHelper.putStringJo(object, "adSpaceId", this.adSpaceId);
        JsonHelper.putStringJo(object, "contentimg", this.contentimg);
        JsonHelper.putIntJo(object, "w", this.width);
        JsonHelper.putIntJo(object, "h", this.height);
        JsonHelper.putJsonArrayJo(object, "imgs", SdkImg.listToJson(this.imgs));
        JsonHelper.putStringJo(object, "video", this.video);
        JsonHelper.putStringJo(object, "app_md5", this.app_md5);
        JsonHelper.putStringJo(object, "app_name", this.app_name);
        JsonHelper.putStringJo(object, "app_pkg", this.app_pkg);
        JsonHelper.putLongJo(object, "app_size", this.app_size);
        JsonHelper.putLongJo(object, "app_vc", this.app_vc);
        JsonHelper.putStringJo(object, "path", this.path);
        JsonHelper.putStringJo(object, "key", this.key);
        JsonHelper.putIntJo(object, "tt", this.tt);
        JsonHelper.putIntJo(object, "index", this.index);
        JsonHelper.putLongJo(object, "requestTs", this.requestTs);
        JsonHelper.putLongJo(object, "responseTs", this.responseTs);
        JsonHelper.putIntJo(object, "scene", this.scene);
        JsonHelper.putIntJo(object, "subscene", this.subscene);
        JsonHelper.putIntJo(object, "referScene", this.referScene);
        JsonHelper.putIntJo(object, "referSubscene", this.referSubscene);
        JsonHelper.putIntJo(object, "rootScene", this.rootScene);
        JsonHelper.putIntJo(object, "rootSubscene", this.rootSubscene);
        JsonHelper.putBooleanJo(object, "forceIgnorePadding", this.forceIgnorePadding);
        JsonHelper.putBooleanJo(object, "showBottomDivider", this.showBottomDivider);
        JsonHelper.putStringJo(object, "stype", this.stype);
        JsonHelper.putBooleanJo(object, "forceHideIgnoreButton", this.forceHideIgnoreButton);
        JsonHelper.putBooleanJo(object, "forceJumpVideoDetail", this.forceJumpVideoDetail);
        JsonHelper.putBooleanJo(object, "forceShowOnTop", this.forceShowOnTop);
        JsonHelper.putBooleanJo(object, "forceShowFullscreen", this.forceShowFullscreen);
        JsonHelper.putIntJo(object, "action", this.action);
        JsonHelper.putStringJo(object, "channel", this.channel);
        JsonHelper.putIntJo(object, "type", this.type);
        JsonHelper.putStringJo(object, "uniqueid", this.uniqueid);
        JsonHelper.putStringJo(object, "uid", this.uid);
        JsonHelper.putStringJo(object, "downloadid", this.downloadid);
        return object;
    }


    /**
     * Reverses toJson key for key; missing keys read as empty strings, 0 or false.
     */
    public static TemplateMvSdk createFromJsonString(String s) {
        try {
            JSONObject object = new JSONObject(s);
            TemplateMvSdk item = new TemplateMvSdk();
            item.btntext = object.optString("btntext");
            item.desc = object.optString("desc");
            item.ext_text = object.optString("ext_text");
            item.logo = object.optString("logo");
            item.title = object.optString("title");
            item.actionType = object.optInt("actionType");
            item.adSpaceId = object.optString("adSpaceId");
            item.contentimg = object.optString("contentimg");
            item.width = object.optInt("w");
            item.height = object.optInt("h");
            item.imgs = SdkImg.createList(object.optJSONArray("imgs"));
            item.video = object.optString("video");
            item.app_md5 = object.optString("app_md5");
            item.app_name = object.optString("app_name");
            item.app_pkg = object.optString("app_pkg");
            item.app_size = object.optLong("app_size");
            item.app_vc = object.optLong("app_vc");
            item.path = object.optString("path");
            item.key = object.optString("key");
            item.tt = object.optInt("tt");
            item.index = object.optInt("index");
            item.requestTs = object.optLong("requestTs");
            item.responseTs = object.optLong("responseTs");
            item.scene = object.optInt("scene");
            item.subscene = object.optInt("subscene");
            item.referScene = object.optInt("referScene");
            item.referSubscene = object.optInt("referSubscene");
            item.rootScene = object.optInt("rootScene");
            item.rootSubscene = object.optInt("rootSubscene");
            item.forceIgnorePadding = object.optBoolean("forceIgnorePadding");
            item.showBottomDivider = object.optBoolean("showBottomDivider");
            item.stype = object.optString("stype");
            item.forceHideIgnoreButton = object.optBoolean("forceHideIgnoreButton");
            item.forceJumpVideoDetail = object.optBoolean("forceJumpVideoDetail");
            item.forceShowOnTop = object.optBoolean("forceShowOnTop");
            item.forceShowFullscreen = object.optBoolean("forceShowFullscreen");
            item.action = object.optInt("action");
            item.channel = object.optString("channel");
            item.type = object.optInt("type");
            // Restoring uniqueid lets getNativeAd find the raw ad again, but only while the static
            // map still holds an entry under an equal key.
            item.uniqueid = object.optString("uniqueid");
            item.uid = object.optString("uid");
            item.downloadid = object.optString("downloadid");

            return item;

        } catch (Throwable e) {
        }

        return null;
    }


    /**
     * Overwrites the app fields set by create and derives downloadid; downloadInfo must be
     * non-null. For example, package com.a with version code 5 hashes the string com.a5.
     */
    public void updateDownloadInfo(JSONObject downloadInfo) {
        app_md5 = downloadInfo.optString("app_md5");
        app_name = downloadInfo.optString("app_name");
        app_pkg = downloadInfo.optString("app_pkg");

        app_size = downloadInfo.optLong("app_size");
        app_vc = downloadInfo.optLong("app_vc");

        path = downloadInfo.optString("path");
        key = downloadInfo.optString("key");

        downloadid = Md5Util.md5(app_pkg + app_vc);
    }

    /**
     * Updates only path and key, leaving the app fields and downloadid as they were.
     */
    public void updateJumpInfo(JSONObject jumpInfo) {
        path = jumpInfo.optString("path");
        key = jumpInfo.optString("key");
    }

    /**
     * May return another item's raw ad when both share a uniqueid, and returns null once the entry
     * is gone.
     */
    public Object getNativeAd() {
        return nativeAds.get(uniqueid);
    }
}

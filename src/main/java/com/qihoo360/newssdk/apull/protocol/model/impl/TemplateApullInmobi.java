/*
 * Models one ad-feed item whose "inmobi_list" holds video ads. Each entry becomes an InmobiItem
 * made of a LinearAd (media files, click and tracking URLs) and optional CompanionAds. The create
 * path wraps the parsed list with scene settings taken from the request and GlobalControlManager,
 * and derives a hashed uniqueid. The parsed JSONObject is kept as originalJo. toJson writes the
 * mutable report state back into that same object, and createFromJson re-parses it, so persisted
 * state survives a round trip. The getDefault accessors expose only the first InmobiItem and its
 * first companion ad.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateApullInmobi extends TemplateBase {
    public LinearAd getDefaultLinearAd() {
        // Returns null when there is no first item, and also when that item had no "creative_ad".
        InmobiItem inmb = getDefaultInmobiItem();
        if (inmb != null)
            return inmb.linear_ad;
        else
            return null;
    }

    public CompanionAd getDefaultCompanionAd() {
        InmobiItem adItem = getDefaultInmobiItem();
        // Returns null if there are no items, the first item has no companion list, or that list
        // is empty.
        if (adItem != null && adItem.companion_ad != null && adItem.companion_ad.size() > 0) {
            return adItem.companion_ad.get(0);
        } else {
            return null;
        }
    }

    public InmobiItem getDefaultInmobiItem() {
        // mInmobiList is null when the JSON had no "inmobi_list" array, and empty when every entry
        // was rejected.
        if (mInmobiList != null && mInmobiList.size() > 0) {
            return mInmobiList.get(0);
        }

        return null;
    }
    public String uid;
    /**
     * Holds the same "seq_id" value that create also stores in index.
     */
    public int seq_id;
    public int p_type;
    /**
     * Persisted under the JSON key "isPvReported", not under the field's name.
     */
    public boolean isImbPVReported;
    public String source = "Inmobi";
    public List<InmobiItem> mInmobiList;
    /**
     * The exact object this item was parsed from. toJson mutates it and returns it, so every
     * caller of toJson shares this one instance.
     */
    private JSONObject originalJo;
    /**
     * Read from and written back to "videoReportStatus". It is 0 when the key is absent.
     */
    public int videoReportStatus = 0;

    public static class InmobiItem {
        public String unique_id;
        public String title;
        public String err_url;
        public List<String> impressions;
        public int ad_type;
        public LinearAd linear_ad;
        public List<CompanionAd> companion_ad;
        public String r_id;
        public int seq_id;

        public int text_style;
        public boolean isBold;
        /**
         * Returns null unless jo has a "video_ad" object. ad_type, r_id, seq_id and unique_id come
         * from jo itself, and the remaining fields come from inside video_ad.
         */
        public static InmobiItem create(JSONObject jo) {
            if (jo != null) {
                JSONObject videoJo = jo.optJSONObject("video_ad");
                if (videoJo != null) {
                    InmobiItem item = new InmobiItem();

                    item.ad_type = jo.optInt("ad_type");
                    item.r_id = jo.optString("r_id");
                    item.seq_id = jo.optInt("seq_id");
                    item.unique_id = jo.optString("unique_id");

                    item.title = videoJo.optString("title");
                    item.err_url = videoJo.optString("err_url");
                    JSONArray impressionArray = videoJo.optJSONArray("impressions");
                    // impressions stays null when the array is absent. Entries that are not
                    // objects are skipped, and an entry without "imp_url" adds "".
                    if (impressionArray != null) {
                        item.impressions = new ArrayList<String>();
                        for (int i = 0; i < impressionArray.length(); i++) {
                            JSONObject impressionJo = impressionArray.optJSONObject(i);
                            if (impressionJo != null) {
                                item.impressions.add(impressionJo.optString("imp_url"));
                            }
                        }
                    }

                    JSONObject creativeJo = videoJo.optJSONObject("creative_ad");
                    // Without "creative_ad", both linear_ad and companion_ad stay null.
                    if (creativeJo != null) {
                        item.linear_ad = LinearAd.create(creativeJo.optJSONObject("linear_ad"));

                        JSONArray companionArray = creativeJo.optJSONArray("companion_ad");
                        if (companionArray != null) {
                            item.companion_ad = new ArrayList<CompanionAd>();
                            for (int i = 0; i < companionArray.length(); i++) {
                                CompanionAd cad = CompanionAd.create(companionArray.optJSONObject(i));
                                if (cad != null) {
                                    item.companion_ad.add(cad);
                                }
                            }
                        }
                    }

                    return item;
                }
            }

            return null;
        }
    }

    public static class LinearAd {
        public String duration;
        public HashMap<String, String> tracking_events;
        public List<MediaFile> media_files;
        public String click_through_url;
        public List<String> click_tracking;

        // Picks the media file whose height is closest to the screen width.
        public MediaFile getMediaFileByDensity(Context context) {
            if (media_files != null && media_files.size() != 0) {
                if (context == null) {
                    return media_files.get(0);
                }

                // Ties keep the earlier entry because the comparison is strict. For example, with
                // screen width 1080 and heights 720, 1080 and 1920, the distances are 360, 0 and
                // 840, so index 1 wins. A null context returns the first file, and a null or empty
                // list returns null.
                int screenWidth = DensityUtil.getScreenWidth(context);

                int resultIndex = 0;
                int distance = Math.abs(media_files.get(0).height - screenWidth);

                for (int i = 1; i < media_files.size(); i++) {
                    int dstcs = Math.abs(media_files.get(i).height - screenWidth);
                    if (dstcs < distance) {
                        distance = dstcs;
                        resultIndex = i;
                    }
                }

                return media_files.get(resultIndex);
            } else {
                return null;
            }
        }

        /**
         * Returns null only for a null jo. media_files is null when "media_files" is absent, and
         * the click fields stay null without "video_clicks".
         */
        public static LinearAd create(JSONObject jo) {
            if (jo != null) {
                LinearAd la = new LinearAd();
                la.duration = jo.optString("duration");
                la.media_files = MediaFile.createList(jo.optJSONArray("media_files"));

                JSONObject clickJo = jo.optJSONObject("video_clicks");
                if (clickJo != null) {
                    la.click_through_url = clickJo.optString("click_through_url");
                    JSONArray clickTrackingArray = clickJo.optJSONArray("click_tracking");
                    if (clickTrackingArray != null) {
                        la.click_tracking = new ArrayList<String>();
                        for (int i = 0; i < clickTrackingArray.length(); i++) {
                            JSONObject ctj = clickTrackingArray.optJSONObject(i);
                            if (ctj != null) {
                                String ctu = ctj.optString("click_url");
                                la.click_tracking.add(ctu);
                            }
                        }
                    }
                }

                JSONArray trackingArray = jo.optJSONArray("tracking_events");
                if (trackingArray != null) {
                    la.tracking_events = new HashMap<String, String>();

                    // Keyed by "event". A repeated event name overwrites the earlier URL, and an
                    // entry missing "event" is stored under "".
                    for (int i = 0; i < trackingArray.length(); i++) {
                        JSONObject tracking_item = trackingArray.optJSONObject(i);
                        if (tracking_item != null) {
                            String key = tracking_item.optString("event");
                            String value = tracking_item.optString("track_url");
                            la.tracking_events.put(key, value);
                        }
                    }
                }

                return la;
            }
            return null;
        }
    }

    public static class MediaFile {
        public String delivery;
        public String type;
        public int width;
        public int height;
        public boolean scalable;
        public String video_url;

        /**
         * Missing keys take the opt defaults, so height is 0 when absent. That affects the
         * distance comparison in getMediaFileByDensity.
         */
        public static MediaFile create(JSONObject jo) {
            if (jo != null) {
                MediaFile mf = new MediaFile();
                mf.delivery = jo.optString("delivery");
                mf.type = jo.optString("type");
                mf.width = jo.optInt("width");
                mf.height = jo.optInt("height");
                mf.scalable = jo.optBoolean("scalable");
                mf.video_url = jo.optString("video_url");
                return mf;
            }
            return null;
        }

        /**
         * Returns null, not an empty list, when the array is absent. Elements that are not objects
         * are dropped.
         */
        public static List<MediaFile> createList(JSONArray ja) {
            if (ja != null) {
                List<MediaFile> list = new ArrayList<MediaFile>();
                for (int i = 0; i < ja.length(); i++) {
                    MediaFile mf = create(ja.optJSONObject(i));
                    if (mf != null) {
                        list.add(mf);
                    }
                }

                return list;
            } else {
                return null;
            }
        }
    }

    public static class CompanionAd {
        public int width;
        public int height;
        public String resource_url;
        public HashMap<String, String> cmp_tracking_events;
        public String click_through_url;
        public List<String> click_tracking;

        /**
         * Unlike LinearAd.tracking_events, cmp_tracking_events is always a non-null map, empty
         * when "cmp_tracking_events" is absent. Repeated event names keep the last URL.
         */
        public static CompanionAd create(JSONObject jo) {
            if (jo != null) {
                CompanionAd ca = new CompanionAd();
                ca.width = jo.optInt("width");
                ca.height = jo.optInt("height");
                JSONObject staticResourceJo = jo.optJSONObject("static_resource");
                if (staticResourceJo != null) {
                    ca.resource_url = staticResourceJo.optString("resource_url");
                }

                JSONArray trackingArray = jo.optJSONArray("cmp_tracking_events");
                ca.cmp_tracking_events = new HashMap<String, String>();
                if (trackingArray != null) {
                    for (int i = 0; i < trackingArray.length(); i++) {
                        JSONObject trackingJo = trackingArray.optJSONObject(i);
                        if (trackingJo != null) {
                            String event = trackingJo.optString("event");
                            String trackUrl = trackingJo.optString("track_url");
                            ca.cmp_tracking_events.put(event, trackUrl);
                        }
                    }
                }

                JSONObject clickJo = jo.optJSONObject("cmp_clicks");
                // click_through_url and click_tracking stay null without "cmp_clicks". A tracking
                // entry lacking "click_url" adds "".
                if (clickJo != null) {
                    ca.click_through_url = clickJo.optString("click_through_url");
                    JSONArray clickTrackingArray = clickJo.optJSONArray("click_tracking");
                    if (clickTrackingArray != null) {
                        ca.click_tracking = new ArrayList<String>();
                        for (int i = 0; i < clickTrackingArray.length(); i++) {
                            JSONObject ctj = clickTrackingArray.optJSONObject(i);
                            if (ctj != null) {
                                String ctu = ctj.optString("click_url");
                                ca.click_tracking.add(ctu);
                            }
                        }
                    }
                }

                return ca;
            }
            return null;
        }
    }

    /**
     * A null array gives an immutable empty list.
     */
    public static List<TemplateBase> createList(
            long requestTs, long responseTs, RequestApull r,
            JSONArray ja, String uid) {
        if (ja == null) {
            return Collections.emptyList();
        } else {
            List<TemplateBase> list = new ArrayList<TemplateBase>();

            // The try encloses the whole loop, so the first exception stops parsing and returns
            // only the items collected before it. A null r, for example, throws inside create on
            // the first element and yields an empty list.
            try {
                for (int i = 0; i < ja.length(); i++) {
                    TemplateApullInmobi item = create(requestTs, responseTs, r, ja.optJSONObject(i), uid);
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (Exception e) {

            }

            return list;
        }
    }

    /**
     * Returns null only for a null jo. An item with no usable inmobi entries is still returned,
     * with mInmobiList null or empty.
     */
    public static TemplateApullInmobi create(long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo != null) {
            TemplateApullInmobi item = new TemplateApullInmobi();

            item.originalJo = jo;

            item.uid = uid;

            JSONArray inmobiArray = jo.optJSONArray("inmobi_list");
            if (inmobiArray != null) {
                item.mInmobiList = new ArrayList<InmobiItem>();
                for (int i = 0; i < inmobiArray.length(); i++) {
                    InmobiItem iei = InmobiItem.create(inmobiArray.optJSONObject(i));
                    if (iei != null) {
                        item.mInmobiList.add(iei);
                    }
                }
            }

            // The report state is read here too, so creating from JSON that toJson wrote earlier
            // keeps these values.
            item.isImbPVReported = jo.optBoolean("isPvReported");
            item.videoReportStatus = jo.optInt("videoReportStatus");

            item.tt = 16;

            item.index = jo.optInt("seq_id");
            item.type = jo.optInt("type");

            item.p_type = jo.optInt("p_type");
            item.seq_id = jo.optInt("seq_id");

            item.requestTs = requestTs;
            item.responseTs = responseTs;
            item.scene = r.sceneCommData.scene;
            item.subscene = r.sceneCommData.subscene;
            item.referScene = r.sceneCommData.referScene;
            item.referSubscene = r.sceneCommData.referSubscene;
            item.rootScene = r.sceneCommData.rootScene;
            item.rootSubscene = r.sceneCommData.rootSubscene;
            item.customViewWidth = r.sceneCommData.customViewWidth;
            item.forceIgnorePadding = r.sceneCommData.forceIgnorePadding;
            item.showBottomDivider = r.sceneCommData.showBottomDivider;

            item.stype = r.sceneCommData.stype;
            item.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
            item.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(r.sceneCommData.scene, r.sceneCommData.subscene);

            item.action = r.action;
            item.channel = r.channel;

            // The id comes from the first InmobiItem's unique_id. When that is missing or empty,
            // the fallback is uid followed by requestTs: uid "u1" and requestTs 1000 give
            // "u11000", and a null uid gives "null1000". The chosen string is then passed to
            // Md5Util.md5.
            String uniqueid = (item.mInmobiList == null || item.mInmobiList.size() <= 0 ? null : item.mInmobiList.get(0).unique_id);

            if (TextUtils.isEmpty(uniqueid)) {
                uniqueid = uid + requestTs;
            }

            item.uniqueid = Md5Util.md5(uniqueid);

            return item;
        }

        return null;
    }

    /**
     * Reads back what toJson wrote. uid, the inmobi list and the report state are parsed here, and
     * the remaining base fields are handed to superParseJson. Any exception prints its stack trace
     * and returns null.
     */
    public static TemplateApullInmobi createFromJson(String str) {
        TemplateApullInmobi scc = null;
        try {
            JSONObject jo = new JSONObject(str);
            scc = new TemplateApullInmobi();

            scc.originalJo = jo;
            scc.uid = jo.optString("uid");
            JSONArray inmobiArray = jo.optJSONArray("inmobi_list");
            if (inmobiArray != null) {
                scc.mInmobiList = new ArrayList<InmobiItem>();
                for (int i = 0; i < inmobiArray.length(); i++) {
                    InmobiItem iei = InmobiItem.create(inmobiArray.optJSONObject(i));
                    if (iei != null) {
                        scc.mInmobiList.add(iei);
                    }
                }
            }

            scc.isImbPVReported = jo.optBoolean("isPvReported");
            scc.videoReportStatus = jo.optInt("videoReportStatus");

            // Runs after the local fields are set, so whatever superParseJson assigns takes
            // precedence for any field both set.
            scc.superParseJson(jo);

        } catch (Exception e) {
            e.printStackTrace();
            scc = null;
        }

        return scc;
    }


    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        return jo != null ? jo.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        // Both factory methods set originalJo, so it is null only for an instance built directly,
        // and then null is returned.
        if (originalJo != null) {
            try {
                // These puts change the stored object in place. Earlier results of toJson see the
                // new values, because they are the same instance.
                originalJo.put("isPvReported", isImbPVReported);
                originalJo.put("videoReportStatus", videoReportStatus);
                originalJo.put("uid", uid);

                // If any put or superToJson throws, the exception is swallowed and the partly
                // updated object is still returned.
                superToJson(originalJo);
            } catch (Exception e) {
                //do nothing
            }
        }

        return originalJo;
    }
}

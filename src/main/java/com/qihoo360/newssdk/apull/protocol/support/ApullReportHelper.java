/*
 * Builds the protobuf RequestMessage for a dot report about one displayed template. buildHeader
 * asks buildBody for a JSON body, Base64-encodes it into the message, and adds device identity
 * fields read from NewsSDK. buildBody recognises six template classes and writes one JSON object
 * per item into the array for that class. The other five arrays stay empty but are still sent. A
 * static counter shared by every call numbers the requests.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng.ApullTcItem;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.LogX;

import java.util.List;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state except sCount, and every member is static, so it is used without creating an
 * instance.
 */
public class ApullReportHelper {

    /**
     * Appended to the combo value from NewsSDK both in the message and in the debug log, so a
     * combo of "x" is sent as "x_dot".
     */
    private static final String COMBO_SUFFIX = "_dot";

    /**
     * Request counter shared by every buildHeader call for the life of the process; it is never
     * reset and only grows.
     */
    private static int sCount;

    /**
     * Returns null only when tb is null; otherwise returns a message whose commercial_dot_query
     * holds the encoded JSON body. net, dotType and jextraparams pass unchanged into the body
     * built by buildBody.
     */
    public static RequestMessage buildHeader(String net, TemplateBase tb, String dotType, JSONObject jextraparams) {
        JSONObject body = buildBody(net, tb, dotType, jextraparams);
        // buildBody returns null only for a null template, so callers must expect a null message
        // in that one case.
        if (body == null) {
            return null;
        }
        if (ApullNetworkReportBase.DEBUG) {
            LogX.printLongLog("NEWS_SDK_APULL_REPORT", "apullreport:", body.toString());
        }

        RequestMessage.Builder builder = RequestMessage.newBuilder();
        // Pre-increment means the first message gets id 1 and each later one gets the next
        // integer, whatever template or dot type it reports.
        builder.setReq_id(++sCount);
        builder.setMid(NewsSDK.getMid());
        builder.setImei(NewsSDK.getImei());
        builder.setImsi(NewsSDK.getImsi());
        // sim_id is always sent as 0 and uv as 1, independent of the device or the template.
        builder.setSim_id(0);
        builder.setProduct(NewsSDK.getProduct());
        builder.setCombo(NewsSDK.getCombo() + COMBO_SUFFIX);

        builder.setUv(1);
        builder.setClient_version(NewsSDK.getVersion());

        // Header values, including device identifiers, reach logcat only while the DEBUG flag is
        // set.
        if (ApullNetworkReportBase.DEBUG) {
            Log.d("NEWS_SDK_APULL_REPORT", "sMid:" + NewsSDK.getMid());
            Log.d("NEWS_SDK_APULL_REPORT", "sImei:" + NewsSDK.getImei());
            Log.d("NEWS_SDK_APULL_REPORT", "sImsi:" + NewsSDK.getImsi());
            Log.d("NEWS_SDK_APULL_REPORT", "sProduct:" + NewsSDK.getProduct());
            Log.d("NEWS_SDK_APULL_REPORT", "sCombo:" + NewsSDK.getCombo() + COMBO_SUFFIX);
            Log.d("NEWS_SDK_APULL_REPORT", "sClientVersion:" + NewsSDK.getVersion());
        }

        // The body is serialised to a string, Base64-encoded with NO_WRAP so no line breaks
        // appear, and that ASCII text is wrapped as UTF-8 bytes. The server therefore receives
        // Base64 text rather than raw JSON. String.valueOf on a String returns the same string.
        builder.setCommercial_dot_query(
                ByteString.copyFromUtf8(
                        String.valueOf(Base64.encodeToString(body.toString().getBytes(), Base64.NO_WRAP))
                )
        );
        return builder.build();
    }

    /**
     * Only the list that belongs to the concrete template class gets filled. A template of any
     * other class still yields a body, with six empty arrays and a null uid.
     */
    private static JSONObject buildBody(String net, TemplateBase tb, String dotType, JSONObject jextraparams) {
        if (tb == null) {
            return null;
        }
        JSONArray app_jarr = new JSONArray();
        JSONArray news_jarr = new JSONArray();
        JSONArray mv_jarr = new JSONArray();
        JSONArray activity_jarr = new JSONArray();
        JSONArray tc_jarr = new JSONArray();
        JSONArray inmobi_jarr = new JSONArray();
        // The instanceof chain below sets at most one of these lists; the rest stay null, and
        // their loops are skipped by the null checks.
        List<ApullAppItem> ApullAppItem_List = null;
        List<ApullNewsItem> ApullNewsItem_List = null;
        List<ApullMvItem> ApullMvItem_List = null;
        List<ApullActivityItem> ApullActivityItem_List = null;
        List<ApullTcItem> ApullTcItem_List = null;
        List<TemplateApullInmobi.InmobiItem> ApullInmobiItem_List = null;
        String uid = null;
        // The first matching class wins. A tb that matches none of the six leaves every list and
        // uid null.
        if (tb instanceof TemplateApullApp) {
            TemplateApullApp apullTb = (TemplateApullApp) tb;
            ApullAppItem_List = apullTb.app_list;
            uid = apullTb.uid;
        } else if (tb instanceof TemplateApullNews) {
            TemplateApullNews apullTb = (TemplateApullNews) tb;
            ApullNewsItem_List = apullTb.news_list;
            uid = apullTb.uid;
        } else if (tb instanceof TemplateApullMv) {
            TemplateApullMv apullTb = (TemplateApullMv) tb;
            ApullMvItem_List = apullTb.mv_list;
            uid = apullTb.uid;
        } else if (tb instanceof TemplateApullActivity) {
            TemplateApullActivity apullTb = (TemplateApullActivity) tb;
            ApullActivityItem_List = apullTb.activity_list;
            uid = apullTb.uid;
        } else if (tb instanceof TemplateApullTongCheng) {
            TemplateApullTongCheng apullTb = (TemplateApullTongCheng) tb;
            ApullTcItem_List = apullTb.tongcheng_list;
            uid = apullTb.uid;
        } else if (tb instanceof TemplateApullInmobi) {
            TemplateApullInmobi apullInmobi = (TemplateApullInmobi) tb;
            ApullInmobiItem_List = apullInmobi.mInmobiList;
            uid = apullInmobi.uid;
        }
        // Each row repeats the template-level context (scenes, mapped action, position, type) and
        // then adds item fields. location_x is the item's position in the list and location_y is
        // the template's index. For example, the third app of a template at index 5 reports x=2,
        // y=5.
        if (ApullAppItem_List != null && ApullAppItem_List.size() > 0) {
            for (int i = 0; i < ApullAppItem_List.size(); i++) {
                ApullAppItem item = ApullAppItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(jo, "r_id", item.r_id);
                JsonHelper.putStringJo(jo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(jo, "app_id", item.app_id);
                JsonHelper.putStringJo(jo, "label", item.app_name);
                JsonHelper.putStringJo(jo, "pkgName", item.pkgname);
                JsonHelper.putStringJo(jo, "version", item.version);
                // The timestamp is read once per item, so rows in one body can differ slightly in
                // ts.
                JsonHelper.putLongJo(jo, "ts", System.currentTimeMillis());
                JsonHelper.putIntJo(jo, "form_type", item.form_type);
                JsonHelper.putIntJo(jo, "i_type", item.iType);
                JsonHelper.putJsonObjectJa(app_jarr, jo);
            }
        }
        if (ApullNewsItem_List != null && ApullNewsItem_List.size() > 0) {
            for (int i = 0; i < ApullNewsItem_List.size(); i++) {
                ApullNewsItem item = ApullNewsItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(jo, "r_id", item.r_id);
                JsonHelper.putStringJo(jo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(jo, "news_id", item.news_id);
                JsonHelper.putLongJo(jo, "ts", System.currentTimeMillis());
                JsonHelper.putStringJo(jo, "c", item.c);
                JsonHelper.putStringJo(jo, "a", item.a);
                // Only news rows carry the template's own channel; the body-level "channel" key
                // holds the market value instead.
                JsonHelper.putStringJo(jo, "channel", tb.channel);
                JsonHelper.putJsonObjectJa(news_jarr, jo);
            }
        }

        if (ApullMvItem_List != null && ApullMvItem_List.size() > 0) {
            for (int i = 0; i < ApullMvItem_List.size(); i++) {
                ApullMvItem item = ApullMvItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(jo, "r_id", item.r_id);
                JsonHelper.putStringJo(jo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(jo, "banner_id", item.banner_id);
                JsonHelper.putStringJo(jo, "adspace_id", item.adspace_id);
                JsonHelper.putStringJo(jo, "label", item.app_name);
                JsonHelper.putStringJo(jo, "pkgName", item.package_name);
                // Mv items have no version field, so an empty string is always sent in its place.
                JsonHelper.putStringJo(jo, "version", "");
                // form_type is derived from interaction_type: 3 gives 0 and any other value gives
                // 1, so an interaction_type of 2 reports form_type 1.
                if (item.interaction_type == 3) {
                    JsonHelper.putIntJo(jo, "form_type", 0);
                } else {
                    JsonHelper.putIntJo(jo, "form_type", 1);
                }
                JsonHelper.putIntJo(jo, "i_type", item.iType);
                JsonHelper.putJsonObjectJa(mv_jarr, jo);
            }
        }

        if (ApullActivityItem_List != null && ApullActivityItem_List.size() > 0) {
            for (int i = 0; i < ApullActivityItem_List.size(); i++) {
                ApullActivityItem item = ApullActivityItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(jo, "r_id", item.r_id);
                JsonHelper.putStringJo(jo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(jo, "activity_id", item.activity_id);
                // index_id is the item's own index field and can differ from location_x, which is
                // the list position. Every activity row is marked from_cache 1.
                JsonHelper.putIntJo(jo, "index_id", item.index);
                JsonHelper.putIntJo(jo, "from_cache", 1);
                JsonHelper.putJsonObjectJa(activity_jarr, jo);
            }
        }
        if (ApullTcItem_List != null && ApullTcItem_List.size() > 0) {
            for (int i = 0; i < ApullTcItem_List.size(); i++) {
                ApullTcItem item = ApullTcItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(jo, "r_id", item.r_id);
                JsonHelper.putStringJo(jo, "gray_marks", item.gray_marks);
                // Tongcheng rows carry no action-specific fields beyond the shared ones; their
                // title, picture and location strings are copied as they are.
                JsonHelper.putStringJo(jo, "title", item.title);
                JsonHelper.putStringJo(jo, "pic_url", item.pic_url);
                JsonHelper.putStringJo(jo, "city", item.city);
                JsonHelper.putStringJo(jo, "lat", item.lat);
                JsonHelper.putStringJo(jo, "lon", item.lon);
                JsonHelper.putStringJo(jo, "address", item.address);
                JsonHelper.putJsonObjectJa(tc_jarr, jo);
            }
        }

        if (ApullInmobiItem_List != null && ApullInmobiItem_List.size() > 0) {
            for (int i = 0; i < ApullInmobiItem_List.size(); i++) {
                TemplateApullInmobi.InmobiItem item = ApullInmobiItem_List.get(i);
                JSONObject jo = new JSONObject();
                JsonHelper.putIntJo(jo, "refer_page_id", tb.referScene);
                JsonHelper.putIntJo(jo, "refer_sub_page_id", tb.referSubscene);
                JsonHelper.putIntJo(jo, "page_id", tb.scene);
                JsonHelper.putIntJo(jo, "sub_page_id", tb.subscene);
                JsonHelper.putIntJo(jo, "action", getApullAction(tb.action));
                JsonHelper.putIntJo(jo, "location_x", i);
                JsonHelper.putIntJo(jo, "location_y", tb.index);
                JsonHelper.putIntJo(jo, "type", tb.type);
                JsonHelper.putStringJo(jo, "unique_id", item.unique_id);
                JsonHelper.putStringJo(jo, "r_id", item.r_id);
                // This cast cannot fail, because this list is non-null only when tb matched
                // TemplateApullInmobi above.
                TemplateApullInmobi inmobi = (TemplateApullInmobi) tb;
                if (item != null) {
                    JsonHelper.putStringJo(jo, "title", item.title);
                }

                // The companion and linear ads come from the template, not the item, so every row
                // of one template gets the same contentimg and video_url. A missing ad or media
                // file just leaves out that key.
                TemplateApullInmobi.CompanionAd companionAd = inmobi.getDefaultCompanionAd();
                if (companionAd != null) {
                    JsonHelper.putStringJo(jo, "contentimg", companionAd.resource_url);
                }

                TemplateApullInmobi.LinearAd linearAd = inmobi.getDefaultLinearAd();
                if (linearAd != null) {
                    // The media file is picked by the density of the NewsSDK context, so the
                    // reported video_url can differ between screens for the same template.
                    TemplateApullInmobi.MediaFile mediaFile = linearAd.getMediaFileByDensity(NewsSDK.getContext());
                    if (mediaFile != null) {
                        JsonHelper.putStringJo(jo, "video_url", mediaFile.video_url);
                    }
                }

                JsonHelper.putJsonObjectJa(inmobi_jarr, jo);
            }
        }

        // Top-level fields describe the device and the SDK, and are shared by every item array in
        // the body.
        final JSONObject apullBodyJO = new JSONObject();
        JsonHelper.putStringJo(apullBodyJO, "channel", NewsSDK.getMarket());
        JsonHelper.putStringJo(apullBodyJO, "maker", NewsSDK.getMaker());
        JsonHelper.putStringJo(apullBodyJO, "model", NewsSDK.getModel());
        JsonHelper.putStringJo(apullBodyJO, "os", NewsSDK.getOs());
        JsonHelper.putStringJo(apullBodyJO, "osv", NewsSDK.getOsv());
        // Concatenating with an empty string turns the carrier value into text, whatever type
        // getCarrier returns.
        JsonHelper.putStringJo(apullBodyJO, "carrier", NewsSDK.getCarrier() + "");
        JsonHelper.putStringJo(apullBodyJO, "net", net);
        // plugin_ver and news_sdk_version are fixed constants, while news_sdk_version_real is read
        // from NewsSDK at call time.
        JsonHelper.putIntJo(apullBodyJO, "plugin_ver", 1);
        JsonHelper.putStringJo(apullBodyJO, "news_sdk_version", "1.2.2");
        JsonHelper.putStringJo(apullBodyJO, "news_sdk_version_real", NewsSDK.getNewsSdkVersion());
        // uid comes from whichever template class matched and stays null when none did.
        JsonHelper.putStringJo(apullBodyJO, "uid", uid);
        JsonHelper.putStringJo(apullBodyJO, "dot_type", dotType);

        // All six arrays are always attached, empty ones included, so every body has the same set
        // of list keys.
        JsonHelper.putJsonArrayJo(apullBodyJO, "app_list", app_jarr);
        JsonHelper.putJsonArrayJo(apullBodyJO, "news_list", news_jarr);
        JsonHelper.putJsonArrayJo(apullBodyJO, "mv_list", mv_jarr);
        JsonHelper.putJsonArrayJo(apullBodyJO, "activity_list", activity_jarr);
        JsonHelper.putJsonArrayJo(apullBodyJO, "tongcheng_list", tc_jarr);
        JsonHelper.putJsonArrayJo(apullBodyJO, "inmobi_list", inmobi_jarr);

        // exts is added only when the caller passes an object; otherwise the key is absent from
        // the body.
        if (jextraparams != null) {
            JsonHelper.putJsonObjectJo(apullBodyJO, "exts", jextraparams);
        }

        return apullBodyJO;
    }

    // Maps a template action to its report code; unknown actions report 0.
    private static int getApullAction(int action) {
        // Template actions 0, 1 and 2 report 0, -1 and 1 in that order. Any other value, such as
        // 7, falls to the default branch.
        switch (action) {
            case 0:
                action = 0;
                break;
            case 1:
                action = -1;
                break;
            case 2:
                action = 1;
                break;
            default:
                action = 0;
                break;
        }
        return action;
    }

}

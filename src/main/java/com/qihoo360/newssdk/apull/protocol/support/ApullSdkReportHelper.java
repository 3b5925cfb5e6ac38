/*
 * Builds report messages from a single displayed template item: buildHeader asks buildBody for a
 * JSON body, then wraps it in a RequestMessage along with device and product identifiers taken
 * from NewsSDK. buildBody picks one of six template types with instanceof checks and turns that
 * item into one detail object in the list that matches its type. Every other list is still
 * written, but empty. getApullAction translates each item's action code on the way in. The only
 * state shared between calls is the static request counter.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdtSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.LogX;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from sCount; every member is static, so callers never create an instance.
 */
public class ApullSdkReportHelper {

    /**
     * Counter shared by all calls and used as the request id. It is pre-incremented, so the first
     * message gets id 1, the second gets id 2, and so on.
     */
    private static int sCount = 0;

    /**
     * Appended to the SDK combo value, so a combo of "x" is sent as "x_dot".
     */
    private final static String COMBO_SUFFIX = "_dot";

    /**
     * Returns null when buildBody returns null, which happens only for a null baseItem. In that
     * case no request id is used up, because sCount is incremented only after the body exists.
     */
    public static RequestMessage buildHeader(String net, TemplateBase baseItem, String dotType, JSONObject jExts) {
        RequestMessage ret = null;
        JSONObject jo = null;
        jo = buildBody(net, baseItem, dotType, jExts);
        if (jo != null) {
            if (ApullNetworkReportBase.DEBUG)
                LogX.printLongLog("NEWS_SDK_APULL_REPORT", "apullreport:", jo.toString());
            RequestMessage.Builder builder = RequestMessage.newBuilder();
            // The increment happens before the builder is filled, so a message that fails later in
            // build() has still used up its id.
            builder.setReq_id(++sCount);

            builder.setMid(NewsSDK.getMid());
            builder.setImei(NewsSDK.getImei());
            builder.setImsi(NewsSDK.getImsi());
            // sim_id and uv are sent as fixed values (0 and 1) rather than taken from NewsSDK.
            builder.setSim_id(0);

            builder.setProduct(NewsSDK.getProduct());
            // The same suffix is added in the debug log below, so the logged combo matches the
            // sent one.
            builder.setCombo(NewsSDK.getCombo() + COMBO_SUFFIX);
            builder.setUv(1);
            builder.setClient_version(NewsSDK.getVersion());

            // These logs repeat the NewsSDK getters instead of reading back from the builder, so
            // they show the values at the time of logging.
            if (ApullNetworkReportBase.DEBUG) {
                Log.d("NEWS_SDK_APULL_REPORT", "sMid:" + NewsSDK.getMid());
                Log.d("NEWS_SDK_APULL_REPORT", "sImei:" + NewsSDK.getImei());
                Log.d("NEWS_SDK_APULL_REPORT", "sImsi:" + NewsSDK.getImsi());

                Log.d("NEWS_SDK_APULL_REPORT", "sProduct:" + NewsSDK.getProduct());
                Log.d("NEWS_SDK_APULL_REPORT", "sCombo:" + NewsSDK.getCombo() + COMBO_SUFFIX);
                Log.d("NEWS_SDK_APULL_REPORT", "sClientVersion:" + NewsSDK.getVersion());
            }
            // The JSON text becomes bytes in the platform default charset, which is UTF-8 on
            // Android. NO_WRAP Base64 then gives a single line with no newlines, and that ASCII
            // text is stored as a UTF-8 ByteString. The receiver must Base64-decode the field to
            // get the JSON back.
            ByteString byteString = ByteString.copyFromUtf8(String
                    .valueOf(Base64.encodeToString(jo.toString().getBytes(), Base64.NO_WRAP)));
            builder.setCommercial_doting_sdk_query(byteString);
            ret = builder.build();
        }
        return ret;
    }

    /**
     * Uses the first instanceof branch that matches to fill exactly one detail list. If one
     * template type extends another, its place in the chain decides which list it lands in. A type
     * that matches no branch still yields a body with device fields, a null uid and all lists
     * empty.
     */
    private static JSONObject buildBody(String net, TemplateBase baseItem, String dotType, JSONObject jExts) {
        JSONObject obj = null;
        if (baseItem == null) {
            return null;
        }

        // All eleven arrays are written into the body whatever the item type. The first five (app,
        // news, mv, activity, tongcheng) are never filled here and are always sent empty.
        JSONArray ja = new JSONArray();
        JSONArray jaNews = new JSONArray();
        JSONArray jaMv = new JSONArray();
        JSONArray jaActivity = new JSONArray();
        JSONArray jaTongcheng = new JSONArray();
        // 新增sdk的各个item上报
        JSONArray jaNewsSdk = new JSONArray();
        JSONArray jaMvSdk = new JSONArray();
        JSONArray jaGdtSdk = new JSONArray();

        JSONArray jaAdxSdk = new JSONArray();

        // 广点通开屏
        JSONArray jGdtSplash = new JSONArray();

        JSONArray jAdxSplash = new JSONArray();

        // Remains null unless one of the type branches sets it, and is written to the body as
        // "uid" either way.
        String uid = null;
        if (baseItem instanceof TemplateNews) {
            uid = ((TemplateNews) baseItem).uid;
            TemplateNews r = (TemplateNews) baseItem;
            JSONObject jDetail = new JSONObject();
            JsonHelper.putIntJo(jDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jDetail, "page_id", baseItem.scene);
            JsonHelper.putIntJo(jDetail, "sub_page_id", r.subscene);
            // The raw action is mapped before storing. For example, a news item with action 2 is
            // reported as 1.
            JsonHelper.putIntJo(jDetail, "action", getApullAction(r.action));
            // location_x is always 0, and the item's index serves as location_y, so the fifth item
            // (index 4) reports location_y 4.
            JsonHelper.putIntJo(jDetail, "location_x", 0);
            JsonHelper.putIntJo(jDetail, "location_y", r.index);
            JsonHelper.putIntJo(jDetail, "type", r.type);
            JsonHelper.putStringJo(jDetail, "unique_id", r.uniqueid);

            // r_id is fixed per branch: 404 for news, 403 for mv, 406 for both gdt kinds, and 407
            // for both adx kinds. The two gdt lists and the two adx lists share a value and differ
            // only in list name.
            JsonHelper.putIntJo(jDetail, "r_id", 404);
            JsonHelper.putStringJo(jDetail, "gray_marks", null);

            JsonHelper.putStringJo(jDetail, "u", r.url);
            JsonHelper.putStringJo(jDetail, "rawurl", r.rawurl);
            JsonHelper.putStringJo(jDetail, "t", r.title);
            JsonHelper.putStringJo(jDetail, "r", r.r);
            JsonHelper.putStringJo(jDetail, "c", r.c);
            JsonHelper.putStringJo(jDetail, "a", r.a);
            JsonHelper.putStringJo(jDetail, "s", r.s);

            // The news detail goes into newssdk_news_list, not the older news_list, which stays
            // empty.
            JsonHelper.putJsonObjectJa(jaNewsSdk, jDetail);
        } else if (baseItem instanceof TemplateMvSdk) {
            uid = ((TemplateMvSdk) baseItem).uid;
            TemplateMvSdk r = (TemplateMvSdk) baseItem;
            JSONObject jMvDetail = new JSONObject();
            JsonHelper.putIntJo(jMvDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jMvDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jMvDetail, "page_id", baseItem.scene);
            JsonHelper.putIntJo(jMvDetail, "sub_page_id", r.subscene);
            JsonHelper.putIntJo(jMvDetail, "action", getApullAction(r.action));
            JsonHelper.putIntJo(jMvDetail, "location_x", 0);
            JsonHelper.putIntJo(jMvDetail, "location_y", r.index);
            JsonHelper.putIntJo(jMvDetail, "type", r.type);
            JsonHelper.putStringJo(jMvDetail, "unique_id", r.uniqueid);
            JsonHelper.putIntJo(jMvDetail, "r_id",403);
            JsonHelper.putStringJo(jMvDetail, "gray_marks", null);

            JsonHelper.putStringJo(jMvDetail, "title", r.title);
            JsonHelper.putStringJo(jMvDetail, "contentimg", r.contentimg);
            JsonHelper.putStringJo(jMvDetail, "pkgName", r.app_pkg);
            // form_type inverts the flag: actionType 1 gives form_type 0, and any other value (0,
            // 2, -1) gives 1.
            if (r.actionType == 1) {
                JsonHelper.putIntJo(jMvDetail, "form_type", 0);
            } else {
                JsonHelper.putIntJo(jMvDetail, "form_type", 1);
            }
            JsonHelper.putStringJo(jMvDetail, "label", r.app_name);
            JsonHelper.putStringJo(jMvDetail, "version_code", String.valueOf(r.app_vc));
            JsonHelper.putIntJo(jMvDetail, "i_type", r.iType);
            JsonHelper.putJsonObjectJa(jaMvSdk, jMvDetail);
        } else if (baseItem instanceof TemplateGdt) {
            uid = ((TemplateGdt) baseItem).uid;
            TemplateGdt r = (TemplateGdt) baseItem;
            JSONObject jGdtDetail = new JSONObject();

            JsonHelper.putIntJo(jGdtDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jGdtDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jGdtDetail, "page_id", r.scene);
            JsonHelper.putIntJo(jGdtDetail, "sub_page_id", r.subscene);
            JsonHelper.putIntJo(jGdtDetail, "action", getApullAction(r.action));
            JsonHelper.putIntJo(jGdtDetail, "location_x", 0);
            JsonHelper.putIntJo(jGdtDetail, "location_y", r.index);
            JsonHelper.putIntJo(jGdtDetail, "type", r.type);
            JsonHelper.putStringJo(jGdtDetail, "unique_id", r.uniqueid);

            JsonHelper.putIntJo(jGdtDetail, "r_id", 406);
            JsonHelper.putStringJo(jGdtDetail, "gray_marks", null);

            // Stored as a JSON boolean, not as 0 or 1.
            JsonHelper.putBooleanJo(jGdtDetail, "isApp", r.isApp);

            JsonHelper.putStringJo(jGdtDetail, "title", r.title);
            JsonHelper.putStringJo(jGdtDetail, "desc", r.desc);
            JsonHelper.putStringJo(jGdtDetail, "iconUrl", r.iconUrl);
            JsonHelper.putStringJo(jGdtDetail, "imgUrl", r.imgUrl);
            JsonHelper.putJsonObjectJa(jaGdtSdk, jGdtDetail);
        }
        else if (baseItem instanceof TemplateAdx) {
            uid = ((TemplateAdx) baseItem).uid;
            TemplateAdx r = (TemplateAdx) baseItem;
            JSONObject jAdxDetail = new JSONObject();
            JsonHelper.putIntJo(jAdxDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jAdxDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jAdxDetail, "page_id", r.scene);
            JsonHelper.putIntJo(jAdxDetail, "sub_page_id", r.subscene);
            JsonHelper.putIntJo(jAdxDetail, "action", getApullAction(r.action));
            JsonHelper.putIntJo(jAdxDetail, "location_x", 0);
            JsonHelper.putIntJo(jAdxDetail, "location_y", r.index);
            JsonHelper.putIntJo(jAdxDetail, "type", r.type);
            JsonHelper.putStringJo(jAdxDetail, "unique_id", r.uniqueid);
            JsonHelper.putIntJo(jAdxDetail, "r_id", 407);
            JsonHelper.putStringJo(jAdxDetail, "gray_marks", null);
            JsonHelper.putStringJo(jAdxDetail, "title", r.title);
            JsonHelper.putStringJo(jAdxDetail, "contentimg", r.contentimg);
            JsonHelper.putStringJo(jAdxDetail, "pkgName", r.app_pkg);
            // Same inversion as the mv branch: actionType 1 gives 0, and anything else gives 1.
            if (r.actionType == 1) {
                JsonHelper.putIntJo(jAdxDetail, "form_type", 0);
            } else {
                JsonHelper.putIntJo(jAdxDetail, "form_type", 1);
            }
            JsonHelper.putStringJo(jAdxDetail, "label", r.app_name);
            JsonHelper.putStringJo(jAdxDetail, "version_code", String.valueOf(r.app_vc));
            JsonHelper.putIntJo(jAdxDetail, "i_type", r.iType);
            JsonHelper.putJsonObjectJa(jaAdxSdk, jAdxDetail);
        } else if (baseItem instanceof TemplateGdtSplash) { //广点通开屏
            uid = ((TemplateGdtSplash) baseItem).uid;
            TemplateGdtSplash r = (TemplateGdtSplash) baseItem;
            JSONObject jGSplashDetail = new JSONObject();
            JsonHelper.putIntJo(jGSplashDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jGSplashDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jGSplashDetail, "page_id", r.scene);
            JsonHelper.putIntJo(jGSplashDetail, "sub_page_id", r.subscene);
            JsonHelper.putIntJo(jGSplashDetail, "action", getApullAction(r.action));
            JsonHelper.putIntJo(jGSplashDetail, "location_x", 0);
            JsonHelper.putIntJo(jGSplashDetail, "location_y", r.index);
            JsonHelper.putIntJo(jGSplashDetail, "type", r.type);
            JsonHelper.putStringJo(jGSplashDetail, "unique_id", r.uniqueid);

            // Reuses the gdt feed r_id, so only the list name separates splash reports from feed
            // reports.
            JsonHelper.putIntJo(jGSplashDetail, "r_id",406);
            JsonHelper.putStringJo(jGSplashDetail, "gray_marks", null);

            JsonHelper.putBooleanJo(jGSplashDetail, "isApp", r.isApp);

            JsonHelper.putStringJo(jGSplashDetail, "title", r.title);
            JsonHelper.putStringJo(jGSplashDetail, "desc", r.desc);
            JsonHelper.putStringJo(jGSplashDetail, "iconUrl", r.iconUrl);
            JsonHelper.putStringJo(jGSplashDetail, "imgUrl", r.imgUrl);
            JsonHelper.putJsonObjectJa(jGdtSplash, jGSplashDetail);
        } else if(baseItem instanceof TemplateAdxSplash) {
            uid = ((TemplateAdxSplash) baseItem).uid;
            TemplateAdxSplash r = (TemplateAdxSplash) baseItem;
            JSONObject jSplashDetail = new JSONObject();
            JsonHelper.putIntJo(jSplashDetail, "refer_page_id", r.referScene);
            JsonHelper.putIntJo(jSplashDetail, "refer_sub_page_id", r.referSubscene);
            JsonHelper.putIntJo(jSplashDetail, "page_id", r.scene);
            JsonHelper.putIntJo(jSplashDetail, "sub_page_id", r.subscene);
            JsonHelper.putIntJo(jSplashDetail, "action", getApullAction(r.action));
            JsonHelper.putIntJo(jSplashDetail, "location_x", 0);
            JsonHelper.putIntJo(jSplashDetail, "location_y", r.index);
            JsonHelper.putIntJo(jSplashDetail, "type", r.type);
            JsonHelper.putStringJo(jSplashDetail, "unique_id", r.uniqueid);
            JsonHelper.putIntJo(jSplashDetail, "r_id", 407);
            JsonHelper.putStringJo(jSplashDetail, "gray_marks", null);
            JsonHelper.putStringJo(jSplashDetail, "title", r.title);
            JsonHelper.putStringJo(jSplashDetail, "contentimg", r.contentimg);
            // actionType 1 gives form_type 0, and any other value gives 1, the same as the feed
            // branches.
            if (r.actionType == 1) {
                JsonHelper.putIntJo(jSplashDetail, "form_type", 0);
            } else {
                JsonHelper.putIntJo(jSplashDetail, "form_type", 1);
            }
            JsonHelper.putJsonObjectJa(jAdxSplash, jSplashDetail);
        }

        // obj is still null at this point, so every call starts from a fresh object.
        if (obj == null) {
            obj = new JSONObject();
        }

        JsonHelper.putStringJo(obj, "channel", NewsSDK.getMarket());
        JsonHelper.putStringJo(obj, "maker", NewsSDK.getMaker());
        JsonHelper.putStringJo(obj, "model", NewsSDK.getModel());
        JsonHelper.putStringJo(obj, "os", NewsSDK.getOs());
        JsonHelper.putStringJo(obj, "osv", NewsSDK.getOsv());
        // Concatenating with an empty string turns whatever getCarrier returns into text before it
        // is stored as a string field.
        JsonHelper.putStringJo(obj, "carrier", NewsSDK.getCarrier() + "");
        JsonHelper.putStringJo(obj, "net", net);
        // Parses the literal "1", so plugin_ver is always the integer 1.
        JsonHelper.putIntJo(obj, "plugin_ver", Integer.valueOf("1"));
        // A fixed version string is sent next to the runtime value in news_sdk_version_real, so
        // the two fields can differ.
        JsonHelper.putStringJo(obj, "news_sdk_version", "1.2.2");
        JsonHelper.putStringJo(obj, "news_sdk_version_real", NewsSDK.getNewsSdkVersion());
        // Taken from whichever branch matched. It is null when no branch matched.
        JsonHelper.putStringJo(obj, "uid", uid);
        JsonHelper.putStringJo(obj, "dot_type", dotType);
        // Empty arrays are still attached, so the receiver sees every list key even when only one
        // list has an entry.
        JsonHelper.putJsonArrayJo(obj, "app_list", ja);
        JsonHelper.putJsonArrayJo(obj, "news_list", jaNews);
        JsonHelper.putJsonArrayJo(obj, "mv_list", jaMv);
        JsonHelper.putJsonArrayJo(obj, "activity_list", jaActivity);
        JsonHelper.putJsonArrayJo(obj, "tongcheng_list", jaTongcheng);
        JsonHelper.putJsonArrayJo(obj, "newssdk_news_list", jaNewsSdk);
        // 新增sdk的各个item上报
        JsonHelper.putJsonArrayJo(obj, "newssdk_mv_list", jaMvSdk);
        JsonHelper.putJsonArrayJo(obj, "newssdk_gdt_list", jaGdtSdk);
        JsonHelper.putJsonArrayJo(obj, "newssdk_adx_list", jaAdxSdk);

        // 广点通开屏
        JsonHelper.putJsonArrayJo(obj, "newssdk_gdt_splash_list", jGdtSplash);
        JsonHelper.putJsonArrayJo(obj, "newssdk_adx_splash_list", jAdxSplash);

        // extends info
        if (jExts != null) {
            JsonHelper.putJsonObjectJo(obj, "exts", jExts);
        }
        return obj;
    }

    // Maps the news SDK action code to the apull report action code.
    private static int getApullAction(int action) {
        // Worked values: 0 gives 0, 1 gives -1, and 2 gives 1. Any other code, such as 3 or -5,
        // falls to the default and gives 0, so it cannot be told apart from action 0 in the
        // report.
        switch (action) {
            case 0:
                return 0;
            case 1:
                return -1;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

}

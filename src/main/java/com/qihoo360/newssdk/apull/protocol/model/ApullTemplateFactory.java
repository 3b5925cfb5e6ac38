/*
 * Turns one ad response into a list of display templates, either by parsing JSON style arrays or
 * by wrapping ad objects already returned by a third-party SDK. Every build method makes one fresh
 * random UUID and passes it to each template it creates, so the templates from one response share
 * a batch id. Each method hands its input to a template class's createList, sorts the result with
 * TemplateBase.COMPARATOR, and logs it through printList when debugging is on. The two JSON-based
 * builders catch any exception and return null; the SDK-based builders let exceptions reach the
 * caller.
 */
package com.qihoo360.newssdk.apull.protocol.model;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdtSplash;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestGdt;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestMvSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ApullTemplateFactory {
    /**
     * Parses the response once and asks six template classes to build their items, each from its
     * own top-level array, then merges the results into one list. The request must be a
     * RequestApull, because every call casts it.
     */
    public static List<TemplateBase> buildApullTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, String json) {
        List<TemplateBase> list = null;
        try {
            // This id is generated once per call, so all six template kinds built below carry the
            // same value.
            String uniqueid = UUID.randomUUID().toString();
            JSONObject jo = new JSONObject(json);
            // optJSONArray returns null for a missing key or a non-array value, so a response that
            // lacks a section passes null to that section's createList.
            List<TemplateBase> list_app = TemplateApullApp.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("style"), uniqueid);
            List<TemplateBase> list_mv = TemplateApullMv.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("mv_style"), uniqueid);
            List<TemplateBase> list_activity = TemplateApullActivity.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("activity_style"), uniqueid);
            List<TemplateBase> list_news = TemplateApullNews.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("news_style"), uniqueid);
            List<TemplateBase> list_tongcheng = TemplateApullTongCheng.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("tongcheng_style"), uniqueid);
            List<TemplateBase> list_inmobi = TemplateApullInmobi.createList(request_ts, response_ts, (RequestApull) request, jo.optJSONArray("inmobi_style"), uniqueid);
            // The merge order is app, mv, activity, news, tongcheng, inmobi; null or empty
            // sub-lists are skipped.
            list = new ArrayList<TemplateBase>();
            if (list_app != null && list_app.size() > 0) {
                list.addAll(list_app);
            }
            if (list_mv != null && list_mv.size() > 0) {
                list.addAll(list_mv);
            }
            if (list_activity != null && list_activity.size() > 0) {
                list.addAll(list_activity);
            }
            if (list_news != null && list_news.size() > 0) {
                list.addAll(list_news);
            }
            if (list_tongcheng != null && list_tongcheng.size() > 0) {
                list.addAll(list_tongcheng);
            }
            if (list_inmobi != null && list_inmobi.size() > 0) {
                list.addAll(list_inmobi);
            }
            // Collections.sort is stable, so items the comparator ranks equal keep the merge order
            // above.
            Collections.sort(list, TemplateBase.COMPARATOR);
            printList(list);
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
            list = null;
        }
        return list;
    }

    /**
     * Unlike the JSON builders, this one has no try block: a request that is not a RequestMvSdk,
     * or a failure in createList or the sort, propagates to the caller.
     */
    public static List<TemplateBase> buildMvSdkTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, List<Object> http_ads) {
        String uniqueid = UUID.randomUUID().toString();
        List<TemplateBase> list = TemplateMvSdk.createList(context, request_ts, response_ts, (RequestMvSdk) request, http_ads, uniqueid);
        Collections.sort(list, TemplateBase.COMPARATOR);
        printList(list);
        return list;
    }

    public static List<TemplateBase> buildGdtTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, List<NativeADDataRef> datas) {
        String uniqueid = UUID.randomUUID().toString();
        List<TemplateBase> list = TemplateGdt.createList(context, request_ts, response_ts, (RequestGdt) request, datas, uniqueid);
        Collections.sort(list, TemplateBase.COMPARATOR);
        printList(list);
        return list;
    }

    public static List<TemplateBase> buildAdxSdkTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, List<TorchNativeAd> datas) {
        String uniqueid = UUID.randomUUID().toString();
        List<TemplateBase> list = TemplateAdx.createList(context, request_ts, response_ts, (RequestAdxSdk) request, datas, uniqueid);
        Collections.sort(list, TemplateBase.COMPARATOR);
        printList(list);
        return list;
    }

    /**
     * The splash variant reads only the "activity_style" array and ignores every other section of
     * the response.
     */
    public static List<TemplateBase> buildApullSplashTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, String json) {
        List<TemplateBase> list = null;
        try {
            String uniqueid = UUID.randomUUID().toString();
            JSONObject jo = new JSONObject(json);
            List<TemplateBase> list_activity = TemplateApullActivity.createList(context, request_ts, response_ts, (RequestApull) request, jo.optJSONArray("activity_style"), uniqueid);
            // The list returned by createList is sorted in place, not copied; if createList
            // returns null, the sort throws and the catch below turns the result into null.
            list = list_activity;
            Collections.sort(list, TemplateBase.COMPARATOR);
            printList(list);
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
            list = null;
        }
        return list;
    }

    public static List<TemplateBase> buildGdtSplashTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, List<NativeADDataRef> datas) {
        String uniqueid = UUID.randomUUID().toString();
        List<TemplateBase> list = TemplateGdtSplash.createList(context, request_ts, response_ts, (RequestGdt) request, datas, uniqueid);
        Collections.sort(list, TemplateBase.COMPARATOR);
        printList(list);
        return list;
    }

    public static List<TemplateBase> buildAdxSplashTemplate(Context context, long request_ts, long response_ts, ApullRequestBase request, List<TorchNativeAd> datas) {
        String uniqueid = UUID.randomUUID().toString();
        List<TemplateBase> list = TemplateAdxSplash.createList(context, request_ts, response_ts, (RequestAdxSdk) request, datas, uniqueid);
        Collections.sort(list, TemplateBase.COMPARATOR);
        printList(list);
        return list;
    }

    /**
     * Logs nothing unless DEBUG is set, and null entries are skipped. The type and uniqueid go to
     * a second tag so they also show up with network logging.
     */
    private static void printList(List<TemplateBase> list) {
        if (ApullNetworkRequestBase.DEBUG) {
            for (TemplateBase template : list) {
                if (template != null) {
                    Log.d("NEWS_SDK_DETAIL", "template type:" + template.type);
                    Log.d("NEWS_SDK_DETAIL", "template uniqueid:" + template.uniqueid);
                    Log.d("NEWS_SDK_DETAIL", "template :" + template.toJsonString());
                    Log.d("NEWS_SDK_DETAIL", "template scene:" + template.scene);
                    Log.d("NEWS_SDK_DETAIL", "template subscene:" + template.subscene);
                    Log.d("NEWS_SDK_DETAIL", "template rootScene:" + template.rootScene);
                    Log.d("NEWS_SDK_DETAIL", "template rootSubscene:" + template.rootSubscene);
                    Log.d("NEWS_SDK_DETAIL", "template referScene:" + template.referScene);
                    Log.d("NEWS_SDK_DETAIL", "template referSubscene:" + template.referSubscene);
                    Log.d("NEWS_SDK_NETWORK", "template type:" + template.type);
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + template.uniqueid);
                }
            }
        }
    }
}

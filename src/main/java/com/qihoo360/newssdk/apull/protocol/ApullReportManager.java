/*
 * Sends event reports such as views (pv), clicks, download and install progress, skips and ignores
 * for several kinds of apull templates. Most methods read the current network type, build an
 * ApullReportBase through ApullReportFactory, and call fetch() on a network request only when the
 * factory returns a non-null report. The SSP methods pass the event name and optional JSON extras
 * to the factory and send through NetworkSimpleV6V11. The Dj, WifiDj, Mv and News methods first
 * collect template items into a list, then pass the event name to a dedicated network class
 * instead of to the factory. The GXB methods skip the factory and network type entirely, and no
 * state is kept between calls, so they may run in any order.
 */
package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkDj;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkGXBReport;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkMv;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkNews;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkSimpleV6V11;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkWifiDj;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportFactory;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so every report is built from its arguments and nothing
 * is shared or cached between calls.
 */
public class ApullReportManager {
    /**
     * Reports a view of an SSP app template: the factory gets the event "pv" and null extra data.
     * A null result from the factory means nothing is sent and the call silently does nothing.
     */
    public static void reportApullSspAppPv(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "pv", null);
        if (apullReportApp != null) {
            // Every factory-built request in this class gets the same tag "NEWS_SDK_APULL_REPORT";
            // only the report object and, for list reports, the event name vary.
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Same flow as the app view report, with the event "click" handed to the factory.
     */
    public static void reportApullSspAppClick(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "click", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Same flow with the event "canceled"; the app download-state methods that follow differ only
     * in the event string they pass.
     */
    public static void reportApullSspAppCanceled(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "canceled", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }
    /**
     * Event string "paused"; like its neighbours, it sends nothing when the factory returns null.
     */
    public static void reportApullSspAppPaused(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "paused", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }
    /**
     * Event string "downloaded".
     */
    public static void reportApullSspAppDownloaded(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "downloaded", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "installed".
     */
    public static void reportApullSspAppInstalled(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "installed", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "opened", kept distinct from the "auto_opened" and "notify_opened" events
     * below.
     */
    public static void reportApullSspAppOpened(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "opened", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "auto_opened".
     */
    public static void reportApullSspAppAutoOpened(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "auto_opened", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "notify_opened".
     */
    public static void reportApullSspAppNotifyOpened(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "notify_opened", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * The event string here is "app_detail", not "detail", so the method name and the value sent
     * differ.
     */
    public static void reportApullSspAppDetail(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "app_detail", null);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * The only app report carrying extra data: the reasons are turned into a JSON object, or null
     * if the list is null or empty, and passed as the factory's fourth argument. For example,
     * reasons ["a", "b"] become {"reason":["a","b"]}.
     */
    public static void reportApullSspAppIgnore(Context context, TemplateApullApp tApullApp, List<String> reasons) {
        String nettype = NetUtil.getNetTypeString(context);
        JSONObject reason = conventReasonsToJson(reasons);
        ApullReportBase apullReportApp = ApullReportFactory.buildApullReport(nettype, tApullApp, "ignore", reason);
        if (apullReportApp != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportApp);
            networkApullReport.fetch();
        }
    }

    /**
     * Reports a view through the Dj channel for the items of the template whose r_id is 2, 4 or
     * 11, in their list order. The event "pv" goes to NetworkDj rather than to the factory, and
     * the factory gets both the whole template and the filtered list.
     */
    public static void reportApullDjAppPv(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullAppItem> list = new ArrayList<ApullAppItem>();
        // A null template, null app_list or empty app_list leaves the list empty, so the size
        // check below stops the report before any factory call.
        if (tApullApp != null && tApullApp.app_list != null && tApullApp.app_list.size() > 0) {
            Iterator<ApullAppItem> it = tApullApp.app_list.iterator();
            while (it.hasNext()) {
                ApullAppItem appitem = it.next();
                // Only these three r_id values pass. For items with r_id values 1, 2, 11, 5 in
                // that order, the list holds the items with 2 and 11.
                if (appitem.r_id == 2 || appitem.r_id == 4 || appitem.r_id == 11) {
                    list.add(appitem);
                }
            }

        }

        // When no item passes the filter, no report is built and no request is made, even though
        // the template itself is valid.
        if (list.size() > 0) {
            ApullReportBase apullReportDj = ApullReportFactory.buildApullDjReport(nettype, tApullApp, list);
            if (apullReportDj != null) {
                NetworkDj networkApullReport = new NetworkDj(context, "NEWS_SDK_APULL_REPORT", apullReportDj, "pv");
                networkApullReport.fetch();
            }
        }
    }

    /**
     * Same r_id filter and guards as the Dj view report; only the event given to NetworkDj changes
     * to "click".
     */
    public static void reportApullDjAppClick(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullAppItem> list = new ArrayList<ApullAppItem>();
        if (tApullApp != null && tApullApp.app_list != null && tApullApp.app_list.size() > 0) {
            Iterator<ApullAppItem> it = tApullApp.app_list.iterator();
            while (it.hasNext()) {
                ApullAppItem appitem = it.next();
                // The filter must match the one in the view report so views and clicks are
                // reported for the same set of items.
                if (appitem.r_id == 2 || appitem.r_id == 4 || appitem.r_id == 11) {
                    list.add(appitem);
                }
            }

        }
        if (list.size() > 0) {
            ApullReportBase apullReportDj = ApullReportFactory.buildApullDjReport(nettype, tApullApp, list);
            if (apullReportDj != null) {
                NetworkDj networkApullReport = new NetworkDj(context, "NEWS_SDK_APULL_REPORT", apullReportDj, "click");
                networkApullReport.fetch();
            }
        }
    }


    /**
     * 展现上报（仅 r_id 为 11 的条目）
     */
    public static void reportApullWifiDjAppPv(Context context, TemplateApullApp tApullApp) {
        // An item with r_id 11 also passes the Dj filter, so calling both the Dj and WifiDj
        // methods for one template puts that item in both reports.
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullAppItem> list = new ArrayList<ApullAppItem>();
        if (tApullApp != null && tApullApp.app_list != null && tApullApp.app_list.size() > 0) {
            Iterator<ApullAppItem> it = tApullApp.app_list.iterator();
            while (it.hasNext()) {
                ApullAppItem appitem = it.next();
                if (appitem.r_id == 11) {
                    list.add(appitem);
                }
            }
        }
        // The factory's WifiDj builder and NetworkWifiDj are used only when at least one r_id 11
        // item exists.
        if (list.size() > 0) {
            ApullReportBase apullReportWifiDj = ApullReportFactory.buildApullWifiDjReport(nettype, tApullApp, list);
            if (apullReportWifiDj != null) {
                // As on the Dj path, the event "pv" is given to the network class, not to the
                // factory.
                NetworkWifiDj networkWifiDj = new NetworkWifiDj(context, "NEWS_SDK_APULL_REPORT", apullReportWifiDj, "pv");
                networkWifiDj.fetch();
            }
        }
    }


    /**
     * 点击上报（仅 r_id 为 11 的条目）
     */
    public static void reportApullWifiDjAppClick(Context context, TemplateApullApp tApullApp) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullAppItem> list = new ArrayList<ApullAppItem>();
        if (tApullApp != null && tApullApp.app_list != null && tApullApp.app_list.size() > 0) {
            Iterator<ApullAppItem> it = tApullApp.app_list.iterator();
            while (it.hasNext()) {
                ApullAppItem appitem = it.next();
                if (appitem.r_id == 11) {
                    list.add(appitem);
                }
            }
        }
        if (list.size() > 0) {
            ApullReportBase apullReportWifiDj = ApullReportFactory.buildApullWifiDjReport(nettype, tApullApp, list);
            if (apullReportWifiDj != null) {
                // The click event "click" is passed to NetworkWifiDj, matching the view method
                // above apart from this string.
                NetworkWifiDj networkWifiDj = new NetworkWifiDj(context, "NEWS_SDK_APULL_REPORT", apullReportWifiDj, "click");
                networkWifiDj.fetch();
            }
        }
    }

    /**
     * SSP reports for mv templates follow the same event strings and null-report check as the app
     * template methods above.
     */
    public static void reportApullSspMvPv(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "pv", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "click" for the mv template.
     */
    public static void reportApullSspMvClick(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "click", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "canceled"; the mv methods below mirror the app download-state methods one for
     * one.
     */
    public static void reportApullSspMvCanceled(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "canceled", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }
    /**
     * Event string "paused".
     */
    public static void reportApullSspMvPaused(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "paused", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }
    /**
     * Event string "downloaded".
     */
    public static void reportApullSspMvDownloaded(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "downloaded", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "installed".
     */
    public static void reportApullSspMvInstalled(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "installed", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "opened".
     */
    public static void reportApullSspMvOpened(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "opened", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "auto_opened".
     */
    public static void reportApullSspMvAutoOpened(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "auto_opened", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Event string "notify_opened".
     */
    public static void reportApullSspMvNotifyOpened(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "notify_opened", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * As with apps, the detail event is sent as "app_detail".
     */
    public static void reportApullSspMvDetail(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "app_detail", null);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }

    /**
     * Reasons become {"reason":[...]} extra data, or null when the list is null or empty; in that
     * case the ignore report is still sent, just without extras.
     */
    public static void reportApullSspMvIgnore(Context context, TemplateApullMv tApullMv, List<String> reasons) {
        String nettype = NetUtil.getNetTypeString(context);
        JSONObject reason = conventReasonsToJson(reasons);
        ApullReportBase apullReportMv = ApullReportFactory.buildApullReport(nettype, tApullMv, "ignore", reason);
        if (apullReportMv != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportMv);
            networkApullReport.fetch();
        }
    }


    /**
     * Unlike the Dj path, every mv_list item is copied without filtering, so the list has the same
     * size and order as mv_list. The event "pv" goes to NetworkMv.
     */
    public static void reportApullMvPv(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullMvItem> list = new ArrayList<ApullMvItem>();
        if (tApullMv != null && tApullMv.mv_list != null && tApullMv.mv_list.size() > 0) {
            Iterator<ApullMvItem> it = tApullMv.mv_list.iterator();
            while (it.hasNext()) {
                ApullMvItem mvitem = it.next();
                list.add(mvitem);
            }
        }
        // This check fails only when the template is null or its mv_list is null or empty, and
        // then nothing is sent.
        if (list.size() > 0) {
            ApullReportBase apullReportMv = ApullReportFactory.buildApullMvReport(nettype, tApullMv, list);
            if (apullReportMv != null) {
                NetworkMv networkAppHandlerV6v12 = new NetworkMv(context, "NEWS_SDK_APULL_REPORT", apullReportMv, "pv");
                networkAppHandlerV6v12.fetch();
            }
        }
    }

    /**
     * Inmobi templates use the SSP path with the event "click" and no extra data.
     */
    public static void reportInmobiClick(Context context, TemplateApullInmobi tApullInmobi) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportInmobi = ApullReportFactory.buildApullReport(nettype, tApullInmobi, "click", null);
        if (apullReportInmobi != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportInmobi);
            networkApullReport.fetch();
        }
    }

    /**
     * Inmobi view report, event "pv".
     */
    public static void reportInmobiPv(Context context, TemplateApullInmobi tApullInmobi) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportInmobi = ApullReportFactory.buildApullReport(nettype, tApullInmobi, "pv", null);
        if (apullReportInmobi != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportInmobi);
            networkApullReport.fetch();
        }
    }
    /**
     * Copies all mv_list items just as the mv view report does, then sends them with the event
     * "click" through NetworkMv.
     */
    public static void reportApullMvClick(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullMvItem> list = new ArrayList<ApullMvItem>();
        if (tApullMv != null && tApullMv.mv_list != null && tApullMv.mv_list.size() > 0) {
            Iterator<ApullMvItem> it = tApullMv.mv_list.iterator();
            while (it.hasNext()) {
                ApullMvItem mvitem = it.next();
                list.add(mvitem);
            }
        }
        if (list.size() > 0) {
            ApullReportBase apullReportMv = ApullReportFactory.buildApullMvReport(nettype, tApullMv, list);
            if (apullReportMv != null) {
                NetworkMv networkAppHandlerV6v12 = new NetworkMv(context, "NEWS_SDK_APULL_REPORT", apullReportMv, "click");
                networkAppHandlerV6v12.fetch();
            }
        }
    }

    /**
     * Same item copy, with the event "begin_download" given to NetworkMv. This mv list report has
     * no matching event on the app Dj path.
     */
    public static void reportApullMvBeginDownload(Context context, TemplateApullMv tApullMv) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullMvItem> list = new ArrayList<ApullMvItem>();
        if (tApullMv != null && tApullMv.mv_list != null && tApullMv.mv_list.size() > 0) {
            Iterator<ApullMvItem> it = tApullMv.mv_list.iterator();
            while (it.hasNext()) {
                ApullMvItem mvitem = it.next();
                list.add(mvitem);
            }
        }
        if (list.size() > 0) {
            ApullReportBase apullReportMv = ApullReportFactory.buildApullMvReport(nettype, tApullMv, list);
            if (apullReportMv != null) {
                NetworkMv networkAppHandlerV6v12 = new NetworkMv(context, "NEWS_SDK_APULL_REPORT", apullReportMv, "begin_download");
                networkAppHandlerV6v12.fetch();
            }
        }
    }

    /**
     * SSP view report for news templates, event "pv".
     */
    public static void reportApullSspNewsPv(Context context, TemplateApullNews tApullNews) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportNews = ApullReportFactory.buildApullReport(nettype, tApullNews, "pv", null);
        if (apullReportNews != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportNews);
            networkApullReport.fetch();
        }
    }

    /**
     * SSP click report for news templates, event "click".
     */
    public static void reportApullSspNewsClick(Context context, TemplateApullNews tApullNews) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportNews = ApullReportFactory.buildApullReport(nettype, tApullNews, "click", null);
        if (apullReportNews != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportNews);
            networkApullReport.fetch();
        }
    }

    /**
     * Takes the general TemplateBase type rather than TemplateApullNews, so any template that the
     * factory accepts can be reported as ignored through this method.
     */
    public static void reportApullSspNewsIgnore(Context context, TemplateBase tApullNews, List<String> reasons) {
        String nettype = NetUtil.getNetTypeString(context);
        // Null or empty reasons give null extras; otherwise the reasons keep their order inside
        // the "reason" array.
        JSONObject reason = conventReasonsToJson(reasons);
        ApullReportBase apullReportNews = ApullReportFactory.buildApullReport(nettype, tApullNews, "ignore", reason);
        if (apullReportNews != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportNews);
            networkApullReport.fetch();
        }
    }

    /**
     * The event string comes from the enum: for example ADPLAYTIME sends "adPlay_time". The
     * caller's JSON data is passed through unchanged and may be null, but type must not be null,
     * or type.toString() throws a NullPointerException.
     */
    public static void reportApullSspNewsAd(Context context, TemplateApullNews tApullNews, REPORTDOT type, JSONObject data) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportNews = ApullReportFactory.buildApullReport(nettype, tApullNews, type.toString(), data);
        if (apullReportNews != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportNews);
            networkApullReport.fetch();
        }
    }


    /**
     * Copies every news_list item in order and sends them through NetworkNews with the event "pv".
     * A null template or a null or empty list sends nothing.
     */
    public static void reportApullNewsPv(Context context, TemplateApullNews tApullNews) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullNewsItem> list = new ArrayList<ApullNewsItem>();
        if (tApullNews != null && tApullNews.news_list != null && tApullNews.news_list.size() > 0) {
            Iterator<ApullNewsItem> it = tApullNews.news_list.iterator();
            while (it.hasNext()) {
                ApullNewsItem mvitem = it.next();
                list.add(mvitem);
            }
        }
        // The list builder of the factory receives both the template and the copied items; a null
        // result skips the request.
        if (list.size() > 0) {
            ApullReportBase apullReportNews = ApullReportFactory.buildApullNewsReport(nettype, tApullNews, list);
            if (apullReportNews != null) {
                NetworkNews networkAppHandlerV6v12 = new NetworkNews(context, "NEWS_SDK_APULL_REPORT", apullReportNews, "pv");
                networkAppHandlerV6v12.fetch();
            }
        }
    }

    /**
     * Same copy and guards as the news view report, with the event "click" given to NetworkNews.
     */
    public static void reportApullNewsClick(Context context, TemplateApullNews tApullNews) {
        String nettype = NetUtil.getNetTypeString(context);
        List<ApullNewsItem> list = new ArrayList<ApullNewsItem>();
        if (tApullNews != null && tApullNews.news_list != null && tApullNews.news_list.size() > 0) {
            Iterator<ApullNewsItem> it = tApullNews.news_list.iterator();
            while (it.hasNext()) {
                ApullNewsItem mvitem = it.next();
                list.add(mvitem);
            }
        }
        if (list.size() > 0) {
            ApullReportBase apullReportNews = ApullReportFactory.buildApullNewsReport(nettype, tApullNews, list);
            if (apullReportNews != null) {
                NetworkNews networkAppHandlerV6v12 = new NetworkNews(context, "NEWS_SDK_APULL_REPORT", apullReportNews, "click");
                networkAppHandlerV6v12.fetch();
            }
        }
    }


    /**
     * SSP view report for activity templates, event "pv".
     */
    public static void reportApullSspActivityPv(Context context, TemplateApullActivity tApullActivity) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportActivity = ApullReportFactory.buildApullReport(nettype, tApullActivity, "pv", null);
        if (apullReportActivity != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportActivity);
            networkApullReport.fetch();
        }
    }

    /**
     * SSP click report for activity templates, event "click".
     */
    public static void reportApullSspActivityClick(Context context, TemplateApullActivity tApullActivity) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportActivity = ApullReportFactory.buildApullReport(nettype, tApullActivity, "click", null);
        if (apullReportActivity != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportActivity);
            networkApullReport.fetch();
        }
    }


    /**
     * The "skip" event exists only for activity templates in this class.
     */
    public static void reportApullSspActivitySkip(Context context, TemplateApullActivity tApullActivity) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportActivity = ApullReportFactory.buildApullReport(nettype, tApullActivity, "skip", null);
        if (apullReportActivity != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportActivity);
            networkApullReport.fetch();
        }
    }
    /**
     * Activity ignore report: reasons are converted as in the other ignore methods and sent as the
     * factory's extra data.
     */
    public static void reportApullSspActivityIgnore(Context context, TemplateApullActivity tApullActivity, List<String> reasons) {
        String nettype = NetUtil.getNetTypeString(context);

        JSONObject reason = conventReasonsToJson(reasons);
        ApullReportBase apullReportActivity = ApullReportFactory.buildApullReport(nettype, tApullActivity, "ignore", reason);
        if (apullReportActivity != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportActivity);
            networkApullReport.fetch();
        }
    }

    /**
     * The GXB path reads no network type, uses no factory and no tag: the template and event "pv"
     * go straight to NetworkGXBReport. This method itself makes no null check, so a request object
     * is created and fetch() is called on every call.
     */
    public static void reportApullGXBActivityPv(Context context, TemplateApullActivity tApullActivity) {
        NetworkGXBReport networkGXBReport = new NetworkGXBReport(context, tApullActivity, "pv");
        networkGXBReport.fetch();
    }

    /**
     * Same direct path as the GXB view report, with the event "click".
     */
    public static void reportApullGXBActivityClick(Context context, TemplateApullActivity tApullActivity) {
        NetworkGXBReport networkGXBReport = new NetworkGXBReport(context, tApullActivity, "click");
        networkGXBReport.fetch();
    }

    /**
     * SSP view report for TongCheng templates, event "pv".
     */
    public static void reportApullSspTongChengPv(Context context, TemplateApullTongCheng tApullTongCheng) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportTongCheng = ApullReportFactory.buildApullReport(nettype, tApullTongCheng, "pv", null);
        if (apullReportTongCheng != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportTongCheng);
            networkApullReport.fetch();
        }
    }

    /**
     * SSP click report for TongCheng templates, event "click".
     */
    public static void reportApullSspTongChengClick(Context context, TemplateApullTongCheng tApullTongCheng) {
        String nettype = NetUtil.getNetTypeString(context);
        ApullReportBase apullReportTongCheng = ApullReportFactory.buildApullReport(nettype, tApullTongCheng, "click", null);
        if (apullReportTongCheng != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportTongCheng);
            networkApullReport.fetch();
        }
    }

    /**
     * TongCheng ignore report; the reasons become the factory's extra JSON exactly as for the
     * other ignore methods.
     */
    public static void reportApullSspTongChengIgnore(Context context, TemplateApullTongCheng tApullTongCheng, List<String> reasons) {
        String nettype = NetUtil.getNetTypeString(context);
        JSONObject reason = conventReasonsToJson(reasons);
        ApullReportBase apullReportTongCheng = ApullReportFactory.buildApullReport(nettype, tApullTongCheng, "ignore", reason);
        if (apullReportTongCheng != null) {
            NetworkSimpleV6V11 networkApullReport = new NetworkSimpleV6V11(context, "NEWS_SDK_APULL_REPORT", apullReportTongCheng);
            networkApullReport.fetch();
        }
    }

    /**
     * Returns null for a null or empty list so that callers pass no extras. Otherwise it returns a
     * new object whose "reason" key holds a JSON array of the strings in list order. For example,
     * a list of one item "x" becomes {"reason":["x"]}.
     */
    private static JSONObject conventReasonsToJson(List<String> reasons) {
        JSONObject reason = null;
        if (reasons != null && reasons.size() > 0) {
            reason = new JSONObject();
            JSONArray jsonReasons = new JSONArray();
            // Index-based copy keeps the caller's order and keeps duplicates; each string is put
            // into the array as is.
            for (int i = 0; i < reasons.size(); i++) {
                jsonReasons.put(reasons.get(i));
            }
            // The array is stored through JsonHelper rather than a direct put, so this helper
            // decides how a failure to store it is handled.
            JsonHelper.putJsonArrayJo(reason, "reason", jsonReasons);
        }
        return reason;
    }

    /**
     * Names the ad playback events for reportApullSspNewsAd. Each constant carries the string sent
     * as the event name, and toString() returns that string rather than the constant name.
     */
    public enum REPORTDOT {
        ADPLAYCLICK("adPlay_click"),
        ADPLAYAUTO("adPlay_auto"),
        ADPLAYTIME("adPlay_time");
        /**
         * Starts as an empty string but is always replaced in the constructor, so every constant
         * holds its own event string.
         */
        private String dot = "";

        REPORTDOT(String v) {
            dot = v;
        }

        @Override
        public String toString() {
            return dot.toString();
        }
    }
}

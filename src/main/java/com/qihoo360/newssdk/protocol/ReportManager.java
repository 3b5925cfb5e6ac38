package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.network.impl.NetworkSimpleHttpGet;
import com.qihoo360.newssdk.protocol.report.NewsReporter;
import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.protocol.report.ReportFactory;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.NetUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * The news part's reports: each call builds its report (ReportFactory) and sends it
 * (NetworkSimpleHttpGet). "act" names what happened, "func" where, "extra" is appended as is;
 * reportUrl replaces the default endpoint and handleUrl is the url acted on.
 */
public class ReportManager {
    private static final String TAG = "NEWS_SDK_REPORT";

    private static void send(Context context, ReportBase report) {
        if (report != null) {
            new NetworkSimpleHttpGet(context, TAG, report).fetch();
        }
    }

    private static String net(Context context) {
        return NetUtil.getNetTypeString(context);
    }

    /** A click on a feed item (a news or a Toutiao item); also told to the host. */
    public static void reportClick(Context context, TemplateBase template, String extra) {
        if (template instanceof TemplateNews) {
            send(context, ReportFactory.buildNewsReport(net(context), (TemplateNews) template, "click", extra));
        } else if (template instanceof TtNewsItem) {
            send(context, ReportFactory.buildToutiaoClcReport(net(context), (TtNewsItem) template, "click", "list", null, extra));
        } else {
            return;
        }
        template.click_reported = true;
        NewsReporter.reportNewsItemClick();
    }

    /** The user dismissed a news item (act "dislike"), with the reasons chosen. */
    public static void reportIgnore(Context context, String act, TemplateBase template, List<String> tags) {
        if (template instanceof TemplateNews) {
            String ext = "";
            if (tags != null && !tags.isEmpty()) {
                try {
                    ext = "&ext=" + URLEncoder.encode(TextUtils.join(",", tags), "utf8");
                } catch (Exception e) {
                }
            }
            send(context, ReportFactory.buildNewsReport(net(context), (TemplateNews) template, act, ext));
        }
    }

    public static void reportInmobiEvents(List<String> urls) {
        List<ReportBase> reports = ReportFactory.buildInmobiReprot(urls);
        if (reports != null && !reports.isEmpty()) {
            new NetworkSimpleHttpGet(TAG, reports).fetch();
        }
    }

    public static void reportNewsClickDetail(Context context, TemplateNews template, String act, String extra) {
        send(context, ReportFactory.buildNewsDetailReport(net(context), template, act, null, extra));
    }

    public static void reportNewsClickDetail(Context context, TemplateNews template, String act, String reportUrl, String extra) {
        send(context, ReportFactory.buildNewsDetailReport(net(context), template, act, null, reportUrl, extra));
    }

    public static void reportNewsClickDetail(Context context, TemplateNews template, String act, String func, String reportUrl, String extra) {
        send(context, ReportFactory.buildNewsDetailReport(net(context), template, act, func, reportUrl, extra));
    }

    /** Where in an item the user clicked (title, image...). */
    public static void reportNewsClickPos(Context context, TemplateNews template, String act, String func, String reportUrl, String extra) {
        send(context, ReportFactory.buildNewsDetailReport(net(context), template, act, func, reportUrl, extra));
    }

    public static void reportNewsNormalClick(Context context, int scene, int subscene, int referScene, int referSubscene,
                                             String stype, String act, String func, String reportUrl, String handleUrl, String extra) {
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), scene, subscene, referScene, referSubscene, stype,
                act, func, null, reportUrl, handleUrl, extra));
    }

    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData data, String act, String extra) {
        reportNewsNormalClickBySceneCo(context, data, act, null, extra);
    }

    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData data, String act, String func, String extra) {
        if (data == null) {
            return;
        }
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), data.scene, data.subscene, data.referScene,
                data.referSubscene, data.stype, act, func, extra));
    }

    public static void reportNewsNormalClickBySceneCo(Context context, SceneCommData data, String act, String func,
                                                      String reportUrl, String handleUrl, String extra) {
        if (data == null) {
            return;
        }
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), data.scene, data.subscene, data.referScene,
                data.referSubscene, data.stype, act, func, null, reportUrl, handleUrl, extra));
    }

    public static void reportNewsNormalClickByTem(Context context, TemplateBase t, String act, String extra) {
        if (t == null) {
            return;
        }
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), t.scene, t.subscene, t.referScene,
                t.referSubscene, t.stype, act, null, extra));
    }

    public static void reportNewsNormalClickByTem(Context context, TemplateBase t, String act, String func, String handleUrl, String extra) {
        if (t == null) {
            return;
        }
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), t.scene, t.subscene, t.referScene,
                t.referSubscene, t.stype, act, func, null, handleUrl, extra));
    }

    public static void reportNewsNormalClickByTem(Context context, TemplateBase t, String act, String func, String reportUrl,
                                                  String handleUrl, String extra) {
        if (t == null) {
            return;
        }
        send(context, ReportFactory.buildNewsNormalClickReport(net(context), t.scene, t.subscene, t.referScene,
                t.referSubscene, t.stype, act, func, null, reportUrl, handleUrl, extra));
    }

    public static void reportNewsPvUrl(Context context, int scene, int subscene, int referScene, int referSubscene,
                                       String stype, String act, String func, String handleUrl, String extra) {
        send(context, ReportFactory.buildNewsPvUrl(net(context), scene, subscene, referScene, referSubscene, stype,
                func, act, null, handleUrl, extra));
    }

    public static void reportNewsPvUrlBySceneCo(Context context, SceneCommData data, String act, String func,
                                                String reportUrl, String handleUrl, String extra) {
        if (data == null) {
            return;
        }
        send(context, ReportFactory.buildNewsPvUrl(net(context), data.scene, data.subscene, data.referScene,
                data.referSubscene, data.stype, func, act, null, reportUrl, handleUrl, extra));
    }

    public static void reportNewsPvUrlByTem(Context context, TemplateBase t, String act, String extra) {
        if (t == null) {
            return;
        }
        send(context, ReportFactory.buildNewsPvUrl(net(context), t.scene, t.subscene, t.referScene, t.referSubscene,
                t.stype, null, act, extra));
    }

    public static void reportNewsPvUrlByTem(Context context, TemplateBase t, String act, String func, String handleUrl, String extra) {
        if (t == null) {
            return;
        }
        send(context, ReportFactory.buildNewsPvUrl(net(context), t.scene, t.subscene, t.referScene, t.referSubscene,
                t.stype, func, act, null, handleUrl, extra));
    }

    /** A Toutiao item's normal report (shown, ...). */
    public static void ReportTTNormal(Context context, TtNewsItem item, String act, String func, String handleUrl, String extra) {
        send(context, ReportFactory.buildToutiaoNorReport(net(context), item, act, func, handleUrl, extra));
    }
}

/*
 * Static builders that turn a caller's event details into ReportBase objects, one builder family
 * per report kind. Each method only forwards its arguments in the same order to the matching
 * constructor and returns the new object. Nothing is sent here: callers read the request string
 * through getURI on the result. Longer overloads of a kind set more optional fields (where,
 * handleUrl, reportUrl). Shorter ones leave those null, so the built request keeps the default
 * endpoint and drops those parameters.
 */
package com.qihoo360.newssdk.protocol.report;

import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.impl.ReportNews;
import com.qihoo360.newssdk.protocol.report.impl.ReportNewsDetail;
import com.qihoo360.newssdk.protocol.report.impl.ReportNewsNormalClick;
import com.qihoo360.newssdk.protocol.report.impl.ReportNewsPvUrl;
import com.qihoo360.newssdk.protocol.report.impl.ReportNewsRuntime;
import com.qihoo360.newssdk.protocol.report.impl.ReportToutiaoClc;
import com.qihoo360.newssdk.protocol.report.impl.ReportToutiaoNormal;
import com.qihoo360.newssdk.protocol.report.impl.Reportinmobi;
import com.qihoo360.newssdk.tt.model.TtNewsItem;

import java.util.ArrayList;
import java.util.List;

public class ReportFactory {
    
    /**
     * The returned ReportNews builds its query from the template's fields, so template must be
     * usable when getURI runs, not when this is called.
     */
    public static ReportBase buildNewsReport(String scene, TemplateNews template, String act, String extra) {
        return new ReportNews(scene, template, act, extra);
    }

    public static ReportBase buildNewsRuntimeReport(String scene, String func, TemplateNews template, String act, String extra) {
        return new ReportNewsRuntime(scene, func, template, act, extra);
    }
    
    /**
     * Shortest PV form: where, handleUrl and reportUrl stay null, so the request goes to the SDK's
     * default PV URL with no where or url parameter.
     */
    public static ReportBase buildNewsPvUrl(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String func, String act, String extra) {
        return new ReportNewsPvUrl(net, scene, subscene, referScene, referSubscene, stype, func, act, extra);
    }
    /**
     * Adds where and a raw handleUrl, which the report URL-encodes into the url parameter;
     * reportUrl stays null, so the default PV URL is kept.
     */
    public static ReportBase buildNewsPvUrl(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String func, String act, String where, String handleUrl, String extra) {
        return new ReportNewsPvUrl(net, scene, subscene, referScene, referSubscene, stype, func, act, where, handleUrl, extra);
    }

    /**
     * A non-empty reportUrl replaces the default PV URL as the base the query is appended to; null
     * or empty keeps the default.
     */
    public static ReportBase buildNewsPvUrl(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String func, String act, String where, String reportUrl, String handleUrl, String extra) {
        return new ReportNewsPvUrl(net, scene, subscene, referScene, referSubscene, stype, func, act, where, reportUrl, handleUrl, extra);
    }

    /**
     * Without where or reportUrl, the detail report goes to the default click report URL and
     * carries no where parameter.
     */
    public static ReportBase buildNewsDetailReport(String scene, TemplateNews template, String act, String func, String extra) {
        return new ReportNewsDetail(scene, template, act, func, extra);
    }
    public static ReportBase buildNewsDetailReport(String scene, TemplateNews template, String act, String func, String reportUrl, String extra) {
        return new ReportNewsDetail(scene, template, act, func, reportUrl, extra);
    }

    /**
     * Full detail form; an empty reportUrl behaves like null and keeps the default base.
     */
    public static ReportBase buildNewsDetailReport(String scene, TemplateNews template, String act, String func, String where, String reportUrl, String extra) {
        return new ReportNewsDetail(scene, template, act, func, where, reportUrl, extra);
    }
    /**
     * Normal-click overloads take the same arguments as the PV ones but fall back to the common
     * click report URL; here where, handleUrl and reportUrl are all null.
     */
    public static ReportBase buildNewsNormalClickReport(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String act, String func, String extra) {
        return new ReportNewsNormalClick(net, scene, subscene, referScene, referSubscene, stype, act, func, extra);
    }
    public static ReportBase buildNewsNormalClickReport(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String act, String func, String where, String handleUrl, String extra) {
        return new ReportNewsNormalClick(net, scene, subscene, referScene, referSubscene, stype, act, func, where, handleUrl, extra);
    }
    public static ReportBase buildNewsNormalClickReport(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String act, String func, String where, String reportUrl, String handleUrl, String extra) {
        return new ReportNewsNormalClick(net, scene, subscene, referScene, referSubscene, stype, act, func, where, reportUrl, handleUrl, extra);
    }

    /**
     * Toutiao reports take a TtNewsItem in place of a TemplateNews and are returned as built.
     */
    public static ReportBase buildToutiaoClcReport(String scene, TtNewsItem item, String act, String func, String handleUrl, String extra) {
        return new ReportToutiaoClc(scene, item, act, func, handleUrl, extra);
    }
    
    public static ReportBase buildToutiaoNorReport(String scene, TtNewsItem item, String act, String func, String handleUrl, String extra) {
        return new ReportToutiaoNormal(scene, item, act, func, handleUrl, extra);
    }

    /**
     * A null list gives null and an empty list gives an empty list. Otherwise there is one
     * Reportinmobi per non-null url, in list order, and duplicates are kept. For example, ["u1",
     * null, "u2"] yields two reports.
     */
    public static List<ReportBase> buildInmobiReprot(List<String> report_urls) {
        if (null == report_urls) {
            return null;
        }

        List<ReportBase> inmobiNews = new ArrayList<ReportBase>();

        for (int i = 0; i < report_urls.size(); i++) {
            String url = report_urls.get(i);
            if (null == url)
                continue;

            Reportinmobi rn = new Reportinmobi(url);
            inmobiNews.add(rn);
        }

        return inmobiNews;
    }

}

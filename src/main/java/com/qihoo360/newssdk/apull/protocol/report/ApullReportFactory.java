package com.qihoo360.newssdk.apull.protocol.report;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApull;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullDj;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullMv;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullNews;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullSdk;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullWifiDj;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;

import org.json.JSONObject;

import java.util.List;

/**
 * Builds the ad reports; null when there is nothing to report.
 */
public class ApullReportFactory {

    public static ApullReportBase buildApullReport(String net, TemplateBase template, String dotType, JSONObject extra) {
        if (template == null) {
            return null;
        }
        return new ReportApull(net, template, dotType, extra);
    }

    public static ApullReportBase buildApullSdkReport(String net, TemplateBase template, String dotType, JSONObject extra) {
        if (template == null) {
            return null;
        }
        return new ReportApullSdk(net, template, dotType, extra);
    }

    public static ApullReportBase buildApullDjReport(String net, TemplateApullApp template, List<ApullAppItem> items) {
        if (template == null || items == null || items.isEmpty()) {
            return null;
        }
        return new ReportApullDj(net, template, items);
    }

    public static ApullReportBase buildApullWifiDjReport(String net, TemplateApullApp template, List<ApullAppItem> items) {
        if (template == null || items == null || items.isEmpty()) {
            return null;
        }
        return new ReportApullWifiDj(net, template, items);
    }

    public static ApullReportBase buildApullMvReport(String net, TemplateApullMv template, List<ApullMvItem> items) {
        if (template == null || items == null || items.isEmpty()) {
            return null;
        }
        return new ReportApullMv(net, items);
    }

    public static ApullReportBase buildApullNewsReport(String net, TemplateApullNews template, List<ApullNewsItem> items) {
        if (template == null || items == null || items.isEmpty()) {
            return null;
        }
        return new ReportApullNews(net, items);
    }
}

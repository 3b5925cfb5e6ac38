/*
 * Builds the request string for a detail news report. The base is the caller's reportUrl or the
 * SDK's default click report URL, followed by SDK identity values, the TemplateNews fields, act
 * and net. Optional func and where come next, then the same toutiao, sqid, extra and token tail
 * used by the other news reports. The three constructors differ only in which of where and
 * reportUrl they set. Fields they skip stay null, and the matching parameters are left out or the
 * default base is used.
 */
package com.qihoo360.newssdk.protocol.report.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.ReportBase;

import java.net.URLEncoder;

public class ReportNewsDetail extends ReportBase {
    private final String net;
    private final String act;
    private final String func;
    /**
     * where and reportUrl are not final because the shorter constructors leave them null.
     */
    private String where;
    private final TemplateNews template;
    private String reportUrl;
    private final String extra;

    public ReportNewsDetail(String net, TemplateNews template, String act, String func, String extra) {
        this.net = net;
        this.template = template;
        this.act = act;
        this.func = func;
        this.extra = extra;
    }
    public ReportNewsDetail(String net, TemplateNews template, String act, String func, String reportUrl, String extra) {
        this.net = net;
        this.template = template;
        this.act = act;
        this.func = func;
        this.reportUrl  = reportUrl;
        this.extra = extra;
    }

    public ReportNewsDetail(String net, TemplateNews template, String act, String func, String where, String reportUrl, String extra) {
        this.net = net;
        this.template = template;
        this.act = act;
        this.func = func;
        this.where = where;
        this.reportUrl  = reportUrl;
        this.extra = extra;
    }

    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        // Null and empty reportUrl both pick the default. The query always opens with ?uid, so a
        // reportUrl that already holds a ? ends up with a second one.
        if (!TextUtils.isEmpty(reportUrl)) {
            sb.append(reportUrl);
        } else {
            sb.append(SdkConst.getNewsClickReportUrl());
        }
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&device=" + 0);
        sb.append("&sdkv=" + 3);
        sb.append("&t=" + System.currentTimeMillis());
        try {
            // If template.url is null, or encoding fails, the url parameter is silently left out.
            sb.append("&url=" + URLEncoder.encode(template.url, "utf8"));
        } catch (Exception e) {
        }
        // These template values go in raw, and a null one becomes the text null; a null template
        // throws here.
        sb.append("&scene=" + template.scene);
        sb.append("&subscene=" + template.subscene);
        sb.append("&refer_scene=" + template.referScene);
        sb.append("&refer_subscene=" + template.referSubscene);
        sb.append("&stype=" + template.stype);
        sb.append("&channel=" + template.channel);
        sb.append("&a=" + template.a);
        sb.append("&c=" + template.c);
        sb.append("&source=" + template.source);
        sb.append("&sid=" + template.sid);
        sb.append("&s=" + template.s);
        sb.append("&style=" + template.style);
        sb.append("&type=" + template.type);
        sb.append("&act=" + act);
        sb.append("&net=" + net);
        // func and where are sent only when non-empty, so null gives no parameter rather than
        // func=null.
        if (!TextUtils.isEmpty(func)) {
            sb.append("&func=" + func);
        }
        if (!TextUtils.isEmpty(where)) {
            sb.append("&where=" + where);
        }
        if (PolicyConfig.hasTt) {
            sb.append("&from=toutiao");
        }
        String sqid = NewsSDK.getSqid();
        if (!TextUtils.isEmpty(sqid)) {
            sb.append("&sqid=" + sqid);
        }
        // A non-null extra is appended as given, even when empty, and needs its own leading & to
        // form parameters.
        if (null != extra) {
            sb.append(extra);
        }

        /* add opensdk access token */
        if (NewsSDK.isOpenSdkMode()) {
            // The token is requested on each build; a null result is sent as access_token=null.
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }
        return sb.toString();
    }
}

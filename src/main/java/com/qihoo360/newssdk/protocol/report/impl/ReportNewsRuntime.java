/*
 * Builds the request string for a runtime news report. It always uses the SDK's common runtime
 * report URL and carries the TemplateNews fields together with a func value. The order is identity
 * values, timestamp, encoded url, template fields with func placed after sid, act and net, then
 * the toutiao flag, sqid, extra as its own ext parameter, and an open-SDK token. The string is
 * rebuilt on each getURI call.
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

public class ReportNewsRuntime extends ReportBase {
    private final String net;
    private final String func;
    private final String act;
    private final TemplateNews template;
    private final String extra;

    public ReportNewsRuntime(String net, String func, TemplateNews template, String act, String extra) {
        this.net = net;
        this.func = func;
        this.template = template;
        this.act = act;
        this.extra = extra;
    }

    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        // The base is always the common runtime report URL; unlike the detail and click reports,
        // there is no reportUrl override.
        sb.append(SdkConst.getNewsCommonRuntimeReportUrl());
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=" + 3);
        sb.append("&device=" + 0);
        sb.append("&t=" + System.currentTimeMillis()); 
        try {
            // If template.url is null, the exception is swallowed and the url parameter is missing.
            // A null template instead fails on the scene line below.
            sb.append("&url=" + URLEncoder.encode(template.url, "utf8")); 
        } catch(Exception e) {} 
        // Template values are written raw, and a null field appears as the text null.
        sb.append("&scene=" + template.scene);
        sb.append("&subscene=" + template.subscene);
        sb.append("&refer_scene=" + template.referScene);
        sb.append("&refer_subscene=" + template.referSubscene);
        sb.append("&stype=" +template.stype);
        sb.append("&channel=" + template.channel); 
        sb.append("&a=" + template.a);
        sb.append("&c=" + template.c);
        sb.append("&source=" + template.source);
        sb.append("&sid=" + template.sid);
        // func sits between sid and s and is always written, so a null func is sent as func=null.
        sb.append("&func=" +func);
        sb.append("&s=" + template.s);
        sb.append("&style=" + template.style);
        sb.append("&type=" + template.type);
        sb.append("&act=" + act);
        sb.append("&net=" + net);
        if (PolicyConfig.hasTt) {
            sb.append("&from=toutiao");
        }
        String sqid = NewsSDK.getSqid();
        if (!TextUtils.isEmpty(sqid)) {
            sb.append("&sqid="+sqid);
        }
        // Unlike the other news reports, extra is wrapped as its own ext parameter, so callers
        // pass a bare value. It is not URL-encoded, null skips it, and an empty string gives
        // &ext=.
        if (null != extra) {
            sb.append("&ext=" + extra);
        }
        /* add opensdk access token */
        if (NewsSDK.isOpenSdkMode()) {
            // The token is requested on every build in open-SDK mode; a null token becomes
            // access_token=null.
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }
        return sb.toString();
    }
}

/*
 * Builds the request string for a page-view report whose scene numbers, stype, func and act come
 * straight from the caller. The base is the caller's reportUrl when non-empty, else the SDK's PV
 * report URL. After the base come identity values, scene data, timestamp, func, act and net, then
 * the optional where, toutiao flag, sqid, encoded handleUrl, extra and open-SDK token. The three
 * constructors set growing subsets of where, handleUrl and reportUrl, and unset ones stay null.
 * Each getURI call rebuilds the string with a fresh t value.
 */
package com.qihoo360.newssdk.protocol.report.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.report.ReportBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportNewsPvUrl extends ReportBase {
    private final String net;
    private final String act;
    /**
     * These ints are always written; only the string fields can be skipped or show up as null.
     */
    private final int scene, subScene, referScene, referSubscene;
    private final String stype;
    private final String func;
    /**
     * Non-final because the shorter constructors leave them null; null or empty means no where, no
     * url and the default base.
     */
    private String where;
    private String handleUrl;
    private final String extra;
    private String reportUrl;

    public ReportNewsPvUrl(String net, int scene, int subScene, int referScene, int referSubscene, String stype, String act, String func, String extra) {
        this.net = net;
        this.act = act;
        this.extra = extra;
        this.scene = scene;
        this.subScene = subScene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype =stype;
        this.func = func;
    }

    public ReportNewsPvUrl(String net, int scene, int subScene, int referScene, int referSubscene, String stype,
            String act, String func, String where, String handleUrl, String extra) {
        this.net = net;
        this.act = act;
        this.extra = extra;
        this.scene = scene;
        this.subScene = subScene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype =stype;
        this.func = func;
        this.handleUrl = handleUrl;
        this.where = where;
    }

    public ReportNewsPvUrl(String net, int scene, int subScene, int referScene, int referSubscene, String stype, String act, String func, String where,
            String reportUrl, String handleUrl, String extra) {
        this.net = net;
        this.act = act;
        this.extra = extra;
        this.scene = scene;
        this.subScene = subScene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype = stype;
        this.func = func;
        this.reportUrl = reportUrl;
        this.handleUrl = handleUrl;
        this.where = where;
    }

    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        // Same choice as the click report, tested the other way round: null and empty both give
        // the PV default, and ?uid follows directly.
        if (TextUtils.isEmpty(reportUrl)) {
            sb.append(SdkConst.getNewsPvReportUrl());
        } else {
            sb.append(reportUrl);
        }
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=" + 3);
        sb.append("&device=" + 0);
        sb.append("&scene=" + scene);
        sb.append("&subscene=" + subScene);
        sb.append("&refer_scene=" + referScene);
        sb.append("&refer_subscene=" + referSubscene);
        sb.append("&stype=" +stype);
        sb.append("&t=" + System.currentTimeMillis());
        // func and act are written even when null, as the text null; only where, sqid, handleUrl
        // and extra are skipped when empty.
        sb.append("&func=" +func);
        sb.append("&act=" + act);
        sb.append("&net=" + net);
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
        // Only handleUrl is URL-encoded; a rejected charset name drops the url parameter silently
        // instead of failing the build.
        if (!TextUtils.isEmpty(handleUrl)) {
            try {
                sb.append("&url=" + URLEncoder.encode(handleUrl, "utf8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        // extra is appended raw when non-empty and must bring its own leading &.
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        /* add opensdk access token */
        if (NewsSDK.isOpenSdkMode()) {
            // A token is fetched on each build in open-SDK mode and appended even if null.
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }
        return sb.toString();
    }

}

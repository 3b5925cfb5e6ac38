/*
 * Builds the request string for a click report that takes its scene numbers and stype directly
 * instead of from a TemplateNews. getURI picks the base, either the caller's reportUrl or the
 * SDK's common click report URL. It then appends identity values, the four scene numbers, stype,
 * timestamp, func, act and net, and after those the optional where, toutiao flag, sqid, encoded
 * handleUrl, extra and open-SDK token. The constructors differ only in which of where, handleUrl
 * and reportUrl they set, and the rest stay null.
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

public class ReportNewsNormalClick extends ReportBase {
    private final String net;
    private final String act;
    /**
     * As ints these four are always written to the query; a caller passing 0 gets scene=0 and so
     * on.
     */
    private final int scene, subscene, referScene, referSubscene;
    private final String stype;
    private final String func;
    /**
     * Not final, since the shorter constructors leave where, handleUrl and reportUrl null, which
     * drops where and url and keeps the default base.
     */
    private String where;
    private String handleUrl;
    private final String extra;
    private String reportUrl;

    public ReportNewsNormalClick(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String act, String func, String extra) {
        this.net = net;
        this.act = act;
        this.extra = extra;
        this.scene = scene;
        this.subscene = subscene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype = stype;
        this.func = func;
    }

    public ReportNewsNormalClick(String net, int scene, int subscene, int referScene, int referSubscene, String stype,
            String act, String func, String where, String handleUrl, String extra) {
        this.net = net;
        this.act = act;
        this.extra = extra;
        this.scene = scene;
        this.subscene = subscene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype = stype;
        this.func = func;
        this.where = where;
        this.handleUrl = handleUrl;
    }

    public ReportNewsNormalClick(String net, int scene, int subscene, int referScene, int referSubscene, String stype,
            String act, String func, String where, String reportUrl, String handleUrl, String extra) {
        this.net = net;
        this.scene = scene;
        this.subscene = subscene;
        this.referScene = referScene;
        this.referSubscene = referSubscene;
        this.stype = stype;
        this.act = act;
        this.func = func;
        this.where = where;
        this.reportUrl = reportUrl;
        this.handleUrl = handleUrl;
        this.extra = extra;

    }

    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        // Empty or null reportUrl selects the common click report URL; the query then starts with
        // ?uid, so reportUrl should not carry a query of its own.
        if (!TextUtils.isEmpty(reportUrl)) {
            sb.append(reportUrl);
        } else {
            sb.append(SdkConst.getNewsCommonClickReportUrl());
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
        sb.append("&subscene=" + subscene);
        sb.append("&refer_scene=" + referScene);
        sb.append("&refer_subscene=" + referSubscene);
        sb.append("&stype=" + stype);
        sb.append("&t=" + System.currentTimeMillis());
        // func and act are always written, so a null one is sent as the text null, whereas where
        // below is dropped when empty.
        sb.append("&func=" + func);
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
        if (!TextUtils.isEmpty(handleUrl)) {
            try {
                sb.append("&url=" + URLEncoder.encode(handleUrl, "utf8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        // extra is added raw and only when non-empty, so it needs its own leading & to form
        // parameters.
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        /* add opensdk access token */
        if (NewsSDK.isOpenSdkMode()) {
            // In open-SDK mode the token is requested on every build; a null token is sent as
            // access_token=null.
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }
        return sb.toString();
    }
}

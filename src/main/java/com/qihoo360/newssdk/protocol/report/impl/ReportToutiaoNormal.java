/*
 * Builds the GET URL for a display (page view) report on an aggregated news item. It follows the
 * same steps and parameter order as the click report, starting instead from the common PV
 * endpoint. Identity, version and timestamp come first, then the encoded article URL and scene
 * fields from the item, then the caller's act, net, func and where. The from=toutiao flag and the
 * access token depend on global policy and SDK mode at the moment getURI runs.
 */
package com.qihoo360.newssdk.protocol.report.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.tt.model.TtNewsItem;

import java.net.URLEncoder;

/**
 * 头条聚合数据 展示上报
 */

public class ReportToutiaoNormal extends ReportBase {
    /**
     * Concatenated as they are, so a null value ends up as the literal text null in its parameter.
     */
    private final String net;
    private final TtNewsItem template;
    private final String act;
    private final String func;
    private final String where;
    private final String extra;

    public ReportToutiaoNormal(String net, TtNewsItem template, String act, String func, String where, String extra) {
        this.net = net;
        this.template = template;
        this.act = act;
        this.func = func;
        this.where = where;
        this.extra = extra;
    }

    @Override
    public String getURI() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getNewsCommonPvReportUrl());
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&device=0");
        sb.append("&sdkv=3");
        sb.append("&t=" + System.currentTimeMillis());

        try {
            // A null articleUrl makes the encoder throw; the catch drops only the url parameter,
            // and the rest of the URL is still built.
            sb.append("&url=" + URLEncoder.encode(template.articleUrl, "utf8"));
        } catch (Exception e) {
        }

        sb.append("&scene=" + template.scene);
        sb.append("&subscene=" + template.subscene);
        sb.append("&refer_scene=" + template.referScene);
        sb.append("&refer_subscene=" + template.referSubscene);
        sb.append("&stype=" + template.stype);
        sb.append("&channel=" + template.channel);
        sb.append("&act=" + act);
        sb.append("&net=" + net);
        sb.append("&func=" + func);
        sb.append("&where=" + where);
        if(PolicyConfig.hasTt) {
            sb.append("&from=toutiao");
        }
        // Added with no separator, so extra must start with & itself, e.g. &where=list from
        // ReportMessageMaker.getListExtra().
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }

        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token=" + RequestManager.requestToken());
        }

        return sb.toString();
    }
}

/*
 * Builds the request string for a news event tied to a TemplateNews. The string is a prefix from
 * NewsReportFront, then SDK identity values, the template's fields, act and net, then optional
 * toutiao, sqid, extra and token parts. Fields are fixed at construction, but getURI rebuilds the
 * string on each call and the t timestamp makes every result differ.
 */
package com.qihoo360.newssdk.protocol.report.impl;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.protocol.report.util.NewsReportFront;

import java.net.URLEncoder;

public class ReportNews extends ReportBase {
    private final String net;
    private final String act;
    private final TemplateNews template;
    private final String extra;

    public ReportNews(String net, TemplateNews template, String act, String extra) {
        this.net = net;
        this.template = template;
        this.act = act;
        this.extra = extra;
    }

    @Override
    public String getURI() {
        // uid= is appended straight after the returned builder with no ? or & of its own, so that
        // prefix has to end where a parameter can begin.
        StringBuilder sb = NewsReportFront.makeUrlFront(template, act);
        sb.append("uid=" + NewsSDK.getMid());
        sb.append("&uid2=" + NewsSDK.getMid2());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        sb.append("&device=" + 0);
        sb.append("&sdkv=" + 3);
        sb.append("&t=" + System.currentTimeMillis());
        try {
            // A null template.url makes encode throw. The catch then drops the url parameter, and
            // the rest of the query is still built.
            sb.append("&url=" + URLEncoder.encode(template.url, "utf8"));
        } catch (Exception e) {
        }
        // Only url is encoded; these values are concatenated raw, and a null one appears as the
        // text null. A null template reaches this line, because the url line's exception is
        // caught, and fails here.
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
        // hasTt is a static flag read each time the string is built, not when the report is
        // created.
        if (PolicyConfig.hasTt) {
            sb.append("&from=toutiao");
        }
        String sqid = NewsSDK.getSqid();
        if (!TextUtils.isEmpty(sqid)) {
            sb.append("&sqid=" + sqid);
        }
        // extra is appended exactly as given, so a caller must start it with & for it to form
        // separate parameters.
        if (null != extra) {
            sb.append(extra);
        }

        /* add opensdk access token */
        if (NewsSDK.isOpenSdkMode()) {
            // In open-SDK mode a token is requested on every build, and string concatenation turns
            // a null token into access_token=null.
            String token = RequestManager.requestToken();
            sb.append("&access_token=" + token);
        }
        return sb.toString();
    }

}

package com.qihoo360.newssdk.protocol.request;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.local.LocationUtil;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestNewsContent;
import com.qihoo360.newssdk.protocol.request.impl.RequestShortUrl;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.protocol.request.impl.RequestSqid;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiAdd;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiQuery;
import com.qihoo360.newssdk.utils.LoginUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the news server's requests.
 */
public class RequestFactory {

    /** uid, uid2, sign, version, market, news_sdk_version and sdkv, as every call sends them. */
    public static String commonParams() {
        return "uid=" + NewsSDK.getMid() + "&uid2=" + NewsSDK.getMid2() + "&sign=" + NewsSDK.getAppKey()
                + "&version=" + NewsSDK.getVersion() + "&market=" + NewsSDK.getMarket()
                + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion() + "&sdkv=3";
    }

    private static String enc(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static RequestBase buildNewsReq(String net, SceneCommData sceneCommData, int action, String channel, int num,
                                           long newestShowtime, long oldestShowtime) {
        return new RequestNews(net, sceneCommData, action, channel, num, newestShowtime, oldestShowtime);
    }

    public static RequestBase buildChannelReq() {
        return new RequestSimple(SdkConst.getNewsChannelUrl() + "?" + commonParams());
    }

    public static RequestBase buildLocationReq() {
        return new RequestSimple(SdkConst.getNewsLocationUrl() + "?" + commonParams() + "&enc=" + LocationUtil.getEnc());
    }

    public static RequestBase buildCityListReq() {
        return new RequestSimple(SdkConst.getNewsCityListUrl() + "?" + commonParams());
    }

    public static RequestBase buildSqidReq() {
        return new RequestSqid();
    }

    public static RequestBase buildMediaReq(String media, String platform) {
        return new RequestSimple(SdkConst.getNewsMediaQueryUrl() + "?" + commonParams()
                + "&media=" + enc(media) + "&platform=" + enc(platform),
                LoginUtil.buildCookie(NewsSDK.getContext()));
    }

    public static RequestBase buildMediaAddReq(String media, String platform, int type) {
        return new RequestSimple(SdkConst.getNewsMediaAddUrl() + "?" + commonParams()
                + "&media=" + enc(media) + "&platform=" + enc(platform) + "&type=" + type,
                LoginUtil.buildCookie(NewsSDK.getContext()));
    }

    public static RequestBase buildMediaNewUpdateReq(String media, String platform, String updateTime) {
        return new RequestSimple(SdkConst.getNewsMediaUpdateUrl() + "?" + commonParams()
                + "&media=" + enc(media) + "&platform=" + enc(platform) + "&update_time=" + enc(updateTime),
                LoginUtil.buildCookie(NewsSDK.getContext()));
    }

    public static RequestBase buildShortUrlReq(String url) {
        return new RequestShortUrl(url);
    }

    public static RequestBase buildNewsContentReq(String rawurl, String check, String ucheck) {
        return new RequestNewsContent(rawurl, check, ucheck);
    }

    public static RequestBase buildZanCaiQuery(List<String> urls) {
        return new RequestZanCaiQuery(urls);
    }

    public static RequestBase buildZanCaiAddQuery(String url, String token, String type, int doType) {
        return new RequestZanCaiAdd(url, token, type, doType);
    }
}

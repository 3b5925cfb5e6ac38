package com.qihoo360.newssdk.env.constant;

/**
 * Addresses of the news services (list, video list, image detail, we-media, like/dislike, sqid,
 * short url, open-sdk token, comments and the report endpoints). They hang off one base address,
 * which a host or a test may point elsewhere with setNewsServer.
 */
public class SdkConst {
    private static final String DEFAULT_NEWS_SERVER = "http://news.example";

    private static volatile String sNewsServer = DEFAULT_NEWS_SERVER;

    public static void setNewsServer(String baseUrl) {
        sNewsServer = baseUrl != null ? (baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl) : DEFAULT_NEWS_SERVER;
    }

    public static String getNewsServer() {
        return sNewsServer;
    }

    public static String getNewsRequestUrl() {
        return sNewsServer + "/list";
    }

    public static String getNewsVideoRequestUrl() {
        return sNewsServer + "/video/list";
    }

    public static String getNewsImageDetailUrl() {
        return sNewsServer + "/image/detail";
    }

    public static String getNewsMediaQueryAllUrl() {
        return sNewsServer + "/media/all";
    }

    public static String getNewsChannelUrl() {
        return sNewsServer + "/channel";
    }

    public static String getNewsLocationUrl() {
        return sNewsServer + "/location";
    }

    public static String getNewsCityListUrl() {
        return sNewsServer + "/city/list";
    }

    public static String getNewsWeatherUrl() {
        return sNewsServer + "/weather";
    }

    public static String getNewsMediaQueryUrl() {
        return sNewsServer + "/media/query";
    }

    public static String getNewsMediaAddUrl() {
        return sNewsServer + "/media/add";
    }

    public static String getNewsMediaUpdateUrl() {
        return sNewsServer + "/media/update";
    }

    public static String getNewsZancaiQueryUrl() {
        return sNewsServer + "/zancai/query";
    }

    public static String getNewsZancaiAddUrl() {
        return sNewsServer + "/zancai/add";
    }

    public static String getNewssdkSqid() {
        return sNewsServer + "/sqid";
    }

    public static String getNewssdkShortUrl() {
        return sNewsServer + "/shorturl";
    }

    public static String getTokenUrl() {
        return sNewsServer + "/token";
    }

    /** Base of the comment calls; callers append the call name ("list", "send", ...). */
    public static String getNewsCommentUrl() {
        return sNewsServer + "/comment/";
    }

    public static String getNewsClickReportUrl() {
        return sNewsServer + "/report/click";
    }

    public static String getNewsPvReportUrl() {
        return sNewsServer + "/report/pv";
    }

    public static String getNewsCommonClickReportUrl() {
        return sNewsServer + "/report/common/click";
    }

    public static String getNewsCommonPvReportUrl() {
        return sNewsServer + "/report/common/pv";
    }

    public static String getNewsCommonRuntimeReportUrl() {
        return sNewsServer + "/report/common/runtime";
    }
}

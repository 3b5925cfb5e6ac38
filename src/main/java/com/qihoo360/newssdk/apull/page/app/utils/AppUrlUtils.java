/*
 * Builds the request URLs for app details, recommendations, corp apps, comments, scores and likes
 * from static host strings. appendAllSegment then adds the shared client parameters. Callers build
 * a base URL with one of the getters and pass it to appendAllSegment before requesting it. The
 * hosts and the version strings are mutable statics shared by every caller. setServer changes the
 * three hosts for every URL built after it.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.qihoo360.newssdk.NewsSDK;

/**
 * appurl
 *
 */

public class AppUrlUtils {
    /**
     * A compile-time false constant, so the getters that test it always pick HOST_REL.
     */
    private static final boolean IS_USE_TEST_HOST = false;
    private static String HOST_TEST = "http://test1.openbox.example/";
    private static String HOST_REL = "http://openbox.example/";
    private static String HOST_RECOMMEND = "http://recommend.example/";
    private static String HOST_COMMENT = "http://comment.example/";

    /**
     * Points the app info, recommendation and comment requests at one server (base ends with "/").
     */
    public static void setServer(String base) {
        // HOST_TEST is not changed here. URLs already built keep the old host.
        HOST_REL = base;
        HOST_RECOMMEND = base;
        HOST_COMMENT = base;
    }

    public static String OS;
    /**
     * Sent as "v", and versionCode as "vc", by appendVersionParam. Changing either one affects
     * every later URL.
     */
    public static String versionName = "2.1.202";
    public static String versionCode = "201020200";

    private static String APP_INFO_PATH_BY_PNAME = "iservice/getAppDetail?s_stream_app=1&market_id=360market&webp=0&sort=1";

    /**
     * pName is appended as given, with no URL encoding. The result already contains "?", so
     * appendAllSegment adds its parameters with "&".
     */
    public static String getAppInfoUrlByPName(String pName) {
        return new StringBuilder()
                .append(IS_USE_TEST_HOST ? HOST_TEST : HOST_REL)
                .append(APP_INFO_PATH_BY_PNAME)
                .append("&pname=").toString() + pName;
    }


    public static String getGuessLikeApps() {
        // The result ends in "webp=0&". appendSdkVersionParam sees the "?" and adds "&os=", so an
        // empty parameter slot appears before os.
        StringBuilder sb = new StringBuilder(HOST_RECOMMEND).append("mintf/getRecommandAppsForDetail?").append("webp=0&");
        return sb.toString();
    }

    public static String getCorpWorksUrl() {
        return new StringBuilder()
                .append(IS_USE_TEST_HOST ? HOST_TEST : HOST_REL).append("AppStore/getAppsbyCorp?")
                .toString();
    }

	/**
	 * 获取评论回复列表
	 *
	 * @param serverId
	 * @param level
	 * @param start
	 * @param count
	 * @return
	 */
    public static String getCommentsUrl(String serverId, int level, int start, int count) {
        // Each argument is appended unencoded, in the order baike, level, start, count. Example:
        // ("7", 1, 0, 20) gives ".../comment/getComments?baike=7&level=1&start=0&count=20".
        StringBuilder sb = new StringBuilder(HOST_COMMENT).append("comment/getComments?");
        sb.append("baike=").append(serverId).append("&");
        sb.append("level=").append(level).append("&");
        sb.append("start=").append(start).append("&");
        sb.append("count=").append(count);
        return sb.toString();
    }

    /**
     * 热门评论
     *
     * @param serverId
     * @param objType
     * @param countPerFetch
     * @return
     */
    public static String getWeightCommentsUrl(String serverId, String objType, int countPerFetch) {
        StringBuilder sb = new StringBuilder(HOST_COMMENT).append("comment/getWeightComments?");
        sb.append("objid=").append(serverId).append("&");
        sb.append("objtype=").append(objType).append("&");
        sb.append("count=").append(String.valueOf(countPerFetch));
        return sb.toString();
    }


    /**
     * 获取分数url
     */
    public static String getScoreUrl(String serverId, String objtype) {
        StringBuilder sb = new StringBuilder(HOST_COMMENT).append("comment/getScore?");
        sb.append("objid=").append(serverId).append("&");
        sb.append("objtype=").append(objtype);
        return sb.toString();
    }


    /**
     * 喜欢这条评论
     *
     * @param serverId
     * @param tid
     * @return
     */
    public static String doLikeRequest(String serverId, String tid) {
        StringBuilder sb = new StringBuilder(HOST_COMMENT).append("comment/doLike?");
        sb.append("objid=").append(serverId).append("&");
        // objtype is fixed at 0 for likes, unlike getWeightCommentsUrl and getScoreUrl, which take
        // it as an argument.
        sb.append("objtype=0").append("&");
        sb.append("tid=").append(tid);
        return sb.toString();
    }

    /**
     * 追加msdk,imei,版本号等
     *
     * @param url
     * @return
     */
    public static String appendAllSegment(String url) {
        // The order matters. appendSdkVersionParam runs first because it is the only step that
        // adds a "?" when the URL has none. All later steps just append "&name=value".
        String returnUrl = url;
        returnUrl = appendSdkVersionParam(returnUrl);
        returnUrl = appendVersionParam(returnUrl);
        returnUrl = appendIMEI(returnUrl);
        returnUrl = appendChannel(returnUrl);
        returnUrl = appendScreenSize(returnUrl);
        returnUrl = appendMobileSafe(returnUrl);
        return returnUrl;
    }


    /**
     * 添加sdk版本号到url尾部
     *
     * @param url
     * @return
     */
    private static String appendSdkVersionParam(String url) {
        // A null URL becomes "". The later steps still append to it, so the result starts with
        // "&vc=".
        if (url == null) {
            return "";
        }
        String raw = url;
        // Only an existing "&os=" is detected. A URL ending in "?" gets "os=N" with no "&". For
        // example, getCorpWorksUrl() becomes "...getAppsbyCorp?os=23" on API 23.
        if (raw.contains("&os=")) {
            return raw;
        } else if (raw.endsWith("?")) {
            raw += "os=" + android.os.Build.VERSION.SDK_INT;
        } else if (raw.contains("?")) {
            raw += "&os=" + android.os.Build.VERSION.SDK_INT;
        } else {
            raw += "?os=" + android.os.Build.VERSION.SDK_INT;
        }
        return raw;
    }


    private static String appendVersionParam(String url) {
        url += "&vc=" + versionCode;
        url += "&v=" + versionName;

        return url;
    }

    private static String appendIMEI(String url) {
        url += "&m=" + NewsSDK.getImei();
        return url;
    }

    private static String appendChannel(String url) {
        // The "ch" parameter carries the IMSI from NewsSDK, not a channel name.
        url += "&ch=" + NewsSDK.getImsi();
        return url;
    }

    private static String appendScreenSize(String url) {
        // Needs NewsSDK.getContext() to be available. The value is the default display's width and
        // height in pixels, e.g. "&ppi=1080_1920".
        WindowManager wm = (WindowManager) NewsSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        url += "&ppi=" + screenWidth + "_" + screenHeight;
        return url;
    }

    private static String appendMobileSafe(String url) {
        url += "&mobilesafe=1&cpc=1";
        return url;
    }
}

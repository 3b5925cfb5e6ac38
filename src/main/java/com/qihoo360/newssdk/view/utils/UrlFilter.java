/*
 * Fills the sign={sign} and uid={uid} placeholders of a URL with the SDK app key and mid. It logs
 * the URL before and after when debug was on at class load, and returns an empty string for null
 * or empty input.
 */
package com.qihoo360.newssdk.view.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

public class UrlFilter {

    private static final String TAG = "UrlFilter";

    private static final boolean DEBUG = NewsSDK.isDebug();

    public static String ReplaceUidAndSign(String url) {
        String replacedUrl = "";
        if (!TextUtils.isEmpty(url)) {
            if (DEBUG) {
                Log.d(TAG, "ReplaceUidAndSign replace before url : " + url);
            }
            // replaceFirst takes a regex, which is why the braces are escaped. Only the first
            // occurrence of each placeholder is filled.
            if (url.contains("sign={sign}")) {
                url = url.replaceFirst("sign=\\{sign\\}", "sign=" + NewsSDK.getAppKey());
            }
            if (url.contains("uid={uid}")) {
                url = url.replaceFirst("uid=\\{uid\\}", "uid=" + NewsSDK.getMid());
            }
            if (DEBUG) {
                Log.d(TAG, "ReplaceUidAndSign replace after url : " + url);
            }
            replacedUrl = url;
        }
        return replacedUrl;
    }
}

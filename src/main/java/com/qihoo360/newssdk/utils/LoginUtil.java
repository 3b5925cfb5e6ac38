package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.LoginInterface;

/**
 * The host's login state, read through its LoginInterface: the Bundle getLoginInfo returns
 * (null when nobody is signed in) holds the account cookies "Q" and "T".
 */
public class LoginUtil {

    public static final String KEY_Q = "Q";
    public static final String KEY_T = "T";

    private static Bundle getLoginInfo(Context context) {
        if (!NewsSDK.isSupportLogin()) {
            return null;
        }
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        if (loginInterface == null) {
            return null;
        }
        try {
            return loginInterface.getLoginInfo(context, new Bundle());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLogin(Context context) {
        return getLoginInfo(context) != null;
    }

    /** "Q=...; T=..." for a signed-in user, else "". */
    public static String buildCookie(Context context) {
        Bundle info = getLoginInfo(context);
        if (info == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String q = info.getString(KEY_Q);
        String t = info.getString(KEY_T);
        if (!TextUtils.isEmpty(q)) {
            sb.append("Q=").append(q);
        }
        if (!TextUtils.isEmpty(t)) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("T=").append(t);
        }
        return sb.toString();
    }
}

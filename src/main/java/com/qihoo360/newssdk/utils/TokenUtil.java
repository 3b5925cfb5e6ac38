package com.qihoo360.newssdk.utils;

import android.content.Context;

/**
 * The anonymous token the we-media calls send for a user who is not signed in: stable per device
 * and host package.
 */
public class TokenUtil {

    public static String getToken(Context context) {
        return Md5Util.md5(WID.getWid(context) + context.getPackageName());
    }
}

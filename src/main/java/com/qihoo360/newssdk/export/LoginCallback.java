/*
 * Turns login outcomes into broadcasts: onSuccess, onFail and onLogout each copy the given
 * bundle's entries into an intent with their own action and send it under the package's
 * NEWS_SDK_BROADCAST permission. onFail adds KEY_ERROR_CODE after the copy, so the error code
 * replaces any value the bundle held under that key. Nothing is sent while NewsSDK has no context.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

public class LoginCallback {
    private static final String TAG = "ContentValues";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onSuccess(Bundle info) {
        if (DEBUG) {
            LogX.logDebug(TAG, "LoginCallback#onSuccess");
        }
        Intent intent = new Intent(Action.LOGIN_SUCCESS);
        intent.putExtras(info);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onFail(int errorCode, Bundle info) {
        if (DEBUG) {
            LogX.logDebug(TAG, "LoginCallback#onFail");
        }
        Intent intent = new Intent(Action.LOGIN_FAIL);
        intent.putExtras(info);
        intent.putExtra("KEY_ERROR_CODE", errorCode);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }

    }
    public static void onLogout(Bundle info) {
        if (DEBUG) {
            LogX.logDebug(TAG, "LoginCallback#onLogout");
        }
        Intent intent = new Intent(Action.LOGIN_LOGOUT);
        intent.putExtras(info);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * Receivers filter on these action names to tell the three outcomes apart.
     */
    interface Action {
        public static final String LOGIN_SUCCESS = "ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS";
        public static final String LOGIN_FAIL = "ACTION_QIHOO_NEWSDK_LOGIN_FAIL";
        public static final String LOGIN_LOGOUT = "ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT";
    }
}

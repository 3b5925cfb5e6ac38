/*
 * Reports the result of a share as a broadcast sent under the package's NEWS_SDK_BROADCAST
 * permission. Success carries no extras, and failure carries the error code under KEY_ERROR_CODE.
 * Nothing is sent while NewsSDK has no context.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

public class ShareCallback {

    private static final String TAG = "ContentValues";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onSuccess() {
        if (DEBUG) {
            LogX.logDebug(TAG, "ShareCallback#onSuccess");
        }

        Intent intent = new Intent(Action.SHARE_SUCCESS);
        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onFail(int errorCode) {
        if (DEBUG) {
            // The error code also fills the format argument of the debug message.
            LogX.logDebug(TAG, "ShareCallback#onFail(errorCode=%d)", errorCode);
        }

        Intent intent = new Intent(Action.SHARE_FAIL);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ERROR_CODE", errorCode);
        intent.putExtras(bundle);

        Context context = NewsSDK.getContext();
        if (context != null) {
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    /**
     * Receivers tell success from failure by these action names.
     */
    interface Action {
        public static final String SHARE_SUCCESS = "ACTION_QIHOO_NEWSDK_SHARE_SUCCESS";
        public static final String SHARE_FAIL = "ACTION_QIHOO_NEWSDK_SHARE_FAIL";
    }

}

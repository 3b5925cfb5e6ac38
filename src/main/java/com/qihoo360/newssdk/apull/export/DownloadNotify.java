/*
 * Broadcasts clicks on the downloaded and installed notifications. Both methods follow the same
 * pattern as DownloadCallback: an Intent with its own action, the id under KEY_DOWNLOAD_ID, and
 * the permission built from the SDK package name. They send nothing when NewsSDK.getContext()
 * returns null, and debug logging depends on a flag read once when the class is initialized.
 */
package com.qihoo360.newssdk.apull.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

@SuppressWarnings("unused")
public class DownloadNotify {

    private static final String TAG = "DownloadNotify";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onDownloadedNotifyClicked(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadNotify#onDownloadedNotifyClicked(id=%s)", id);
        }

        // Receivers must match this action string exactly to tell a downloaded-notification click
        // from an installed-notification click.
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOADED_NOTIFY_CLICKED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onInstalledNotifyClicked(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadNotify#onInstalledNotifyClicked(id=%s)", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
}

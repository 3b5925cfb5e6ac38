/*
 * Turns download and install lifecycle events into Android broadcasts. Each method builds an
 * Intent with its own action and a Bundle that always carries KEY_DOWNLOAD_ID. The progress,
 * failure and installed events also add one int extra. Every broadcast requires receivers to hold
 * the permission named by the SDK package name plus ".permission.NEWS_SDK_BROADCAST". When
 * NewsSDK.getContext() returns null, the event is dropped silently.
 */
package com.qihoo360.newssdk.apull.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

public class DownloadCallback {

    private static final String TAG = "DownloadCallback";
    /**
     * Being static final, the flag is read once when the class is initialized, so later changes to
     * the SDK debug setting do not affect logging here.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static void onDownload(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onDownload(id=%s)", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        // The context is fetched on every call rather than cached, so broadcasts start going out
        // as soon as the SDK has a context.
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            // Passing a receiver permission limits delivery to receivers that hold it. Example:
            // for package name com.example.app the permission is
            // com.example.app.permission.NEWS_SDK_BROADCAST.
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onProgressUpdate(String id, int progress) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onProgressUpdate()(id=%s, progress=%d)", id, progress);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        // The progress value is passed through without clamping, so receivers see whatever range
        // the caller uses.
        bundle.putInt("KEY_PROGRESS", progress);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onDownloadFinished(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onFinished()(id=%s)", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onDownloadFail(String id, int errorCode) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onFail(id=%s, errorCode=%d)", id, errorCode);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        // The error code is forwarded untouched under KEY_ERROR_CODE, and no codes are defined in
        // this class.
        bundle.putInt("KEY_ERROR_CODE", errorCode);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onDownloadPaused(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onPause(), id=%s", id);
        }

        // Receivers must register for this exact action string, character for character.
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onDownloadResumed(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onResume(), id=%s", id);
        }

        // This action string likewise has to be matched exactly by receivers.
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onDownloadCanceled(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onResume(), id=%s", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onStartInstallApk(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onStartInstallApk(), id=%s", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onInstallingApk(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onInstallingApk(), id=%s", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onApkInstalled(String id, int type) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onApkInstalled(), id=%s", id);
        }

        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        // The install type is stored under KEY_INSTALL_TYPE without validation.
        bundle.putInt("KEY_INSTALL_TYPE", type);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    public static void onApkInstallFailed(String id) {
        if (DEBUG) {
            LogX.logDebug(TAG, "DownloadCallback#onApkInstalled(), id=%s", id);
        }

        // A failed install carries only the id, with no error code extra.
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DOWNLOAD_ID", id);
        intent.putExtras(bundle);
        Context ctx = NewsSDK.getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent,  NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }
}

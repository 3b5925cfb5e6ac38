package com.qihoo360.newssdk.apull.proxy.mvsdk.other.news;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

/**
 * The MV SDK's app download controls and the download events reported back to it.
 */
public class DownloadUtil {

    private static final ClassReflector reflector = new ClassReflector(MvSdkProxyManager.sdkClass("other.news.DownloadUtil"));

    private static final BaseStaticMethod startDownload_M = new BaseStaticMethod(reflector, "startDownload", Context.class, int.class, String.class);
    private static final BaseStaticMethod pauseDownload_M = new BaseStaticMethod(reflector, "pauseDownload", Context.class, int.class, String.class);
    private static final BaseStaticMethod cancelDownload_M = new BaseStaticMethod(reflector, "cancelDownload", Context.class, int.class, String.class);
    private static final BaseStaticMethod onApkActived_M = new BaseStaticMethod(reflector, "onApkActived", Context.class, int.class, String.class);
    private static final BaseStaticMethod onDownloadStarted_M = new BaseStaticMethod(reflector, "onDownloadStarted", Context.class, int.class, String.class);
    private static final BaseStaticMethod onDownloadProgress_M = new BaseStaticMethod(reflector, "onDownloadProgress", Context.class, int.class, String.class, int.class);
    private static final BaseStaticMethod onDownloadCompleted_M = new BaseStaticMethod(reflector, "onDownloadCompleted", Context.class, int.class, String.class);
    private static final BaseStaticMethod onDownloadError_M = new BaseStaticMethod(reflector, "onDownloadError", Context.class, int.class, String.class, int.class, String.class);
    private static final BaseStaticMethod onApkInstalled_M = new BaseStaticMethod(reflector, "onApkInstalled", Context.class, int.class, String.class);

    public static void startDownload(Context context, int channel, String key) {
        startDownload_M.invoke(context, channel, key);
    }

    public static void pauseDownload(Context context, int channel, String key) {
        pauseDownload_M.invoke(context, channel, key);
    }

    public static void cancelDownload(Context context, int channel, String key) {
        cancelDownload_M.invoke(context, channel, key);
    }

    public static void onApkActived(Context context, int channel, String key) {
        onApkActived_M.invoke(context, channel, key);
    }

    public static void onDownloadStarted(Context context, int channel, String key) {
        onDownloadStarted_M.invoke(context, channel, key);
    }

    public static void onDownloadProgress(Context context, int channel, String key, int progress) {
        onDownloadProgress_M.invoke(context, channel, key, progress);
    }

    public static void onDownloadCompleted(Context context, int channel, String key) {
        onDownloadCompleted_M.invoke(context, channel, key);
    }

    public static void onDownloadError(Context context, int channel, String key, int error, String msg) {
        onDownloadError_M.invoke(context, channel, key, error, msg);
    }

    public static void onApkInstalled(Context context, int channel, String key) {
        onApkInstalled_M.invoke(context, channel, key);
    }
}

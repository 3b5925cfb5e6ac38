package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.download;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;

public class DownloadUtils {

    /**
     * All six callbacks below share this reflector, so one failed class lookup affects every
     * method.
     */
    private static ClassReflector reflector = new ClassReflector("com.ak.torch.shell.download.DownloadUtils");

    /**
     * Target signature has the ad source's channel as an int between the package name and the
     * tips string; every wrapper passes it there, so the arguments match the registered types.
     */
    private final static BaseStaticMethod onApkActived_M = new BaseStaticMethod(reflector, "onApkActived"
            , Context.class, String.class, int.class, String.class);
    private final static BaseStaticMethod onDownloadStarted_M = new BaseStaticMethod(reflector, "onDownloadStarted"
            , Context.class, String.class, int.class, String.class);
    private final static BaseStaticMethod onDownloadProgress_M = new BaseStaticMethod(reflector, "onDownloadProgress"
            , Context.class, String.class, int.class, String.class, int.class);
    private final static BaseStaticMethod onDownloadCompleted_M = new BaseStaticMethod(reflector, "onDownloadCompleted"
            , Context.class, String.class, int.class, String.class);
    private final static BaseStaticMethod onDownloadError_M = new BaseStaticMethod(reflector, "onDownloadError"
            , Context.class, String.class, int.class, String.class, int.class, String.class);
    private final static BaseStaticMethod onApkInstalled_M = new BaseStaticMethod(reflector, "onApkInstalled"
            , Context.class, String.class, int.class, String.class);

    /**
     * 激活
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     */
    public static void onApkActived(Context context, String appPackname, int channel, String tips) {
        onApkActived_M.invoke(context, appPackname, channel, tips);
    }

    /**
     * 下载开始
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     */
    public static void onDownloadStarted(Context context, String appPackname, int channel, String tips) {
        onDownloadStarted_M.invoke(context, appPackname, channel, tips);
    }

    /**
     * 下载进度
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     * @param progress    progress
     */
    public static void onDownloadProgress(Context context, String appPackname, int channel, String tips, int progress) {
        // Progress is forwarded unchanged with no range check.
        onDownloadProgress_M.invoke(context, appPackname, channel, tips, progress);
    }

    /**
     * 下载完成
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     */
    public static void onDownloadCompleted(Context context, String appPackname, int channel, String tips) {
        onDownloadCompleted_M.invoke(context, appPackname, channel, tips);
    }

    /**
     * 下载错误
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     * @param errorCode   errorCode
     * @param errorMsg    errorMsg
     */
    public static void onDownloadError(Context context, String appPackname, int channel, String tips, int errorCode, String errorMsg) {
        // channel, errorCode and errorMsg sit in the same order as the registered parameter types.
        onDownloadError_M.invoke(context, appPackname, channel, tips, errorCode, errorMsg);
    }

    /**
     * 安装完成
     *
     * @param context     context
     * @param appPackname appPackname
     * @param tips        tips
     */
    public static void onApkInstalled(Context context, String appPackname, int channel, String tips) {
        onApkInstalled_M.invoke(context, appPackname, channel, tips);
    }
}

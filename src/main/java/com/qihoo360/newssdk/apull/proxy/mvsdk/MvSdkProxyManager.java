package com.qihoo360.newssdk.apull.proxy.mvsdk;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;

/**
 * Entry to the MV video-ad SDK, reached only by name. The wrappers in this package mirror the
 * SDK's own package layout under SDK_PACKAGE (the SDK's real root package is not known to this
 * build). When the SDK is absent init leaves the class fields null and the MV paths stay unused.
 */
public class MvSdkProxyManager {

    public static final String SDK_PACKAGE = "mvsdk.";

    public static Class<?> classActCallBack;
    public static Class<?> classNativeVideoAdLoaderListener;
    public static Class<?> classApkListener;
    public static Class<?> classAdSpace;

    public static String sdkClass(String name) {
        return SDK_PACKAGE + name;
    }

    public static void init(Context context) {
        classActCallBack = new ClassReflector(sdkClass("other.news.ActCallBack")).reflectClass();
        classNativeVideoAdLoaderListener = new ClassReflector(sdkClass("engine.navvideo.NativeVideoAdLoaderListener")).reflectClass();
        classApkListener = new ClassReflector(sdkClass("shell.ApkListener")).reflectClass();
        classAdSpace = new ClassReflector(sdkClass("engine.navbase.AdSpace")).reflectClass();
    }

    public static void uninit(Context context) {
    }
}

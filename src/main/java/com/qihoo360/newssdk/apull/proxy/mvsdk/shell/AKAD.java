package com.qihoo360.newssdk.apull.proxy.mvsdk.shell;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

/**
 * Static entry of the MV SDK shell. Null when the SDK is absent.
 */
public class AKAD {

    public static Object getNativeVideoAdLoader(Context context, Object listener, Object[] adSpaces) {
        if (MvSdkProxyManager.classNativeVideoAdLoaderListener == null || MvSdkProxyManager.classAdSpace == null) {
            return null;
        }
        BaseStaticMethod m = new BaseStaticMethod(MvSdkProxyManager.sdkClass("shell.AKAD"), "getNativeVideoAdLoader",
                Context.class, MvSdkProxyManager.classNativeVideoAdLoaderListener, adSpaces.getClass());
        return m.invoke(context, listener, adSpaces);
    }

    public static void setApkListener(Context context, Object listener) {
        BaseStaticMethod m = new BaseStaticMethod(MvSdkProxyManager.sdkClass("shell.AKAD"), "setApkListener",
                Context.class, MvSdkProxyManager.classApkListener);
        m.invoke(context, listener);
    }
}

package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

import java.lang.reflect.Method;

/**
 * Wraps an MV SDK ad loader; null when the SDK gave none.
 */
public class NativeAdLoader extends BaseReflect {

    public static Method loadAds_M;

    public NativeAdLoader(Object obj) {
        super(obj);
    }

    public static NativeAdLoader create(Object obj) {
        return obj == null ? null : new NativeAdLoader(obj);
    }

    public void loadAds() {
        invokeSafely(loadAds_M);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && loadAds_M == null) {
            loadAds_M = cls.getMethod("loadAds");
        }
    }

    @Override
    public String getReflectName() {
        return MvSdkProxyManager.sdkClass("engine.navbase.NativeAdLoader");
    }
}

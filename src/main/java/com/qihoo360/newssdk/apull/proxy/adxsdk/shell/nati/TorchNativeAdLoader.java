package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

/**
 * shell native ad loader
 */
public class TorchNativeAdLoader extends BaseReflect {

    public static Method loadAds_M;

    public TorchNativeAdLoader(Object obj) {
        super(obj);
    }

    public void loadAds() {
        invokeSafely(loadAds_M);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && loadAds_M == null) {
            loadAds_M = cls.getDeclaredMethod("loadAds");
        }
    }

    @Override
    public String getReflectName() {
        return "com.ak.torch.shell.nati.TorchNativeAdLoader";
    }
}

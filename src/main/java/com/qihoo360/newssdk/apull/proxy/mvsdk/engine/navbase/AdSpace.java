package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Builds an MV SDK ad space (id, image sizes, ad count).
 */
public class AdSpace extends BaseReflect {

    private static Constructor<?> constructor1;
    private static Method addAdSize_M, setAdNum_M;

    public AdSpace(String adSpaceId) {
        super.reflectObj = super.invokeConstructor(constructor1, adSpaceId);
    }

    public void addAdSize(int width, int height) {
        invokeSafely(addAdSize_M, width, height);
    }

    public void setAdNum(int num) {
        invokeSafely(setAdNum_M, num);
    }

    public Object getRealObject() {
        return getReflectObj();
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && constructor1 == null) {
            constructor1 = cls.getConstructor(String.class);
            addAdSize_M = cls.getMethod("addAdSize", int.class, int.class);
            setAdNum_M = cls.getMethod("setAdNum", int.class);
        }
    }

    @Override
    public String getReflectName() {
        return MvSdkProxyManager.sdkClass("engine.navbase.AdSpace");
    }
}

package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navvideo;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Wraps one MV SDK video ad object.
 */
public class NativeVideoAd extends BaseReflect {

    public static Method getContent_M;
    public static Method onVideoChanged_M;

    public NativeVideoAd(Object obj) {
        super(obj);
    }

    public static NativeVideoAd create(Object obj) {
        return new NativeVideoAd(obj);
    }

    public JSONObject getContent() {
        JSONObject json = null;
        try {
            json = (JSONObject) invokeSafely(getContent_M);
        } catch (Throwable e) {
        }
        return json;
    }

    public void onVideoChanged(int eventType, int time) {
        invokeSafely(onVideoChanged_M, eventType, time);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && getContent_M == null) {
            getContent_M = cls.getMethod("getContent");
            onVideoChanged_M = cls.getMethod("onVideoChanged", int.class, int.class);
        }
    }

    @Override
    public String getReflectName() {
        return MvSdkProxyManager.sdkClass("engine.navvideo.NativeVideoAd");
    }
}

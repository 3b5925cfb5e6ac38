package com.qihoo360.newssdk.apull.proxy.mvsdk.engine.nav;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Wraps one MV SDK native ad object.
 */
public class NativeAd extends BaseReflect {

    public static Method getActionType_M;
    public static Method getAdSpaceId_M;
    public static Method getAPPInfo_M;

    public NativeAd(Object obj) {
        super(obj);
    }

    public static NativeAd create(Object obj) {
        return new NativeAd(obj);
    }

    public int getActionType() {
        int type = -1;
        try {
            type = (int) invokeSafely(getActionType_M);
        } catch (Throwable e) {
        }
        return type;
    }

    public String getAdSpaceId() {
        String id = null;
        try {
            id = (String) invokeSafely(getAdSpaceId_M);
        } catch (Throwable e) {
        }
        return id;
    }

    public JSONObject getAPPInfo() {
        JSONObject json = null;
        try {
            json = (JSONObject) invokeSafely(getAPPInfo_M);
        } catch (Throwable e) {
        }
        return json;
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && getAPPInfo_M == null) {
            getActionType_M = cls.getMethod("getActionType");
            getAdSpaceId_M = cls.getMethod("getAdSpaceId");
            getAPPInfo_M = cls.getMethod("getAPPInfo");
        }
    }

    @Override
    public String getReflectName() {
        return MvSdkProxyManager.sdkClass("engine.nav.NativeAd");
    }
}

/*
 * Wraps one ad object from the external SDK and exposes its getters and view callbacks through
 * reflection. reflectMethods looks up each method by name in the external class and caches it in a
 * static field, so every wrapper shares the same lookups. Each public method then hands the cached
 * Method to invokeSafely. equals compares the wrapped objects rather than the wrappers.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ;

import android.view.View;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

public class NativeADDataRef extends BaseReflect {

    /**
     * These static caches are shared by all instances, and each one stays null until
     * reflectMethods finds its method.
     */
    private static Method getTitle_M = null, getDesc_M = null, getIconUrl_M = null,
            getImgUrl_M = null, isAPP_M = null, onExposured_M = null, onClicked_M = null,
            getAPPStatus_M = null, getProgress_M = null, getDownloadCount_M = null,
            getAPPScore_M = null, getAPPPrice_M = null;

    public NativeADDataRef(Object reflectObj) {
        super(reflectObj);
    }

    public String getTitle() {
        return (String) invokeSafely(getTitle_M);
    }

    public String getDesc() {
        return (String) invokeSafely(getDesc_M);
    }

    public String getIconUrl() {
        return (String) invokeSafely(getIconUrl_M);
    }

    public String getImgUrl() {
        return (String) invokeSafely(getImgUrl_M);
    }

    public boolean isAPP() {
        // The cast and unboxing require the reflected method to return a Boolean. The other
        // primitive getters below likewise rely on Integer, Long or Double results matching their
        // casts.
        return (Boolean) invokeSafely(isAPP_M);
    }

    public void onExposured(View view) {
        invokeSafely(onExposured_M, view);
    }

    public void onClicked(View view) {
        invokeSafely(onClicked_M, view);
    }

    public int getAPPStatus() {
        return (Integer) invokeSafely(getAPPStatus_M);
    }

    public int getProgress() {
        return (Integer) invokeSafely(getProgress_M);
    }


    public long getDownloadCount() {
        return (Long) invokeSafely(getDownloadCount_M);
    }

    public int getAPPScore() {
        return (Integer) invokeSafely(getAPPScore_M);
    }

    public double getAPPPrice() {
        return (Double) invokeSafely(getAPPPrice_M);
    }

    /*
        直接拿被代理的对象判断是否相等
     */
    @Override
    public boolean equals(Object o) {
        boolean rst = false;
        if (o != null && o instanceof NativeADDataRef) {
            rst = reflectObj.equals(((NativeADDataRef) o).getReflectObj());
        } else {
            // Anything that is not a NativeADDataRef, including null, is left to the superclass's
            // equals.
            rst = super.equals(o);
        }
        return rst;
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        // Each lookup is guarded on its own. If a NoSuchMethodException stops the run partway, the
        // methods already found stay cached and a later call retries only the rest.
        // getDeclaredMethod searches only methods declared in cls itself, not inherited ones.
        if (null != cls) {
            if (null == getTitle_M) {
                getTitle_M = cls.getDeclaredMethod("getTitle");
            }
            if (null == getDesc_M) {
                getDesc_M = cls.getDeclaredMethod("getDesc");
            }
            if (null == getIconUrl_M) {
                getIconUrl_M = cls.getDeclaredMethod("getIconUrl");
            }
            if (null == getImgUrl_M) {
                getImgUrl_M = cls.getDeclaredMethod("getImgUrl");
            }
            if (null == isAPP_M) {
                isAPP_M = cls.getDeclaredMethod("isAPP");
            }
            if (null == onExposured_M) {
                onExposured_M = cls.getDeclaredMethod("onExposured", View.class);
            }
            if (null == onClicked_M) {
                onClicked_M = cls.getDeclaredMethod("onClicked", View.class);
            }
            if (null == getAPPStatus_M) {
                getAPPStatus_M = cls.getDeclaredMethod("getAPPStatus");
            }
            if (null == getProgress_M) {
                getProgress_M = cls.getDeclaredMethod("getProgress");
            }
            if (null == getDownloadCount_M) {
                getDownloadCount_M = cls.getDeclaredMethod("getDownloadCount");
            }
            if (null == getAPPScore_M) {
                getAPPScore_M = cls.getDeclaredMethod("getAPPScore");
            }
            if (null == getAPPPrice_M) {
                getAPPPrice_M = cls.getDeclaredMethod("getAPPPrice");
            }
        }
    }

    @Override
    public String getReflectName() {
        return "com.qq.e.ads.nativ.NativeADDataRef";
    }
}

/*
 * Wraps one raw ad object from the torch SDK and forwards clicks, impressions and data reads to it
 * through reflected methods. The Method handles are static, so every instance shares them, and
 * reflectMethods fills each one only while it is still null. Reads fall back to null, or to -1 for
 * the action type, when the call fails or returns another type, so callers check results rather
 * than catch exceptions.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati;

import android.app.Activity;
import android.view.View;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ActionCallBack;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * shell native ad
 *
 */
public class TorchNativeAd extends BaseReflect {

    public TorchNativeAd(Object obj) {
        super(obj);
    }

    /**
     * Same as the constructor. The listener adapters use it to wrap each raw ad delivered in a
     * success callback.
     */
    public static TorchNativeAd create(Object obj) {
        return new TorchNativeAd(obj);
    }

    //反射调用方法 onAdClick
    public static Method onAdClick_M;
    //反射调用方法 onAdShowed
    public static Method onAdShowed_M;
    //反射调用方法 getContent
    public static Method getContent_M;
    //反射调用方法 getActionType
    public static Method getActionType_M;
    //反射调用方法 getAdSpaceId
    public static Method getAdSpaceId_M;
    //反射调用方法 getKey
    public static Method getKey_M;
    //反射调用方法 getAPPInfo
    public static Method getAPPInfo_M;

    /**
     * 点击回调
     *
     * @param actionType     点击类型
     * @param actionCallBack 点击回调
     */
    public void onAdClick(Activity activity, View clickView, int actionType, ActionCallBack actionCallBack) {
        // The callback is passed as the proxy from ActionCallBack.create, which matches the
        // parameter type looked up for onAdClick in reflectMethods.
        invokeSafely(onAdClick_M, activity, clickView, actionType, ActionCallBack.create(actionCallBack));
    }

    /**
     * 展示回调
     *
     * @param view 展示的view
     */
    public void onAdShowed(View view) {
        // Nothing is returned; whatever invokeSafely yields is dropped.
        invokeSafely(onAdShowed_M, view);
    }

    /**
     * 拿到广告数据
     */
    public JSONObject getContent() {
        JSONObject jsonObject = null;
        try {
            // Only Exception is caught here, while the other getters catch Throwable.
            jsonObject = (JSONObject) invokeSafely(getContent_M);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * 获取当前广告类型
     * @return 广告类型，失败时为 -1
     */
    public int getActionType() {
        int type = -1;
        try {
            // A null result fails on unboxing and a non-Integer fails on the cast. Both are caught
            // and leave -1.
            type = (int) invokeSafely(getActionType_M);
        } catch (Throwable e) {
        }
        return type;
    }

    /**
     * 获取广告空间id
     */
    public String getAdSpaceId() {
        String adSpaceId = null;
        try {
            // A non-String result fails the cast and leaves null, the same as a failed call.
            adSpaceId = (String) invokeSafely(getAdSpaceId_M);
        } catch (Throwable e) {
        }
        return adSpaceId;
    }

    /**
     * 获取开发者key
     */
    public String getKey() {
        String key = null;
        try {
            // Null is the fallback, so callers cannot tell a missing key from a failed call.
            key = (String) invokeSafely(getKey_M);
        } catch (Throwable e) {
        }
        return key;
    }


    public JSONObject getAPPInfo() {
        JSONObject json = null;
        try {
            // Same pattern as getContent, but it catches Throwable.
            json =  (JSONObject) invokeSafely(getAPPInfo_M);
        } catch (Throwable e) {
        }
        return json;
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        // A null class leaves every handle as it was.
        if (cls != null) {
            if (onAdClick_M == null) {
                // Lookups run in this order, so a NoSuchMethodException here or below leaves each
                // later handle null. The next call retries those still null.
                onAdClick_M = cls.getDeclaredMethod("onAdClick", Activity.class,
                        View.class, int.class, ActionCallBack.reflector.reflectClass());
            }
            if (onAdShowed_M == null) {
                onAdShowed_M = cls.getDeclaredMethod("onAdShowed", View.class);
            }
            if (getContent_M == null) {
                getContent_M = cls.getDeclaredMethod("getContent");
            }
            if (getActionType_M == null) {
                getActionType_M = cls.getDeclaredMethod("getActionType");
            }
            if (getAdSpaceId_M == null) {
                getAdSpaceId_M = cls.getDeclaredMethod("getAdSpaceId");
            }
            if (getKey_M == null) {
                getKey_M = cls.getDeclaredMethod("getKey");
            }
            if (getAPPInfo_M == null) {
                getAPPInfo_M = cls.getDeclaredMethod("getAPPInfo");
            }
        }
    }

    @Override
    public String getReflectName() {
        // Fully qualified name of the SDK class whose methods reflectMethods looks up.
        return "com.ak.torch.shell.nati.TorchNativeAd";
    }
}

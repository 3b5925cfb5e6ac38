package com.qihoo360.newssdk.apull.proxy.mvsdk.other.news;

import android.app.Activity;
import android.view.View;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;

import java.lang.reflect.Method;

/**
 * Show and click reporting of one MV SDK ad.
 */
public class Na extends BaseReflect {

    public static Method onNaAdShowed_M;
    public static Method onNaAdClick_M;

    public Na(Object obj) {
        super(obj);
    }

    public static Na create(Object obj) {
        return new Na(obj);
    }

    public void onNaAdShowed(View view, int type) {
        invokeSafely(onNaAdShowed_M, view, type);
    }

    public void onNaAdClick(Activity activity, View view, int type, Object actCallBack) {
        invokeSafely(onNaAdClick_M, activity, view, type, actCallBack);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        if (cls != null && onNaAdShowed_M == null) {
            onNaAdShowed_M = cls.getMethod("onNaAdShowed", View.class, int.class);
            onNaAdClick_M = cls.getMethod("onNaAdClick", Activity.class, View.class, int.class, MvSdkProxyManager.classActCallBack);
        }
    }

    @Override
    public String getReflectName() {
        return MvSdkProxyManager.sdkClass("other.news.Na");
    }
}

/*
 * Adapts a splash listener to the SDK's listener interface. create wraps a handler in a dynamic
 * proxy that implements the reflected interface, and the SDK's calls arrive at invoke. invoke
 * matches each call by name and argument count, wraps every raw ad before onAdLoadSuccess runs,
 * and unboxes failures into onAdLoadFailed.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * shell ad loader listener
 *
 */
public abstract class SplashTorchAdLoaderListener implements InvocationHandler {

    /**
     * Names the same interface as TorchAdLoaderListener, so proxies from both adapters implement
     * one type.
     */
    public static final ClassReflector classReflector = new ClassReflector("com.ak.torch.shell.base.TorchAdLoaderListener");

    /**
     * ad load success
     *
     * @param list list
     */
    public abstract void onAdLoadSuccess(List<TorchNativeAd> list);

    /**
     * ad load error
     *
     * @param code error code
     * @param msg  error msg
     */
    public abstract void onAdLoadFailed(int code, String msg);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            String methodName = method.getName();
            // Any other proxy method, or a matching name with another argument count, falls
            // through and gets null back.
            if (!TextUtils.isEmpty(methodName) && methodName.equals("onAdLoadSuccess") && args != null && args.length == 1) {
                List<Object> listNative = (List<Object>) args[0];
                List<TorchNativeAd> list = new ArrayList<TorchNativeAd>();
                // A null or empty list still yields an empty list; three raw ads give three
                // wrappers in the same order.
                if (listNative != null && listNative.size() > 0) {
                    for (int i = 0; i < listNative.size(); i++) {
                        TorchNativeAd torchNativeAd = TorchNativeAd.create(listNative.get(i));
                        list.add(torchNativeAd);
                    }
                }
                this.onAdLoadSuccess(list);
            } else if (!TextUtils.isEmpty(methodName) && methodName.equals("onAdLoadFailed") && args != null && args.length == 2) {
                // A null code fails on unboxing; that, a bad cast, or a throw from the subclass
                // callback goes to ExUtils.handleException.
                this.onAdLoadFailed((Integer) args[0], (String) args[1]);
            }
        } catch (Throwable e) {
            ExUtils.handleException(e);
        }
        return null;
    }

    public static Object create(SplashTorchAdLoaderListener mHandler) {
        Object mCreate = null;
        try {
            // Returns null if building the proxy throws, for example when this class's loader
            // cannot see the reflected interface.
            mCreate = Proxy.newProxyInstance(SplashTorchAdLoaderListener.class.getClassLoader(), new Class[]{classReflector.reflectClass()}, mHandler);
        } catch (Throwable e) {
        }
        return mCreate;
    }
}

/*
 * Bridges SDK native-ad callbacks to an app-side listener. The object returned by create is what
 * the SDK holds. Each call it makes on that proxy reaches invoke, which selects onAdLoadSuccess or
 * onAdLoadFailed by name and argument count and converts the arguments first: raw ads become
 * TorchNativeAd wrappers and the error code is unboxed.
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
public abstract class TorchAdLoaderListener implements InvocationHandler {

    /**
     * Resolves the SDK's listener interface, which is the type create's proxy implements.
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
            // Both the name and exactly one argument must match. Anything else falls to the next
            // branch or returns null.
            if (!TextUtils.isEmpty(methodName) && methodName.equals("onAdLoadSuccess") && args != null && args.length == 1) {
                List<Object> listNative = (List<Object>) args[0];
                List<TorchNativeAd> list = new ArrayList<TorchNativeAd>();
                // With a null or empty list the subclass still receives an empty, non-null list.
                // For example, two raw ads become two wrappers in order.
                if (listNative != null && listNative.size() > 0) {
                    for (int i = 0; i < listNative.size(); i++) {
                        TorchNativeAd torchNativeAd = TorchNativeAd.create(listNative.get(i));
                        list.add(torchNativeAd);
                    }
                }
                this.onAdLoadSuccess(list);
            } else if (!TextUtils.isEmpty(methodName) && methodName.equals("onAdLoadFailed") && args != null && args.length == 2) {
                // Needs exactly two arguments. A null code throws on unboxing, and the subclass
                // callback is then skipped.
                this.onAdLoadFailed((Integer) args[0], (String) args[1]);
            }
        } catch (Throwable e) {
            // Throws from casts and from the subclass's own callbacks all end here instead of
            // reaching the SDK.
            ExUtils.handleException(e);
        }
        return null;
    }

    public static Object create(TorchAdLoaderListener mHandler) {
        Object mCreate = null;
        try {
            // Uses this class's loader. Any throw leaves the result null, which is then passed on
            // as the listener argument.
            mCreate = Proxy.newProxyInstance(TorchAdLoaderListener.class.getClassLoader(), new Class[]{classReflector.reflectClass()}, mHandler);
        } catch (Throwable e) {
        }
        return mCreate;
    }
}

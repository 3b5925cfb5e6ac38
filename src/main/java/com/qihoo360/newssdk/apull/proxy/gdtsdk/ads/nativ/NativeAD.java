/*
 * Wraps an external SDK's native-ad loader through reflection. reflectMethods resolves the
 * constructor and two methods into static fields, the constructor builds the external object from
 * constructor4, and setBrowserType and loadAD forward to that object. Callbacks flow the other
 * way. create wraps a NativeAdListener in a dynamic proxy that implements the external listener
 * interface. invoke then routes each external call by method name to the abstract callbacks, and
 * it wraps raw ad objects in NativeADDataRef along the way.
 */
package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseReflect;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ClassReflector;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.ExUtils;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg.BrowserType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class NativeAD extends BaseReflect {

    /**
     * These are static, so one resolution is shared by every NativeAD instance.
     */
    private static Constructor<?> constructor4 = null;
    private static Method setBrowserType_M = null, loadAD_M = null;

    public NativeAD(Context activity, String appId, String posId, NativeAdListener listener) {
        // The listener becomes a proxy of the external listener interface so that the external
        // object can call back into it. If proxy creation fails, create returns null and null is
        // what gets passed on.
        super.reflectObj = super.invokeConstructor(constructor4, activity, appId, posId, NativeAdListener.create(listener));
    }

    public void setBrowserType(BrowserType browserType) {
        // This passes the external constant that BrowserType matched, so BrowserType.init must
        // already have run for the argument to be non-null.
        invokeSafely(setBrowserType_M, browserType.getReflectObj());
    }

    public void loadAD(int size) {
        invokeSafely(loadAD_M, size);
    }

    @Override
    public void reflectMethods(Class<?> cls) throws NoSuchMethodException {
        // Only constructor4 is checked, so once it is set, later calls skip all three lookups.
        if (null == constructor4) {
            // The fourth parameter type is the reflected external listener interface, the same
            // interface the proxy from create implements.
            constructor4 = cls.getConstructor(Context.class, String.class, String.class,
                    NativeAdListener.reflector.reflectClass());
            setBrowserType_M = cls.getDeclaredMethod("setBrowserType",
                    BrowserType.reflector.reflectClass());
            loadAD_M = cls.getDeclaredMethod("loadAD", int.class);
        }
    }

    @Override
    public String getReflectName() {
        return "com.qq.e.ads.nativ.NativeAD";
    }

    public abstract static class NativeAdListener implements InvocationHandler {

        public static final ClassReflector reflector = new ClassReflector(
                "com.qq.e.ads.nativ.NativeAD$NativeAdListener");

        /**
         * The proxy calls this for each method invoked on it. A name not listed below, or a call
         * whose argument count differs from the expected one, does nothing and returns null.
         * Exceptions, including failed casts, go to ExUtils.handleException.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                String methodName = method.getName();
                if (!TextUtils.isEmpty(methodName)) {
                    if (methodName.equals("onADLoaded")) {
                        if (args != null && args.length == 1) {
                            // A null list and null elements are dropped, so onADLoaded always
                            // receives a non-null list. For example, [a, null, b] arrives as two
                            // wrappers, and a null list arrives as an empty list.
                            List<?> data = (List<?>) args[0];
                            List<NativeADDataRef> dataRefList = new ArrayList<NativeADDataRef>();
                            if (data != null) {
                                for (Object dataObj : data) {
                                    if (dataObj != null) {
                                        dataRefList.add(new NativeADDataRef(dataObj));
                                    }
                                }
                            }
                            this.onADLoaded(dataRefList);
                        }
                    } else if (methodName.equals("onNoAD")) {
                        if (args != null && args.length == 1) {
                            int errorCode = (Integer) args[0];
                            this.onNoAD(errorCode);
                        }
                    } else if (methodName.equals("onADStatusChanged")) {
                        if (args != null && args.length == 1) {
                            Object obj = args[0];
                            // Unlike onADLoaded, this path wraps the argument even when it is
                            // null.
                            this.onADStatusChanged(new NativeADDataRef(obj));
                        }
                    } else if (methodName.equals("onADError")) {
                        if (args != null && args.length == 2) {
                            Object obj = args[0];
                            int errorCode = (Integer) args[1];
                            this.onADError(new NativeADDataRef(obj), errorCode);
                        }
                    }
                }
            } catch (Throwable e) {
                ExUtils.handleException(e);
            }
            return null;
        }

        public static Object create(NativeAdListener listener) {
            Object proxy = null;
            // The proxy is defined in this class's loader, and that loader must be able to see the
            // external interface for newProxyInstance to succeed.
            ClassLoader cl = NativeAdListener.class.getClassLoader();
            try {
                proxy = Proxy.newProxyInstance(cl,
                        new Class[]{reflector.reflectClass()}, listener);
            } catch (Throwable e) {
            }
            // Any failure is swallowed and null is returned, which the NativeAD constructor passes
            // on unchanged.
            return proxy;
        }

        /**
         * 请求广告条数据成功后调用
         * <p>
         * 当接收服务器返回的广告数据成功后调用该函数
         *
         * @param adList 返回广告数据对象集合
         */
        public abstract void onADLoaded(List<NativeADDataRef> adList);


        /**
         * 没有广告数据时调用
         *
         * @param code 错误码
         */
        public abstract void onNoAD(int code);


        /**
         * 广告状态发生改变时的回调
         *
         * @param adData 广告数据对象
         */
        public abstract void onADStatusChanged(NativeADDataRef adData);


        /*
         * 返回广告错误信息的回调
         * @param adData 广告数据对象
         * @param errorCode 错误码
         */
        public abstract void onADError(NativeADDataRef adData, int errorCode);

    }
}

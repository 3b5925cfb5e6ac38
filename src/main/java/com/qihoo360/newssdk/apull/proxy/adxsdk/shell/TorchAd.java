/*
 * Starts native and splash ad loads in a separately packaged torch SDK by calling its static
 * methods through reflection. Both method handles are built when the class initializes. Each call
 * turns local wrappers into the raw objects the SDK expects: the ad space gives its reflected
 * object, and each listener becomes a dynamic proxy. Failures are printed, never thrown.
 */
package com.qihoo360.newssdk.apull.proxy.adxsdk.shell;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.BaseStaticMethod;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.SplashTorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdSpace;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAdLoader;

/**
 * torch ad
 *
 */
public class TorchAd {

    /**
     * 内部广告
     */
    public static final int TYPE_INNER = 1;

    /**
     * 失败
     */
    public static final int TYPE_ERROR = -1;

    /**
     * 下载广告
     */
    public static final int TYPE_DOWNLOAD = 2;

    /***
     * load all ad
     */
    public static final int LOAD_TYPE_ALL = 0;

    /***
     * load offline ad
     */
    public static final int LOAD_TYPE_OFFLINE = 1;

    /**
     * The second parameter type comes from a TorchAdSpace built with a null id, used only to read
     * its reflected class.
     */
    public static BaseStaticMethod getNativeAdLoader_M = new BaseStaticMethod("com.ak.torch.shell.TorchAd", "getNativeAdLoader", Context.class
            , new TorchAdSpace(null).getReflectClass(),
            TorchAdLoaderListener.classReflector.reflectClass());

    public static BaseStaticMethod getNativeSplashAd_M = new BaseStaticMethod("com.ak.torch.shell.TorchAd", "getNativeSplashAd", Context.class,
            String.class, int.class, SplashTorchAdLoaderListener.classReflector.reflectClass());

    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdSpace mTorchAdSpace, TorchAdLoaderListener mAdListener) {
        Object mAdNativeLoader = null;
        try {
            // The listener goes in as the proxy from TorchAdLoaderListener.create, so SDK
            // callbacks land in its invoke method.
            mAdNativeLoader = getNativeAdLoader_M.invoke(context
                    , mTorchAdSpace.getReflectObj(),
                    TorchAdLoaderListener.create(mAdListener));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached on failure too, so callers always get a wrapper, one holding null when the call
        // threw.
        return new TorchNativeAdLoader(mAdNativeLoader);
    }

    public static void getNativeSplashAd(Context context, String adSpaceId, int loadType, SplashTorchAdLoaderListener listener) {
        try {
            // Results come back only through the listener proxy. A throw here is printed and
            // nothing reaches the caller.
            getNativeSplashAd_M.invoke(context, adSpaceId, loadType,
                    SplashTorchAdLoaderListener.create(listener));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

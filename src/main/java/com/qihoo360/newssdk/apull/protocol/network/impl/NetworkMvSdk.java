/*
 * Loads native video ads through an SDK reached by reflection and hands the outcome to a Listener.
 * fetch queues fetchImpl on the shared executor. fetchImpl builds a dynamic proxy that implements
 * the SDK's loader-listener interface and passes it to the loader. The proxy's invoke turns
 * onAdLoadSuccess into a callback carrying the ad list, and onAdLoadFailed into a callback with
 * null. When the request has no ad spaces, the listener is called at once with null, so callers
 * get one response path for every outcome.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestMvSdk;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navbase.NativeAdLoader;
import com.qihoo360.newssdk.apull.proxy.mvsdk.shell.AKAD;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

@SuppressWarnings({"unused"})
public class NetworkMvSdk extends ApullNetworkRequestBase {
    // startTime and endTime are wall-clock milliseconds; nativeVideoAds is null on load failure or
    // when there were no ad spaces. The callback runs on whichever thread invokes the proxy.
    public interface Listener {
        void onResponse(Context context, long startTime, long endTime, ApullRequestBase apullRequest, List<Object> nativeVideoAds);
    }

    private final Context mContext;
    private final ApullRequestBase mRequest;
    private final Listener mListener;

    public NetworkMvSdk(Context context, ApullRequestBase request, Listener listener) {
        // Only the application context is stored, so an Activity passed in is not held for the
        // length of the load.
        mContext = context.getApplicationContext();
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        final long startTime = System.currentTimeMillis();
        if (DEBUG)
            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch begin " + startTime);

        // The cast assumes mRequest is a RequestMvSdk; the returned array is passed straight to
        // the SDK loader.
        Object[] adSpaces = ((RequestMvSdk) mRequest).getAdSpaces();

        if (adSpaces != null && adSpaces.length > 0) {
            // The proxy is defined with the listener interface's own class loader, so the
            // interface type matches the one the SDK checks against. Every call the SDK makes on
            // the listener is routed to invoke below.
            Object oAdListener = Proxy.newProxyInstance(MvSdkProxyManager.classNativeVideoAdLoaderListener.getClassLoader(), new Class[]{MvSdkProxyManager.classNativeVideoAdLoaderListener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String methodname = method.getName();
                    // Matches on method name and exact argument count; any other method, or a
                    // different arity, falls through and returns null.
                    if (!TextUtils.isEmpty(methodname) && methodname.equals("onAdLoadSuccess") && args != null && args.length == 1) {
                        long endTime = System.currentTimeMillis();
                        if (DEBUG) {
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk onAdLoadSuccess");
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end arg0:" + args[0]);
                        }

                        // args[0] is cast unchecked to List<Object>; its element types are
                        // whatever the SDK delivers.
                        if (mListener != null) mListener.onResponse(mContext, startTime, endTime, mRequest, (List<Object>) args[0]);
                    }

                    if (!TextUtils.isEmpty(methodname) && methodname.equals("onAdLoadFailed") && args != null && args.length == 2) {
                        long endTime = System.currentTimeMillis();
                        if (DEBUG) {
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk onAdLoadFailed");
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end arg0:" + args[0]);
                            Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end arg1:" + args[1]);
                        }

                        // Both failure arguments are only logged; the listener sees the same null
                        // list as in the no-ad-spaces case.
                        if (mListener != null) mListener.onResponse(mContext, startTime, endTime, mRequest, null);
                    }

                    return null;
                }
            });
            // If create returns null, loadAds is never called and the listener is never notified
            // for this request.
            NativeAdLoader nativeAdLoader = NativeAdLoader.create(AKAD.getNativeVideoAdLoader(mContext, oAdListener, adSpaces));
            if (nativeAdLoader != null) nativeAdLoader.loadAds();
        } else {
            // With no ad spaces there is nothing to load, so endTime is taken right away and the
            // response is delivered on the executor thread.
            long endTime = System.currentTimeMillis();
            if (DEBUG)
                Log.d("NEWS_SDK_NETWORK", "NetworkMvSdk fetch end " + endTime);

            if (mListener != null) mListener.onResponse(mContext, startTime, endTime, mRequest, null);
        }
    }

    @Override
    public void cancel() {
        // cancel(true) interrupts fetchImpl if it is still running; it has no effect on a load
        // already handed to the SDK.
        if (mTask != null) mTask.cancel(true);
    }
}

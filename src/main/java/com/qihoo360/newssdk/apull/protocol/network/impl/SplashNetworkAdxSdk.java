/*
 * Loads a native splash ad through the TorchAd SDK and hands the result to a Listener, along with
 * the request and response timestamps. fetch runs fetchImpl on the shared executor. fetchImpl
 * first checks that the RequestAdxSdk has a positive ad count, at least one ad space id and at
 * least one template type; if any check fails, it reports a null result at once. Otherwise the SDK
 * callback reports the loaded ad list on success or null on failure, so a caller sees a failure
 * only as a null list.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.TorchAd;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.SplashTorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;

import java.util.List;

public class SplashNetworkAdxSdk extends ApullNetworkRequestBase {
    private final Context mContext;
    /**
     * Must be a RequestAdxSdk, because fetchImpl casts it to read the ad count, the space ids and
     * the template types.
     */
    private final ApullRequestBase mRequest;
    private final Listener mListener;

    public SplashNetworkAdxSdk(Context context, ApullRequestBase request, Listener listener) {
        mContext = context.getApplicationContext();
        mRequest = request;
        mListener = listener;
    }

    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    /**
     * Public, so it can also be called directly on the caller's thread instead of being queued
     * through fetch.
     */
    public void fetchImpl() {
        // Declared final so the anonymous SDK listener below can pass the same start time from
        // either callback.
        final long requestTs = System.currentTimeMillis();

        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk fetch begin " + requestTs);
        }
        int adCount = ((RequestAdxSdk)mRequest).getAdCount();
        List<String> adspaceids = ((RequestAdxSdk)mRequest).getAdSpaceIds();
        int[] temptypes = ((RequestAdxSdk)mRequest).getTemplateTypes();
        // Any missing input ends the load before the SDK is called. For example, an ad count of 0
        // or an empty space id list gives the listener a null response, with responseTs taken now.
        if( adCount <= 0 || adspaceids == null || adspaceids.size() <= 0 || temptypes == null || temptypes.length <= 0 ){
            final long responseTs = System.currentTimeMillis();
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk fetch end " + responseTs);
            }
            if (mListener != null) {
                mListener.onResponse(mContext, requestTs, responseTs, mRequest, null);
            }
            return;
        }
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk adCount:" + adCount);
            Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk adspaceid:" + adspaceids.get(0));
            Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk template:" + temptypes[0]);
        }

        // Only the first ad space id is passed to the SDK. The ad count and template types are
        // checked and logged above but not forwarded.
        TorchAd.getNativeSplashAd(mContext,
                adspaceids.get(0),
                0,
                new SplashTorchAdLoaderListener() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeAd> torchNativeAds) {
                if (DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk onAdLoadSuccess ads:" + torchNativeAds);
                }
                // responseTs is taken when the SDK calls back, so responseTs minus requestTs
                // covers the whole load, including the executor hop.
                final long responseTs = System.currentTimeMillis();
                if (mListener != null) {
                    mListener.onResponse(mContext, requestTs, responseTs, mRequest, torchNativeAds);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMsg) {
                if (DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "SplashNetworkAdxSdk onAdLoadFailed errorCode:" + errorCode + " msg:" + errorMsg);
                }
                final long responseTs = System.currentTimeMillis();
                if (mListener != null) {
                    // A failure reaches the listener the same way as missing inputs, as a null
                    // list. The error code and message appear only in the debug log.
                    mListener.onResponse(mContext, requestTs, responseTs, mRequest, null);
                }
            }
        });
    }

    /**
     * response is null when inputs were missing or the load failed; otherwise it is the SDK's ad
     * list.
     */
    public interface Listener {
        void onResponse(Context ctx,
                        long requestTs,
                        long responseTs,
                        ApullRequestBase request,
                        List<TorchNativeAd> response);
    }
}

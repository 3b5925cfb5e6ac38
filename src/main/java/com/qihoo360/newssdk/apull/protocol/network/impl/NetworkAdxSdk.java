/*
 * Loads native ads through TorchAd for one request and reports the outcome to a Listener. fetch
 * queues fetchImpl on the shared request pool. fetchImpl checks the request's count, ad space ids
 * and template types, builds a TorchAdSpace from the first id and template, and starts the loader.
 * The loader's success callback passes the ads on, while every failure path passes null. Both
 * timestamps go to the listener, so the caller can measure load time.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.TorchAd;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdLoaderListener;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.base.TorchAdSpace;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;

import java.util.List;

public class NetworkAdxSdk extends ApullNetworkRequestBase {

    /**
     * ads is null when the request fails validation or the loader reports failure; requestTs is
     * taken before validation in both cases.
     */
    public interface Listener {
        public void onResponse(Context context, long requestTs, long responseTs,
                               ApullRequestBase request, List<TorchNativeAd> ads);
    }

    private final Context mContext;
    private final ApullRequestBase mRequest;
    private final Listener mListener;

    /**
     * Only the application context is kept, so an Activity passed in is not held by this object.
     */
    public NetworkAdxSdk(Context context, ApullRequestBase request, Listener listener) {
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
     * Runs on the calling thread when invoked directly; fetch is the path that moves it onto the
     * pool. mRequest must be a RequestAdxSdk, since each getter call casts to it.
     */
    public void fetchImpl() {
        final long requestTs = System.currentTimeMillis();

        if (DEBUG) {
            Log.d(TAG_NETWORK, "NetworkAdxSdk fetch begin " + requestTs);
        }

        final int adCount = ((RequestAdxSdk) mRequest).getAdCount();
        final List<String> adSpaceIds = ((RequestAdxSdk) mRequest).getAdSpaceIds();
        final int[] adTemplate = ((RequestAdxSdk) mRequest).getTemplateTypes();


        // Any one of these conditions short-circuits: no loader is created and the listener gets
        // null ads at once.
        if (adCount <= 0 || adSpaceIds == null || adSpaceIds.size() <= 0 || adTemplate == null || adTemplate.length <= 0) {
            long responseTs = System.currentTimeMillis();

            if (DEBUG) {
                Log.d(TAG_NETWORK, "NetworkAdxSdk fetch end " + responseTs);
            }

            if (mListener != null) {
                mListener.onResponse(mContext, requestTs, responseTs, mRequest, null);
            }

            return;
        }

        if (DEBUG) {
            Log.d(TAG_NETWORK, "NetworkAdxSdk adCount:" + adCount);
            Log.d(TAG_NETWORK, "NetworkAdxSdk adspaceid:" + adSpaceIds.get(0));
            Log.d(TAG_NETWORK, "NetworkAdxSdk template:" + adTemplate[0]);
        }

        // Only the first ad space id and the first template type are used; further entries in
        // either list are ignored.
        final TorchAdSpace torchAdSpace = new TorchAdSpace(adSpaceIds.get(0));
        torchAdSpace.setAdNum(adCount);

        // Templates 2201 and 2203 request a 200x150 size, 2202 and 2204 request 1200x627, and any
        // other template adds no size at all.
        if (adTemplate[0] == 2201) {
            torchAdSpace.addAdSize(200,150);
        } else if (adTemplate[0] == 2202) {
            torchAdSpace.addAdSize(1200,627);
        } else if (adTemplate[0] == 2203) {
            torchAdSpace.addAdSize(200,150);
        } else if (adTemplate[0] == 2204) {
            torchAdSpace.addAdSize(1200,627);
        }
        TorchAd.getNativeAdLoader(mContext, torchAdSpace, new TorchAdLoaderListener() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeAd> ads){
                if (DEBUG) {
                    Log.d(TAG_NETWORK, "NetworkAdxSdk onAdLoadSuccess ads:" + ads);
                }
                final long responseTs = System.currentTimeMillis();
                if (mListener != null) {
                    mListener.onResponse(mContext, requestTs, responseTs, mRequest, ads);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode, String msg) {
                if (DEBUG) {
                    Log.d(TAG_NETWORK, "NetworkAdxSdk onAdLoadFailed errorCode:" + errorCode + " msg:" + msg);
                }
                long responseTs = System.currentTimeMillis();
                if (mListener != null) {
                    mListener.onResponse(mContext, requestTs, responseTs, mRequest, null);
                }
            }
        }).loadAds();
    }
}

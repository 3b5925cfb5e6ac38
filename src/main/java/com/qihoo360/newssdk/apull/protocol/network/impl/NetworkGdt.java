/*
 * Loads GDT native ads for one request. fetch queues fetchImpl on the shared request pool.
 * fetchImpl records the request time, asks the RequestGdt for a NativeAD bound to
 * mNativeAdListener, and starts loadAD with the requested count. Results come back through that
 * listener: onADLoaded passes the ads to the caller's Listener and onNoAD passes null, each with
 * both timestamps.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.control.sync.GdtStatusManager;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestGdt;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg.BrowserType;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeAD;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;

import java.util.List;

public class NetworkGdt extends ApullNetworkRequestBase {

    /**
     * ads is null when the ad source reports no ads.
     */
    public interface Listener {
        public void onResponse(long requestTs, long responseTs, ApullRequestBase request,
                               List<NativeADDataRef> ads);
    }

    private final Context mContext;
    /**
     * The request, listener and timestamps belong to this load, so overlapping loads each report
     * to their own listener with their own request.
     */
    private final ApullRequestBase mRequest;
    private final Listener mListener;
    /**
     * One listener per load; status and error events go to GdtStatusManager, not to mListener.
     */
    public final NativeAD.NativeAdListener mNativeAdListener = new NativeAD.NativeAdListener(){
        // Stores the response time in mResponseTs before handing the list and both timestamps to
        // the caller.
        @Override
        public void onADLoaded(List<NativeADDataRef> adList) {
            mResponseTs = System.currentTimeMillis();
            if (DEBUG) {
                Log.d(TAG_NETWORK, "NetworkGdt fetch end onADLoaded arg0:" + adList);
            }
            if (mListener != null) {
                mListener.onResponse(mRequestTs, mResponseTs, mRequest, adList);
            }
        }

        @Override
        public void onNoAD(int code) {
            long responseTs = System.currentTimeMillis();
            if (DEBUG) {
                Log.d(TAG_NETWORK, "NetworkGdt fetch end onNoAD arg0:" + code);
            }
            if (mListener != null) {
                mListener.onResponse(mRequestTs, responseTs, mRequest, null);
            }
        }

        @Override
        public void onADStatusChanged(NativeADDataRef adData) {
            if (DEBUG) {
                Log.d(TAG_NETWORK, "NetworkGdt onADStatusChanged arg0:" + adData);
            }
            GdtStatusManager.notifyADStatusChanged(adData);
        }

        @Override
        public void onADError(NativeADDataRef adData, int errorCode) {
            if (DEBUG) {
                Log.d(TAG_NETWORK, "NetworkGdt onADError arg0:" + adData);
            }
            GdtStatusManager.notifyADError(adData, errorCode);
        }
    };
    /**
     * Set by fetchImpl before loadAD is called, so the load callbacks report the time the load
     * began.
     */
    private long mRequestTs;
    private long mResponseTs;


    public NetworkGdt(Context context, ApullRequestBase request,
                      Listener listener) {
        mContext = context;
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
     * mRequest must be a RequestGdt, since it is cast here; the browser type is set on the
     * NativeAD before loadAD is called.
     */
    private void fetchImpl() {
        mRequestTs = System.currentTimeMillis();

        if (DEBUG) {
            Log.d(TAG_NETWORK, "NetworkGdt fetch begin " + mRequestTs);
        }
        int adCount = ((RequestGdt) mRequest).getAdCount();

        NativeAD nativeAD = ((RequestGdt) mRequest).getNativeAd(mContext, mNativeAdListener);
        nativeAD.setBrowserType(BrowserType.Inner);
        nativeAD.loadAD(adCount);
    }

    /**
     * Same behaviour as the base class: interrupts the queued or running fetch task, and does
     * nothing before fetch.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

}

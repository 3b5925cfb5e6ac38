/*
 * Runs one policy-configuration request on a background executor and reports the outcome to a
 * listener. fetch() submits fetchImpl(), which sends the request body through ProtocolRequest,
 * turns the reply bytes into a String, classifies the call as success, failure or timeout, and
 * records the elapsed time in NetworkPerformance. The listener is then called on the same worker
 * thread with the timing, the request, the reply text (null when nothing came back) and the
 * status. cancel() only affects a task already started by fetch().
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.utils.LogX;

/**
 * 请求模块获取配置信息
 */
public class RequestApullPolicyNetwork extends ApullNetworkRequestBase {

    public RequestApullPolicyNetwork(Context context, RequestApullPolicy request, Listener listener) {
        // Keeps the application context, so the queued task does not hold a shorter-lived context
        // such as an Activity.
        mContext = context.getApplicationContext();
        this.mRequest = request;
        this.mListener = listener;
    }

    /**
     * Returns at once; the result arrives later through the listener, not on the caller's thread.
     */
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        long startTime = System.currentTimeMillis();

        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch begin:" + startTime);
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch URI:" + mRequest.getURI());
        }

        String data = null;
        ProtocolRequest mProtocolRequest = new ProtocolRequest(mRequest.getURI(), null, false);
        // Starts as failure and becomes success only if query() returns without throwing. A null
        // result or a null payload still counts as success, with data left null.
        int networkStatus = NetworkPerformance.NetworkPerf.HTTP_FAIL;
        try {
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 1");
            }
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork request"+mRequest.getData());
            }
            ProtocolRequest.CheckResult mCheckResult = mProtocolRequest.query(mRequest.getData().getBytes());
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 2");
            }
            if (mCheckResult != null) {
                if (mCheckResult.mData != null) {
                    if (DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 3");
                    }
                    // Decodes with the platform default charset.
                    String tmp = new String(mCheckResult.mData);
                    data = tmp;
                    
                    if (DEBUG) {
                        LogX.printLongLog("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork:", tmp);
                    }
                }
            }
            networkStatus = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_NETWORK", e.toString());
            }
        }

        // Only a failed call is reclassified, by wall time. A failure after 16000 ms becomes
        // HTTP_TIMEOUT; one after 3000 ms stays HTTP_FAIL. A slow success is never changed.
        if (networkStatus == NetworkPerformance.NetworkPerf.HTTP_FAIL && System.currentTimeMillis() - startTime >= 15 * 1000) {
            networkStatus = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
        }
        // Records the elapsed milliseconds together with the final status.
        NetworkPerformance.add(System.currentTimeMillis() - startTime, 0, networkStatus);
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork check 5");
        }
        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch end:" + endTime);
            Log.d("NEWS_SDK_NETWORK", "RequestApullPolicyNetwork fetch time:" + (endTime - startTime));
        }

        // Runs on the executor thread, so a listener that touches views must post to the UI thread
        // itself.
        if (mListener != null) {
            mListener.onResponse(mContext, startTime, endTime, mRequest, data, networkStatus);
        }

    }

    /**
     * Does nothing before fetch(). Passing true lets a task that is already running be
     * interrupted.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    private final Context mContext;
    private final RequestApullPolicy mRequest;
    private final Listener mListener;

    /**
     * Receives one callback per fetch(); data is null on failure or on an empty reply.
     */
    public static interface Listener {
        public void onResponse(Context context, long startTime, long endTime, RequestApullPolicy request, String data, int networkStatus);
    }

}

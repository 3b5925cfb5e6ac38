/*
 * Requests a promotion payload and reports it, together with a network-performance code, to a
 * Listener. fetch queues fetchImpl on the shared executor. fetchImpl serializes the request
 * message, sends it with ProtocolRequest and parses the RespondMessage. It Base64-decodes the
 * commercial_promotion_result field into a string and records elapsed time and outcome with
 * NetworkPerformance. It then calls the listener exactly once with the string, or null, and the
 * outcome code.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.apull.cloudsafe.ProtocolRequest;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.apull.protocol.support.RespondMessage;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.utils.LogX;

public class NetworkV6V11 extends ApullNetworkRequestBase {
    /**
     * promotionJson is null when there is no reply data, the response lacks the promotion field,
     * or an exception occurred. networkPerformance is HTTP_SUCCESS, HTTP_FAIL or HTTP_TIMEOUT.
     */
    public interface Listener {
        void onResponse(Context context, long startTime, long endTime, ApullRequestBase apullRequest, String promotionJson, int networkPerformance);
    }

    private final Context mContext;
    private final ApullRequestBase mRequest;
    private final Listener mListener;

    public NetworkV6V11(Context context, ApullRequestBase request, Listener listener) {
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
        String entryString = null;

        final long startTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch begin:" + startTime);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch URI:" + mRequest.getURI());
        }

        RequestMessage iMessage = ((RequestApull) mRequest).getApullRequestMessage(mContext);
        // Starts as HTTP_FAIL and changes to success only if the whole try block finishes without
        // an exception.
        int ret = NetworkPerformance.NetworkPerf.HTTP_FAIL;

        ProtocolRequest req = new ProtocolRequest(mRequest.getURI(), null, false);
        try {
            if (DEBUG)
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 1");

            ProtocolRequest.CheckResult reqResult = req.query(iMessage.toByteArray());

            if (DEBUG)
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 2");

            // A null result or missing data skips parsing but still falls through to HTTP_SUCCESS,
            // so an empty reply counts as a successful call with a null payload.
            if (reqResult != null && reqResult.mData != null) {
                if (DEBUG)
                    Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 3");

                RespondMessage rMessage = RespondMessage.parseFrom(reqResult.mData);
                if (rMessage.hasCommercial_promotion_result) {
                    if (DEBUG)
                        Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 4");

                    byte[] byteArray = rMessage.commercial_promotion_result.toByteArray();

                    // The field holds Base64 text; NO_WRAP decoding yields bytes that become a
                    // String in the platform default charset.
                    entryString = new String(Base64.decode(byteArray, Base64.NO_WRAP));

                    if (DEBUG)
                        LogX.printLongLog("NEWS_SDK_NETWORK", "apullresponse:", entryString);
                }
            }

            // Reached only when query, parsing and decoding all succeed, including the no-data
            // case above.
            ret = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if (DEBUG)
                Log.e("NEWS_SDK_NETWORK", e.toString());
        }

        long consume = System.currentTimeMillis() - startTime;
        // Failures taking 15000 ms or longer are reclassified as timeouts. For example, a failure
        // after 16200 ms becomes HTTP_TIMEOUT, while one after 3000 ms stays HTTP_FAIL. A success
        // is never reclassified.
        if (ret == NetworkPerformance.NetworkPerf.HTTP_FAIL && consume >= 15000) {
            ret = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
        }

        // The elapsed time is measured again here, so it can be slightly larger than consume.
        NetworkPerformance.add(System.currentTimeMillis() - startTime, 0, ret);

        if (DEBUG)
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 5");

        final long endTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch end:" + endTime);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch time:" + (endTime - startTime));
        }

        // Invoked on the executor thread, after the performance sample is recorded.
        if (mListener != null) mListener.onResponse(mContext, startTime, endTime, mRequest, entryString, ret);
    }

    @Override
    public void cancel() {
        // cancel(true) interrupts the task, so the listener may never be called for a cancelled
        // fetch.
        if (mTask != null) mTask.cancel(true);
    }
}

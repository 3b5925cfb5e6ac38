/*
 * Fetches splash ad data over a protobuf protocol and reports the decoded text, a result code and
 * the timing to a Listener. fetch queues fetchImpl on the shared executor. fetchImpl serializes
 * the RequestApull's message, sends it through ProtocolRequest to the request URI, and
 * Base64-decodes the commercial promotion field of the reply. Before the listener is called, each
 * run's duration and outcome are recorded in NetworkPerformance. cancel stops the queued or
 * running task.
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

public class SplashNetworkSsp extends ApullNetworkRequestBase {
    private final Context mContext;
    /**
     * Must be a RequestApull, because fetchImpl casts it to build the request message.
     */
    private final ApullRequestBase mRequest;
    private final Listener mListener;

    public SplashNetworkSsp(Context context, ApullRequestBase request, Listener listener) {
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

    private void fetchImpl() {
        long requestTs = System.currentTimeMillis();
        String respData = null;
        // Starts as HTTP_FAIL and becomes HTTP_SUCCESS only if the query and the parsing finish
        // without throwing.
        int result = NetworkPerformance.NetworkPerf.HTTP_FAIL;
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch begin:" + requestTs);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch URI:" + mRequest.getURI());
        }
        RequestMessage requestMessage = ((RequestApull)mRequest).getApullRequestMessage(mContext);
        ProtocolRequest protocolRequest = new ProtocolRequest(mRequest.getURI(), null, false);
        try {
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 1");
            }
            ProtocolRequest.CheckResult checkResult = protocolRequest.query(requestMessage.toByteArray());
            if (DEBUG) {
                Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 2");
            }
            if (checkResult != null && checkResult.mData != null) {
                if (DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 3");
                }
                // Parsing happens only when the query returned bytes. A null check result or null
                // data skips straight to the success mark, with respData still null.
                RespondMessage respondMessage = RespondMessage.parseFrom(checkResult.mData);
                if (respondMessage.hasCommercial_promotion_result) {
                    if (DEBUG) {
                        Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 4");
                    }
                    byte[] headImage = respondMessage.commercial_promotion_result.toByteArray();
                    // The field holds Base64 text. It is decoded and then turned into a String
                    // using the platform default charset.
                    String adResponse = new String(Base64.decode(headImage, Base64.NO_WRAP));
                    respData = adResponse;
                    if (DEBUG) {
                        LogX.printLongLog("NEWS_SDK_NETWORK", "apullresponse:", adResponse);
                    }
                }
            }
            // This line is also reached when the reply has no promotion field. So HTTP_SUCCESS
            // with a null respData means the exchange worked but carried no ad.
            result = NetworkPerformance.NetworkPerf.HTTP_SUCCESS;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("NEWS_SDK_NETWORK", e.toString());
            }
        }
        // A failure that took at least 15000 ms is counted as a timeout instead. For example, an
        // exception after 16200 ms gives HTTP_TIMEOUT, while one after 3000 ms stays HTTP_FAIL.
        if (result == NetworkPerformance.NetworkPerf.HTTP_FAIL &&
                System.currentTimeMillis() - requestTs >= 15000) {
            result = NetworkPerformance.NetworkPerf.HTTP_TIMEOUT;
        }
        // Every run is recorded, successful or not, with its elapsed milliseconds and its result
        // code.
        NetworkPerformance.add(System.currentTimeMillis() - requestTs, 0, result);
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 check 5");
        }
        long responseTs = System.currentTimeMillis();
        if (DEBUG) {
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch end:" + responseTs);
            Log.d("NEWS_SDK_NETWORK", "NetworkV6V11 fetch time:" + (responseTs - requestTs));
        }
        if (mListener != null) {
            // The listener is called at the end of every run that is not cancelled, so it also
            // learns of failures: respData is then null and result is HTTP_FAIL or HTTP_TIMEOUT.
            mListener.onResponse(mContext, requestTs, responseTs, mRequest, respData, result);
        }
    }

    /**
     * Does nothing if fetch has not yet set mTask. cancel(true) interrupts a task that is already
     * running. Under the Future contract, a task cancelled before it starts never runs, so the
     * listener gets no call in that case.
     */
    public void cancel() {
        if(mTask != null){
            mTask.cancel(true);
        }
    }

    public interface Listener {
        void onResponse(Context ctx,
                        long requestTs,
                        long responseTs,
                        ApullRequestBase request,
                        String respData,
                        int result);
    }
}

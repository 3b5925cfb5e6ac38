/*
 * Shared base for ad-loading requests: subclasses implement fetch, submit work to a three-thread
 * pool shared by all of them, and store the Future in mTask so cancel can interrupt it.
 */
package com.qihoo360.newssdk.apull.protocol.network;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ApullNetworkRequestBase {

    public static final boolean DEBUG = NewsSDK.isDebug();
    public static final String TAG_NETWORK = "NEWS_SDK_NETWORK";
    public static final String TAG_DETAIL = "NEWS_SDK_DETAIL";
    public static final int TIMEOUT = 15000;

    public static ExecutorService sExecutors = Executors.newFixedThreadPool(3);

    public Future<?> mTask;

    public abstract void fetch();

    /**
     * Does nothing before fetch has set mTask.
     */
    public void cancel() {
        if (mTask != null) mTask.cancel(true);
    }

}

/*
 * Shared base for request fetchers. It holds a 15-second timeout, a debug flag read once at class
 * load, a five-thread pool shared by all subclasses, and each instance's task handle.
 */
package com.qihoo360.newssdk.protocol.network;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class NetworkRequestBase {

    public static final String TAG = "NEWS_SDK_NETWORK";
    public static final boolean DEBUG = NewsSDK.isDebug();

    public static final int TIMEOUT = 15000;

    public static ExecutorService sExecutors = Executors.newFixedThreadPool(5);

    public Future<?> mTask;
}

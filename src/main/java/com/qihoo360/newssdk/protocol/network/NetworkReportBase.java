/*
 * Shared base for report senders. It holds a 15-second timeout, a debug flag read once at class
 * load, a three-thread pool shared by all subclasses, and each instance's task handle.
 */
package com.qihoo360.newssdk.protocol.network;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class NetworkReportBase {

    public static final String TAG_A = "NEWS_SDK_NEWS_REPORT";
    public static final boolean DEBUG = NewsSDK.isDebug();

    public static final int TIMEOUT = 15000;

    public static ExecutorService sExecutors = Executors.newFixedThreadPool(3);

    public Future<?> mTask;
}

/*
 * Shared base for fire-and-forget report senders: subclasses implement fetch, run their work on a
 * two-thread pool that all subclasses share, and keep the returned Future in mTask.
 */
package com.qihoo360.newssdk.apull.protocol.network;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ApullNetworkReportBase {

    public static final boolean DEBUG = NewsSDK.isDebug();
    public static final String TAG_APULL_REPORT = "NEWS_SDK_APULL_REPORT";
    public static final int TIMEOUT = 15000;

    public static ExecutorService sExecutors = Executors.newFixedThreadPool(2);
    public Future<?> mTask;

    public abstract void fetch();
}

/*
 * Fetches one URL on a shared two-thread pool and writes the response stream into a given disk
 * cache under that URL, retrying when the save fails. fetch queues the work and keeps its Future
 * so that cancel can interrupt it. When the attempts end, the listener receives only the URL and
 * must check the cache itself to learn the outcome.
 */
package com.qihoo360.newssdk.support.download;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloadNetwork {
    private final static String TAG = "FileDownloadNetwork";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private final DiskCache mDiskCache;
    public interface Listener {
        public void onFileDownloaded(String url);
    }

    /**
     * Shared by every instance, so at most two downloads run at once; the rest wait in the pool's
     * queue.
     */
    protected static ExecutorService sExecutors = Executors.newFixedThreadPool(2);
    private final String mUrl;
    private final Listener mListener;
    /**
     * Null until fetch is called, so cancel does nothing before then.
     */
    protected Future<?> mTask;

    public FileDownloadNetwork(DiskCache diskCache, String url, Listener l) {
        mDiskCache = diskCache;
        mUrl = url;
        mListener = l;
    }

    public void fetch() {
        if (DEBUG) {
            Log.d(TAG, "fetch");
        }

        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    public void cancel() {
        if (DEBUG) {
            Log.d(TAG, "cancel");
        }
        if (mTask != null) {
            // Passing true interrupts a task that is running. A task cancelled before it starts
            // never runs, so its listener is never called.
            mTask.cancel(true);
        }
    }

    /**
     * Makes up to 3 attempts and stops at the first save that succeeds. Here error == true means
     * the save succeeded. The listener is called once either way; it tells success from failure
     * by looking the URL up in the cache.
     */
    private void fetchImpl() {
        if (DEBUG) {
            Log.d(TAG, "fetchImpl");
        }
        int count = 3;
        boolean error = false;
        do {
            error = downloadImage();
            count--;
            if (DEBUG) {
                // 3 - count is the number of the attempt just made: 1, then 2, then 3.
                Log.d(TAG, "download " + mUrl + " " + (3 - count));
            }
        } while (!error && count > 0);
        mListener.onFileDownloaded(mUrl);
    }

    /**
     * Opens the URL with getContent and, if that yields a stream, returns the cache's save result
     * for it under mUrl. Any exception, including a ClassCastException when the content is not an
     * InputStream, gives false. The stream is closed in finally whatever the result.
     */
    private boolean downloadImage() {
        InputStream is = null;
        try {
            URL url = new URL(mUrl);
            is = (InputStream) url.getContent();
            if (is != null) {
                return mDiskCache.save(mUrl, is, null);
            }

        } catch (Throwable e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}

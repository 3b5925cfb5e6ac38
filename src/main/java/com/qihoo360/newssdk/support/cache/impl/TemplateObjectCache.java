/*
 * Same lazily opened string cache as LiteObjectCache, but in a template subdirectory with larger
 * size and count limits. Both put and get catch every Exception, so a failed write is dropped, and
 * a missing entry or an unopened cache gives null.
 */
package com.qihoo360.newssdk.support.cache.impl;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.cache.utils.DiskLruCache;
import com.qihoo360.newssdk.support.cache.utils.StorageUtils;

import java.io.File;

/**
 * 一个单实例的简单的小对象缓存类，在本地实现K,V文件式缓存
 */
public class TemplateObjectCache {
    // 缓存大小和数量
    private static final int MAX_CACHE_SIZE = 30 * 1024 * 1024; // 30M
    private static final int MAX_CACHE_COUNT = 3000; // 个数
    // 本地缓存目录
    private static String SUB_CACHE_DIR_NAME = "template";
    private static DiskLruCache mCache = null;

    public static void put(String key, String value) {
        if (mCache == null) initCache();
        try {
            if (mCache != null) {
                DiskLruCache.Editor editor = mCache.edit(key);
                try {
                    editor.set(0, value);
                    editor.commit();
                } catch (Exception e) {
                    // A failure in set or commit aborts the edit; the outer catch absorbs anything
                    // else, including a failed abort.
                    editor.abort();
                }
            }
        } catch (Exception e) {
        }
    }

    public static String get(String key) {
        if (mCache == null) initCache();
        try {
            // mCache is not null-checked here; if it could not be opened, the NullPointerException
            // is caught and null is returned.
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            if (snapshot != null) return snapshot.getString(0);
        } catch (Exception e) {
        }
        return null;
    }


    private static void initCache() {
        try {
            if (NewsSDK.getContext() == null) {
                return;
            }
            File cacheDir = StorageUtils.getCacheDirectory(NewsSDK.getContext());
            // Errors are logged and leave mCache null, so the next put or get tries to open it
            // again.
            mCache = DiskLruCache.open(new File(cacheDir, SUB_CACHE_DIR_NAME), 1, 1, MAX_CACHE_SIZE, MAX_CACHE_COUNT);
        } catch (Throwable e) {
            Log.e("NEWSSDK_CACHE", "" + e);
        }
    }
}

/*
 * Wraps one lazily opened DiskLruCache in a liteobj subdirectory of the SDK cache directory and
 * offers string put and get by key. The first call opens the cache. While NewsSDK has no context
 * the cache stays null, so put does nothing, get returns null, and the next call tries again. Each
 * entry holds one string at index 0.
 */
package com.qihoo360.newssdk.support.cache.impl;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.cache.utils.DiskLruCache;
import com.qihoo360.newssdk.support.cache.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 一个单实例的简单的小对象缓存类，在本地实现K,V文件式缓存
 */
public class LiteObjectCache {
    // 缓存大小和数量
    private static final int MAX_CACHE_SIZE = 2 * 1024 * 1024; // 2M
    private static final int MAX_CACHE_COUNT = 300; // 个数

    private static String SUB_CACHE_DIR_NAME = "liteobj";

    private static DiskLruCache mCache = null;

    public static void put(String key, String value) {
        if (mCache == null) initCache();
        try {
            if (mCache != null) {
                DiskLruCache.Editor editor = mCache.edit(key);
                // The flag lets the finally block abort the edit when set or commit throws, so the
                // edit is not left open.
                boolean committed = false;
                try {
                    editor.set(0, value);
                    editor.commit();
                    committed = true;
                } finally {
                    if (!committed && editor != null) editor.abort();
                }
            }
        } catch (IOException e) {
        }
    }

    public static String get(String key) {
        if (mCache == null) initCache();
        try {
            if (mCache != null) {
                DiskLruCache.Snapshot snapshot = mCache.get(key);
                if (snapshot != null) return snapshot.getString(0);
            }
        } catch (IOException e) {
        }
        return null;
    }


    private static void initCache() {
        try {
            if (NewsSDK.getContext() == null) {
                return;
            }
            File cacheDir = StorageUtils.getCacheDirectory(NewsSDK.getContext());
            // Any failure is logged and leaves mCache null, so a later put or get retries.
            mCache = DiskLruCache.open(new File(cacheDir, SUB_CACHE_DIR_NAME), 1, 1, MAX_CACHE_SIZE, MAX_CACHE_COUNT);
        } catch (Throwable e) {
            Log.e("NEWSSDK_CACHE", "" + e);
        }
    }
}

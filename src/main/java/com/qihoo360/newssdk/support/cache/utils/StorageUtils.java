package com.qihoo360.newssdk.support.cache.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the SDK's disk caches live: the app's external cache folder when storage is mounted
 * and writable, else its internal cache folder.
 */
public class StorageUtils {

    public static File getCacheDirectory(Context context) {
        File dir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            dir = null;
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File(context.getFilesDir().getParentFile(), "cache");
        }
        dir.mkdirs();
        return dir;
    }
}

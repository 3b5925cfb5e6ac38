/*
 * Keeps one lazily created manager that owns an LRU disk cache of downloaded files and answers
 * file requests from that cache before going to the network. On a cache miss, download hands the
 * URL and the same cache to a FileDownloadNetwork task. When that task finishes, its callback
 * looks the URL up again and reports success or failure from what it finds. The cache lives in a
 * "file_cache" folder under the storage cache directory, with a "uil-images" subfolder as its
 * reserve. Callbacks for a network download run on that task's pool thread, not on the caller's
 * thread.
 */
package com.qihoo360.newssdk.support.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 单例类，下载管理器，负责文件下载任务及本地缓存的控制
 *
 */
public class FileDownloadManager {
    private static FileDownloadManager sInstance;
    private static final String TAG = "FileDownloadManager";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private DiskCache mDiskCache;

    /**
     * The first call creates the instance and its cache; later calls return that same object.
     */
    public static FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    /**
     * If building the cache throws IOException, mDiskCache stays null; every later lookup then
     * throws inside the catch-all blocks below, so getDownloadedFile returns null and download
     * ends in onDownloadFail.
     */
    private FileDownloadManager() {
        try {
            File cacheDir = getCacheDir(NewsSDK.getContext());
            File reserveCacheDir = getReserveCacheDir(NewsSDK.getContext());
            if (DEBUG) {
                Log.d(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
                Log.d(TAG, "reserveCacheDir:" + reserveCacheDir.getAbsolutePath());
            }
            FileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
            // The size limit is 20 * 1024 * 1024 = 20,971,520 bytes; a max file count of 0 puts no
            // limit on the number of files. Files are named by the hash code of their URL.
            mDiskCache = new LruDiskCache(cacheDir, reserveCacheDir, fileNameGenerator, 20 * 1024 * 1024L, 0);
        } catch (IOException e) {
        }
    }

    /**
     * Returns the file_cache folder under the directory chosen by StorageUtils, without creating
     * it; returns null if that lookup throws.
     */
    private File getCacheDir(Context context) {
        File file = null;
        try {
            File cacheFile = StorageUtils.getCacheDirectory(NewsSDK.getContext());
            file = new File(cacheFile, "file_cache");
        } catch (Throwable t) {
        }
        return file;
    }

    /**
     * Prefers a uil-images folder inside file_cache and creates it if absent. mkdir makes only one
     * level, so it fails if file_cache does not exist yet; in that case file_cache itself is
     * returned. Returns null if anything throws.
     */
    private File getReserveCacheDir(Context context) {
        File file = null;
        try {
            File cacheDir = getCacheDir(context);
            File reserveCacheDir = new File(cacheDir, "uil-images");
            if (!reserveCacheDir.exists()) {
                if (!reserveCacheDir.mkdir()) {
                    return cacheDir;
                }
            }
            file = reserveCacheDir;
        } catch (Throwable t) {
        }
        return file;
    }

    /**
     * Returns the absolute path of the cached copy of fileUrl, or null when it is not cached, the
     * cached file has vanished, or the lookup throws.
     */
    public String getDownloadedFile(String fileUrl) {
        try {
            File f = mDiskCache.get(fileUrl);
            if (f != null && f.exists()) {
                //文件存在，直接返回
                return f.getAbsolutePath();
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Takes a local path, not a URL: true only if something exists there and it is not a
     * directory.
     */
    public boolean existsInLocal(String filePath) {
        File f = new File(filePath);
        return f.exists() && !f.isDirectory();
    }

    /**
     * onDownloadStart always fires first, even for an empty URL, which then gets onDownloadFail at
     * once. A cache hit reports success on the caller's thread.
     */
    public void download(Context context, final String fileUrl, final Listener listener) {
        listener.onDownloadStart(fileUrl);
        if (TextUtils.isEmpty(fileUrl)) {
            listener.onDownloadFail(fileUrl);
            return;
        }
        try {
            File f = mDiskCache.get(fileUrl);
            if (f != null && f.exists()) {
                //文件存在，直接返回
                listener.onDownloadSuccess(fileUrl, f.getAbsolutePath());
                if (DEBUG) {
                    Log.d(TAG, "download file exist fileUrl" + fileUrl);
                    Log.d(TAG, "download file exist filePath" + f.getAbsolutePath());
                }
                return;
            }
        } catch (Throwable t) {
        }

        // The network task saves into this same mDiskCache, so the lookup in the callback finds a
        // file only if one of its saves succeeded.
        new FileDownloadNetwork(mDiskCache, fileUrl, new FileDownloadNetwork.Listener() {
            @Override
            public void onFileDownloaded(String url) {
                try {
                    File f = mDiskCache.get(url);
                    if (f != null && f.exists()) {
                        //文件存在，直接返回
                        listener.onDownloadSuccess(url, f.getAbsolutePath());
                        if (DEBUG) {
                            Log.d(TAG, "download success fileUrl" + url);
                            Log.d(TAG, "download success filePath" + f.getAbsolutePath());
                        }
                        return;
                    }
                } catch (Throwable t) {
                }
                // Reached when the cache still has no existing file for the URL, or when the
                // lookup throws.
                listener.onDownloadFail(url);
                if (DEBUG) {
                    Log.d(TAG, "download fail fileUrl" + url);

                }
            }
        }
        ).fetch();
    }

    //下载回调
    public interface Listener {

        /**
         * 准备开始下载
         *
         * @param fileUrl
         */
        public void onDownloadStart(String fileUrl);

        /**
         * 下载成功
         *
         * @param filePath
         */
        public void onDownloadSuccess(String fileUrl, String filePath);

        /**
         * 下载失败
         *
         * @param fileUrl
         */
        public void onDownloadFail(String fileUrl);
    }
}

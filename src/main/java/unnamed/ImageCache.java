/*
 * A singleton that stores downloaded images as files and keeps recent bitmaps in memory. Each url
 * maps to a file named from its MD5, under the temp dir from StorageUtil or, if that is empty, the
 * app's files dir. download starts at most one ImageDownloadTask per url and records a weakly held
 * listener. When a task succeeds, the shared download listener notifies that listener and clears
 * both entries. getBitmap checks memory first and then decodes the file, while getFile only checks
 * that the file exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    /**
     * Weak references let a listener be collected while its download is still running, in which
     * case it is simply not told. Only one listener per url is kept: the latest.
     */
    private final Map<String, WeakReference<CacheListener>> listeners;
    private final Map<String, ImageDownloadTask> downloads;
    /**
     * Holds weak references, so a bitmap can be collected while its entry is still among the 20.
     * getBitmap then drops the entry and reloads the image from disk.
     */
    private final LruCache<String, WeakReference<Bitmap>> bitmapCache; // cache of 20 images

    public interface CacheListener {
        void onCached(String url);
    }

    private static ImageCache instance;

    public static ImageCache getInstance() {
        if( instance == null ) {
            instance = new ImageCache();
        }
        return instance;
    }

    private ImageCache() {
        listeners = new HashMap<String, WeakReference<CacheListener>>();
        downloads = new HashMap<String, ImageDownloadTask>();
        bitmapCache = new LruCache<String, WeakReference<Bitmap>>(20);
    }


    /**
     * Get cached bitmap if it exists. If not, return null.
     * @param context   Context used for the fallback cache directory
     * @param url   Remote url
     * @return if local image exists, return bitmap, or else return null
     */
    public Bitmap getBitmap(Context context, String url) {
        if( !TextUtils.isEmpty(url) ) {
            WeakReference<Bitmap> reference = bitmapCache.get(url);
            Bitmap bitmap = null;

            if( reference != null ) {
                bitmap = reference.get();

                if( bitmap != null ) {
                    return bitmap;
                }
                else {
                    // The bitmap was collected, so the stale entry is removed before falling back
                    // to the file.
                    bitmapCache.remove(url);
                }
            }

            File file = new File(cachePath(context, url));
            if( file.exists() && !file.isDirectory() ) {
                try {
                    // A decode failure, including OutOfMemoryError, is swallowed and leaves bitmap
                    // null. The caller then gets null, as if no file existed.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                catch( Throwable thr ) {
                    if( thr instanceof OutOfMemoryError ) {
                    }
                }

                if( bitmap != null ) {
                    // Only decoded bitmaps are cached, so a missing or undecodable file is read
                    // from disk again on each call.
                    bitmapCache.put(url, new WeakReference<Bitmap>(bitmap));
                }
            }

            return bitmap;
        }

        return null;
    }

    public File getFile(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            File file = new File(cachePath(context, url));
            if( file.exists() && !file.isDirectory() ) {
                return file;
            }
            return null;
        }
        return null;
    }


    /**
     * Synchronized on the cache, as is the download callback, so checks and updates of downloads
     * and listeners never interleave. When rewrite is false and the file already exists, nothing
     * happens and the listener is not called.
     */
    public synchronized void download(Context context, CacheListener listener, String url, boolean rewrite) {
        if( !TextUtils.isEmpty(url) ) {
            String path = cachePath(context, url);

            if( rewrite || !fileExists(path) ) {
                ImageDownloadTask task = downloads.get(url);
                // a task whose attempts all failed is done but still listed: start a new one
                if( task != null && !task.future.isDone() ) {
                    // While a download for the url is still running, only the listener is
                    // recorded, replacing any earlier one.
                    if( listener != null ) {
                        listeners.put(url, new WeakReference<CacheListener>(listener));
                    }

                }
                else {
                    // The task is started before it is put in downloads. This is safe because the
                    // callback takes the same lock and cannot remove the entry until this method
                    // returns.
                    task = new ImageDownloadTask(downloadListener, url, path);
                    task.start();
                    downloads.put(url, task);

                    if( listener != null ) {
                        listeners.put(url, new WeakReference<CacheListener>(listener));
                    }
                }
            }
        }
    }

    private boolean fileExists(String path) {
        File file = new File(path);

        return file.exists() && !file.isDirectory();
    }

    /**
     * The path is the first hex digit, then "/sp_tmp_" and the full hash; for example, a hash
     * starting "a3" gives <dir>/a/sp_tmp_a3…. Returns null if any step throws.
     */
    private String cachePath(Context context, String url) {
        try {
            String tempDir = StorageUtil.getTempDir();
            File tempFile = null;
            if (!TextUtils.isEmpty(tempDir)) {
                tempFile = new File(tempDir);
            }
            // A null or empty temp dir falls back to context.getFilesDir().
            File fullDir = tempFile == null ? context.getFilesDir() : tempFile;

            // files are grouped by the first hex digit of the url's MD5
            String hexStr = md5Hex(url);
            String subDir = hexStr.charAt(0) + "/sp_tmp_" + hexStr;

            return new File(fullDir, subDir).getAbsolutePath();
        }
        catch( Throwable e ) {
        }

        return null;
    }

    private String md5Hex(String s) {
        String ret;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(s.getBytes());
            byte [] data = md.digest();
            StringBuilder sb = new StringBuilder("");
            for( byte b : data ) {
                // Java bytes are signed, so adding 0x100 maps -1..-128 to 255..128. Values below
                // 0x10 get a leading zero so every byte gives two hex digits; for example, -1
                // gives "ff" and 5 gives "05".
                int i = b;
                if( i < 0 ) {
                    i += 0x100;
                }
                if( i < 0x10 ) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            ret = sb.toString();
        }
        catch( Exception e ) {
            ret = "";
        }

        return ret;
    }


    // Download listener
    private final ImageDownloadTask.DownloadListener2 downloadListener = new ImageDownloadTask.DownloadListener2() {
        @Override
        public void onDownloaded(String url) {
            synchronized( ImageCache.this ) {
            // Runs on the download thread once the file is written. The listener is called while
            // the cache lock is held, and then the url's task and listener are cleared so that a
            // later download call starts fresh.
            WeakReference<CacheListener> reference = listeners.get(url);
            CacheListener listener = null;

            if( reference != null ) {
                listener = reference.get();
                if( listener != null ) {
                    listener.onCached(url);
                }
            }

            downloads.remove(url);
            listeners.remove(url);
            }
        }

    };


}

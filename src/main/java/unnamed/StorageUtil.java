/*
 * Resolves, caches and creates a temp directory under external storage. getExternalStorageRoot
 * returns the root path only while media is mounted, joinPath puts exactly one slash between two
 * parts, and ensureDir creates missing directories.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtil {
    private static String tempDir = null;
    public static String getTempDir() {
        // If storage is not mounted on the first call, tempDir stays null and later calls retry;
        // once cached, the directory is recreated only while storage is mounted.
        if (tempDir == null) {
            String sd = getExternalStorageRoot();
            if (sd != null) {
                tempDir = joinPath(sd, "360/MobileSafe/temp/");
                ensureDir(tempDir);
            }
        }
        else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ensureDir(tempDir);
            }
        }
        return tempDir;
    }

    public static String getExternalStorageRoot() {
        String eroot = null;
        String ms;
        try {
            ms = Environment.getExternalStorageState();
        }
        catch (Exception e) {
            ms = null;
        }
        if (!TextUtils.isEmpty(ms)) {
            if (ms.equals(Environment.MEDIA_MOUNTED)) {
                eroot = Environment.getExternalStorageDirectory().toString();
            }
        }
        return eroot;
    }

    public static String joinPath(String d, String f) {
        if (d == null) {
            d = "";
        }
        if (f == null) {
            f = "";
        }
        StringBuilder p = new StringBuilder(d);
        // joinPath("/sdcard", "a") and joinPath("/sdcard/", "a") both give "/sdcard/a";
        // joinPath(null, "a") gives "/a".
        if (!d.endsWith("/")) {
            p.append('/');
        }
        p.append(f);
        return p.toString();
    }

    /**
     * True if the path is already a directory or mkdirs succeeds; false when a file occupies the
     * path or creation fails.
     */
    public static boolean ensureDir(String dir) {
        File df = new File(dir);
        if (df.isDirectory()) {
            return true;
        }
        else if (!df.exists()) {
            return df.mkdirs();
        }
        return false;
    }

}

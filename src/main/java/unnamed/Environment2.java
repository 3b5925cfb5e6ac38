/*
 * Holds process-wide environment flags: a debug switch set from outside and an international flag
 * read once from release.properties. That file is copied from the app's assets into its private
 * files directory on first use and parsed from there.
 */
package unnamed;

import android.content.Context;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Environment2 {
    private static volatile Boolean international = null;
    public static boolean debug = false;

    /**
     * Copies the asset only when no regular file exists yet; an IOException is logged and the
     * method returns normally.
     */
    private static synchronized void copyAssetIfMissing(String assetName) {
        File file = DockerApplication.getAppContext().getFileStreamPath(assetName);
        if (file.exists() && file.isFile())
            return;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            in = DockerApplication.getAppContext().getAssets().open(assetName);
            out = new FileOutputStream(file);
            IoUtils2.copyStream(in, out, null);
        } catch (IOException e) {
            Log.w("Env", "read release file failed");
        } finally {
            IoUtils2.closeQuietly(in);
            IoUtils2.closeQuietly(out);
        }
    }

    public static int getPlatformId(Context context) {
        return ChannelIdProvider.getChannelId(context);
    }

    public static void setDebug(boolean debug) {
        Environment2.debug = debug;
    }

    /**
     * Double-checked locking on a volatile Boolean: the first caller copies and parses the file,
     * and later callers get the cached value for the life of the process. A missing file, a read
     * failure or an absent key all give false, since parseBoolean(null) is false.
     */
    public static boolean isInternational() {
        if (international == null) {
            synchronized (Environment2.class) {
                if (international == null) {
                    boolean isIn = false;
                    copyAssetIfMissing("release.properties");
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(
                                DockerApplication.getAppContext().
                                        getFileStreamPath("release.properties"));
                        Properties properties = new Properties();
                        properties.load(in);
                        isIn = Boolean.parseBoolean(properties.getProperty("international"));
                    } catch (IOException e) {
                        Log.w("Env", "read release failed");
                    } finally {
                        IoUtils2.closeQuietly(in);
                    }
                    international = isIn;
                }
            }
        }
        return international;
    }

}

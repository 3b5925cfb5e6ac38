/*
 * Builds and creates a per-user, per-package directory tree under "Plugin" in the parent of the
 * app cache directory. User ids of 0 or below use that root directly, while positive ids get a
 * numbered subdirectory. Getters that go through ensureDirectory create missing folders with mode
 * 771. Helpers ending in Path or Dir that wrap new File(...) only compute a location.
 */
package com.dralerio.droidplugin.core;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.dralerio.helper.FileUtils;
import com.dralerio.helper.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginDirHelper {

    /**
     * Set once by ensureDirectories from the first context seen; every getter that reads it calls
     * ensureDirectories first.
     */
    private static File pluginRoot = null;


    private static void ensureDirectories(Context context, int userId) {
        if (pluginRoot == null) {
            pluginRoot = new File(context.getCacheDir().getParentFile(), "Plugin");
            ensureDirectory(pluginRoot);
        }
        // Only positive ids get their own subdirectory, so 0 and negative ids share the root.
        if (userId > 0) {
            ensureDirectory(new File(pluginRoot.getPath(), String.valueOf(userId)));
        }
    }


    /**
     * chmod runs only when the directory was just made, leaving an existing folder's mode
     * unchanged. The mkdirs result is not checked, and the path is returned either way.
     */
    private static String ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
            FileUtils.chmod(dir, "771", -1, -1);
        }
        return dir.getPath();
    }

    public static String getPluginDir(Context context, int userId, String packageName) {
        ensureDirectories(context, userId);
        if (userId > 0) {
            // userId 3 and package "com.a" give <root>/3/com.a.
            return ensureDirectory(new File(pluginRoot.getPath() + "/" + userId + "/", packageName));
        } else {
            return ensureDirectory(new File(pluginRoot, packageName));
        }
    }

    private static String getPrivateDataDir(Context context, int userId, String packageName) {
        ensureDirectory(new File(getPluginDir(context, userId, packageName), "data"));
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "data/" + packageName));
    }

    public static String getPluginRoot(Context context) {
        ensureDirectories(context, 0);
        return ensureDirectory(pluginRoot);
    }

    /**
     * 按应用包名创建应用私有目录。
     */
    public static String getDataDir(Context context, int userId, String packageName) {
        // Creates the levels one at a time: first <pluginDir>/data, then <pluginDir>/data/com.a
        // for package "com.a".
        ensureDirectory(new File(getPluginDir(context, userId, packageName), "data"));
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "data/" + packageName));
    }

    public static String getSignatureDir(Context context, int userId, String packageName) {
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "Signature/"));
    }

    public static String getSignatureKeyPath(Context context, int userId, String packageName, int i) {
        // i = 2 gives ".../Signature/Signature_2.key". The file itself is not created.
        return new File(getSignatureDir(context, userId, packageName), String.format("Signature_%s.key", i)).getPath();
    }

    public static List<String> listSignatureFiles(Context context, int userId, String packageName) {
        List<String> ret = new ArrayList<String>();
        String path = getSignatureDir(context, userId, packageName);
        File dir = new File(path);
        // listFiles returns null if the directory cannot be read; the result is then an empty
        // list.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                ret.add(file.getPath());
            }
        }
        return ret;
    }

    public static String getUserDir(Context context, int userId) {
        ensureDirectories(context, userId);
        // Keeps a trailing slash, e.g. userId 5 gives "<root>/5/".
        return userId > 0 ? pluginRoot.getPath() + "/" + userId + "/" : pluginRoot.getPath() + "/";
    }

    /**
     * Returns the user's external "docker/.../Android/data/" path without creating it.
     */
    public static String getExternalDataDir(Context context, int userId) {
        String externalStorage = null;
        String externalData = null;
        if (Environment.getExternalStorageDirectory() != null) {
            externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (externalStorage != null) {
            // Only exactly 0 skips the id segment here, so -1 gives ".../docker/-1/Android/data/",
            // unlike the directory methods above. Nothing is created.
            if (userId == 0)
                externalData = externalStorage + File.separator + "docker" + File.separator + "Android/data/";
            else
                externalData = externalStorage + File.separator + "docker" + File.separator + userId + File.separator + "Android/data/";
        }
        return externalData;

    }

    public static String getApkDir(Context context, int userId, String packageName) {
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "apk"));
    }

    public static File getUserRootDir(Context context, int userId) {
        File file = null;
        if (userId == 0) {
            // Builds the path from a fixed "/data/data/<package>/Plugin/" pattern instead of
            // pluginRoot, and creates it without chmod.
            file = new File(String.format("/data/data/%s/Plugin/", context.getPackageName()));
        } else {
            file = new File(String.format("/data/data/%s/Plugin/%d/", context.getPackageName(), userId));
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Takes the fourth segment from the end. "/data/data/p/Plugin/7/com.a/data/x" splits into 9
     * parts with "7" at index 5, giving 7. Fewer than 6 parts returns -1, and a non-numeric
     * segment returns 0.
     */
    public static int parseUserId(@NonNull String path) {
        String[] paths = path.split("/");
        if (paths.length < 6) {
            return -1;
        } else {
            try {
                return Integer.valueOf(paths[paths.length - 4]);
            } catch (NumberFormatException e) {
                //ignore
            }
        }
        return 0;
    }


    public static File getUserFile(Context context, String path, int userId) {
        return new File(getUserRootDir(context, userId), path);
    }

    public static File getSessionDir(Context context, int userId) {
        return new File(getUserRootDir(context, userId), ".session_dir");
    }

    public static String getPackageDataDir(Context context) {
        // Gives <data dir>/data/<host package>, path only.
        String data = new File(Environment.getDataDirectory(), "data/").getPath();
        return new File(data, context.getPackageName()).getPath();
    }

    public static String getExternalPluginDir(Context context, @NonNull String packageName) {
        String out = null;
        // Returns null unless external storage is mounted. Otherwise it creates
        // Android/data/<packageName> under the storage root.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            Log.i("PluginDirHelper", "external dir: " + (dir != null ? dir.getAbsolutePath() : null));
            if (dir != null) {
                ensureDirectory(dir);
                File annDir = new File(dir, "Android/data/" + packageName);
                ensureDirectory(annDir);
                out = annDir.getAbsolutePath();
            }
        }
        return out;
    }

    public static String getLibDir(Context context, int userId, String packageName) {
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "lib"));
    }

    public static String getBaseApkPath(Context context, int userId, String packageName) {
        // Path to "base-1.apk" in the apk directory; the directory is created but the file is not.
        return new File(getApkDir(context, userId, packageName), "base-1.apk").getPath();
    }

    public static String getAppInfoPath(Context context, int userId, String packageName) {
        return new File(getApkDir(context, userId, packageName), "appinfo.txt").getPath();
    }

    public static String getDalvikCacheDir(Context context, int userId, String packageName) {
        return ensureDirectory(new File(getPluginDir(context, userId, packageName), "dalvik-cache"));
    }

    public static String getLibPath(Context context, int userId, String packageName) {
        // Points to <pluginDir>/data/<package>/lib, not to the "lib" directory from getLibDir. The
        // final lib folder is not created.
        return new File(getPrivateDataDir(context, userId, packageName), "lib").getAbsolutePath();
    }

}

/*
 * Caches the PackageInfo list of installed plug-ins pulled from PluginManagerClient. It uses this
 * list to stamp a per-vuid uid onto the ApplicationInfo of component infos. The map is rebuilt
 * only when the remote side reports a new version number, and the refresh and fill run together
 * under the instance lock. Static helpers build plug-in directory paths under the host data
 * directory and external storage.
 */
package com.dralerio.droidplugin.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lanrovex.ParcelableList;

public class PackageInfoCache {

    /**
     * This is set only by init(), and getInstance returns null until init has run.
     */
    private static PackageInfoCache instance;

    /**
     * Holds the last version reported by queryInstalledPackages; it starts at 0.
     */
    private int version;
    private final HashMap<String, PackageInfo> packageInfos = new HashMap<>();

    private PackageInfoCache() {
    }

    public static void init() {
        if (instance == null) {
            instance = new PackageInfoCache();
        }
    }

    public static PackageInfoCache getInstance() {
        return instance;
    }

    public final boolean isPluginPackage(String packageName) {
        return PluginProcessManager.hasApplication(packageName);
    }

    private void refreshPackageInfos() {
        ParcelableList<PackageInfo> holder = new ParcelableList<PackageInfo>(new ArrayList<PackageInfo>());
        // The remote call fills holder and returns a version. The map is rebuilt only when that
        // version differs, so an unchanged version keeps the old entries even though holder was
        // filled again.
        int newv = PluginManagerClient.getInstance().queryInstalledPackages(DockerClient.getProcessName(), holder);
        if (newv != version) {
            version = newv;
            packageInfos.clear();
            List<PackageInfo> packages = holder.getList();
            for (PackageInfo info : packages) {
                packageInfos.put(info.packageName, info);
            }
        }
    }

    /**
     * Each element must be a ComponentInfo, or the cast throws ClassCastException. Infos whose
     * package is not in the cache are left untouched, and null infos do nothing.
     */
    public void fillApplicationInfos(Collection infos) {
        if (infos != null) {
            synchronized (this) {
                refreshPackageInfos();

                for (Object obj : infos) {
                    ComponentInfo info = (ComponentInfo) obj;
                    PackageInfo pi = packageInfos.get(info.packageName);
                    if (pi != null) {
                        assignUid(pi, info.applicationInfo);
                    }
                }
            }
        }
    }

    public void assignUid(PackageInfo pi, ApplicationInfo ai) {
        // Overwrites the uid with the one PluginConfig maps to this package for the default vuid,
        // and marks the application enabled. pi is used only for its package name.
        ai.uid = PluginConfig.get(DockerClient.getDefaultVuid()).getUid(pi.packageName);
        ai.enabled = true;
    }

    public static boolean pluginDirExists(Context context, int index) {
        // Builds the path with both the default locale and Locale.ENGLISH, and returns true only
        // when the two differ and the default-locale directory exists. For index 0 the format has
        // no number, so both strings match and the result is always false. A difference can arise
        // only when the locale writes %d with other digits.
        String standard = index == 0 ? String.format("/data/data/%s/%s/", context.getPackageName(), "Plugin") :
                String.format("/data/data/%s/%s/%d/", context.getPackageName(), "Plugin", index);
        String english = index == 0 ? String.format(Locale.ENGLISH, "/data/data/%s/%s/", context.getPackageName(), "Plugin") :
                String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/", context.getPackageName(), "Plugin", index);
        return !TextUtils.equals(standard, english) && new File(standard).exists();
    }

    public static String getPluginDir(int index) {
        // The default-locale spelling is used only when that plug-in directory exists; otherwise
        // ASCII digits are used. For example, index 2 gives <external storage>/docker/2/.
        if (pluginDirExists(PluginApplication.getAppContext(), index)) {
            return String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), "docker", index);
        } else {
            return String.format(Locale.ENGLISH, "%s/%s/%d/", Environment.getExternalStorageDirectory(), "docker", index);
        }
    }
}

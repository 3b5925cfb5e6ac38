package com.dralerio.droidplugin.pm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.helper.FileUtils;
import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrovex.ExtendedPackageInfo;
import lanrovex.ParcelableList;
import lanrovex.PluginPackageBase;

/**
 * Server side of the plug-in manager, living in the core process. Each installed plug-in is kept
 * per user in PluginDirHelper's folders: apk/appinfo.txt (PluginUtils' install info) and, for an
 * APK installed from a file, its copy apk/base-1.apk.
 */
public class PluginPackageManager extends IPluginManager.Stub {
    private static final String TAG = "PluginPackageManager";

    /**
     * Install types, as MSPluginManager.APP_FROM_INSTALLED / APP_FROM_DOWNLOAD / APP_FROM_UNKNOWN.
     */
    private static final int APP_FROM_UNKNOWN = 0;
    private static final int APP_FROM_INSTALLED = 1;
    private static final int APP_FROM_DOWNLOAD = 2;

    private static PluginPackageManager instance;

    private final Context context;
    /**
     * userId -> package name -> install record.
     */
    private final SparseArray<Map<String, ExtendedPackageInfo>> packages = new SparseArray<>();
    private boolean prepared = false;

    private PluginPackageManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PluginPackageManager(context);
        }
    }

    public static PluginPackageManager getInstance() {
        return instance;
    }

    public static IBinder getServiceBinder() {
        return getInstance();
    }

    /**
     * Reads the install records of every user once.
     */
    public synchronized void prepare() {
        if (prepared) {
            return;
        }
        File root = new File(PluginDirHelper.getPluginRoot(context));
        File[] entries = root.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (PluginUtils.isNumeric(entry.getName())) {
                    File[] userPackages = entry.listFiles();
                    if (userPackages != null) {
                        for (File pkgDir : userPackages) {
                            loadRecord(Integer.parseInt(entry.getName()), pkgDir);
                        }
                    }
                } else {
                    loadRecord(0, entry);
                }
            }
        }
        prepared = true;
    }

    private void loadRecord(int userId, File pkgDir) {
        File info = new File(pkgDir, "apk/appinfo.txt");
        if (!info.isFile()) {
            return;
        }
        ExtendedPackageInfo record = PluginUtils.readInstallInfo(info);
        if (record != null && record.packageName != null) {
            userPackages(userId).put(record.packageName, record);
        }
    }

    private Map<String, ExtendedPackageInfo> userPackages(int userId) {
        Map<String, ExtendedPackageInfo> map = packages.get(userId);
        if (map == null) {
            map = new HashMap<>();
            packages.put(userId, map);
        }
        return map;
    }

    private synchronized ExtendedPackageInfo getRecord(String packageName, int userId) {
        prepare();
        Map<String, ExtendedPackageInfo> map = packages.get(userId);
        return map != null && packageName != null ? map.get(packageName) : null;
    }

    @Override
    public boolean isReady() {
        prepare();
        return true;
    }

    @Override
    public int installPackage(String apk, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
        if (apk == null || !new File(apk).isFile()) {
            Log.w(TAG, "install: no apk at %s", apk);
            return PackageManager.INSTALL_FAILED_INVALID_URI;
        }
        return install(new File(apk), APP_FROM_DOWNLOAD, callback, userId);
    }

    @Override
    public int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback, int userId) throws RemoteException {
        if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.sourceDir == null
                || !new File(packageInfo.applicationInfo.sourceDir).isFile()) {
            return PackageManager.INSTALL_FAILED_INVALID_URI;
        }
        return install(new File(packageInfo.applicationInfo.sourceDir), APP_FROM_INSTALLED, callback, userId);
    }

    /**
     * Parses the APK, copies it into the plug-in folder when it comes from a file (an installed
     * app keeps running from its own APK), and writes the install record.
     */
    private int install(File apk, int installType, IPackageInstallCallback callback, int userId) throws RemoteException {
        PluginPackageBase parsed = PluginPackageBase.create(context, apk);
        parsed.parse(0);
        String packageName = parsed.getPackageName();
        if (packageName == null) {
            Log.w(TAG, "install: %s is no valid apk", apk);
            return PackageManager.INSTALL_FAILED_INVALID_APK;
        }
        if (callback != null) {
            callback.onStarted(packageName);
        }
        String source = apk.getPath();
        boolean success = true;
        try {
            if (installType == APP_FROM_DOWNLOAD) {
                source = PluginDirHelper.getBaseApkPath(context, userId, packageName);
                PluginUtils.copyFile(apk.getPath(), source);
            }
            PackageInfo info = parsed.generatePackageInfo(0, new ArrayList<String>());
            info.applicationInfo = parsed.generateApplicationInfo(0);
            info.applicationInfo.sourceDir = source;
            info.applicationInfo.nativeLibraryDir = PluginDirHelper.getLibPath(context, userId, packageName);
            String appInfoPath = PluginDirHelper.getAppInfoPath(context, userId, packageName);
            PluginUtils.writeInstallInfo(info, source, appInfoPath, installType);
            ExtendedPackageInfo record = PluginUtils.readInstallInfo(new File(appInfoPath));
            synchronized (this) {
                prepare();
                userPackages(userId).put(packageName, record);
            }
        } catch (Exception e) {
            Log.e(TAG, "install %s failed", e, packageName);
            success = false;
        }
        if (callback != null) {
            callback.onFinished(packageName, success);
        }
        return success ? PackageManager.INSTALL_SUCCEEDED : PackageManager.INSTALL_FAILED_INTERNAL_ERROR;
    }

    @Override
    public void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
        boolean removed;
        synchronized (this) {
            prepare();
            Map<String, ExtendedPackageInfo> map = packages.get(userId);
            removed = map != null && map.remove(packageName) != null;
        }
        if (removed) {
            FileUtils.deleteRecursively(new File(PluginDirHelper.getPluginDir(context, userId, packageName)));
        }
        if (callback != null) {
            callback.onFinished(packageName, removed);
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        ExtendedPackageInfo record = getRecord(packageName, userId);
        if (record == null) {
            return null;
        }
        PluginPackageBase parsed = PluginPackageBase.create(context, new File(record.applicationInfo.sourceDir));
        parsed.parse(0);
        PackageInfo info = parsed.generatePackageInfo(flags, new ArrayList<String>());
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo ai = info.applicationInfo;
            ai.sourceDir = record.applicationInfo.sourceDir;
            ai.publicSourceDir = record.applicationInfo.sourceDir;
            ai.nativeLibraryDir = record.applicationInfo.nativeLibraryDir;
        }
        return info;
    }

    @Override
    public ParcelableList getInstalledPackages(int flags, int userId) {
        List<String> names;
        synchronized (this) {
            prepare();
            Map<String, ExtendedPackageInfo> map = packages.get(userId);
            names = map != null ? new ArrayList<>(map.keySet()) : new ArrayList<String>();
        }
        List<PackageInfo> result = new ArrayList<>();
        for (String name : names) {
            PackageInfo info = getPackageInfo(name, flags, userId);
            if (info != null) {
                result.add(info);
            }
        }
        return new ParcelableList<>(result);
    }

    @Override
    public boolean isPluginPackage(String packageName, int userId) {
        return getRecord(packageName, userId) != null;
    }

    public boolean isPackageInstalled(String packageName, int userId) {
        return isPluginPackage(packageName, userId);
    }

    @Override
    public int getInstallType(String packageName, int userId) {
        ExtendedPackageInfo record = getRecord(packageName, userId);
        return record != null ? record.pluginFlags : APP_FROM_UNKNOWN;
    }
}

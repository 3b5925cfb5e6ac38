package com.qihoo.lanrovex;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerDeviceInfo;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.core.ActivityExitWatcher;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.interfaces.INotificationInterface;
import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrovex.PackagePlatformParser;
import lanrovex.PluginInjector;

/**
 * The MSPluginManager that LanroVex.pluginManager() hands to the app: each call goes to the
 * plug-in manager service through PluginManagerClient.
 */
public class MSPluginManagerImpl implements MSPluginManager {
    private static volatile MSPluginManagerImpl instance;

    private final PluginManagerClient client = PluginManagerClient.getInstance();
    /**
     * "userId:package" -> the device info shown to that plug-in while faking is on.
     */
    private final Map<String, DockerDeviceInfo> fakeDeviceInfos = new HashMap<>();
    private final List<IPluginStateCallback> pluginStateCallbacks = new ArrayList<>();
    private PackagePlatformParser platformParser;

    private MSPluginManagerImpl() {
    }

    public static MSPluginManagerImpl getInstance() {
        if (instance == null) {
            synchronized (MSPluginManagerImpl.class) {
                if (instance == null) {
                    instance = new MSPluginManagerImpl();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return PluginApplication.getAppContext();
    }

    /**
     * Takes the manager's answer to a cache or data clearing, which it gives before the call
     * returns.
     */
    private static class RemoveResult {
        boolean succeeded;

        public void onRemoveCompleted(String packageName, boolean succeeded) {
            this.succeeded = succeeded;
        }
    }

    @Override
    public boolean clearCacheStorage(String pkgName, int userId) {
        RemoveResult result = new RemoveResult();
        client.deleteApplicationCacheFiles(pkgName, result, userId);
        return result.succeeded;
    }

    @Override
    public boolean clearDataStorage(String pkgName, int userId) {
        RemoveResult result = new RemoveResult();
        client.clearApplicationUserData(pkgName, result, userId);
        return result.succeeded;
    }

    /**
     * Stops the package's processes; killPkgs also keeps it marked as force-killed until it is
     * started again.
     */
    @Override
    public void handleForceKill(String pkgName, boolean killPkgs, boolean allPlugins, int userId) {
        client.forceStopPackage(pkgName, userId);
        if (killPkgs) {
            client.forceKillApps(pkgName, userId);
        }
    }

    @Override
    public Bundle getRunningProcessPkgForUser(int userId) {
        return getAllAppProcessInfo(userId);
    }

    @Override
    public int installPackageFromSys(PackageInfo info, int userId, IPackageInstallCallback cb) {
        return client.installPackageFromSys(info, cb, userId);
    }

    @Override
    public boolean isPluginApp(String pkgName, int userId) {
        return client.isPluginPackage(pkgName, userId);
    }

    @Override
    public void startMagicActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    @Override
    public void addServiceConnection(ServiceConnection conn) {
        client.addConnectionListener(conn);
    }

    @Override
    public void removeServiceConnection(ServiceConnection conn) {
        client.removeConnectionListener(conn);
    }

    @Override
    public int startActivityByService(Intent intent, IBinder token, int userId, Bundle data, int myPid) {
        return client.startActivityByService(intent, token, userId, data, myPid);
    }

    @Override
    public ComponentName startServiceByService(Intent service, int userId) {
        return client.startServiceByService(service, userId);
    }

    @Override
    public boolean checkPluginExistsByPluginName(String pluginName, int userId) {
        return client.checkPluginExistsByPluginName(pluginName, userId);
    }

    @Override
    public int notificationSumForPackageName(String packageName, int userId) {
        return 0;
    }

    @Override
    public void setPluginUpgradeControlConfigData(String data) {
        client.setPluginUpgradeControlConfigData(data);
    }

    @Override
    public void registerNotificationEvent(INotificationInterface obj, int userId) {
        client.setNotificationListener(obj, userId);
    }

    @Override
    public void newV5Plugin(String sysApkName, int userId) {
    }

    @Override
    public int installPackage(String path, int flag, IPackageInstallCallback cb, int userId) {
        return client.installPackage(path, flag, cb, userId);
    }

    @Override
    public void enableFakeDeviceInfo(DockerDeviceInfo info, int userId) {
        synchronized (fakeDeviceInfos) {
            fakeDeviceInfos.put(userId + ":" + info.packageName, info);
        }
    }

    @Override
    public void disableFakeDeviceInfo(DockerDeviceInfo info, int userId) {
        synchronized (fakeDeviceInfos) {
            fakeDeviceInfos.remove(userId + ":" + info.packageName);
        }
    }

    @Override
    public DockerDeviceInfo getFakeDeviceInfo(String pkgName, int userId) {
        synchronized (fakeDeviceInfos) {
            return fakeDeviceInfos.get(userId + ":" + pkgName);
        }
    }

    @Override
    public void doFreezeApp(String pkgName, int userId) {
        client.doFreezeApp(pkgName, userId);
    }

    @Override
    public boolean isFreezeApp(String pkgName, int userId) {
        return client.isFreezeApp(pkgName, userId);
    }

    /**
     * The apps of the platforms (QQ, WeChat's maker, Weibo, Google...) that pkgName works with.
     */
    @Override
    public String[] getRelevantPackages(String pkgName, int userId) {
        synchronized (this) {
            if (platformParser == null) {
                Context c = context();
                List<PackagePlatformParser.Platform> platforms = new ArrayList<>();
                platforms.add(new PackagePlatformParser.AliPlatform(c));
                platforms.add(new PackagePlatformParser.WeiboPlatform(c));
                platforms.add(new PackagePlatformParser.QqPlatform(c));
                platforms.add(new PackagePlatformParser.EvernotePlatform(c));
                platforms.add(new PackagePlatformParser.TwitterPlatform(c));
                platforms.add(new PackagePlatformParser.TencentPlatform(c));
                platforms.add(new PackagePlatformParser.FacebookPlatform(c));
                platforms.add(new PackagePlatformParser.GooglePlatform(c));
                platformParser = new PackagePlatformParser(c, platforms);
            }
        }
        Set<String> related = platformParser.getRelatedPackages(pkgName);
        return related != null ? related.toArray(new String[0]) : new String[0];
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Bytes the plug-ins of userId take in their folders.
     */
    @Override
    public long getDockerDataSize(int userId) {
        return sizeOf(new File(PluginDirHelper.getUserDir(context(), userId)));
    }

    @Override
    public void setNotificationInterceptState(String pkgName, int state, int userId) {
        client.setNotificationInterceptState(pkgName, state, userId);
    }

    @Override
    public int forceKillApps(String pkgName, int userId) {
        return client.forceKillApps(pkgName, userId);
    }

    @Override
    public int getNotificationInterceptState(String pkgName, int userId) {
        return client.getNotificationInterceptState(pkgName, userId);
    }

    @Override
    public void registerActivityExitCallback(IActivityExitCallback callback, List<ComponentName> componentNames) {
        ActivityExitWatcher.initParams(callback, componentNames);
    }

    @Override
    public boolean checkPluginExistsByPluginPackage(String pkgName, int userId) {
        return client.checkPluginExistsByPluginPackage(pkgName, userId);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String pkgName, int userId) {
        return client.getRunningAppProcesses(pkgName, userId);
    }

    @Override
    public boolean isPackageInstalling(String pkgName, int userId) {
        return client.isPackageInstalling(pkgName, userId);
    }

    @Override
    public int getInstallType(String pkgName, int userId) {
        return client.getInstallType(pkgName, userId);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flag, int userId) {
        return client.getPackageInfo(packageName, flag, userId);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flag, int userId) {
        return client.getApplicationInfo(packageName, flag, userId);
    }

    @Override
    public void startPluginActivity(String pkgName, String clsName, Intent intent, int userId) {
        intent.setClassName(pkgName, clsName);
        client.startActivityByService(context().getPackageName(), pkgName, intent, userId);
    }

    @Override
    public List<String> getAllNotificationInterceptApp(int userId) {
        return client.getAllNotificationInterceptApp(userId);
    }

    @Override
    public boolean isForceKillApp(String pkgName, int userId) {
        return client.isForceKillApp(pkgName, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flag, int userId) {
        return client.queryIntentActivities(intent, resolvedType, flag, userId);
    }

    /**
     * The packages running in the plug-in processes of userId ("pkg") and each one's memory in
     * kB ("mem").
     */
    @Override
    public Bundle getAllAppProcessInfo(int userId) {
        ArrayList<String> pkgs = new ArrayList<>();
        ArrayList<Integer> mems = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = client.getRunningAppProcesses(null, userId);
        if (processes != null) {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
                int pss = memory != null && memory.length > 0 && memory[0] != null ? memory[0].getTotalPss() : 0;
                for (String pkg : process.pkgList) {
                    if (!pkgs.contains(pkg)) {
                        pkgs.add(pkg);
                        mems.add(pss);
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pkg", pkgs);
        bundle.putIntegerArrayList("mem", mems);
        return bundle;
    }

    @Override
    public int startMainActivityByService(Intent intent, IBinder token, int userId, Bundle data, IActivityCallback callback, int myPid) {
        return client.startMainActivityByService(intent, token, userId, data, callback, myPid);
    }

    @Override
    public void removeActivityCallback(IActivityCallback callback, int userId) {
    }

    @Override
    public int injectPluginDexIfNeeded(String apkPath, int version, boolean native64) {
        return PluginInjector.getInstance().inject(apkPath, native64);
    }

    @Override
    public Bundle getAppStorageInfo(String pkgName, int userId) {
        return null;
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName, int userId) {
        return client.getLaunchIntentForPackage(packageName, userId);
    }

    @Override
    public boolean isV5PluginPath(String path, int userId) {
        return false;
    }

    @Override
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo info, int userId) {
        return client.getReceiverIntentFilter(info, userId);
    }

    @Override
    public void unInstallGoogleFramework(boolean clearData) {
        client.unInstallGoogleFramework(clearData);
    }

    @Override
    public boolean handle360OSEvent(Intent intent) {
        return client.handle360OSEvent(intent);
    }

    @Override
    public Bundle getAllAppStorageInfo(int userId) {
        return null;
    }

    @Override
    public int broadcastIntent(int userId, Intent intent, IBinder token, String resultTo, Bundle data, String[] perms, int type) {
        return client.broadcastIntent(userId, intent, token, resultTo, data, perms, type);
    }

    @Override
    public int broadcastIntent(int userId, Intent intent, String resultTo, Bundle data, String[] perms, int type) {
        return client.broadcastIntent(userId, intent, null, resultTo, data, perms, type);
    }

    @Override
    public void removePluginBinder(String action, String cookie) {
        client.removePluginBinder(action, cookie);
    }

    @Override
    public void deletePackage(String packageName, int flags, IPackageInstallCallback cb, int userId) {
        client.deletePackage(packageName, flags, cb, userId);
    }

    @Override
    public boolean isInstallerWorking() {
        return client.isInstallerWorking();
    }

    @Override
    public void registerInjectPlugin(String pkg, String clsName, int version, String soPath, int userId) {
        PluginInjector.getInstance().register(pkg, clsName, version, soPath);
    }

    @Override
    public void manualInstallGoogleFramework() {
        client.manualInstallGoogleFramework();
    }

    @Override
    public void registerPluginStateCallback(IPluginStateCallback callback) {
        synchronized (pluginStateCallbacks) {
            pluginStateCallbacks.add(callback);
        }
    }

    @Override
    public void addMainBinder(String action, IBinder binder, int userId) {
        client.addMainBinder(action, binder, userId);
    }

    @Override
    public void removeMainBinder(String action, int userId) {
        client.removeMainBinder(action, userId);
    }

    @Override
    public List<Account> getAccountInfo(int userId) {
        return client.getAccountInfo(userId);
    }

    @Override
    public void addPluginBinder(String cookie, String action, IBinder binder) {
        client.addPluginBinder(cookie, action, binder);
    }

    @Override
    public IBinder getBinderFromPlugin(String action, String cookie, String processName, int userId) {
        return client.getBinderFromPlugin(action, cookie, processName, userId);
    }

    @Override
    public void addMainBinder(String action, IBinder binder, String processName, int userId) {
        client.addMainBinder3(action, binder, processName, userId);
    }

    @Override
    public IBinder getBinderFromPlugin(String action, String cookie, int userId) {
        return client.getBinderFromPlugin(action, cookie, null, userId);
    }

    @Override
    public void reportActivityCreate(ComponentName componentName) {
        client.reportActivityCreate(componentName);
    }

    @Override
    public void reportActivityResume(ComponentName resumeActivity) {
        client.reportActivityResume(resumeActivity);
    }

    @Override
    public int getCurrentGoogleFrameworkState() {
        return client.getCurrentGoogleFrameworkState();
    }

    /**
     * Whether a plug-in process of the intent's package runs for userId.
     */
    @Override
    public boolean isAppAlive(Intent componentName, int userId) {
        String pkg = componentName.getComponent() != null ? componentName.getComponent().getPackageName() : componentName.getPackage();
        List<ActivityManager.RunningAppProcessInfo> processes = client.getRunningAppProcesses(pkg, userId);
        return processes != null && !processes.isEmpty();
    }

    @Override
    public void removeMainBinder(String action, String processName, int userId) {
        client.removeMainBinder3(action, processName, userId);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags, int userId) {
        return client.getInstalledPackages(flags, userId);
    }

    @Override
    public int getPluginAppTaskId(Intent intent, int userId) {
        return -1;
    }
}

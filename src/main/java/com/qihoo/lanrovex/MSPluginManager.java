/*
 * Declares the operations callers use to manage plugin apps, most of them scoped by a userId. They
 * cover installing and deleting packages, querying package and process info, starting activities,
 * services and broadcasts, and killing or freezing apps. Others handle notification interception,
 * fake device info, and exchanging IBinder objects keyed by action strings. The interface only
 * declares contracts; LanroVex.pluginManager returns the implementation. Nested callback
 * interfaces carry events back to callers.
 */
package com.qihoo.lanrovex;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dralerio.droidplugin.client.DockerDeviceInfo;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.interfaces.INotificationInterface;
import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.util.List;

/**
 * 用于管理插件的接口，提供插件App相关信息的具体方法
 */
public interface MSPluginManager {
    /**
     * App source values; APP_FROM_UNKNOWN, declared separately below, is 0, so the named sources
     * are 1 to 3.
     */
    int APP_FROM_INSTALLED = 1;
    int APP_FROM_DOWNLOAD = 2;
    int APP_FROM_PLUGIUN = 3;

    /**
     * Launch result codes: 0 is success, positive values mark a package still upgrading or
     * installing, and negative values (-1 to -3) are failures.
     */
    int LAUNCH_ACTIVITY_SUCCESS = 0;
    int LAUNCH_ACTIVITY_FAIL = -1;
    int LAUNCH_ACTIVITY_PACKAGE_UPGRADING = 1;
    int LAUNCH_ACTIVITY_PACKAGE_INSTALLING = 2;
    int LAUNCH_ACTIVITY_UNKNOWN = -2;
    int LAUNCH_ACTIVITY_PACKAGE_NOT_FOUND = -3;

    int APP_FROM_UNKNOWN = 0;

    /**
     * 安装广播
     */
    String ACTION_PACKAGE_ADDED = PluginManagerClient.ACTION_PACKAGE_ADDED;
    /**
     * 卸载广播
     */
    String ACTION_PACKAGE_REMOVED = PluginManagerClient.ACTION_PACKAGE_REMOVED;
    /**
     * 替换App广播
     */
    String ACTION_PACKAGE_REPLACED = PluginManagerClient.ACTION_PACKAGE_REPLACED;
    /**
     * 改变App广播
     */
    String ACTION_PACKAGE_CHANGED = PluginManagerClient.ACTION_PACKAGE_CHANGED;

    boolean clearCacheStorage(String pkgName, int userId);

    boolean clearDataStorage(String pkgName, int userId);

    void handleForceKill(String pkgName, boolean killPkgs, boolean allPlugins, int userId);

    Bundle getRunningProcessPkgForUser(int userId);

    int installPackageFromSys(PackageInfo info, int userId, IPackageInstallCallback cb);

    boolean isPluginApp(String pkgName, int userId);

    void startMagicActivity(Intent intent);

    void addServiceConnection(ServiceConnection conn);

    void removeServiceConnection(ServiceConnection conn);

    /**
     * Passes the caller's pid and an extra Bundle; startMainActivityByService also takes an
     * IActivityCallback, which is later dropped with removeActivityCallback.
     */
    int startActivityByService(Intent intent, IBinder token, int userId,
                               Bundle data, int myPid);

    ComponentName startServiceByService(Intent service, int userId);

    boolean checkPluginExistsByPluginName(String pluginName, int userId);

    int notificationSumForPackageName(String packageName, int userId);

    void setPluginUpgradeControlConfigData(String data);

    void registerNotificationEvent(INotificationInterface obj, int userId);

    void newV5Plugin(String sysApkName, int userId);

    int installPackage(String path, int flag, IPackageInstallCallback cb, int userId);

    void disableFakeDeviceInfo(DockerDeviceInfo info, int userId);

    DockerDeviceInfo getFakeDeviceInfo(String pkgName, int userId);

    void doFreezeApp(String pkgName, int userId);

    String[] getRelevantPackages(String pkgName, int userId);

    long getDockerDataSize(int userId);

    void setNotificationInterceptState(String pkgName, int state, int userId);

    void enableFakeDeviceInfo(DockerDeviceInfo info, int userId);

    int forceKillApps(String pkgName, int userId);

    boolean isFreezeApp(String pkgName, int userId);

    int getNotificationInterceptState(String pkgName, int userId);

    /**
     * The callback is registered together with a list of components;
     * IActivityExitCallback.onActivityExit receives only a package name.
     */
    void registerActivityExitCallback(IActivityExitCallback callback, List<ComponentName> componentNames);

    boolean checkPluginExistsByPluginPackage(String pkgName, int userId);

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String pkgName, int userId);

    boolean isPackageInstalling(String pkgName, int userId);

    int getInstallType(String pkgName, int userId);

    PackageInfo getPackageInfo(String packageName, int flag, int userId);

    ApplicationInfo getApplicationInfo(String packageName, int flag, int userId);

    void startPluginActivity(String pkgName, String clsName, Intent intent, int userId);

    List<String> getAllNotificationInterceptApp(int userId);

    boolean isForceKillApp(String pkgName, int userId);

    List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flag, int userId);

    Bundle getAllAppProcessInfo(int userId);

    int startMainActivityByService(Intent intent, IBinder token, int userId, Bundle data, IActivityCallback callback, int myPid);

    void removeActivityCallback(IActivityCallback callback, int userId);

    /**
     * Returns one of the LanroVex.INJECT_* codes, with INJECT_SUCCESS equal to 0.
     */
    int injectPluginDexIfNeeded(String apkPath, int version, boolean native64);

    Bundle getAppStorageInfo(String pkgName, int userId);

    @Nullable
    Intent getLaunchIntentForPackage(String packageName, int userId);

    boolean isV5PluginPath(String path, int userId);

    List<IntentFilter> getReceiverIntentFilter(ActivityInfo info, int userId);

    void unInstallGoogleFramework(boolean clearData);

    boolean handle360OSEvent(Intent intent);

    Bundle getAllAppStorageInfo(int userId);

    /**
     * This overload differs from the later broadcastIntent only by the extra IBinder token after
     * the Intent; the other arguments keep the same order.
     */
    int broadcastIntent(int userId, Intent intent, IBinder token, String resultTo,
                        Bundle data, String[] perms, int type);

    void removePluginBinder(String action, String cookie);

    void deletePackage(String packageName, int flags, IPackageInstallCallback cb, int userId);

    int broadcastIntent(int userId, Intent intent, String resultTo, Bundle data,
                        String[] perms, int type);

    boolean isInstallerWorking();

    void registerInjectPlugin(String pkg, String clsName, int version, String soPath, int userId);

    void manualInstallGoogleFramework();

    void registerPluginStateCallback(IPluginStateCallback callback);

    /**
     * Each addMainBinder overload has a removeMainBinder overload with the same parameters minus
     * the binder, one pair with processName and one without.
     */
    void addMainBinder(String action, IBinder binder, int userId);

    void removeMainBinder(String action, int userId);

    List<Account> getAccountInfo(int userId);

    /**
     * Argument order differs from removePluginBinder, which takes action before cookie.
     */
    void addPluginBinder(String cookie, String action, IBinder binder);

    /**
     * Overloaded with a variant that omits processName.
     */
    IBinder getBinderFromPlugin(String action, String cookie, String processName, int userId);

    void addMainBinder(String action, IBinder binder, String processName, int userId);

    IBinder getBinderFromPlugin(String action, String cookie, int userId);

    void reportActivityCreate(ComponentName componentName);

    void reportActivityResume(ComponentName resumeActivity);

    int getCurrentGoogleFrameworkState();

    /**
     * Takes an Intent, although the parameter is named componentName.
     */
    boolean isAppAlive(Intent componentName, int userId);

    void removeMainBinder(String action, String processName, int userId);

    boolean isConnected();

    List<PackageInfo> getInstalledPackages(int flags, int userId);

    int getPluginAppTaskId(Intent intent, int userId);

    interface CoreServiceDeathListener {
        void onDeath();
    }

    /**
     * Passed to registerActivityExitCallback.
     */
    interface IActivityExitCallback {
        void onActivityExit(String pkg);
    }

    /**
     * Mirrors the outer interface's reportActivityCreate and reportActivityResume methods.
     */
    interface UICallback {
        void reportActivityCreate(ComponentName componentName);

        void reportActivityResume(ComponentName resumeActivity);
    }

    /**
     * Passed to registerPluginStateCallback.
     */
    interface IPluginStateCallback {
        void onPluginInitSuccess(String packageName, String pluginPba);
    }

}

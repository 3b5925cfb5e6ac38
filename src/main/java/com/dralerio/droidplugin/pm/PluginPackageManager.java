package com.dralerio.droidplugin.pm;

import android.accounts.Account;
import android.app.Notification;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralerio.droidplugin.client.AppProperty;
import com.dralerio.droidplugin.client.DexPatch;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.interfaces.INotificationInterface;

import com.dralerio.droidplugin.core.ExternalAppsReceiver;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.helper.FileUtils;
import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;
import com.dralerio.helper.ShareHelper;

import com.qihoo.plugin.BinderCache;
import com.qihoo.plugin.BinderRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrovex.BadgeNotifier;
import lanrovex.DockerJobScheduler;
import lanrovex.ExtendedPackageInfo;
import lanrovex.PackageInstallerService;
import lanrovex.ParcelableList;
import lanrovex.PluginConnection;
import lanrovex.NotifyRecord;
import lanrovex.PluginPackageBase;
import lanrovex.PluginProcessManager;
import lanrovex.TaskInfoList;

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
    /**
     * "userId:package" of the packages being installed right now.
     */
    private final Set<String> installing = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Parsed APKs by path; dropped when the package is installed again or removed.
     */
    private final Map<String, PluginPackageBase> parsedPackages = new HashMap<>();
    /**
     * "userId:package" -> the mode set by setPackageEnabled, and the notification intercept state.
     */
    private final Map<String, Integer> packageModes = new HashMap<>();
    private final Map<String, Integer> interceptStates = new HashMap<>();
    private final Set<String> forceKilled = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> frozen = Collections.synchronizedSet(new HashSet<String>());
    private BadgeNotifier badgeNotifier;
    /** The stub processes, their components, tasks and broadcasts. */
    private PluginProcessManager processManager;
    /**
     * Goes up with each install and removal.
     */
    private volatile int installVersion = 1;

    private PluginPackageManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PluginPackageManager(context);
            instance.processManager = new PluginProcessManager(context);
            instance.processManager.setPluginManager(instance);
            // Apps cloned from the system that live on external storage come back with it.
            new ExternalAppsReceiver().registerForExternalApps(context);
            // The host's share entries offer the clones that take a share.
            ShareHelper.refreshShareMap(context, instance, 0);
            ShareHelper.updateShareComponents(context, 0);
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
        String key = userId + ":" + packageName;
        installing.add(key);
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
        synchronized (parsedPackages) {
            parsedPackages.remove(source);
        }
        installing.remove(key);
        installVersion++;
        if (success) {
            ShareHelper.enableShareComponent(context, packageName, this, 0);
            sendPackageBroadcast(PluginManagerClient.ACTION_PACKAGE_ADDED, packageName, userId);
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
            installVersion++;
            synchronized (parsedPackages) {
                parsedPackages.remove(PluginDirHelper.getBaseApkPath(context, userId, packageName));
            }
            FileUtils.deleteRecursively(new File(PluginDirHelper.getPluginDir(context, userId, packageName)));
            // The entries serve user 0's clones: the package leaves user 0's map, the map takes back
            // what user 0 still has, and the update keeps the entries of the clones that take a share.
            ShareHelper.disableShareComponent(context, packageName, 0);
            ShareHelper.refreshShareMap(context, this, 0);
            ShareHelper.updateShareComponents(context, 0);
            sendPackageBroadcast(PluginManagerClient.ACTION_PACKAGE_REMOVED, packageName, userId);
        }
        if (callback != null) {
            callback.onFinished(packageName, removed);
        }
    }

    /** Tells the host app's receivers (home screen, shortcuts, core receiver) of a clone's change. */
    private void sendPackageBroadcast(String action, String packageName, int userId) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.setPackage(context.getPackageName());
        intent.putExtra("userId", userId);
        context.sendBroadcast(intent);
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
            setUserDirs(ai, userId);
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

    private synchronized List<ExtendedPackageInfo> records(int userId) {
        prepare();
        Map<String, ExtendedPackageInfo> map = packages.get(userId);
        return map != null ? new ArrayList<>(map.values()) : new ArrayList<ExtendedPackageInfo>();
    }

    /**
     * The parsed APK of an install record, parsed once per path.
     */
    private PluginPackageBase getParsed(ExtendedPackageInfo record) {
        String path = record.applicationInfo.sourceDir;
        synchronized (parsedPackages) {
            PluginPackageBase parsed = parsedPackages.get(path);
            if (parsed == null) {
                parsed = PluginPackageBase.create(context, new File(path));
                parsed.parse(0);
                parsedPackages.put(path, parsed);
            }
            return parsed;
        }
    }

    /**
     * A component's ApplicationInfo points at the plug-in's own files, as getPackageInfo's does.
     */
    private <T extends ComponentInfo> T fixComponent(T info, ExtendedPackageInfo record, int userId) {
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = record.applicationInfo.sourceDir;
            info.applicationInfo.publicSourceDir = record.applicationInfo.sourceDir;
            info.applicationInfo.nativeLibraryDir = record.applicationInfo.nativeLibraryDir;
            setUserDirs(info.applicationInfo, userId);
        }
        return info;
    }

    /**
     * Each user's copy of a plug-in keeps its data in its own dir under the engine's root, and
     * runs under the host's uid, as the stub processes do.
     */
    private void setUserDirs(ApplicationInfo ai, int userId) {
        ai.dataDir = PluginDirHelper.getDataDir(context, userId, ai.packageName);
        ai.credentialProtectedDataDir = ai.dataDir;
        ai.uid = context.getApplicationInfo().uid;
    }

    private static final int ACTIVITY = 0;
    private static final int RECEIVER = 1;
    private static final int SERVICE = 2;
    private static final int PROVIDER = 3;

    private static List components(PluginPackageBase parsed, int kind) {
        switch (kind) {
            case ACTIVITY:
                return parsed.getActivities();
            case RECEIVER:
                return parsed.getReceivers();
            case SERVICE:
                return parsed.getServices();
            default:
                return parsed.getProviders();
        }
    }

    private ComponentInfo generate(PluginPackageBase parsed, int kind, Object component, int flags, ExtendedPackageInfo record, int userId) {
        ComponentInfo info;
        switch (kind) {
            case ACTIVITY:
                info = parsed.generateActivityInfo(component, flags);
                break;
            case RECEIVER:
                info = parsed.generateReceiverInfo(component, flags);
                break;
            case SERVICE:
                info = parsed.generateServiceInfo(component, flags);
                break;
            default:
                info = parsed.generateProviderInfo(component, flags);
                break;
        }
        return fixComponent(info, record, userId);
    }

    private ComponentInfo getComponentInfo(int kind, ComponentName componentName, int flags, int userId) {
        if (componentName == null) {
            return null;
        }
        ExtendedPackageInfo record = getRecord(componentName.getPackageName(), userId);
        if (record == null) {
            return null;
        }
        PluginPackageBase parsed = getParsed(record);
        List list = components(parsed, kind);
        if (list != null) {
            for (Object component : list) {
                if (TextUtils.equals(componentName.getClassName(), parsed.getClassName(component))) {
                    return generate(parsed, kind, component, flags, record, userId);
                }
            }
        }
        return null;
    }

    /**
     * The plug-in components of one kind that an intent reaches: the named component of an explicit
     * intent, else each component with an intent filter matching it, within intent's package if set.
     */
    private List<ResolveInfo> queryComponents(int kind, Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = new ArrayList<>();
        ComponentName componentName = intent.getComponent();
        String pkg = componentName != null ? componentName.getPackageName() : intent.getPackage();
        for (ExtendedPackageInfo record : records(userId)) {
            if (pkg != null && !pkg.equals(record.packageName)) {
                continue;
            }
            PluginPackageBase parsed = getParsed(record);
            List list = components(parsed, kind);
            if (list == null) {
                continue;
            }
            for (Object component : list) {
                IntentFilter matched = null;
                int match = IntentFilter.MATCH_CATEGORY_EMPTY;
                if (componentName != null) {
                    if (!TextUtils.equals(componentName.getClassName(), parsed.getClassName(component))) {
                        continue;
                    }
                } else {
                    List<IntentFilter> filters = parsed.getIntentFilters(component);
                    if (filters != null) {
                        for (IntentFilter filter : filters) {
                            // Without a resolved type the intent's own type is matched (ShareHelper asks with none).
                            match = filter.match(intent.getAction(), resolvedType != null ? resolvedType : intent.getType(), intent.getScheme(), intent.getData(), intent.getCategories(), TAG);
                            if (match >= 0) {
                                matched = filter;
                                break;
                            }
                        }
                    }
                    if (matched == null) {
                        continue;
                    }
                }
                ComponentInfo info = generate(parsed, kind, component, flags, record, userId);
                if (info == null) {
                    continue;
                }
                ResolveInfo ri = new ResolveInfo();
                ri.filter = matched;
                ri.match = match;
                if (kind == SERVICE) {
                    ri.serviceInfo = (ServiceInfo) info;
                } else if (kind == PROVIDER) {
                    ri.providerInfo = (ProviderInfo) info;
                } else {
                    ri.activityInfo = (ActivityInfo) info;
                }
                result.add(ri);
            }
        }
        return result;
    }

    private static ResolveInfo first(List<ResolveInfo> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String[] getPackageNames(int keepType, int userId) {
        List<String> names = new ArrayList<>();
        for (ExtendedPackageInfo record : records(userId)) {
            names.add(record.packageName);
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isPackageInstalling(String packageName, int userId) {
        return installing.contains(userId + ":" + packageName);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PackageInfo info = getPackageInfo(packageName, flags, userId);
        return info != null ? info.applicationInfo : null;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) {
        return (ActivityInfo) getComponentInfo(ACTIVITY, componentName, flags, userId);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags, int userId) {
        return (ActivityInfo) getComponentInfo(RECEIVER, componentName, flags, userId);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) {
        return (ServiceInfo) getComponentInfo(SERVICE, componentName, flags, userId);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) {
        return (ProviderInfo) getComponentInfo(PROVIDER, componentName, flags, userId);
    }

    @Override
    public ResolveInfo resolveIntent(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        return first(queryComponents(ACTIVITY, intent, resolvedType, flags, userId));
    }

    @Override
    public ResolveInfo resolveActivity(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        return first(queryComponents(ACTIVITY, intent, resolvedType, flags, userId));
    }

    @Override
    public ResolveInfo resolveService(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        return first(queryComponents(SERVICE, intent, resolvedType, flags, userId));
    }

    @Override
    public List<ResolveInfo> resolveReceiver(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        return queryComponents(RECEIVER, intent, resolvedType, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        return queryComponents(ACTIVITY, intent, resolvedType, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
        return queryComponents(RECEIVER, intent, resolvedType, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) {
        return queryComponents(SERVICE, intent, resolvedType, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) {
        return queryComponents(PROVIDER, intent, resolvedType, flags, userId);
    }

    @Override
    public ParcelableList getInstalledApplications(int flags, int userId) {
        List<ApplicationInfo> result = new ArrayList<>();
        for (ExtendedPackageInfo record : records(userId)) {
            ApplicationInfo info = getApplicationInfo(record.packageName, flags, userId);
            if (info != null) {
                result.add(info);
            }
        }
        return new ParcelableList<>(result);
    }

    @Override
    public ProviderInfo resolveContentProvider(int callerId, String authority, int flags, int userId) {
        for (ExtendedPackageInfo record : records(userId)) {
            PluginPackageBase parsed = getParsed(record);
            List list = parsed.getProviders();
            if (list == null) {
                continue;
            }
            for (Object component : list) {
                ProviderInfo info = (ProviderInfo) generate(parsed, PROVIDER, component, flags, record, userId);
                if (info != null && info.authority != null) {
                    for (String a : info.authority.split(";")) {
                        if (a.equals(authority)) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo receiverInfo, int userId) {
        if (receiverInfo == null) {
            return null;
        }
        ExtendedPackageInfo record = getRecord(receiverInfo.packageName, userId);
        if (record == null) {
            return null;
        }
        PluginPackageBase parsed = getParsed(record);
        List list = parsed.getReceivers();
        if (list != null) {
            for (Object component : list) {
                if (TextUtils.equals(receiverInfo.name, parsed.getClassName(component))) {
                    List<IntentFilter> filters = parsed.getIntentFilters(component);
                    return filters != null ? new ArrayList<>(filters) : new ArrayList<IntentFilter>();
                }
            }
        }
        return null;
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName, int userId) {
        if (packageName == null) {
            return null;
        }
        Intent query = new Intent(Intent.ACTION_MAIN);
        query.addCategory(Intent.CATEGORY_LAUNCHER);
        query.setPackage(packageName);
        ResolveInfo ri = first(queryComponents(ACTIVITY, query, null, 0, userId));
        if (ri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return intent;
    }

    @Override
    public boolean checkPluginExistsByPluginPackage(String packageName, int userId) {
        return isPluginPackage(packageName, userId);
    }

    @Override
    public String[] getPermissionsForPackage(String packageName, int userId) {
        ExtendedPackageInfo record = getRecord(packageName, userId);
        if (record == null) {
            return null;
        }
        List<String> permissions = getParsed(record).getRequestedPermissions();
        return permissions != null ? permissions.toArray(new String[0]) : new String[0];
    }

    /**
     * An app installed from the system that comes back on external storage gets its record renewed;
     * an app that is no plug-in of userId is left alone.
     */
    public void registerPackage(PackageInfo info, IPackageInstallCallback callback, boolean fromSys, int userId) throws RemoteException {
        if (info != null && isPluginPackage(info.packageName, userId)) {
            installPackageFromSys(info, callback, userId);
        }
    }

    // Package modes and states.

    @Override
    public int getPackageMode(String packageName, int userId) {
        synchronized (packageModes) {
            Integer mode = packageModes.get(userId + ":" + packageName);
            return mode != null ? mode : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    @Override
    public void setPackageEnabled(int mode, String packageName, int userId) {
        synchronized (packageModes) {
            packageModes.put(userId + ":" + packageName, mode);
        }
    }

    public boolean isPackageDisabled(String packageName, int userId) {
        int mode = getPackageMode(packageName, userId);
        return mode == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || mode == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    @Override
    public void setNotificationInterceptState(String packageName, int state, int userId) {
        synchronized (interceptStates) {
            interceptStates.put(userId + ":" + packageName, state);
        }
    }

    @Override
    public int getNotificationInterceptState(String packageName, int userId) {
        synchronized (interceptStates) {
            Integer state = interceptStates.get(userId + ":" + packageName);
            return state != null ? state : 0;
        }
    }

    @Override
    public List<String> getAllNotificationInterceptApp(int userId) {
        List<String> result = new ArrayList<>();
        String prefix = userId + ":";
        synchronized (interceptStates) {
            for (Map.Entry<String, Integer> e : interceptStates.entrySet()) {
                if (e.getKey().startsWith(prefix) && e.getValue() != 0) {
                    result.add(e.getKey().substring(prefix.length()));
                }
            }
        }
        return result;
    }

    @Override
    public int forceKillApps(String packageName, int userId) {
        forceKilled.add(userId + ":" + packageName);
        return 0;
    }

    @Override
    public boolean isForceKillApp(String packageName, int userId) {
        return forceKilled.contains(userId + ":" + packageName);
    }

    @Override
    public void resetForceKillApp(String packageName, int userId) {
        forceKilled.remove(userId + ":" + packageName);
    }

    @Override
    public void doFreezeApp(String packageName, int userId) {
        frozen.add(userId + ":" + packageName);
    }

    @Override
    public boolean isFreezeApp(String packageName, int userId) {
        return frozen.contains(userId + ":" + packageName);
    }

    // Data of the plug-ins.

    @Override
    public void deleteApplicationCacheFiles(String packageName, IPluginCallback callback, int userId) throws RemoteException {
        boolean done = false;
        if (isPluginPackage(packageName, userId)) {
            done = FileUtils.deleteRecursively(new File(PluginDirHelper.getDataDir(context, userId, packageName), "cache"));
        }
        if (callback != null) {
            callback.onRemoveCompleted(packageName, done);
        }
    }

    @Override
    public void clearApplicationUserData(String packageName, IPluginCallback callback, int userId) throws RemoteException {
        boolean done = false;
        if (isPluginPackage(packageName, userId)) {
            done = FileUtils.deleteRecursively(new File(PluginDirHelper.getDataDir(context, userId, packageName)));
        }
        if (callback != null) {
            callback.onRemoveCompleted(packageName, done);
        }
    }

    // Binders exchanged between the host and the plug-ins.

    @Override
    public void addMainBinder(String className, IBinder binder, int keepType) {
        BinderRegistry.getInstance().addBinder(className, binder);
    }

    @Override
    public void addMainBinder3(String className, IBinder binder, String processName, int keepType) {
        BinderRegistry.getInstance().putBinder(className, binder, processName);
    }

    @Override
    public void removeMainBinder(String className, int keepType) {
        BinderRegistry.getInstance().removeBinders(className);
    }

    @Override
    public void removeMainBinder3(String className, String processName, int keepType) {
        BinderRegistry.getInstance().removeBinder(className, processName);
    }

    @Override
    public void addPluginBinder(String packageName, String className, IBinder binder) {
        BinderCache.getInstance().putBinder(packageName, className, binder);
    }

    @Override
    public void removePluginBinder(String packageName, String className) {
        BinderCache.getInstance().removeBinder(packageName, className);
    }

    /**
     * A binder a plug-in added under (what, who), else one the host added under who for the
     * process suffix.
     */
    @Override
    public IBinder getBinderFromPlugin(String who, String what, String suffix, int userId) {
        IBinder binder = BinderCache.getInstance().getBinder(what, who);
        return binder != null ? binder : BinderRegistry.getInstance().getBinderForProcess(who, suffix);
    }

    // Badges.

    private synchronized BadgeNotifier badges() {
        if (badgeNotifier == null) {
            badgeNotifier = new BadgeNotifier(context);
        }
        return badgeNotifier;
    }

    @Override
    public void clearBadge(String packageName) {
        badges().clearBadge(packageName);
    }

    /** "userId:processName" -> the client of that plug-in process, as it attached itself. */
    private final Map<String, IPluginClient> clients = new HashMap<>();

    @Override
    public void attachPackageBinder(String processName, PluginCallback callback, IPluginClient client, int userId) {
        synchronized (clients) {
            clients.put(userId + ":" + processName, client);
            processClients.put(Binder.getCallingPid(), client);
        }
        if (callback != null) {
            // The callback's death tells the process manager that the process has died.
            processManager.registerCallback(Binder.getCallingUid(), Binder.getCallingPid(), Binder.getCallingUid(), callback, client.asBinder(), userId);
        }
    }

    /** The client of each attached process, by pid. */
    private final Map<Integer, IPluginClient> processClients = new HashMap<>();

    /** The calling stub process runs info's plug-in process: its client joins the process table. */
    private void attachCaller(String stubProcess, ComponentInfo info, int userId) {
        IPluginClient client;
        synchronized (clients) {
            client = processClients.get(Binder.getCallingPid());
        }
        if (client != null && info != null) {
            String process = TextUtils.isEmpty(info.processName) ? info.packageName : info.processName;
            processManager.attachStubProcess(Binder.getCallingPid(), Binder.getCallingUid(), stubProcess, process, info.packageName, client.asBinder(), userId, userId);
        }
    }

    /** A plug-in process has died: its client no longer answers for it. */
    public void notifyProcessDied(int userId, String processName, String stubProcessName) {
        synchronized (clients) {
            clients.remove(userId + ":" + processName);
        }
    }

    /** The client of the process running the plug-in package for that user, or null. */
    public IPluginClient getPluginClient(String packageName, int userId) {
        synchronized (clients) {
            IPluginClient client = clients.get(userId + ":" + packageName);
            if (client != null) {
                return client;
            }
        }
        // A process attaches under its stub name; the process table knows which runs the package.
        return processManager.findProcessByPackage(packageName, userId);
    }

    @Override
    public PermissionInfo getPermissionInfo(String permissionName, int flags, int userId) {
        return null;
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags, int userId) {
        return new ArrayList<>();
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags, int userId) {
        return null;
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags, int userId) {
        return new ArrayList<>();
    }

    @Override
    public String getNameForUid(int uid, int userId) {
        return null;
    }

    @Override
    public ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, IBinder token, int startId, int userId) {
        return processManager.resolveActivityInfo(Binder.getCallingUid(), Binder.getCallingPid(), info, intent, token, startId, userId);
    }

    @Override
    public ActivityInfo selectStubActivityInfo(int stubId, Intent intent, IBinder token, int startId, int userId) {
        ResolveInfo target = resolveIntent(0, intent, null, 0, userId);
        return target != null ? selectStubActivityInfo(target.activityInfo, intent, token, startId, userId) : null;
    }

    @Override
    public ServiceInfo selectStubServiceInfo(PluginComponentName serviceInfo, int userId) {
        return processManager.getServiceInfo(Binder.getCallingUid(), Binder.getCallingPid(), serviceInfo, userId);
    }

    @Override
    public ProviderInfo selectStubProviderInfo(PluginComponentName providerInfo, String suffix, int userId) {
        return processManager.getProviderInfo(Binder.getCallingUid(), Binder.getCallingPid(), providerInfo, userId);
    }

    @Override
    public void killBackgroundProcesses(String packageName, int userId) {
    }

    @Override
    public void forceStopPackage(String packageName, int userId) {
        processManager.killPackageProcesses(packageName, userId);
    }

    @Override
    public boolean killApplicationProcess(String packageName, int userId) {
        return processManager.killPackageProcesses(packageName, userId) > 0;
    }

    @Override
    public List<String> getPackageNameByPid(int pid, int keepType) {
        return new ArrayList<>();
    }

    @Override
    public boolean checkPluginExistsByPluginName(String who, int userId) {
        return false;
    }

    @Override
    public ParcelableList getRunningAppProcesses(String processName, int keepType) {
        return processManager.getRunningProcesses(processName, keepType);
    }

    @Override
    public void onActivityCreated(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int intentHash, int userId) {
        attachCaller(stubInfo.processName, oldInfo, userId);
        processManager.onActivityCreated(Binder.getCallingUid(), Binder.getCallingPid(), stubInfo, oldInfo, activityToken, intentHash, userId);
    }

    @Override
    public void onActivityResumed(ActivityInfo stubInfo, int userId) {
        processManager.onActivityResumed(Binder.getCallingUid(), Binder.getCallingPid(), stubInfo, userId);
    }

    @Override
    public void onActivityFirstFrame(ActivityInfo stubInfo, int userId) {
        processManager.onActivityFirstFrame(Binder.getCallingUid(), Binder.getCallingPid(), stubInfo, userId);
    }

    @Override
    public void onActivityDestroy(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int userId) {
        processManager.onActivityDestroy(Binder.getCallingUid(), Binder.getCallingPid(), stubInfo, oldInfo, activityToken, userId);
    }

    @Override
    public void onServiceCreated(String className, String processName, ServiceInfo serviceInfo, int userId) {
        // The stub slot's own process names the stub process the plug-in service runs in.
        try {
            String stubProcess = context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0).processName;
            attachCaller(stubProcess, serviceInfo, userId);
            processManager.onServiceCreated(Binder.getCallingUid(), Binder.getCallingPid(), className, stubProcess, serviceInfo, userId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "onServiceCreated: no stub slot " + className);
        }
    }

    @Override
    public void onServiceDestroy(ServiceInfo stubInfo, ServiceInfo oldInfo, int userId) {
        processManager.onServiceDestroy(Binder.getCallingUid(), Binder.getCallingPid(), oldInfo, stubInfo, userId);
    }

    @Override
    public void onProviderCreated(ProviderInfo stubInfo, ProviderInfo oldInfo, int userId) {
        processManager.onProviderCreated(Binder.getCallingUid(), Binder.getCallingPid(), oldInfo, stubInfo, userId);
    }

    @Override
    public PluginConnection reportMyProcessName(String className, String localProcessName, String remoteProcessName, IBinder activityToken, int userId) {
        return null;
    }

    private Signature[] signaturesOf(String packageName, int userId) {
        ExtendedPackageInfo record = getRecord(packageName, userId);
        if (record == null) {
            return null;
        }
        PluginPackageBase parsed = PluginPackageBase.create(context, new File(record.applicationInfo.sourceDir));
        parsed.parse(0);
        parsed.collectCertificates(0);
        PackageInfo info = parsed.generatePackageInfo(PackageManager.GET_SIGNATURES, new ArrayList<String>());
        return info != null && info.signatures != null ? info.signatures : new Signature[0];
    }

    /**
     * Compares two plug-ins' signing certificates, answering as PackageManager.checkSignatures.
     */
    @Override
    public int checkSignatures(String pkg1, String pkg2, int userId) {
        Signature[] s1 = signaturesOf(pkg1, userId);
        Signature[] s2 = signaturesOf(pkg2, userId);
        if (s1 == null || s2 == null) {
            return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
        }
        if (s1.length == 0) {
            return s2.length == 0 ? PackageManager.SIGNATURE_NEITHER_SIGNED : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }
        if (s2.length == 0) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }
        return new HashSet<>(Arrays.asList(s1)).equals(new HashSet<>(Arrays.asList(s2)))
                ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }

    /**
     * Whether two plug-ins of userId declare the same sharedUserId, so they may share a process.
     */
    public boolean isSharedUser(String pkg1, String pkg2, int userId) {
        PackageInfo info1 = getPackageInfo(pkg1, 0, userId);
        PackageInfo info2 = getPackageInfo(pkg2, 0, userId);
        return info1 != null && info2 != null && info1.sharedUserId != null && info1.sharedUserId.equals(info2.sharedUserId);
    }

    @Override
    public void onActivityOnNewIntent(ActivityInfo stubActivityInfo, ActivityInfo activityInfo, Intent newIntent, int userId) {
        processManager.onActivityOnNewIntent(Binder.getCallingUid(), Binder.getCallingPid(), stubActivityInfo, activityInfo, newIntent, userId);
    }

    @Override
    public int getMIMEType(IPluginClient client, PluginComponentName serviceInfo, String action, int userId) {
        return 0;
    }

    /** The process running the service keeps the client's binding, so it stays up while bound. */
    @Override
    public void bindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, ComponentName component, int userId) {
        processManager.bindService(client, serviceInfo, binder, component, userId);
    }

    @Override
    public void unbindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, int userId) {
        processManager.unbindService(client, serviceInfo, binder, userId);
    }

    /** The process running the service stops it; stubId is the start id, -1 for any. */
    @Override
    public boolean stopService(Intent intent, PluginComponentName serviceInfo, int stubId, int userId) {
        return processManager.stopService(intent, serviceInfo, stubId, userId);
    }

    /** The receiver gets what the engine forwards to who's process: broadcasts matching filter. */
    @Override
    public Intent registerReceiver(String who, IntentFilter filter, IBinder receiver, String receiverName, String permission, int userId) {
        return processManager.registerReceiver(Binder.getCallingPid(), who, filter, receiver, receiverName, permission, who, userId);
    }

    @Override
    public void unRegisterReceiver(String who, String receiverName, IBinder token, int userId) {
        processManager.unregisterReceiver(who, receiverName, token, userId);
    }

    @Override
    public int broadcastIntent(int userId, Intent intent, IBinder resultTo, String resolvedType, Bundle extras, String[] permissions, int flags) {
        // A result receiver makes the broadcast an ordered one; user -1 reaches every user.
        return processManager.broadcastIntent(Binder.getCallingPid(), intent, resultTo, resolvedType, null, extras, permissions, resultTo != null, userId);
    }

    @Override
    public int startMainActivityByService(Intent intent, IBinder token, int pid, Bundle options, IActivityCallback callback, int userId) throws RemoteException {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (isPackageInstalling(packageName, userId)) {
            // An install over a clone the engine holds is its upgrade (1), else its first install (2).
            return getRecord(packageName, userId) != null ? 1 : 2;
        }
        if (packageName != null && getRecord(packageName, userId) == null) {
            // Not in the engine (-3). An app the device has is brought in from the device, as
            // registerPackage brings a clone back; the launcher then finds it installed and starts it.
            try {
                installPackageFromSys(context.getPackageManager().getPackageInfo(packageName, 0), null, userId);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "start: %s is neither in the engine nor on the device", packageName);
            }
            return -3;
        }
        ResolveInfo target = resolveIntent(0, intent, null, 0, userId);
        if (target == null) {
            return -1;
        }
        return processManager.startActivityLocked(intent, target.activityInfo, token, pid, options, callback, userId);
    }

    @Override
    public int startActivityByService(Intent intent, IBinder token, int userId, Bundle options, int startId) {
        // The host's own screens (the share proxy) pass -1: the clone they checked, user 0's.
        if (userId < 0) {
            userId = 0;
        }
        ResolveInfo target = resolveIntent(0, intent, null, 0, userId);
        if (target == null) {
            return -1;
        }
        return processManager.startActivityLocked(intent, target.activityInfo, token, startId, options, null, userId);
    }

    @Override
    public int startActivityByService(String referrer, String pluginPkg, Intent pluginIntent, int userId) {
        return startActivityByService(pluginIntent, null, userId, null, -1);
    }

    /** Starts the plug-in service an intent resolves to in its stub service slot. */
    @Override
    public ComponentName startServiceByService(Intent service, int userId) {
        ResolveInfo target = resolveService(0, service, null, 0, userId);
        if (target == null) {
            return null;
        }
        ServiceInfo stub = selectStubServiceInfo(new PluginComponentName(target.serviceInfo), userId);
        if (stub == null || context.startService(stubServiceIntent(stub, service, target.serviceInfo, userId)) == null) {
            return null;
        }
        return new ComponentName(target.serviceInfo.packageName, target.serviceInfo.name);
    }

    @Override
    public TaskInfoList transRunningTaskInfo(TaskInfoList taskInfo, int userId) {
        return processManager.updateComponentState(taskInfo, userId);
    }

    /** The account service of each virtual user, made when the user's clones first ask. */
    private final SparseArray<PluginAccountManager> accountManagers = new SparseArray<>();

    @Override
    public IBinder getAccountManager(int userId) {
        synchronized (accountManagers) {
            PluginAccountManager accounts = accountManagers.get(userId);
            if (accounts == null) {
                accounts = new PluginAccountManager(context, userId);
                accountManagers.put(userId, accounts);
            }
            return accounts;
        }
    }

    /**
     * The users a clone sees are the device's, as for the host (a virtual user keeps the device
     * user's id): every virtual user gets the device's user service, which also refuses a clone
     * the calls that change users, as it refuses the host.
     */
    @Override
    public IBinder getUserManager(int userId) {
        return android.os.ServiceManager.getService(Context.USER_SERVICE);
    }

    @Override
    public boolean isUserRunning(int userId, boolean halfRun) {
        // A virtual user runs while a process of one of its clones runs.
        return processManager.getProcessCount(userId) > 0;
    }

    @Override
    public ComponentName[] getTargetServiceByStub(String stubService, int startId) {
        return null;
    }

    @Override
    public int getUidForSharedUser(String sharedUserName, int userId) {
        return 0;
    }

    @Override
    public int getVirtualUid(String who, int shuffleUid, int userId) {
        return userId;
    }

    @Override
    public void registerIntentSender(IBinder target, int shuffleUid, String who, int userId) {
    }

    @Override
    public String getPackageForIntentSender(IBinder sender, int shuffleUid) {
        return null;
    }

    @Override
    public int getVUidForIntentSender(IBinder sender, int shuffleUid) {
        return 0;
    }

    @Override
    public String getCallingPackage(IBinder token, int userId) {
        return processManager.getPackageNameForBinder(token, userId);
    }

    @Override
    public ComponentName getCallingActivity(IBinder token, int userId) {
        return processManager.getComponentForBinder(token, userId);
    }

    @Override
    public int dealPendingActivityIntent(int requestCode, int resultCode, IBinder resultData, Bundle options, int userId) {
        return 0;
    }

    @Override
    public void preventForwardResult(IBinder resultTo, int resultWho) {
        // The hook passes the caller's user.
        processManager.onBinderReleased(resultTo, resultWho);
    }

    @Override
    public NotifyRecord getPluginContext(int action, String who, int shuffleUid, String what, int vuid, int flags, int userId) {
        return processManager.addOrUpdateNotifyRecord(action, who, shuffleUid, what, vuid, flags, userId);
    }

    @Override
    public NotifyRecord getPluginContext(int vuid, String packageName, int pid, String processName, int start) {
        return processManager.takeNotifyRecord(vuid, packageName, pid, processName, start);
    }

    @Override
    public String getPackageNameForUid(int pid, int uid, String action, int vuid) {
        return null;
    }

    @Override
    public void notifyPluginEvent(int type, int shuffleUid, String action, String packageName, int flags) {
    }

    @Override
    public boolean handle360OSEvent(Intent intent, int userId) {
        return false;
    }

    @Override
    public void setNotificationListener(INotificationInterface listener, int pid) {
    }

    @Override
    public boolean postNotification(String packageName, int type, String tag, Notification notification, int userId) {
        return false;
    }

    @Override
    public AppProperty getAppProperty(String packageName, int userId) {
        return null;
    }

    @Override
    public Bundle getPluginExtras(int userId) {
        return null;
    }

    @Override
    public Bundle getPluginMetaData(int userId) {
        return null;
    }

    @Override
    public void setPackageSuspended(String packageName, boolean isSuspend, boolean isCount, int userId) {
    }

    @Override
    public int getCurrentGoogleFrameworkState(int userId) {
        return 0;
    }

    @Override
    public void unInstallGoogleFramework(boolean isAutoInstall, int userId) {
    }

    @Override
    public void manualInstallGoogleFramework(int userId) {
    }

    @Override
    public boolean isInstallerWorking(int userId) {
        return false;
    }

    @Override
    public DexPatch getDexPatch(String packageName, int userId) {
        return null;
    }

    /** A plug-in process reports the badge count of one of its packages. */
    @Override
    public void handleBadge(String packageName, String targetPackage, String targetClass, int count) {
        badges().updateBadge(packageName, targetPackage, targetClass, count);
    }

    @Override
    public void setPluginUpgradeControlConfigData(String data) {
    }

    @Override
    public void restartLauncherStubActivity(Intent intent, String resolvedType, int userId) {
    }

    @Override
    public IntentFilter registerReceiverIntentFilterHandler(IntentFilter filter, int userId) {
        return null;
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) {
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName, int userId) {
        return 0;
    }

    @Override
    public PackageInstallerService getPackageInstaller() {
        return null;
    }

    @Override
    public List<Account> getAccountInfo(int userId) {
        return new ArrayList<>();
    }

    /**
     * Fills info with the PackageInfo of every plug-in of userId and answers the install count, which
     * changes with each install and removal, so a caller refreshes its cache only when it changed.
     */
    @Override
    public int queryInstalledPackages(String processName, ParcelableList info, int userId) {
        List<PackageInfo> installed = getInstalledPackages(0, userId).getList();
        info.getList().clear();
        info.getList().addAll(installed);
        return installVersion;
    }

    @Override
    public void reportActivityCreate(ComponentName who) {
    }

    @Override
    public void reportActivityResume(ComponentName who) {
    }

    @Override
    public void pendingBroadcastIntent(Intent intent, Intent pluginIntent, String topPackageName, int userId) {
    }

    @Override
    public void onApplicationCreated(String packageName, String processName, int userId) {
        processManager.onApplicationCreated(Binder.getCallingUid(), Binder.getCallingPid(), packageName, processName, userId);
    }

    // Jobs the plug-ins schedule, kept by DockerJobScheduler under host job ids.
    private DockerJobScheduler jobScheduler;

    private synchronized DockerJobScheduler jobs() {
        if (jobScheduler == null) {
            jobScheduler = new DockerJobScheduler(context);
        }
        return jobScheduler;
    }

    @Override
    public List<JobInfo> getAllPendingJobs(String packageName, int userId) {
        return jobs().getAllPendingJobs(packageName, userId);
    }

    @Override
    public JobInfo getPendingJob(int jobId, String packageName, int userId) {
        return jobs().getPendingJob(jobId, packageName, userId);
    }

    @Override
    public void cancelJob(int jobId, String packageName, int userId) {
        jobs().cancelJob(jobId, packageName, userId);
    }

    @Override
    public void cancelAllJob(String packageName, int userId) {
        jobs().cancelAllJobs(packageName, userId);
    }

    @Override
    public int scheduleJob(int jobId, String packageName, String className, PersistableBundle extras, String namespace, int userId) {
        return jobs().scheduleJob(jobId, packageName, className, extras, namespace, userId);
    }

    @Override
    public void scheduleJobRunService(JobInfo job) {
        jobs().scheduleJobInfo(job);
    }

    /**
     * The plug-in job behind a host job id, for DockerJobProxy.
     */
    public android.util.Pair<lanrovex.PluginJobKey, lanrovex.PluginJobValue> getJobInfo(int jobId) {
        return jobs().findJobById(jobId);
    }

    /**
     * Binds a plug-in service for the core process (DockerJobProxy): the intent goes to the stub
     * service slot chosen for it, carrying the plug-in's intent as a ServiceStub reads it.
     */
    public boolean bindService(ServiceInfo stubInfo, Intent intent, android.content.ServiceConnection conn, int flags, int userId) {
        ServiceInfo target = getServiceInfo(intent.getComponent(), 0, userId);
        if (target == null) {
            return false;
        }
        ServiceInfo stub = stubInfo != null ? stubInfo : selectStubServiceInfo(new PluginComponentName(target), userId);
        if (stub == null) {
            return false;
        }
        return context.bindService(stubServiceIntent(stub, intent, target, userId), conn, flags);
    }

    /** The intent for a stub service slot, carrying the plug-in's intent as a ServiceStub reads it. */
    private static Intent stubServiceIntent(ServiceInfo stub, Intent intent, ServiceInfo target, int userId) {
        Intent stubIntent = new Intent();
        stubIntent.setComponent(new ComponentName(stub.packageName, stub.name));
        stubIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent);
        stubIntent.putExtra("target_info", target);
        stubIntent.putExtra("target_vuid", userId);
        return stubIntent;
    }

    public void unbindService(android.content.ServiceConnection conn) {
        context.unbindService(conn);
    }
}

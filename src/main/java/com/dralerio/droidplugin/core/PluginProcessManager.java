package com.dralerio.droidplugin.core;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.LoadedApk;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.CompatibilityInfo;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.Map;

import lanrovex.ActivityThreadRef;
import lanrovex.ContextImplRef;
import lanrovex.LoadedApkRef;
import lanrovex.ServiceTable;

/**
 * The plug-in applications loaded in this process, by package: each is made once, from the
 * device's package for a cloned app, else from the plug-in's ApplicationInfo through the
 * ActivityThread's LoadedApk; its class loader is kept in PluginClassLoader.loadedClassLoaders.
 */
public class PluginProcessManager {
    private static final String TAG = "PluginProcessManager";
    private static final Map<String, Application> applications = new HashMap<String, Application>();
    private static final Map<String, Object> compatibilityInfos = new HashMap<String, Object>();
    private static volatile String pluginPackageName;
    private static volatile String defaultProcessName;
    private static volatile boolean ready;

    /** The plug-in this stub process was prepared for, or null. */
    public static String getPluginPackageName() {
        return pluginPackageName;
    }

    /** The plug-in process name this stub process runs as, or null before prepareProcess. */
    public static String getDefaultProcessName() {
        return defaultProcessName;
    }

    /** The host app's version code, or 0 when the host package can not be read. */
    public static int getHostVersionCode() {
        Application host = android.app.ActivityThread.currentApplication();
        if (host == null) {
            return 0;
        }
        try {
            return host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** This stub process has been prepared for a plug-in (prepareProcess). */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Prepares this stub process, once, for a plug-in's process: the vuid it runs for, the
     * plug-in's application, the service and receiver managers, the acquired providers' wrappers
     * and the plug-in's static receivers, then runs the application's onCreate. A later call
     * answers whether the process already runs that plug-in and vuid.
     */
    public static synchronized boolean prepareProcess(Context context, int vuid, String packageName, String processName) {
        if (ready) {
            return vuid == DockerClient.getDefaultVuid() && TextUtils.equals(packageName, pluginPackageName);
        }
        if (packageName == null) {
            return false;
        }
        DockerClient.setDefaultVuid(vuid);
        if (getOrCreateApplication(packageName) == null) {
            return false;
        }
        pluginPackageName = packageName;
        PluginClient.setPluginPackageName(packageName);
        defaultProcessName = TextUtils.isEmpty(processName) ? packageName : processName;
        DockerClient.setPluginProcessName(defaultProcessName);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PluginServiceManager.init(appContext);
        ReceiverManager.init(appContext, null);
        // The providers the process has acquired (settings, other apps') answer through the engine's wrappers.
        ReceiverManager.getInstance().replaceContentProviders(appContext);
        ReceiverManager.getInstance().registerStaticReceivers(packageName, vuid, defaultProcessName);
        ready = true;
        // As the device starts a process: the application's onCreate, through the process's instrumentation.
        ActivityThreadRef.mInstrumentation.get(ActivityThreadRef.currentActivityThread.invoke()).callApplicationOnCreate(getOrCreateApplication(packageName));
        return true;
    }

    /** A plug-in service that belongs to another process is started again through the manager. */
    public static void redirectService(Context context, int vuid, Intent intent) {
        PluginManagerClient.getInstance().startServiceByService(intent, DockerClient.getDefaultVuid());
    }

    public static Application peekApplication(String packageName) {
        synchronized (applications) {
            return applications.get(packageName);
        }
    }

    public static boolean hasApplication(String packageName) {
        return peekApplication(packageName) != null;
    }

    public static Application getOrCreateApplication(String packageName) {
        synchronized (applications) {
            Application app = applications.get(packageName);
            if (app != null || packageName == null) {
                return app;
            }
            try {
                ApplicationInfo ai = PluginManagerClient.getInstance().getApplicationInfo(packageName, 0, DockerClient.getDefaultVuid());
                if (ai == null) {
                    return null;
                }
                Application host = android.app.ActivityThread.currentApplication();
                try {
                    // An app the device has installed (a clone) runs from the system's own package.
                    Context base = host.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    String appClass = ai.className != null ? ai.className : Application.class.getName();
                    app = Instrumentation.newApplication(base.getClassLoader().loadClass(appClass), createUserContext(ai, base));
                } catch (PackageManager.NameNotFoundException e) {
                    // A plug-in the device does not know is loaded from its ApplicationInfo.
                    Object compatibilityInfo = CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO;
                    Object loadedApk = ActivityThreadRef.getPackageInfoNoCheck.invoke(ActivityThreadRef.currentActivityThread.invoke(), ai, compatibilityInfo);
                    if (loadedApk != null) {
                        app = LoadedApkRef.makeApplication.invoke(loadedApk, false, null);
                        compatibilityInfos.put(packageName, compatibilityInfo);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "can not make application of " + packageName, e);
            }
            if (app != null) {
                Object loadedApk = ContextImplRef.mPackageInfo.get(app.getBaseContext());
                if (loadedApk != null && LoadedApkRef.mApplication.get(loadedApk) == null) {
                    // The clone's getApplicationContext answers its own application.
                    LoadedApkRef.mApplication.set(loadedApk, app);
                }
                applications.put(packageName, app);
                ServiceTable.getInstance().add(packageName);
                synchronized (PluginClassLoader.loadedClassLoaders) {
                    PluginClassLoader.loadedClassLoaders.put(packageName, app.getClassLoader());
                }
            }
            return app;
        }
    }

    /**
     * The clone's context for the user it runs for: the device package's code and resources, with
     * its files, preferences and databases under ai.dataDir, the user's own data dir.
     */
    private static Context createUserContext(ApplicationInfo ai, Context base) {
        if (ai.dataDir == null) {
            return base;
        }
        Object thread = ActivityThreadRef.currentActivityThread.invoke();
        LoadedApk loadedApk = new LoadedApk((ActivityThread) thread, ai, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO, base.getClassLoader(), false, true, false);
        LoadedApkRef.mClassLoader.set(loadedApk, base.getClassLoader());
        return ContextImplRef.createAppContext.invoke(thread, loadedApk);
    }

    /** The compatibility info a plug-in's LoadedApk was made with, or null for a cloned app. */
    public static Object getCompatibilityInfo(String packageName) {
        synchronized (applications) {
            return compatibilityInfos.get(packageName);
        }
    }

    public static ClassLoader getPluginClassLoader(String name) {
        synchronized (PluginClassLoader.loadedClassLoaders) {
            return PluginClassLoader.loadedClassLoaders.get(name);
        }
    }
}

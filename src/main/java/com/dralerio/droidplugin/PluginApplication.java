/*
 * Serves as the base Application for each process of the host: it records its instance and process
 * name, installs hooks, resolves the virtual user id, and in the server process starts the plugin
 * package manager and CoreService. attachBaseContext runs first and calls onAttachBaseContext
 * unless sIsMultiDex is true, in which case that setup is not done there. onCreate then
 * initializes reporting and helpers and may delete cached proc_maps_ files.
 */
package com.dralerio.droidplugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.core.UserCursorFactory;
import com.dralerio.droidplugin.hook.HookFactory;
import com.dralerio.droidplugin.hook.hiddenapi.LibPieAdapterTools;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.utils.ProcessChecker;
import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;
import com.qihoo.msdocker.report.MSReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import lanrovex.ContextInitializer;
import lanrovex.MiscHelper;
import unnamed.IoUtils2;

public abstract class PluginApplication extends Application {

    private static final String logTag = PluginApplication.class.getSimpleName();

    /**
     * Assigned in attachBaseContext, so getAppContext returns null before the context is attached.
     */
    protected static PluginApplication instance;

    protected static String processName;

    public static PluginApplication getAppContext() {
        return instance;
    }

    /**
     * When true, attachBaseContext skips onAttachBaseContext and its per-process setup.
     */
    public volatile boolean sIsMultiDex = false;


    /**
     * Sets the process's default vuid at most once: an id other than -1 is kept, and a name
     * without trailing digits gets 0. Otherwise the core provider is asked; if it answers -1,
     * recent tasks are searched. A null cursor leaves the id unset.
     */
    public void initForCurrentUser() {
        String processName = getCurrentProcessName();

        int userId = -1;
        Cursor cursor = null;
        try {
            userId = DockerClient.getDefaultVuid();
            if (userId != -1)
                return;

            String suffix = PluginUtils.extractTrailingDigits(processName);
            if (suffix == null) {
                DockerClient.setDefaultVuid(0);
                return;
            }

            // The process name goes in the selection slot of the query.
            cursor = getContentResolver().query(CoreProvider.userIdUri, null, processName, null, null);
            if (cursor != null) {
                Bundle bundle = UserCursorFactory.readBundle(cursor);
                userId = bundle.getInt("userId");
                if (userId == -1) {
                    //当进程的user id为-1时，根据当前的recents task信息来匹配。
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RecentTaskInfo> tasks = null;
                    // Only the 100 most recent tasks are examined.
                    tasks = am.getRecentTasks(100, 0);

                    // The first task whose activity's trailing digits match this process's wins;
                    // if none matches, userId stays -1 and -1 is stored below.
                    for (ActivityManager.RecentTaskInfo info : tasks) {
                        if (info.baseIntent == null) {
                            continue;
                        }
                        if (info.baseIntent.getComponent() == null) {
                            continue;
                        }

                        ComponentName cn = info.baseIntent.getComponent();
                        if (!cn.getPackageName().equals(getPackageName())) {
                            continue;
                        }

                        // the task's activity must carry the same numeric suffix as this process
                        String activity_suffix = PluginUtils.extractTrailingDigits(cn.getClassName());
                        if (activity_suffix == null || !suffix.equals(activity_suffix)) {
                            continue;
                        }

                        // A matching task whose intent lacks the extra gives user 0.
                        userId = info.baseIntent.getIntExtra("userId", 0);
                        break;
                    }
                }
                DockerClient.setDefaultVuid(userId);
            }
        } finally {
            // Closing here covers both a normal return and an exception thrown while reading the
            // cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextInitializer.init(this);

        // Hooks get the base context before reporting and helpers are initialized.
        HookFactory.getInstance().onApplicationCreate(getBaseContext());

        MSReporter.init(this);
        MiscHelper.init();

        final boolean deleteProcMaps = ProcessChecker.shouldDeleteProcMaps();

        if (deleteProcMaps) {
            deleteStaleProcMaps();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Instance and process name are set before the hooks and the superclass see the context.
        instance = this;
        processName = getCurrentProcessName();
        HookFactory.getInstance().onAttachBaseContext(base);

        super.attachBaseContext(base);

        if (!sIsMultiDex) {
            onAttachBaseContext();
        }
    }

    /**
     * Process setup precedes the user id lookup; only the server process initializes the package
     * manager and starts CoreService.
     */
    public void onAttachBaseContext() {
        ContextInitializer.initProcess(this, processName);
        initForCurrentUser();

        if (ContextInitializer.isServerProcess()) {
            PluginPackageManager.init(this);
            try {
                Intent intent = new Intent(this, CoreService.class);
                intent.setPackage(getPackageName());
                // A RuntimeException here, such as the IllegalStateException thrown from API 26
                // when background starts are refused, is ignored, and the service simply stays
                // unstarted.
                startService(intent);
            } catch (RuntimeException e) {
                // :(
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LibPieAdapterTools.bypass4();
        }
    }

    public static String getProcessName() {
        // Logs the cached name on every call before returning it.
        Log.v(logTag, "process name: " + processName);
        return processName;
    }

    public static boolean isPluginProcess() {
        return DockerClient.hasVpid();
    }

    public static String getPluginDefaultPackageName() {
        return PluginProcessManager.getDefaultProcessName();
    }

    /**
     * Reads /proc/self/cmdline up to its first NUL byte, capped at 256 bytes. For example,
     * "com.example:p1\0" gives "com.example:p1". Returns null if nothing was read or reading
     * failed. From API 28 on the system's own name for the process is used instead.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream("/proc/self/cmdline");
            byte[] arr = new byte[256];
            int byteCnt = 0;
            int oneByte;
            // read() runs before the length check, so after 256 bytes one more byte is taken from
            // the stream and dropped; a NUL (0) or end of file (-1) also ends the loop.
            while ((oneByte = is.read()) > 0 && byteCnt < arr.length) {
                arr[byteCnt] = (byte) oneByte;
                byteCnt++;
            }
            if (byteCnt > 0) {
                return new String(arr, 0, byteCnt, "UTF-8");
            }
        } catch (Throwable e) {
            Log.e(logTag, e.getMessage(), e);
        } finally {
            IoUtils2.closeQuietly(is);
        }
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        android.util.Log.w(logTag, "Overall system is running low on memory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.dralerio.helper.Log.d(logTag, "onTrimMemory " + level);
    }

    /**
     * Only the top level of the cache directory is scanned. A null listing does nothing, and a
     * failed delete is ignored.
     */
    private void deleteStaleProcMaps() {
        try {
            File[] cacheFileList = getCacheDir().listFiles();
            if (cacheFileList != null) {
                for (int i = 0; i < cacheFileList.length; ++i) {
                    File cacheFile = cacheFileList[i];
                    if (!cacheFile.getName().startsWith("proc_maps_")) {
                        continue;
                    }

                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            android.util.Log.e(logTag, "" + e);
        }
    }

}

package com.dralerio.droidplugin.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.dralerio.helper.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import lanrovex.ActivityRegistry;

/** This process's IPluginClient: its connection state to the plug-in manager and its identity. */
public class PluginClient extends IPluginClient.PluginClientStub {
    private static final String TAG = "PluginClient";
    private static final PluginClient INSTANCE = new PluginClient();
    private static volatile boolean queryingCoreProvider;

    // requestCode -> token of the plug-in activity that started an activity PendingIntent for it
    private final Map<Integer, IBinder> pendingResults = new HashMap<>();

    private boolean connected;
    private volatile String pluginPackageName;

    public static PluginClient getInstance() {
        return INSTANCE;
    }

    /** The plug-in manager is reachable; wakes anyone waiting for it. */
    public synchronized void notifyConnected() {
        connected = true;
        notifyAll();
    }

    public static void setQueryingCoreProvider(boolean querying) {
        queryingCoreProvider = querying;
    }

    public static boolean isPluginProcess() {
        return DockerClient.hasVpid();
    }

    public static String getProcessName() {
        return DockerClient.getProcessName();
    }

    public static int getUserId() {
        return DockerClient.getDefaultVuid();
    }

    public int getCurrentUserId() {
        return DockerClient.getDefaultVuid();
    }

    public boolean isPluginLoaded() {
        return pluginPackageName != null;
    }

    public static String getPluginPackageName() {
        return INSTANCE.pluginPackageName;
    }

    /** Set once this stub process is prepared for a plug-in (core.PluginProcessManager). */
    public static void setPluginPackageName(String packageName) {
        INSTANCE.pluginPackageName = packageName;
    }

    @Override
    public void finishActivity(IBinder token) {
        ActivityRegistry.finishActivity(token);
    }

    @Override
    public IBinder acquireProvider(android.content.pm.ProviderInfo info) {
        ReceiverManager receiverManager = ReceiverManager.getInstance();
        return receiverManager != null && info != null ? receiverManager.getProviderBinder(info) : null;
    }

    /**
     * Runs on the main thread after the call returns, so the server sees kill() succeed: finishes
     * this process's plug-in activities, stops its plug-in services, and ends the process only
     * when it is a ":Plugin" stub process (never the host, e.g. under Robolectric).
     */
    @Override
    public void kill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityRegistry.finishAll();
                PluginServiceManager services = PluginServiceManager.getInstance();
                if (services != null) {
                    services.stopAllServices();
                }
                if (isPluginProcess()) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    @Override
    public int getType(String service) {
        PluginServiceManager services = PluginServiceManager.getInstance();
        return services != null && service != null ? services.getDestroyCount(service) : 0;
    }

    @Override
    public void bindService(IPluginClient client, IBinder service, ComponentName name) {
        PluginServiceManager services = PluginServiceManager.getInstance();
        if (services != null && client != null && name != null) {
            services.addBinding(name, client, service);
        }
    }

    @Override
    public void unbindService(IPluginClient client, IBinder service) {
        PluginServiceManager services = PluginServiceManager.getInstance();
        if (services != null && client != null) {
            services.removeBinding(client, service);
        }
    }

    @Override
    public boolean stopService(ComponentName name, int startId) {
        PluginServiceManager services = PluginServiceManager.getInstance();
        return services != null && name != null && services.stopServiceById(name, startId);
    }

    /**
     * An activity PendingIntent started for a result (ActivityManagerHook's intent-sender hook
     * keeps the request code in info and asks the system for none): remembers which plug-in
     * activity of this process waits on that request code, for startForResult.
     */
    @Override
    public void dealPendingIntent(int type, IBinder token, Bundle info) {
        int requestCode = info != null ? info.getInt("com.dopen.bridge.pending.calling.requestcode", -1) : -1;
        if (type == ActivityManager.INTENT_SENDER_ACTIVITY && requestCode >= 0 && token != null
                && ActivityRegistry.getActivity(token) != null) {
            synchronized (pendingResults) {
                pendingResults.put(requestCode, token);
            }
        }
    }

    /** Delivers the result to the activity's onActivityResult on the main thread. */
    @Override
    public void startForResult(final int requestCode, final int resultCode, int pid, final Intent intent) {
        IBinder token;
        synchronized (pendingResults) {
            token = pendingResults.remove(requestCode);
        }
        final Activity activity = token != null ? ActivityRegistry.getActivity(token) : null;
        if (activity == null) {
            Log.w(TAG, "startForResult: no activity waits on " + requestCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Activity's own (hidden) entry for results: the system calls it the same way.
                    Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class,
                            int.class, int.class, Intent.class, String.class);
                    dispatch.setAccessible(true);
                    dispatch.invoke(activity, null, requestCode, resultCode, intent, TAG);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "startForResult", e);
                }
            }
        });
    }
}

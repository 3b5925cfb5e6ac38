/*
 * Keeps one process's link to the plug-in manager and forwards package, component, process,
 * notification, job and account requests to it over a single IPluginManager binder. Nearly every
 * forwarding method first calls getPluginManager, which reuses the cached binder only while it is
 * alive and answers a ping, and otherwise runs connectToService. That method either reads the
 * binder out of the core provider's cursor at once or binds CoreService and waits for
 * onServiceConnected to publish it after a readiness check on a worker thread. A death recipient
 * reconnects after the manager dies, throttled per 300000 ms window, and handleDeath can make a
 * plug-in process stop its services and exit instead of reattaching. Forwarding methods turn
 * failures into a fixed default such as null, false, 0, -1 or -2, or rethrow the RemoteException
 * unchecked through sneakyThrow; component lookups consult infoCache before any remote call.
 */
package com.dralerio.droidplugin.pm;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.AppProperty;
import com.dralerio.droidplugin.client.DexPatch;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.core.BinderCursor;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.interfaces.INotificationInterface;
import com.dralerio.helper.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import lanrovex.PackageInstallerService;
import lanrovex.PluginConnection;
import lanrovex.NotifyRecord;
import lanrovex.ParcelableList;
import lanrovex.TaskInfoList;
import lanrovex.ReflectUtils;

/**
 * 用来连接插件管理服务的Client，实现各种功能。
 * 连接时先通过{@link CoreProvider}获取服务，取不到时绑定服务{@link com.dralerio.droidplugin.CoreService}。
 */
public class PluginManagerClient implements ServiceConnection {

    /**
     * The four action strings are built once, when this class is first loaded, by putting the host
     * package name in front of a fixed suffix, so two host apps that use this code send different
     * actions. PluginApplication.getAppContext() must already return a context at that moment,
     * otherwise class initialisation fails and every later use of this class fails with it.
     */
    public static final String ACTION_PACKAGE_ADDED = PluginApplication.getAppContext().getPackageName() + "_com.dralerio.doirplugin.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = PluginApplication.getAppContext().getPackageName() + "_com.dralerio.doirplugin.PACKAGE_REMOVED";
    public static final String ACTION_PACKAGE_CHANGED = PluginApplication.getAppContext().getPackageName() + "_com.dralerio.doirplugin.PACKAGE_CHANGED";
    public static final String ACTION_PACKAGE_REPLACED = PluginApplication.getAppContext().getPackageName() + "_com.dralerio.doirplugin.PACKAGE_REPLACED";
    private static final String TAG = PluginManagerClient.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly built one.
     */
    private static volatile PluginManagerClient instance = null;
    /**
     * Listeners are held by WeakReference, so adding one does not keep it alive; a caller must
     * keep its own strong reference or it silently stops hearing events. Cleared entries are
     * removed while the list is walked on connect or disconnect. The synchronized wrapper makes
     * single add and remove calls safe across threads.
     */
    private final List<WeakReference<ServiceConnection>> connectionListeners = Collections.synchronizedList(new ArrayList<WeakReference<ServiceConnection>>(1));
    /**
     * Callback object passed to the manager by registerClient so the manager can call into this
     * process; its call method answers with the very bundle it was given, unchanged.
     */
    private final PluginCallback callback = new PluginCallback.Stub() {
        @Override
        public Bundle call(Bundle request) {
            return request;
        }
    };
    /**
     * Volatile because it is written by the pm-wait-for-ready thread and by synchronized methods,
     * and read without the lock by getInstallType and setCoreServiceFromBundle. Null means no
     * manager is held; a non-null value can still be a dead binder until getPluginManager or
     * connectToService tests it.
     */
    private volatile IPluginManager pluginManager;
    /**
     * Set through setContext; connectToService falls back to the application context while it is
     * null. isPluginPackage and isServiceAvailable answer false as long as it stays null.
     */
    private Context context;
    /**
     * True once attachPackageBinder has been tried for the current connection. connectToService
     * clears it when it starts a fresh connection, so the next registerClient attaches this
     * process to the new manager.
     */
    private boolean callbackRegistered = false;
    /**
     * Time in milliseconds of the last attempt that got past the throttle in connectToService; 0
     * means no attempt has been made yet, which makes the first call always go through.
     */
    private long lastConnectTime = 0;
    /**
     * Raised by deathRecipient when the manager's binder dies and consumed by handleDeath on the
     * next connect, which decides whether this process reattaches or exits.
     */
    private boolean pluginDied = false;
    /**
     * Registered with linkToDeath on every path that publishes a manager; it marks the death and
     * asks for a reconnect unless too many deaths fell into the current window.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        // Start of the current 300000 ms window, set by the death that opened it; starting at 0
        // makes the very first death always open a new window.
        long lastDeathTime = 0;
        // Deaths counted after the one that opened the window; reset to 0 when a new window opens.
        int deathCount = 0;

        @Override
        public void binderDied() {
            Log.e(TAG, "PluginManager death");
            // Set before the throttle check, so even a death that is not followed by a reconnect
            // leaves the flag for handleDeath to find on the next connection.
            PluginManagerClient.this.pluginDied = true;
            //在5分钟之内，最多只能重启3次，在5分钟之后，如果再挂的话，就接着尝试重启
            long currentTime = System.currentTimeMillis();
            // Worked trace: a death at time t opens a window, resets the count and reconnects;
            // deaths at t+1, t+2 and t+3 minutes raise the count to 1, 2 and 3 and still
            // reconnect; a fifth at t+4 minutes makes it 4 and returns without reconnecting. A
            // death at t+6 minutes falls into the else branch, opens a new window and reconnects.
            // The window stays anchored at its opening death; it does not slide.
            if ((currentTime - lastDeathTime) < 300000) {
                deathCount++;
                if (deathCount > 3) {
                    return;
                }
            } else {
                deathCount = 0;
                lastDeathTime = currentTime;
            }
            // pluginManager still refers to the dead binder here, so connectToService takes its
            // reconnect branch at once and, with false passed, binds CoreService instead of
            // querying the core provider.
            connectToService(false);
        }
    };
    /**
     * Per-process cache of component info and of stub picks, looked up by component and flags or
     * by the plug-in info; the get*Info, resolve*Info and selectStub* methods consult it before
     * any remote call.
     */
    private final InfoCache infoCache = new InfoCache();

    /**
     * Returns the cached manager only while its binder is alive and answers a ping; otherwise runs
     * connectToService with the provider query enabled. That query can publish a manager before
     * this returns, but when the attempt falls back to bindService the field stays null until
     * onServiceConnected, so every caller must treat null as not connected. Being synchronized, it
     * serialises reconnects with connectToService and registerClient on this instance.
     */
    private synchronized IPluginManager getPluginManager() {
        if (pluginManager != null) {
            IBinder binder = pluginManager.asBinder();
            if (binder != null && binder.isBinderAlive() && binder.pingBinder()) {
                return pluginManager;
            }
        }
        connectToService(true);
        return pluginManager;
    }

    /**
     * Same liveness test as getPluginManager but never starts a connection, so it is cheap to poll
     * and answers false while a bind is still pending.
     */
    public synchronized boolean isConnected() {
        boolean r = false;
        if (pluginManager != null) {
            IBinder binder = pluginManager.asBinder();
            if (binder != null && binder.isBinderAlive() && binder.pingBinder()) {
                r = true;
            }
        }
        return r;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        // A death seen earlier is dealt with first; in a plug-in process handleDeath has already
        // started stopping services and exiting, so the newly delivered binder is ignored.
        boolean handled = handleDeath();
        if (handled) {
            return;
        }

        final IPluginManager pm = IPluginManager.Stub.asInterface(service);
        try {
            // Linking at once means a death during the readiness wait still reaches
            // deathRecipient. A failed link is only printed, and the connection then goes on
            // without death tracking.
            service.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The wait runs on its own thread so the synchronous isReady binder call does not hold the
        // thread that delivered onServiceConnected.
        new Thread("pm-wait-for-ready") {
            @Override
            public void run() {
                try {
                    pm.isReady();
                    // The order matters: the process is registered and only then published in
                    // pluginManager, so any caller that sees the field non-null talks to a manager
                    // that answered isReady and already knows this process. If isReady or
                    // registration throws, the field is left unchanged and listeners are not told.
                    registerClient(pm);
                    pluginManager = pm;
                    // A copy is walked, so listeners added or removed meanwhile on another thread
                    // do not break the walk, and no lock is held while listeners run.
                    Iterator<WeakReference<ServiceConnection>> iterator = new ArrayList<WeakReference<ServiceConnection>>(connectionListeners).iterator();
                    while (iterator.hasNext()) {
                        WeakReference<ServiceConnection> w = iterator.next();
                        ServiceConnection l = null;
                        if (w != null) {
                            l = w.get();
                        }
                        if (l != null) {
                            l.onServiceConnected(name, service);
                        } else {
                            // A cleared reference is removed from the live list, not from the copy
                            // being walked, which prunes listeners that have been collected.
                            connectionListeners.remove(w);
                        }
                    }
                    Log.i(TAG, "PluginManager ready!");
                } catch (Throwable e) {
                    Log.e(TAG, "Lost the mPluginManager connect...", e);
                }
                // Runs after the try block whether it finished or a failure was caught, so
                // PluginClient hears of the connection even when isReady or a listener threw.
                PluginClient.getInstance().notifyConnected();
                Log.i(TAG, "PluginManager init OK!");
            }
        }.start();
        Log.i(TAG, "onServiceConnected have already been connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(TAG, "onServiceDisconnected disconnected!");
        // Walks a copy for the same reasons as on connect, so listeners may add or remove
        // themselves from their callbacks; collected listeners are pruned here too.
        Iterator<WeakReference<ServiceConnection>> iterator = new ArrayList<WeakReference<ServiceConnection>>(connectionListeners).iterator();
        while (iterator.hasNext()) {
            WeakReference<ServiceConnection> w = iterator.next();
            ServiceConnection l = null;
            if (w != null) {
                l = w.get();
            }
            if (l != null) {
                l.onServiceDisconnected(name);
            } else {
                connectionListeners.remove(w);
            }
        }
        // Starts a reconnect right away without the provider query; pluginManager usually still
        // holds the old object here, so connectToService takes its reconnect branch and binds
        // again.
        connectToService(false);
    }

    /**
     * After the liveness check there are three outcomes: a first call, or a reconnect because a
     * stale binder is held or 300000 ms have passed since the last attempt, goes on to a full
     * attempt; any other call inside the window only tries the provider query when queryCore is
     * true and never binds again. Example: setContext at t=0 binds CoreService; getPluginManager
     * at t=10 s, with the bind still pending, lands in the quiet branch and only queries the
     * provider.
     */
    private synchronized void connectToService(boolean queryCore) {
        android.util.Log.i(TAG, "entry connect ...");
        // A live binder makes the call a no-op, so death or disconnect callbacks that race with a
        // good connection change nothing.
        if (pluginManager != null && pluginManager.asBinder().isBinderAlive() && pluginManager.asBinder().pingBinder()) {
            Log.d(TAG, "is connected");
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (lastConnectTime == 0) {
            Log.d(TAG, "first connect ...");
            lastConnectTime = currentTime;
        } else if ((pluginManager != null || Math.abs(currentTime - lastConnectTime) >= 300000)) {
            Log.d(TAG, "start connect ...");
            callbackRegistered = false;
            lastConnectTime = currentTime;
        } else {
            // Quiet branch: pluginManager is null and the last attempt was under 300000 ms ago,
            // typically because a bind is still pending. Only the provider query is tried here,
            // which never issues another bindService.
            if (queryCore) {
                Cursor cursor = null;
                // The flag is raised for exactly the duration of the query and lowered in finally,
                // so it is cleared even when the query throws.
                PluginClient.setQueryingCoreProvider(true);
                try {
                    Log.i(TAG, "query core provider 1...");
                    cursor = context.getContentResolver().query(CoreProvider.pmUri, null, null, null, null);
                } finally {
                    PluginClient.setQueryingCoreProvider(false);
                }
                // Checked after the query because the manager may have died while it ran; when
                // handleDeath takes over, the cursor is closed and the binder it carries is never
                // used.
                if (handleDeath()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                if (cursor != null) {
                    // The manager binder travels inside the cursor and BinderCursor.getBinder
                    // takes it out before the cursor is closed; registration again comes before
                    // publishing, as in onServiceConnected, and this branch also links for death.
                    IPluginManager pm = IPluginManager.Stub.asInterface(BinderCursor.getBinder(cursor));
                    registerClient(pm);
                    pluginManager = pm;
                    cursor.close();
                    PluginClient.getInstance().notifyConnected();
                    try {
                        pluginManager.asBinder().linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "second connecting ... exit -- return " + pluginManager);
            return;
        }

        // The dead or missing binder is dropped before the attempt; if both the provider query and
        // the bind fail, callers keep seeing null until onServiceConnected publishes a manager.
        pluginManager = null;
        try {
            // Falls back to the application context when setContext was never called, so a
            // connection can start before any context is handed in.
            if (context == null) {
                context = PluginApplication.getAppContext();
            }
            if (queryCore) {
                Cursor cursor = null;
                PluginClient.setQueryingCoreProvider(true);
                try {
                    Log.i(TAG, "query core provider 2...");
                    cursor = context.getContentResolver().query(CoreProvider.pmUri, null, null, null, null);
                } finally {
                    PluginClient.setQueryingCoreProvider(false);
                }
                // Same death check as in the quiet branch: the cursor is closed and the new binder
                // is discarded when this process is going to exit.
                if (handleDeath()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                if (cursor != null) {
                    // In this branch the binder is taken out and the cursor closed before
                    // registration; the death link is added further down, in the else branch of
                    // the null check.
                    IPluginManager pm = IPluginManager.Stub.asInterface(BinderCursor.getBinder(cursor));
                    cursor.close();
                    registerClient(pm);
                    pluginManager = pm;
                    PluginClient.getInstance().notifyConnected();
                }
            }
            // When the provider gave no binder, or queryCore was false, CoreService inside this
            // package is bound explicitly with BIND_AUTO_CREATE, and the result arrives later
            // through onServiceConnected on this same object.
            if (pluginManager == null) {
                Intent intent = new Intent(context, CoreService.class);
                intent.setPackage(context.getPackageName());
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } else {
                try {
                    pluginManager.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a provider error or a refused bind, is logged and leaves
            // pluginManager null, so later calls go through the throttle again.
            Log.e(TAG, "connectToService", e);
        }
    }

    /**
     * Attaches this process at most once per connection, and only when PluginClient reports a
     * plug-in process, so host processes never attach. The flag is set even when
     * attachPackageBinder throws, so a failed attach is not retried until connectToService clears
     * it.
     */
    private synchronized void registerClient(IPluginManager pm) {
        if (!callbackRegistered && PluginClient.isPluginProcess()) {
            //注册客户端，一个进程一次就可以了
            try {
                // Sends the process name, the echo callback, the PluginClient instance and the
                // user id, giving the manager handles through which it can reach this process.
                pm.attachPackageBinder(PluginClient.getProcessName(), callback, PluginClient.getInstance(), PluginClient.getUserId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            callbackRegistered = true;
        }
    }

    /**
     * No duplicate check: adding the same listener twice stores two references, and it is then
     * told twice for every event.
     */
    public void addConnectionListener(ServiceConnection listener) {
        connectionListeners.add(new WeakReference<ServiceConnection>(listener));
    }

    public void removeConnectionListener(ServiceConnection listener) {
        // Iterating a Collections.synchronizedList requires holding its lock, which keeps
        // concurrent adds from breaking this loop. Matching is by identity; passing null also
        // removes every reference that has already been cleared.
        synchronized (connectionListeners) {
            Iterator<WeakReference<ServiceConnection>> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == listener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Forwards to the manager; null when no manager is reachable or the call fails, and a
     * RemoteException is only printed.
     */
    public String[] getPackageNames(int keepType, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPackageNames(keepType, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The context is stored before connecting because connectToService uses it for the provider
     * query and for bindService. Passing false means the first call binds CoreService rather than
     * querying the provider.
     */
    public void setContext(Context context) {
        this.context = context;
        connectToService(false);
    }

    /**
     * True only with a context set and a manager whose binder is alive and answers a ping;
     * getPluginManager may start a reconnect as a side effect of asking.
     */
    public boolean isServiceAvailable() {
        try {
            IPluginManager pm = getPluginManager();
            return context != null
                    && pm != null
                    && pm.asBinder().isBinderAlive()
                    && pm.asBinder().pingBinder();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Double-checked locking on the volatile field: the unlocked read skips the lock once the
     * instance exists, and the second check inside the lock stops two threads from each creating
     * one. A new instance has no context until setContext is called.
     */
    public static PluginManagerClient getInstance() {
        if (instance == null) {
            synchronized (PluginManagerClient.class) {
                if (instance == null) {
                    instance = new PluginManagerClient();
                }
            }
        }
        return instance;
    }

    /**
     * No connection, a RemoteException and any other failure all give null, so a null result does
     * not tell whether the manager knows no such package or could not be reached.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPackageInfo(packageName, flags, userId);
            } else {
                Log.w(TAG, "getPackageInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo", e);
        }
        return null;
    }

    /**
     * 用来测试这个packagename是不是插件!true为插件.false为宿主
     */
    public boolean isPluginPackage(String packageName, int userId) {
        try {
            // The host's own package is never treated as a plug-in, so it answers false without a
            // remote call; a null context also answers false.
            if (context == null || TextUtils.equals(context.getPackageName(), packageName)) {
                return false;
            }
            // When a plug-in is already loaded in this process, its own package name answers true
            // without a remote call.
            if (PluginClient.getInstance().isPluginLoaded() && TextUtils.equals(PluginClient.getPluginPackageName(), packageName)) {
                return true;
            } else {
                IPluginManager pm = getPluginManager();
                // A null package name skips the remote call and answers false, the same as an
                // unreachable manager.
                if (pm != null && packageName != null) {
                    return pm.isPluginPackage(packageName, userId);
                } else {
                    Log.w(TAG, "isPluginPackage - Service not be connect");
                }
            }
        } catch (RemoteException e) {
            // 远程调用失败时按宿主处理
        } catch (Exception e) {
            Log.e(TAG, "isPluginPackage", e);
        }
        return false;
    }

    /**
     * @see #isPluginPackage(String, int)
     */
    public boolean isPluginPackage(ComponentName componentName, int userId) {
        // A null component answers false before any lookup.
        if (componentName == null) {
            return false;
        }
        return isPluginPackage(componentName.getPackageName(), userId);
    }

    /**
     * Cache first: a hit returns without touching the manager. On a miss the manager's answer,
     * which may be null, goes to infoCache.put under the same component and flags, so the same
     * component asked with other flags is looked up separately. A RemoteException is logged and
     * gives null here, while the receiver, service and provider variants rethrow it.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) {
        ActivityInfo info = (ActivityInfo) infoCache.get(componentName, flags);
        if (info != null) {
            return info;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && componentName != null) {
                info = pm.getActivityInfo(componentName, flags, userId);
                infoCache.put(componentName, flags, info);
            } else {
                Log.w(TAG, "getActivityInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getActivityInfo RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getActivityInfo", e);
        }

        return info;
    }

    /**
     * Same cache-then-manager flow as getActivityInfo; a RemoteException is rethrown unchecked
     * through sneakyThrow, while other failures are logged and return whatever info holds at that
     * point.
     */
    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags, int userId) {
        ActivityInfo info = (ActivityInfo) infoCache.get(componentName, flags);
        if (info != null) {
            return info;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && componentName != null) {
                info = pm.getReceiverInfo(componentName, flags, userId);
                infoCache.put(componentName, flags, info);
            } else {
                Log.w(TAG, "getReceiverInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getReceiverInfo", e);
        }
        return info;
    }

    /**
     * Same cache-then-manager flow for services, with the same split: RemoteException escapes
     * unchecked, other failures are logged.
     */
    public ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) {
        ServiceInfo info = (ServiceInfo) infoCache.get(componentName, flags);
        if (info != null) {
            return info;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && componentName != null) {
                info = pm.getServiceInfo(componentName, flags, userId);
                infoCache.put(componentName, flags, info);
            } else {
                Log.w(TAG, "getServiceInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getServiceInfo", e);
        }
        return info;
    }


    /**
     * Same cache-then-manager flow for content providers; RemoteException escapes unchecked.
     */
    public ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) {
        ProviderInfo info = (ProviderInfo) infoCache.get(componentName, flags);
        if (info != null) {
            return info;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && componentName != null) {
                info = pm.getProviderInfo(componentName, flags, userId);
                infoCache.put(componentName, flags, info);
            } else {
                Log.w(TAG, "getProviderInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getProviderInfo", e);
        }
        return info;
    }

    /**
     * Forwards the caller id as given; a null intent skips the call and returns null, and a
     * RemoteException escapes unchecked.
     */
    public ResolveInfo resolveIntent(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.resolveIntent(callerId, intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "resolveIntent - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveIntent", e);
        }
        return null;
    }

    /**
     * Unlike resolveIntent, this sends the fixed caller id -2 rather than one supplied by the
     * caller.
     */
    public ResolveInfo resolveService(
            Intent intent, String resolvedType, Integer flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.resolveService(-2, intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "resolveService - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveService", e);
        }
        return null;
    }

    /**
     * A RemoteException is logged and gives null here, as in queryIntentServices, whereas the
     * receiver and content-provider queries rethrow it.
     */
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.queryIntentActivities(intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "queryIntentActivities - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "queryIntentActivities RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "queryIntentActivities", e);
        }
        return null;
    }

    public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.queryIntentReceivers(intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "queryIntentReceivers - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "queryIntentReceivers", e);
        }
        return null;
    }

    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.queryIntentServices(intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "queryIntentServices - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "queryIntentServices RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "queryIntentServices", e);
        }
        return null;
    }

    public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                return pm.queryIntentContentProviders(intent, resolvedType, flags, userId);
            } else {
                Log.w(TAG, "queryIntentContentProviders - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "queryIntentContentProviders", e);
        }
        return null;
    }

    /**
     * A RemoteException is logged and gives null here, while getInstalledApplications lets it
     * escape unchecked.
     */
    public List<PackageInfo> getInstalledPackages(int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ParcelableList<PackageInfo> info = pm.getInstalledPackages(flags, userId);
                // The manager wraps the list in ParcelableList. A null wrapper gives null, not an
                // empty list.
                if (info != null) {
                    return info.getList();
                }
            } else {
                Log.w(TAG, "getInstalledPackages - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getInstalledPackages RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getInstalledPackages", e);
        }
        return null;
    }

    /**
     * Same unwrapping of the ParcelableList as getInstalledPackages, but a RemoteException escapes
     * unchecked.
     */
    public List<ApplicationInfo> getInstalledApplications(int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ParcelableList<ApplicationInfo> info = pm.getInstalledApplications(flags, userId);
                if (info != null) {
                    return info.getList();
                }
            } else {
                Log.w(TAG, "getInstalledApplications - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getInstalledApplications", e);
        }
        return null;
    }


    /**
     * A null permission name is treated like a missing connection and returns null; a
     * RemoteException escapes unchecked.
     */
    public PermissionInfo getPermissionInfo(String permissionName, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && permissionName != null) {
                return pm.getPermissionInfo(permissionName, flags, userId);
            } else {
                Log.w(TAG, "getPermissionInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getPermissionInfo", e);
        }
        return null;
    }

    /**
     * A null group returns null without a call; RemoteException escapes unchecked.
     */
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && group != null) {
                return pm.queryPermissionsByGroup(group, flags, userId);
            } else {
                Log.w(TAG, "queryPermissionsByGroup - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "queryPermissionsByGroup", e);
        }
        return null;
    }

    /**
     * A null name returns null without a call; RemoteException escapes unchecked.
     */
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && name != null) {
                return pm.getPermissionGroupInfo(name, flags, userId);
            } else {
                Log.w(TAG, "getPermissionGroupInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getPermissionGroupInfo", e);
        }
        return null;
    }

    /**
     * Returns the manager's list as it comes; null only when no manager is held or a non-remote
     * failure occurs.
     */
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getAllPermissionGroups(flags, userId);
            } else {
                Log.w(TAG, "getAllPermissionGroups - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "getAllPermissionGroups", e);
        }
        return null;
    }


    /**
     * Forwards caller id, authority and flags as given; a null authority returns null without a
     * call.
     */
    public ProviderInfo resolveContentProvider(int callerId, String authority, Integer flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && authority != null) {
                return pm.resolveContentProvider(callerId, authority, flags, userId);
            } else {
                Log.w(TAG, "resolveContentProvider - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveContentProvider", e);
        }
        return null;
    }


    /**
     * The manager reports completion through a new IPluginCallback whose onRemoveCompleted finds a
     * method of that name on target by reflection and calls it with the package name and the
     * result. A null target simply drops the report, and a null package name skips the whole
     * request.
     */
    public void deleteApplicationCacheFiles(
            final String packageName, final Object target, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && packageName != null) {
                pm.deleteApplicationCacheFiles(packageName, new IPluginCallback.Stub() {

                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        try {
                            if (target != null) {
                                ReflectUtils.invoke(target, "onRemoveCompleted", new Object[]{packageName, succeeded});
                            }
                        } catch (Exception e) {
                            // Reflection failures are wrapped in a RemoteException and thrown
                            // unchecked from inside the callback, so they surface where the
                            // callback runs, not to the caller of this method.
                            RemoteException remoteException = new RemoteException();
                            remoteException.initCause(e);
                            throw sneakyThrow(remoteException);
                        }
                    }
                }, userId);
            } else {
                Log.w(TAG, "deleteApplicationCacheFiles - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "deleteApplicationCacheFiles", e);
        }
    }

    /**
     * Same reflective completion bridge as deleteApplicationCacheFiles, used for clearing the
     * package's user data.
     */
    public void clearApplicationUserData(
            final String packageName, final Object target, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && packageName != null) {
                pm.clearApplicationUserData(packageName, new IPluginCallback.Stub() {

                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        try {
                            if (target != null) {
                                ReflectUtils.invoke(target, "onRemoveCompleted", new Object[]{packageName, succeeded});
                            }
                        } catch (Exception e) {
                            RemoteException remoteException = new RemoteException();
                            remoteException.initCause(e);
                            throw sneakyThrow(remoteException);
                        }
                    }
                }, userId);
            } else {
                Log.w(TAG, "clearApplicationUserData - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "clearApplicationUserData", e);
        }
    }

    @Nullable
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && packageName != null) {
                return pm.getApplicationInfo(packageName, flags, userId);
            } else {
                Log.w(TAG, "getApplicationInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getApplicationInfo RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getApplicationInfo", e);
        }
        return null;
    }

    /**
     * null when unreachable or on failure; no user check happens on this side.
     */
    @Nullable
    public String getNameForUid(int uid, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getNameForUid(uid, userId);
            } else {
                Log.w(TAG, "getNameForUid - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getNameForUid RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getNameForUid", e);
        }
        return null;
    }

    /**
     * Asks the manager to choose a stub activity for a plug-in ActivityInfo, passing the intent,
     * token and startId unchanged. Nothing is cached, unlike selectStubServiceInfo.
     */
    public ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, IBinder token, int startId, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.selectStubActivityInfo(info, intent, token, startId, userId);
            } else {
                Log.w(TAG, "selectStubActivityInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "selectStubActivityInfo", e);
        }
        return null;
    }

    /**
     * Overload that chooses by stub id instead of by the plug-in's ActivityInfo; same error
     * handling.
     */
    public ActivityInfo selectStubActivityInfo(int stubId, Intent intent, IBinder token, int startId, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.selectStubActivityInfo(stubId, intent, token, startId, userId);
            } else {
                Log.w(TAG, "selectStubActivityInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "selectStubActivityInfo", e);
        }
        return null;
    }

    /**
     * 占坑service
     */
    public ServiceInfo selectStubServiceInfo(ServiceInfo serviceInfo, int userId) {
        // Stub picks are cached per plug-in ServiceInfo, so repeated starts of the same service
        // reuse the first answer. The info is wrapped in PluginComponentName for the remote call,
        // and a non-remote failure is only printed.
        ServiceInfo oInfo = (ServiceInfo) infoCache.getStub(serviceInfo);
        if (oInfo != null) {
            return oInfo;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ServiceInfo info = pm.selectStubServiceInfo(new PluginComponentName(serviceInfo), userId);
                infoCache.putStub(serviceInfo, info);
                return info;
            } else {
                Log.w(TAG, "selectStubServiceInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 占坑Provider
     */
    public ProviderInfo selectStubProviderInfo(ProviderInfo providerInfo, String suffix, int userId) {
        // Same stub cache as selectStubServiceInfo; the suffix is sent with the request but is not
        // part of the cache lookup.
        ProviderInfo oInfo = (ProviderInfo) infoCache.getStub(providerInfo);
        if (oInfo != null) {
            return oInfo;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ProviderInfo info = pm.selectStubProviderInfo(new PluginComponentName(providerInfo), suffix, userId);
                infoCache.putStub(providerInfo, info);
                return info;
            } else {
                Log.w(TAG, "selectStubProviderInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "selectStubProviderInfo", e);
        }
        return null;
    }


    /**
     * 解析组件信息
     *
     * @return 返回resolve到的ActivityInfo
     */
    public ActivityInfo resolveActivityInfo(int callerId, Intent intent, int flags, int userId) {
        // getComponent is read before any check, so intent must not be null.
        ComponentName componentName = intent.getComponent();
        ActivityInfo info;
        try {
            info = (ActivityInfo) infoCache.get(componentName, flags);
            if (info != null) {
                return info;
            }
        } catch (ClassCastException e) {
            Log.e(TAG, componentName.toString(), e);
            return null;
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                // Explicit intents use a direct lookup and fill the cache; implicit ones are
                // resolved through resolveActivity with the MIME type worked out by the content
                // resolver, and that answer is not cached.
                if (intent.getComponent() != null) {
                    info = pm.getActivityInfo(componentName, flags, userId);
                    infoCache.put(componentName, flags, info);
                    return info;
                } else {
                    ResolveInfo resolveInfo = pm.resolveActivity(
                            callerId,
                            intent,
                            intent.resolveTypeIfNeeded(context.getContentResolver()),
                            flags,
                            userId
                    );
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        return resolveInfo.activityInfo;
                    }
                }
            } else {
                Log.w(TAG, "resolveActivityInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveActivityInfo", e);
        }

        return null;
    }


    /**
     * 解析组件信息
     *
     * @return 返回resolve到的ServiceInfo
     */
    public ServiceInfo resolveServiceInfo(int callerId, Intent intent, int flags, int userId) {
        // Mirror of resolveActivityInfo for services, except that a ClassCastException from the
        // cache falls through to a remote lookup.
        ServiceInfo info;
        ComponentName componentName = intent.getComponent();
        try {
            info = (ServiceInfo) infoCache.get(componentName, flags);
            if (info != null) {
                return info;
            }
        } catch (ClassCastException e) {
            Log.e(TAG, componentName.toString(), e);
        }
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                if (componentName != null) {
                    info = pm.getServiceInfo(componentName, flags, userId);
                    infoCache.put(componentName, flags, info);
                    return info;
                } else {
                    // Only the serviceInfo of the matched ResolveInfo is returned; a match without
                    // one gives null.
                    ResolveInfo resolveInfo = pm.resolveService(
                            callerId,
                            intent,
                            intent.resolveTypeIfNeeded(context.getContentResolver()),
                            flags,
                            userId
                    );
                    if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                        return resolveInfo.serviceInfo;
                    }
                }
            } else {
                Log.w(TAG, "resolveServiceInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveServiceInfo", e);
        }

        return null;
    }

    /**
     * 解析广播接收者，类型按intent重新解析
     */
    public List<ResolveInfo> resolveReceiver(int callerId, Intent intent, String resolvedType, int flags, int userId) {
        // The resolvedType parameter is not sent; a null intent or a null context raises an
        // exception that is logged and gives null.
        List<ResolveInfo> resolveInfoList = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                resolveInfoList = pm.resolveReceiver(callerId, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), flags, userId);
            } else {
                Log.w(TAG, "resolveReceiver - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "resolveReceiver", e);
        }

        return resolveInfoList;
    }

    /**
     * Fire and forget; a RemoteException escapes unchecked, other failures are logged.
     */
    public void killBackgroundProcesses(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.killBackgroundProcesses(packageName, userId);
            } else {
                Log.w(TAG, "killBackgroundProcesses - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "killBackgroundProcesses", e);
        }
    }

    /**
     * Same shape as killBackgroundProcesses for a force stop.
     */
    public void forceStopPackage(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.forceStopPackage(packageName, userId);
            } else {
                Log.w(TAG, "forceStopPackage - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "forceStopPackage", e);
        }
    }

    /**
     * false when no manager is held; RemoteException escapes unchecked.
     */
    public boolean killApplicationProcess(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.killApplicationProcess(packageName, userId);
            } else {
                Log.w(TAG, "killApplicationProcess - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "killApplicationProcess", e);
        }
        return false;
    }

    /**
     * 为某个receiver读取IntentFilter信息
     *
     * @param receiverInfo receiver信息
     * @return 所有注册在IntentFilter信息
     */
    public List<IntentFilter> getReceiverIntentFilter(ActivityInfo receiverInfo, int userId) {
        // Any failure, like no connection, gives null, so callers cannot tell it apart from the
        // manager returning null.
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getReceiverIntentFilter(receiverInfo, userId);
            } else {
                Log.w(TAG, "getReceiverIntentFilter - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: ", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getReceiverIntentFilter", e);
        }
        return null;
    }

    /**
     * A null package name or no manager gives false; failures are logged.
     */
    public boolean isPackageInstalling(String packageName, int userId) {
        boolean isInstalling = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && packageName != null) {
                return isInstalling = pm.isPackageInstalling(packageName, userId);
            } else {
                Log.w(TAG, "isPackageInstalling - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "isPackageInstalling", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "isPackageInstalling", e);
        }
        return isInstalling;
    }

    /**
     * 安装一个apk
     */
    public int installPackage(String apk, int flags, IPackageInstallCallback installCallback, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                int result = pm.installPackage(apk, flags, installCallback, userId);
                Log.w(TAG, String.format(Locale.ENGLISH, "%s install result %d", apk, result));
                return result;
            } else {
                Log.w(TAG, "installPackage - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: ", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "installPackage", e);
        }
        return -1;
    }

    /**
     * Same result handling as installPackage, taking a PackageInfo instead of an apk path; -1 when
     * the call could not be made.
     */
    public int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback installCallback, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                int result = pm.installPackageFromSys(packageInfo, installCallback, userId);
                Log.w(TAG, String.format(Locale.ENGLISH, "%s install result %d", packageInfo.toString(), result));
                return result;
            } else {
                Log.w(TAG, "installPackageFromSys - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: ", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "installPackageFromSys", e);
        }
        return -1;
    }

    /**
     * 根据pid获取当前运行的package列表
     *
     * @param pid pid
     * @return packageName列表
     */
    public List<String> getPackageNameByPid(int pid, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPackageNameByPid(pid, keepType);
            } else {
                Log.w(TAG, "getPackageNameByPid - Service not be connect");
            }
        } catch (RemoteException e) {

        } catch (Exception e) {
            Log.e(TAG, "getPackageNameByPid", e);
        }
        return null;
    }

    /**
     * who, what and suffix pass through unchanged; null on failure.
     */
    public IBinder getBinderFromPlugin(String who, String what, String suffix, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getBinderFromPlugin(who, what, suffix, userId);
            } else {
                Log.w(TAG, "getBinderFromPlugin - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getBinderFromPlugin", e);
        }
        return null;
    }

    /**
     * 检测当前插件是否存在
     */
    public boolean checkPluginExistsByPluginName(String who, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.checkPluginExistsByPluginName(who, userId);
            } else {
                Log.w(TAG, "checkPluginExistsByPluginName - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "checkPluginExistsByPluginName", e);
        }
        return false;
    }

    /**
     * 检测当前插件是否存在
     */
    public boolean checkPluginExistsByPluginPackage(String packageName, int userId) {
        boolean isExists = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return isExists = pm.checkPluginExistsByPluginPackage(packageName, userId);
            } else {
                Log.w(TAG, "checkPluginExistsByPluginPackage - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "checkPluginExistsByPluginPackage", e);
        }
        return isExists;
    }

    /**
     * These binder add and remove calls return nothing and only print or log failures, so the
     * caller is never told whether the manager recorded the change.
     */
    public void addMainBinder(String className, IBinder binder, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.addMainBinder(className, binder, keepType);
            } else {
                Log.w(TAG, "addMainBinder - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "addMainBinder", e);
        }
    }


    /**
     * Registers a binder under a plug-in package and class name.
     */
    public void addPluginBinder(String packageName, String className, IBinder binder) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.addPluginBinder(packageName, className, binder);
            } else {
                Log.w(TAG, "addPluginBinder - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "addPluginBinder", e);
        }
    }

    /**
     * Undoes addPluginBinder for the same package and class.
     */
    public void removePluginBinder(String packageName, String className) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.removePluginBinder(packageName, className);
            } else {
                Log.w(TAG, "removePluginBinder - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "removePluginBinder", e);
        }
    }

    /**
     * Variant of addMainBinder that also sends the plug-in package.
     */
    public void addMainBinder3(String className, IBinder binder, String pluginPkg, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.addMainBinder3(className, binder, pluginPkg, keepType);
            } else {
                Log.w(TAG, "addMainBinder3 - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "addMainBinder3", e);
        }
    }

    /**
     * Undoes addMainBinder for the same class and keep type.
     */
    public void removeMainBinder(String className, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.removeMainBinder(className, keepType);
            } else {
                Log.w(TAG, "removeMainBinder - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "removeMainBinder", e);
        }
    }

    /**
     * Undoes addMainBinder3 for the same class, package and keep type.
     */
    public void removeMainBinder3(String className, String pluginPkg, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.removeMainBinder3(className, pluginPkg, keepType);
            } else {
                Log.w(TAG, "removeMainBinder3 - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "removeMainBinder3", e);
        }
    }

    /**
     * Only RemoteException is caught here, so any other failure reaches the caller; a null wrapper
     * gives null.
     */
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String processName, int keepType) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ParcelableList<ActivityManager.RunningAppProcessInfo> info = pm.getRunningAppProcesses(processName, keepType);
                if (info != null) {
                    return info.getList();
                }
            } else {
                Log.w(TAG, "getProcessNameByPid - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getRunningAppProcesses", e, new Object[0]);
        }
        return null;
    }

    /**
     * 通知Activity创建
     */
    public void onActivityCreated(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int intentHash, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onActivityCreated(stubInfo, oldInfo, activityToken, intentHash, userId);
            } else {
                Log.w(TAG, "onActivityCreated - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onActivityCreated", e);
        }
    }

    /**
     * 通知Activity resume
     */
    public void onActivityResumed(ActivityInfo stubInfo, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onActivityResumed(stubInfo, userId);
            } else {
                Log.w(TAG, "onActivityResumed - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onActivityResumed", e);
        }
    }

    /**
     * 通知ActivityFirstFrame
     */
    public void onActivityFirstFrame(ActivityInfo stubInfo, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onActivityFirstFrame(stubInfo, userId);
            } else {
                Log.w(TAG, "onActivityFirstFrame - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onActivityFirstFrame", e);
        }
    }

    /**
     * 通知Activity销毁
     */
    public void onActivityDestroy(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onActivityDestroy(stubInfo, oldInfo, activityToken, userId);
            } else {
                Log.w(TAG, "onActivityDestroy - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onActivityDestroy", e);
        }
    }

    /**
     * 通知service创建
     */
    public void onServiceCreated(String className, String processName, ServiceInfo serviceInfo, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onServiceCreated(className, processName, serviceInfo, userId);
            } else {
                Log.w(TAG, "onServiceCreated - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onServiceCreated", e);
        }
    }

    /**
     * 通知service销毁
     */
    public void onServiceDestroy(ServiceInfo stubInfo, ServiceInfo oldInfo, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onServiceDestroy(stubInfo, oldInfo, userId);
            } else {
                Log.w(TAG, "onServiceDestroy - Service not be connect");
            }
        } catch (Exception e) {
            Log.e(TAG, "onServiceDestroy", e);
        }
    }

    /**
     * 通知Provider创建
     */
    public void onProviderCreated(ProviderInfo stubInfo, ProviderInfo oldInfo, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onProviderCreated(stubInfo, oldInfo, userId);
            } else {
                Log.w(TAG, "onProviderCreated - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onProviderCreated", e);
        }
    }

    /**
     * Returns the manager's PluginConnection; no warning is logged when no manager is held, and
     * null comes back in that case.
     */
    public PluginConnection reportMyProcessName(
            String className,
            String localProcessName,
            String remoteProcessName,
            IBinder activityToken, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.reportMyProcessName(className, localProcessName, remoteProcessName, activityToken, userId);
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "reportMyProcessName", e);
        }
        return null;
    }

    /**
     * 卸载某个插件
     */
    public void deletePackage(String packageName, int flags, IPackageInstallCallback observer, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.deletePackage(packageName, flags, observer, userId);
            } else {
                Log.w(TAG, "deletePackage - Service not be connect");
            }
        } catch (RemoteException e) {
            e.getStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "deletePackage", e);
        }
    }

    /**
     * A RemoteException escapes unchecked; no connection and other failures fall back to the
     * no-match code.
     */
    public int checkSignatures(String pkg1, String pkg2, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.checkSignatures(pkg1, pkg2, userId);
            } else {
                Log.w(TAG, "checkSignatures - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "checkSignatures", e);
        }
        // PackageManager.SIGNATURE_NO_MATCH
        return -3;
    }

    /**
     * Forwards a new intent for a plug-in activity together with its stub; RemoteException escapes
     * unchecked.
     */
    public void onActivityOnNewIntent(ActivityInfo stubActivityInfo, ActivityInfo activityInfo, Intent newIntent, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onActivityOnNewIntent(stubActivityInfo, activityInfo, newIntent, userId);
            } else {
                Log.w(TAG, "onActivityOnNewIntent - Service not be connect");
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            Log.e(TAG, "onActivityOnNewIntent", e);
        }
    }

    /**
     * Reads the field directly instead of calling getPluginManager, so it never reconnects and
     * does not test the binder; -1 comes back while no manager is held.
     */
    public int getInstallType(String pkg, int userId) {
        int flag = -1;
        try {
            if (pluginManager != null) {
                return pluginManager.getInstallType(pkg, userId);
            } else {
                Log.w(TAG, "getInstallType - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getInstallType", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getInstallType", e);
        }
        return flag;
    }

    /**
     * Sends the PluginClient instance and the service wrapped in PluginComponentName; 0 on any
     * failure.
     */
    public int getMIMEType(ServiceInfo pluginServiceInfo, String action, int userId) {
        int flag = 0;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                flag = pm.getMIMEType(PluginClient.getInstance(), new PluginComponentName(pluginServiceInfo), action, userId);
            } else {
                Log.w(TAG, "getMIMEType - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getMIMEType", e);
        }
        return flag;
    }

    /**
     * Reports a bind against the plug-in service, with PluginClient as the caller handle and the
     * service wrapped in PluginComponentName.
     */
    public void bindService(ServiceInfo pluginServiceInfo, IBinder binder, ComponentName component, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.bindService(PluginClient.getInstance(), new PluginComponentName(pluginServiceInfo), binder, component, userId);
            } else {
                Log.w(TAG, "bindService - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "bindService", e);
        }
    }

    /**
     * Counterpart of bindService for the same wrapped service and binder.
     */
    public void unbindService(ServiceInfo pluginServiceInfo, IBinder binder, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.unbindService(PluginClient.getInstance(), new PluginComponentName(pluginServiceInfo), binder, userId);
            } else {
                Log.w(TAG, "unbindService - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "unbindService", e);
        }
    }

    /**
     * false on any failure, the same value as a service that was not stopped.
     */
    public boolean stopService(Intent intent, @NonNull ServiceInfo pluginServiceInfo, int stubId, int userId) {
        boolean flag = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                flag = pm.stopService(intent, new PluginComponentName(pluginServiceInfo), stubId, userId);
            } else {
                Log.w(TAG, "stopService - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "stopService", e);
        }
        return flag;
    }

    /** Answers the sticky intent for filter, or null when there is none or the manager is unreachable. */
    public Intent registerReceiver(String who, IntentFilter filter, IBinder receiver, String receiverName, String permission, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.registerReceiver(who, filter, receiver, receiverName, permission, userId);
            } else {
                Log.w(TAG, "registerReceiver - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver", e);
        }
        return null;
    }

    public void unRegisterReceiver(String who, String receiverName, IBinder token, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.unRegisterReceiver(who, receiverName, token, userId);
            } else {
                Log.w(TAG, "unRegisterReceiver - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "unRegisterReceiver", e);
        }
    }

    /**
     * Arguments are forwarded in the same order under the same names; the call is skipped when
     * filterwho is null and -1 is returned.
     */
    public int broadcastIntent(int intent, Intent filterwho, IBinder whatfilter, String resolvedType, Bundle resultTo, String[] userId, int i) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && filterwho != null) {
                return pm.broadcastIntent(intent, filterwho, whatfilter, resolvedType, resultTo, userId, i);
            } else {
                Log.w(TAG, "broadcastIntent - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "broadcastIntent", e);
        }
        return -1;
    }

    /**
     * -2 means no manager or a failed call; the general catch covers RemoteException too.
     */
    public int startMainActivityByService(Intent selectedIntent, IBinder token, int userId, Bundle options, IActivityCallback backActivity, int startId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.startMainActivityByService(selectedIntent, token, userId, options, backActivity, startId);
            } else {
                Log.w(TAG, "startMainActivityByService - Service not be connect");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Same -2 fallback as startMainActivityByService.
     */
    public int startActivityByService(Intent selectedIntent, IBinder token, int userId, Bundle options, int startId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.startActivityByService(selectedIntent, token, userId, options, startId);
            } else {
                Log.w(TAG, "startActivityByService - Service not be connect");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Overload keyed by referrer and plug-in package; -2 on failure.
     */
    public int startActivityByService(
            String referrer,
            String pluginPkg,
            Intent pluginIntent,
            int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.startActivityByService(referrer, pluginPkg, pluginIntent, userId);
            } else {
                Log.w(TAG, "startActivityByService - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * null when unreachable or on failure.
     */
    public ComponentName startServiceByService(Intent service, int userId) {
        ComponentName componentName = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                componentName = pm.startServiceByService(service, userId);
            } else {
                Log.w(TAG, "startServiceByService - Service not be connect");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return componentName;
    }

    /**
     * 0 when unreachable, the same as nothing killed.
     */
    public int forceKillApps(String className, int keepType) {
        int count = 0;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                count = pm.forceKillApps(className, keepType);
            } else {
                Log.w(TAG, "forceKillApps - Service not be connect");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * null when unreachable, the same as a package with no launch intent.
     */
    @Nullable
    public Intent getLaunchIntentForPackage(String packageName, int userId) {
        Intent launcherIntent = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                launcherIntent = pm.getLaunchIntentForPackage(packageName, userId);
            } else {
                Log.w(TAG, "getLaunchIntentForPackage - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getLaunchIntentForPackage", e);
        }
        return launcherIntent;
    }

    /**
     * On failure the given list comes back unchanged, so callers get the untranslated task info
     * rather than null.
     */
    public TaskInfoList transRunningTaskInfo(TaskInfoList taskInfo, int userId) {
        TaskInfoList state = taskInfo;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.transRunningTaskInfo(taskInfo, userId);
            } else {
                Log.w(TAG, "transRunningTaskInfo - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "transRunningTaskInfo", e);
        }
        return state;
    }

    /**
     * 获取插件容器的账户管理器
     */
    @Nullable
    public IBinder getAccountManager(int userId) {
        IBinder accountManager = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                accountManager = pm.getAccountManager(userId);
            } else {
                Log.w(TAG, "getAccountManager - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getAccountManager", e);
        }
        return accountManager;
    }

    /**
     * 获取插件容器的UM Service
     */
    @Nullable
    public IBinder getUserManager(int userId) {
        IBinder userManager = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                userManager = pm.getUserManager(userId);
            } else {
                Log.w(TAG, "getUserManager - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getUserManager", e);
        }
        return userManager;
    }

    /**
     * false when unreachable; halfRun is passed through.
     */
    public boolean isUserRunning(int userId, boolean halfRun) {
        boolean flag = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return flag = pm.isUserRunning(userId, halfRun);
            } else {
                Log.w(TAG, "isUserRunning - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "isUserRunning", e);
        }
        return flag;
    }

    /**
     * null when unreachable or on failure.
     */
    @Nullable
    public ComponentName[] getTargetServiceByStub(String stubService, int startId) {
        ComponentName[] name = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getTargetServiceByStub(stubService, startId);
            } else {
                Log.w(TAG, "getTargetServiceByStub - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getTargetServiceByStub", e);
        }
        return name;
    }

    /**
     * -1 when unreachable or on failure.
     */
    public int getUidForSharedUser(String sharedUserName, int userId) {
        int uid = -1;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getUidForSharedUser(sharedUserName, userId);
            } else {
                Log.w(TAG, "getUidForSharedUser - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getUidForSharedUser", e);
        }
        return uid;
    }

    /**
     * who and shuffleUid go through unchanged; -1 when the manager cannot answer.
     */
    public int getVirtualUid(String who, int shuffleUid, int userId) {
        int vuid = -1;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getVirtualUid(who, shuffleUid, userId);
            } else {
                Log.w(TAG, "getVirtualUid - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getVirtualUid", e);
        }
        return vuid;
    }

    /**
     * Registration only; failures are printed or logged and not reported.
     */
    public void registerIntentSender(IBinder contentIntentTarget, int shuffleUid, String who, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.registerIntentSender(contentIntentTarget, shuffleUid, who, userId);
            } else {
                Log.w(TAG, "registerIntentSender - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "registerIntentSender", e);
        }
    }

    /**
     * null when unreachable or on failure.
     */
    @Nullable
    public String getPackageForIntentSender(IBinder contentIntentSender, int shuffleUid) {
        String pkg = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPackageForIntentSender(contentIntentSender, shuffleUid);
            } else {
                Log.w(TAG, "getPackageForIntentSender - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getPackageForIntentSender", e);
        }
        return pkg;
    }

    /**
     * -1 when unreachable or on failure.
     */
    public int getVUidForIntentSender(IBinder contentIntentSender, int shuffleUid) {
        int uid = -1;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getVUidForIntentSender(contentIntentSender, shuffleUid);
            } else {
                Log.w(TAG, "getVUidForIntentSender - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getVUidForIntentSender", e);
        }
        return uid;
    }

    /**
     * resultWho is forwarded as given; null when unreachable.
     */
    @Nullable
    public String getCallingPackage(IBinder token, int resultWho) {
        String pkg = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pkg = pm.getCallingPackage(token, resultWho);
            } else {
                Log.w(TAG, "getCallingPackage - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getCallingPackage", e);
        }
        return pkg;
    }

    /**
     * The callingActivity parameter is not sent; PluginClient's current user id goes in its place.
     */
    @Nullable
    public ComponentName getCallingActivity(IBinder token, int callingActivity) {
        ComponentName activity = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                activity = pm.getCallingActivity(token, PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "getCallingActivity - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getCallingActivity", e);
        }
        return activity;
    }

    /**
     * -1 is the fallback for no manager or a failed call.
     */
    public int dealPendingActivityIntent(
            int requestCode,
            int resultCode,
            IBinder resultData,
            Bundle options,
            int userId) {
        int uid = -1;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.dealPendingActivityIntent(requestCode, resultCode, resultData, options, userId);
            } else {
                Log.w(TAG, "dealPendingActivityIntent - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "dealPendingActivityIntent", e);
        }
        return uid;
    }

    /**
     * Fire and forget; failures are printed or logged.
     */
    public void preventForwardResult(IBinder resultTo, int resultWho) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.preventForwardResult(resultTo, resultWho);
            } else {
                Log.w(TAG, "preventForwardResult - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "preventForwardResult", e);
        }
    }

    /**
     * All exceptions are swallowed without a log, so null is the only sign of failure.
     */
    @Nullable
    public NotifyRecord getPluginContext(
            int action,
            String who,
            int shuffleUid,
            String what,
            int vuid,
            int flags,
            int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPluginContext(action, who, shuffleUid, what, vuid, flags, userId);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same silent handling as the other getPluginContext overload.
     */
    @Nullable
    public NotifyRecord getPluginContext(
            int vuid,
            String packageName,
            int pid,
            String processName,
            int start) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPluginContext(vuid, packageName, pid, processName, start);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** A package disabled by setPackageEnabled, as the manager's isPackageDisabled answers it. */
    public boolean isPackageDisabled(String pkg, int userId) {
        // getPackageMode returns 0, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, when the
        // manager cannot answer, so such a package reads as not disabled; only the DISABLED and
        // DISABLED_USER states count.
        int mode = getPackageMode(pkg, userId);
        return mode == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || mode == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    /**
     * 0 on no manager or any failure, which callers read as the default state.
     */
    public int getPackageMode(String pkg, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPackageMode(pkg, userId);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Failures are swallowed without a log.
     */
    public void setPackageEnabled(int mode, String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setPackageEnabled(mode, packageName, userId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * null on no manager or any failure, with no log.
     */
    public @Nullable
    String[] getPermissionsForPackage(String pkg, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPermissionsForPackage(pkg, userId);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Skips the call for an empty or null action; only RemoteException is caught.
     */
    @Nullable
    public String getPackageNameForUid(int pid, int uid, String action, int vuid) {
        String pkg = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && !TextUtils.isEmpty(action)) {
                return pm.getPackageNameForUid(pid, uid, action, vuid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * Skips the event for an empty or null action; only RemoteException is caught.
     */
    public void notifyPluginEvent(int type, int shuffleUid, String action, String pkg, int flags) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && !TextUtils.isEmpty(action)) {
                pm.notifyPluginEvent(type, shuffleUid, action, pkg, flags);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends the intent with PluginClient's current user id; non-remote failures are ignored
     * without a log and give false.
     */
    public boolean handle360OSEvent(Intent intent) {
        boolean handle = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && intent != null) {
                handle = pm.handle360OSEvent(intent, PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "handle360OSEvent - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return handle;
    }

    /**
     * 设置通知回调
     */
    public void setNotificationListener(INotificationInterface listener, int pid) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setNotificationListener(listener, pid);
            }
        } catch (RemoteException e) {
        }
    }


    /**
     * false when unreachable or on a RemoteException.
     */
    public boolean postNotification(String pkg, int type, String tag, Notification nn, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.postNotification(pkg, type, tag, nn, userId);
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * null when unreachable or on failure.
     */
    public AppProperty getAppProperty(String pkg, int userId) {
        AppProperty ret = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.getAppProperty(pkg, userId);
            } else {
                Log.w(TAG, "getAppProperty - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getAppProperty", e);
        }
        return ret;
    }

    /**
     * null when unreachable or on a RemoteException.
     */
    public Bundle getPluginExtras(int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPluginExtras(userId);
            }
        } catch (RemoteException e) {
        }

        return null;
    }

    /**
     * Same fallback as getPluginExtras.
     */
    public Bundle getPluginMetaData(int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPluginMetaData(userId);
            }
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * Failures are swallowed without a log.
     */
    public void setPackageSuspended(String packageName, boolean isSuspend, boolean isCount, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setPackageSuspended(packageName, isSuspend, isCount, userId);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Sets the intercept state for a package; failures are printed or logged.
     */
    public void setNotificationInterceptState(String packageName, int state, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setNotificationInterceptState(packageName, state, userId);
            } else {
                Log.w(TAG, "setNotificationInterceptState - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "setNotificationInterceptState", e);
        }
    }

    /**
     * 0 on no manager or failure.
     */
    public int getNotificationInterceptState(String packageName, int state) {
        int ret = 0;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.getNotificationInterceptState(packageName, state);
            } else {
                Log.w(TAG, "getNotificationInterceptState - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getNotificationInterceptState", e);
        }
        return ret;
    }

    /**
     * null on no manager or failure.
     */
    public List<String> getAllNotificationInterceptApp(int userId) {
        List<String> ret = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.getAllNotificationInterceptApp(userId);
            } else {
                Log.w(TAG, "getAllNotificationInterceptApp - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getAllNotificationInterceptApp", e);
        }
        return ret;
    }

    /**
     * Sends PluginClient's current user id rather than one supplied by the caller; 0 on failure.
     */
    public int getCurrentGoogleFrameworkState() {
        int ret = 0;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.getCurrentGoogleFrameworkState(PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "getCurrentGoogleFrameworkState - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getCurrentGoogleFrameworkState", e);
        }
        return ret;
    }

    /**
     * Also sends PluginClient's current user id along with isAutoInstall.
     */
    public void unInstallGoogleFramework(boolean isAutoInstall) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.unInstallGoogleFramework(isAutoInstall, PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "unInstallGoogleFramework - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "unInstallGoogleFramework", e);
        }
    }

    /**
     * Sends PluginClient's current user id; failures are printed or logged.
     */
    public void manualInstallGoogleFramework( ) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.manualInstallGoogleFramework(PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "manualInstallGoogleFramework - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "manualInstallGoogleFramework", e);
        }
    }


    /**
     * false when unreachable; uses PluginClient's current user id.
     */
    public boolean isInstallerWorking() {
        boolean ret = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.isInstallerWorking(PluginClient.getInstance().getCurrentUserId());
            } else {
                Log.w(TAG, "isInstallerWorking - Service not be connect");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "isInstallerWorking", e);
        }
        return ret;
    }

    /**
     * A null package name is treated like no connection and returns null.
     */
    public DexPatch getDexPatch(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null && packageName != null) {
                return pm.getDexPatch(packageName, userId);
            } else {
                Log.w(TAG, "getDexPatch - Service not be connect");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getDexPatch RemoteException", e, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getDexPatch", e);
        }
        return null;
    }

    /**
     * No warning when the manager is missing; failures are printed or logged.
     */
    public void handleBadge(String packageName, String targetPackage, String targetClass, int count) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.handleBadge(packageName, targetPackage, targetClass, count);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "handleBadge", e);
        }
    }

    /**
     * Same handling as handleBadge.
     */
    public void clearBadge(String packageName) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.clearBadge(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "clearBadge", e);
        }
    }

    /**
     * false when unreachable or on failure.
     */
    public boolean isForceKillApp(String packageName, int userId) {
        boolean ret = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.isForceKillApp(packageName, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "isForceKillApp", e);
        }
        return ret;
    }

    /**
     * No warning when the manager is missing.
     */
    public void doFreezeApp(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.doFreezeApp(packageName, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "doFreezeApp", e);
        }
    }

    /**
     * false when unreachable or on failure.
     */
    public boolean isFreezeApp(String packageName, int userId) {
        boolean ret = false;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.isFreezeApp(packageName, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "isFreezeApp", e);
        }
        return ret;
    }

    /**
     * The data string is passed as given.
     */
    public void setPluginUpgradeControlConfigData(String data) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setPluginUpgradeControlConfigData(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "setPluginUpgradeControlConfigData", e);
        }
    }

    /**
     * No warning when the manager is missing.
     */
    public void resetForceKillApp(String packageName, int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.resetForceKillApp(packageName, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "resetForceKillApp", e);
        }
    }

    /**
     * intent, resolvedType and userId go through unchanged.
     */
    public void restartLauncherStubActivity(Intent intent, String resolvedType, final int userId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.restartLauncherStubActivity(intent, resolvedType, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "restartLauncherStubActivity", e);
        }
    }

    /**
     * Sends the filter with PluginClient.getUserId() and returns the filter the manager hands
     * back; null on failure.
     */
    public IntentFilter registerReceiverIntentFilterHandler(IntentFilter filter) {
        IntentFilter ret = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.registerReceiverIntentFilterHandler(filter, PluginClient.getUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "registerReceiverIntentFilterHandler", e);
        }
        return ret;
    }

    /**
     * 管理服务死亡后，插件进程先停止正在运行的服务再退出
     *
     * @return 已交给退出流程处理时返回true
     */
    private boolean handleDeath() {
        // The flag is cleared first, so one death is acted on once; outside a plug-in process it
        // is only cleared, and false lets the caller carry on with the new connection.
        if (pluginDied) {
            pluginDied = false;
            if (PluginClient.isPluginProcess()) {
                // Runs on a new thread so the caller returns at once; when called from
                // connectToService that caller holds this object's lock.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PluginServiceManager helper = PluginServiceManager.getInstance();
                        if (helper != null) {
                            List<ActivityManager.RunningServiceInfo> s = helper.getRunningServices();
                            if (s != null && s.size() > 0) {
                                for (ActivityManager.RunningServiceInfo i : s) {
                                    // getOrCreateRecord is called with false, and only the records
                                    // it returns are destroyed before the process exits.
                                    PluginServiceManager.ServiceRecord record = helper.getOrCreateRecord(i.service, false);
                                    if (record != null) {
                                        helper.destroyService(record, i.service);
                                    }
                                }
                            }
                            // The exit with status 0 happens only when
                            // PluginServiceManager.getInstance() returned an instance.
                            System.exit(0);
                        }
                    }
                }).start();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses PluginClient.getUserId() rather than a caller-supplied user.
     */
    public void setComponentEnabledSetting(ComponentName componentNmae, int newState, int flags) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.setComponentEnabledSetting(componentNmae, newState, flags, PluginClient.getUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "setComponentEnabledSetting", e);
        }
    }

    /**
     * 0 on failure, the same value as COMPONENT_ENABLED_STATE_DEFAULT.
     */
    public int getComponentEnabledSetting(ComponentName componentNmae) {
        int ret = 0;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                ret = pm.getComponentEnabledSetting(componentNmae, PluginClient.getUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getComponentEnabledSetting", e);
        }
        return ret;
    }

    /**
     * null when unreachable or on failure.
     */
    public PackageInstallerService getPackageInstaller() {
        PackageInstallerService config = null;
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                config = pm.getPackageInstaller();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getPackageInstaller", e);
        }
        return config;
    }

    /**
     * who and what are forwarded; null when unreachable.
     */
    public List<JobInfo> getAllPendingJobs(String who, int what) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getAllPendingJobs(who, what);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getAllPendingJobs", e);
        }
        return null;
    }

    /**
     * null when unreachable or on failure.
     */
    public JobInfo getPendingJob(int uid, String who, int jobId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getPendingJob(uid, who, jobId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getPendingJob", e);
        }
        return null;
    }

    /**
     * Failures are printed or logged, not reported.
     */
    public void cancelJob(int uid, String who, int jobId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.cancelJob(uid, who, jobId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "cancel Job", e);
        }
    }

    /**
     * Same handling as cancelJob.
     */
    public void cancelAllJob(String who, int jobId) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.cancelAllJob(who, jobId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "cancel All Job", e);
        }
    }

    @TargetApi(15)
    public int scheduleJob(int uid, String who, String what, PersistableBundle params, String where, int jobId) throws RemoteException {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.scheduleJob(uid, who, what, params, where, jobId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "schedule Job", e);
        }
        throw new RemoteException("Job schedule Error");
    }

    /**
     * Fire and forget; failures are printed or logged.
     */
    public void scheduleJobRunService(JobInfo job) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.scheduleJobRunService(job);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "scheduleJobRunService", e);
        }
    }

    /**
     * null when unreachable or on failure.
     */
    public List<Account> getAccountInfo( int flag) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.getAccountInfo(flag);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getAccountInfo", e);
        }
        return null;
    }

    /**
     * 查询已安装的Apk
     */
    public int queryInstalledPackages(String paramsStr,ParcelableList info){
        // info is passed along with the params string and PluginClient.getUserId(); 0 on no
        // manager or failure.
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                return pm.queryInstalledPackages(paramsStr,info,PluginClient.getUserId());
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "queryInstalledPackages", e);
        }

        return 0;
    }

    /**
     * Activity创建报告
     */
    public void reportActivityCreate(ComponentName who){
        // Report only; failures are printed or logged.
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.reportActivityCreate(who);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "reportActivityCreate", e);
        }
    }

    /**
     * Activity resume报告
     */
    public void reportActivityResume(ComponentName who){
        // Same handling as reportActivityCreate.
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.reportActivityResume(who);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "reportActivityResume", e);
        }
    }

    /**
     * Adds PluginClient.getUserId() to the forwarded intents and package name.
     */
    public void pendingBroadcastIntent(Intent intent, Intent pluginIntent, String topPkgName) {
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.pendingBroadcastIntent(intent, pluginIntent, topPkgName,
                        PluginClient.getUserId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "pendingBroadcastIntent", e);
        }
    }

    /**
     * Tells the manager that a plug-in's Application was created in this process.
     */
    public void onApplicationCreated(String packageName, String processName, int userId) {
        // Report only; no warning when the manager is missing.
        try {
            IPluginManager pm = getPluginManager();
            if (pm != null) {
                pm.onApplicationCreated(packageName, processName, userId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "onApplicationCreated", e);
        }
    }

    /**
     * Whether the host has a notification channel of this id; a plug-in's own channels are kept
     * under ids prefixed with its package name.
     */
    public boolean hasNotificationChannel(String channelId) {
        // Asks the host context's NotificationManager directly, with no manager call; a missing
        // system service gives false.
        NotificationManager nm = (NotificationManager) PluginApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.getNotificationChannel(channelId) != null;
    }

    public void setCoreServiceFromBundle(Bundle bundle) {
        // A null bundle is ignored. Otherwise the parcelable stored under the fixed key must be
        // present, since its getBinder is called without a null check.
        if (bundle != null) {
            IBinder binder = ((BinderCursor.BinderParcelable) bundle.getParcelable("_docker_|_core_service")).getBinder();
            final IPluginManager pm = IPluginManager.Stub.asInterface(binder);

            // Registration comes before publishing, as on the other connect paths, but this path
            // calls neither handleDeath nor PluginClient.notifyConnected.
            registerClient(pm);
            pluginManager = pm;
            try {
                pluginManager.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers let T be inferred as RuntimeException, so the compiler asks for no throws
        // clause; the cast is erased at run time and the original checked exception is thrown as
        // is. The RuntimeException return type lets call sites write throw sneakyThrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }
}

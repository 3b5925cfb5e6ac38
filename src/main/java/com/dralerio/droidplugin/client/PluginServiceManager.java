package com.dralerio.droidplugin.client;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrovex.MessengerBinderWrapper;
import lanrovex.NotifyRecord;
import lanrovex.LoadedApkRef;

public class PluginServiceManager {
    private static final String TAG = PluginServiceManager.class.getSimpleName();

    private static PluginServiceManager gPluginServiceManager = null;

    private final Object lock = new Object();
    private final HashMap<IServiceConnection, Pair<ServiceInfo, IServiceConnection>> connectionWrappers = new HashMap();
    private final Context context;
    private final Map<ComponentName, ServiceRecord> map = new HashMap();
    private final Map<String, Integer> destroynumberMap = new HashMap();
    private final Map<HookKey, BinderHook> hooks = new HashMap();
    private final Map<IBinder, Map<ComponentName, Set<IBinder>>> callbakcbindingMap = new HashMap();
    private final CallbackList callbacks = new CallbackList();
    private Service service;
    private int foregroundId = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PluginServiceManager(Context context) {
        this.context = context;
        // Binders of type IMessenger returned by this component are wrapped with
        // MessengerBinderWrapper before the caller receives them.
        this.hooks.put(new HookKey(new ComponentName("com.facebook.katana", "com.facebook.platform.common.service.PlatformService"), "android.os.IMessenger"), new BinderHook() {
            public IBinder wrapBinder(Context hostContext, ClassLoader pluginClassLoader, IBinder binder) {
                return MessengerBinderWrapper.wrap(binder);
            }
        });

        //TODO 其它需要HOOK 的 Service，就再次添加。
    }

    /**
     * Only the first context is kept; getInstance returns null until init has run.
     */
    public static synchronized void init(Context context) {
        if (gPluginServiceManager == null) {
            gPluginServiceManager = new PluginServiceManager(context);
        }
    }

    public static synchronized PluginServiceManager getInstance() {
        return gPluginServiceManager;
    }

    public final List<ActivityManager.RunningServiceInfo> getRunningServices() {
        List<ActivityManager.RunningServiceInfo> result = new ArrayList();
        synchronized (lock) {
            for (Map.Entry<ComponentName, PluginServiceManager.ServiceRecord> item : this.map.entrySet()) {
                ComponentName componentName = item.getKey();
                PluginServiceManager.ServiceRecord serviceRecord = item.getValue();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.activeSince = serviceRecord.activeSince;
                info.foreground = serviceRecord.foreground;
                info.lastActivityTime = serviceRecord.lastActivityTime;
                info.pid = Process.myPid();
                info.process = DockerClient.getPackageName();
                info.service = componentName;
                info.started = serviceRecord.started;
                info.uid = Process.myUid();
                result.add(info);
            }
            return result;
        }
    }

    /**
     * With create false this only looks up a record and may return null. A new record has
     * activeSince and lastActivityTime set to the current time.
     */
    public final PluginServiceManager.ServiceRecord getOrCreateRecord(ComponentName componentName, boolean create) {
        synchronized (lock) {
            PluginServiceManager.ServiceRecord r = this.map.get(componentName);
            if (r == null && create) {
                r = new PluginServiceManager.ServiceRecord();
                long now = System.currentTimeMillis();
                r.lastActivityTime = now;
                r.activeSince = now;
                this.map.put(componentName, r);
            }
            return r;
        }
    }

    public final boolean stopServiceById(ComponentName componentName, int id) {
        Log.i(TAG, "stopService(): startId = " + id + " service = " + componentName.getClassName());
        synchronized (lock) {
            PluginServiceManager.ServiceRecord record = this.map.get(componentName);
            // A negative id stops the service unconditionally; otherwise only a startId at or past
            // the latest one stops it, so an old stopSelf(startId) leaves a newer start running.
            if (record != null && (id < 0 || id >= record.lastStartId)) {
                record.started = false;
                // Destruction is posted rather than run here, so it happens outside the lock and
                // after the current call returns, and the task's checks are made again at that
                // time.
                handler.post(new PluginServiceManager.ServiceDestroyTask(record, componentName));
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean unbindServiceIntent(ComponentName componentName, Intent intent) {
        PluginServiceManager.ServiceRecord r = this.getOrCreateRecord(componentName, false);
        if (r != null && r.service != null) {
            // bindCount is not floored at zero, so an extra unbind makes it negative, and the
            // destroy checks, which need exactly zero, will then never pass.
            --r.bindCount;
            intent.setExtrasClassLoader(r.service.getClassLoader());

            boolean result = r.service.onUnbind(intent);
            (new PluginServiceManager.ServiceDestroyTask(r, componentName)).run();
            return result;
        } else {
            return false;
        }
    }

    public final void dispatchConfigurationChanged(Configuration config) {
        synchronized (lock) {
            for (PluginServiceManager.ServiceRecord r : this.map.values()) {
                if (r.service != null) {
                    r.service.onConfigurationChanged(config);
                }
            }
        }
    }

    public final void dispatchLowMemory() {
        synchronized (lock) {
            for (PluginServiceManager.ServiceRecord r : this.map.values()) {
                if (r.service != null) {
                    r.service.onLowMemory();
                }
            }
        }
    }

    public final void dispatchTrimMemory(int level) {
        synchronized (lock) {
            for (PluginServiceManager.ServiceRecord r : this.map.values()) {
                if (r.service != null) {
                    r.service.onTrimMemory(level);
                }
            }
        }
    }

    /**
     * One wrapper per original connection, keyed by the caller's IServiceConnection, so a repeated
     * bind reuses the same wrapper and unwrapConnection can find it.
     */
    public final IServiceConnection wrapConnection(IServiceConnection conn, ServiceInfo info) {
        synchronized (this.connectionWrappers) {
            Pair<ServiceInfo, IServiceConnection> p = this.connectionWrappers.get(conn);
            if (p == null) {
                p = new Pair(info, new ServiceConnectionWrapper(conn));
                this.connectionWrappers.put(conn, p);
            }
            return p.second;
        }
    }

    public final Pair<ServiceInfo, IServiceConnection> unwrapConnection(IServiceConnection conn) {
        synchronized (this.connectionWrappers) {
            return this.connectionWrappers.remove(conn);
        }
    }

    public final void updateForegroundNotification(PluginServiceManager.ServiceRecord sr) {
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Looked up before taking the lock, so the call to ReceiverManager is made without holding
        // lock.
        NotifyRecord oldRecord = ReceiverManager.getInstance().queryIntentsWithFlags(DockerClient.getProcessName(),
                sr.notificationId, null, -1, 1);


        PluginServiceManager.ServiceRecord maxSr = null;

        synchronized (lock) {
            for (PluginServiceManager.ServiceRecord r : map.values()) {
                if (r.foreground && r.notification != null) {
                    // The loop stops at the first foreground record with a notification whose
                    // activeSince equals that of sr. In practice that is sr itself, or another
                    // record created in the same millisecond.
                    if (null == maxSr || maxSr.notificationId == foregroundId) {
                        if (sr.activeSince == r.activeSince) {
                            maxSr = r;
                            break;
                        }
                    }
                }
            }

            // No matching record was found, so the host service leaves the foreground. When
            // removeNotification is false, stopForeground(true) also removes its notification.
            if (maxSr == null) { // 没有前台 Service 了，所以需要取消通知
                if (service != null && foregroundId != -1) {
                    service.stopForeground(sr.removeNotification ? false : true);
                }
                foregroundId = -1;

                if (!sr.removeNotification && nm != null && oldRecord != null) {
                    nm.cancel(oldRecord.id);
                }
            } else if (maxSr.notificationId != foregroundId) {//当前有Service 需要设置Notification
                NotifyRecord record = ReceiverManager.getInstance().queryIntentsWithFlags(maxSr.service.getPackageName(),
                        maxSr.notificationId, null, -1, 1);
                if (service != null) {
                    if (record != null) {
                        service.startForeground(record.id, maxSr.notification);
                    }
                } else {
                    if (nm != null && record != null) {
                        nm.notify(record.id, maxSr.notification);
                    }
                }


                if (sr != maxSr) {
                    if (sr.foreground) {
                        if (oldRecord != null) {
                            // nm is used here without the null check made in the other branches.
                            nm.notify(oldRecord.id, sr.notification);
                        }
                    } else {
                        if (!sr.removeNotification && oldRecord != null) {
                            nm.cancel(oldRecord.id);
                        }
                    }
                }

                // Remembering the id makes a later call for the same record take the update-only
                // branch.
                foregroundId = maxSr.notificationId;
            } else {//当前的Service 还在运行，所以只需要更新通知即可。
                if (sr != maxSr) {
                    if (sr.foreground) {
                        if (nm != null && oldRecord != null) {
                            nm.notify(oldRecord.id, sr.notification);
                        }
                    } else {
                        if (!sr.removeNotification && nm != null && oldRecord != null) {
                            nm.cancel(oldRecord.id);
                        }
                    }
                } else {
                    if (service != null) {
                        if (oldRecord != null) {
                            service.startForeground(oldRecord.id, sr.notification);
                        }
                    } else {
                        if (nm != null) {
                            if (oldRecord != null) {
                                nm.notify(oldRecord.id, sr.notification);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setService(Service service) {
        synchronized (lock) {
            this.service = service;
        }
    }

    public final void stopAllServices() {
        synchronized (lock) {
            if (service != null) {
                service.stopSelf();
                // Records are cleared only when a host service is set. No plugin onDestroy is
                // called here.
                map.clear();
                service = null;
            }
        }
    }

    public final int getDestroyCount(String serviceClassName) {
        synchronized (destroynumberMap) {
            Integer i = destroynumberMap.get(serviceClassName);
            return i == null ? 0 : i;
        }
    }

    public final void addBinding(ComponentName componentName, IPluginClient client, IBinder binder) {
        synchronized (callbakcbindingMap) {
            Map<ComponentName, Set<IBinder>> bm = callbakcbindingMap.get(client.asBinder());
            if (bm == null) {
                bm = new HashMap<ComponentName, Set<IBinder>>();
                callbakcbindingMap.put(client.asBinder(), bm);
                // A client is registered with callbacks only on its first binding, so
                // RemoteCallbackList can report its death once; it is unregistered when its last
                // binding goes.
                callbacks.register(client);
            }
            Set<IBinder> binders = bm.get(componentName);
            if (binders == null) {
                binders = new HashSet<IBinder>();
                bm.put(componentName, binders);
            }
            binders.add(binder);
        }
    }

    public final void removeBinding(IPluginClient client, IBinder binder) {
        Set<ComponentName> willCheckComponentName = new HashSet<ComponentName>();
        synchronized (callbakcbindingMap) {
            Map<ComponentName, Set<IBinder>> bm = callbakcbindingMap.get(client.asBinder());
            if (bm != null) {
                Iterator<Map.Entry<ComponentName, Set<IBinder>>> it = bm.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<ComponentName, Set<IBinder>> entry = it.next();
                    Set<IBinder> binders = entry.getValue();
                    if (binders.remove(binder)) {
                        willCheckComponentName.add(entry.getKey());
                        if (binders.size() == 0) {
                            it.remove();
                        }
                    }
                }
                if (bm.size() == 0) {
                    callbacks.unregister(client);
                    callbakcbindingMap.remove(client.asBinder());
                }
            }
        }

        // lock is taken only after callbakcbindingMap is released, so the two locks are never held
        // together here.
        boolean needCheckUnbind = false;
        synchronized (lock) {
            for (ComponentName componentName : willCheckComponentName) {
                PluginServiceManager.ServiceRecord r = map.get(componentName);
                // This check only decides whether to scan; stopUnboundServices checks every record
                // again, including client binding counts.
                if (r != null && r.service != null && r.bindCount == 0 && !r.started) {
                    needCheckUnbind = true;
                    break;
                }
            }
        }
        if (needCheckUnbind){
            stopUnboundServices();
        }
    }

    private int countBindings(ComponentName componentName) {
        int count = 0;
        synchronized (callbakcbindingMap) {
            Set<IBinder> binders;
            for (Map<ComponentName, Set<IBinder>> bm : callbakcbindingMap.values()) {
                binders = bm.get(componentName);
                if (binders != null) {
                    count += binders.size();
                }
            }
        }
        return count;
    }

    private void stopUnboundServices() {
        // Sums the binder counts for each component across all clients, then posts a destroy for
        // each record that is unstarted, has no local binds and has no client binders.
        Map<ComponentName, Integer> willCheckComponentName = new HashMap<ComponentName, Integer>();

        synchronized (callbakcbindingMap) {
            for (Map<ComponentName, Set<IBinder>> bm : callbakcbindingMap.values()) {
                for (Map.Entry<ComponentName, Set<IBinder>> entry : bm.entrySet()) {
                    Integer oldCount = willCheckComponentName.get(entry.getKey());
                    if (oldCount == null) {
                        oldCount = 0;
                    }
                    willCheckComponentName.put(entry.getKey(), oldCount + entry.getValue().size());
                }
            }
        }

        synchronized (lock) {
            for (Map.Entry<ComponentName, ServiceRecord> entry : map.entrySet()) {
                Integer count = willCheckComponentName.get(entry.getKey());
                PluginServiceManager.ServiceRecord r = entry.getValue();
                if (r.service != null && !r.started && r.bindCount == 0 && (count == null || count == 0)) {
                    handler.post(new PluginServiceManager.ServiceDestroyTask(r, entry.getKey()));
                }
            }
        }
    }

    public void destroyService(ServiceRecord serviceRecord, ComponentName componentName) {
        // Clearing foreground before the update makes updateForegroundNotification treat this
        // record as no longer foreground and drop or replace its notification.
        serviceRecord.foreground = false;
        serviceRecord.removeNotification = false;

        try {
            updateForegroundNotification(serviceRecord);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException" + e);
        }
        // 多次调用 Service 的 onDestroy 时可能抛出异常，这里直接忽略
        try {
            serviceRecord.service.onDestroy();
        } catch (RuntimeException e) {
            Log.e(TAG, "Error Multiple call Destroy");
        }

        try {
            ServiceInfo pSvrInfo = PluginManagerClient.getInstance().getServiceInfo(componentName, 0, DockerClient.getDefaultVuid());
            PluginManagerClient.getInstance().onServiceDestroy(null, pSvrInfo, DockerClient.getDefaultVuid());
        } catch (RuntimeException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        // service is null once the record has been destroyed, so the counter and removal below run
        // only once per record.
        if (serviceRecord.service != null) {
            String serviceClassName = serviceRecord.service.getClass().getName();
            synchronized (destroynumberMap) {
                Integer i = destroynumberMap.get(serviceClassName);
                if (i == null) {
                    i = 0;
                }
                destroynumberMap.put(serviceClassName, i + 1);
            }

            int i = -1;
            synchronized (lock) {
                map.remove(componentName);
                i = map.size();
            }
            // When the last plugin service record is removed, the host service stops itself.
            if (i == 0) {
                if (service != null) {
                    service.stopSelf();
                }
            }
            serviceRecord.service = null;
        }
    }

    private BinderHook findHook(ComponentName componentName, String descriptor) {
        for (Map.Entry<HookKey, BinderHook> entry : hooks.entrySet()) {
            if (entry.getKey().matches(componentName, descriptor)) {
                return entry.getValue();
            }
        }
        return null;
    }

    interface BinderHook {
        IBinder wrapBinder(Context context, ClassLoader classLoader, IBinder binder);
    }

    class HookKey {
        public ComponentName componentName;
        public final String action;

        public HookKey(ComponentName componentName, String action) {
            this.componentName = componentName;
            this.action = action;
        }

        /**
         * A null componentName in the key matches any component whose descriptor matches.
         */
        public boolean matches(ComponentName componentName, String action) {
            if (!TextUtils.equals(action, this.action)) {
                return false;
            } else {
                return this.componentName == null ? true : this.componentName.equals(componentName);
            }
        }
    }

    public final class ServiceConnectionWrapper extends IServiceConnection.Stub {
        private final IServiceConnection wrappedConnection;

        public ServiceConnectionWrapper(IServiceConnection conn) {
            this.wrappedConnection = conn;
        }

        public final void connected(ComponentName name, IBinder service) throws RemoteException {
            if (service != null && name != null) {
                Log.i(TAG, "my pn = " + DockerClient.getProcessName() + " service pn = " + name.getPackageName());

                // The delivered binder is an IBindService envelope. It is replaced by the real
                // component name and service binder, so the caller sees the plugin service and not
                // the stub.
                IBindService bindService = IBindService.Stub.asInterface(service);

                try {
                    name = bindService.getComponentName();
                    service = bindService.getServiceBinder();
                    if (name != null && service != null) {
                        service = this.convertBinder(name, service);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            this.wrappedConnection.connected(name, service, false);
        }

        public final void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            if (service != null && name != null) {
                Log.i(TAG, "my pn = " + DockerClient.getProcessName() + " service pn = " + name.getPackageName());

                IBindService bindService = IBindService.Stub.asInterface(service);
                try {
                    name = bindService.getComponentName();
                    service = bindService.getServiceBinder();
                    if (name != null && service != null) {
                        service = this.convertBinder(name, service);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            this.wrappedConnection.connected(name, service, dead);
        }

        private IBinder convertBinder(ComponentName name, IBinder service) {
            try {
                Log.i(TAG, "convert binder: " + service.getInterfaceDescriptor());


                PluginServiceManager.BinderHook hook = PluginServiceManager.getInstance().findHook(name, service.getInterfaceDescriptor());
                if (hook != null) {
                    Log.i(TAG, "dynamic hook: " + name);
                    Context hostContext = null;
                    Object connection = null;
                    // The ServiceDispatcher behind the wrapped connection supplies the caller's
                    // context and the class loader of its ServiceConnection. Without it, the hook
                    // gets the application context and class loader.
                    WeakReference reference = LoadedApkRef.ServiceDispatcher.InnerConnection.mDispatcher.get(this.wrappedConnection);
                    if (reference != null) {
                        Object ld = reference.get();
                        if (ld != null) {
                            hostContext = LoadedApkRef.ServiceDispatcher.mContext.get(ld);
                            connection = LoadedApkRef.ServiceDispatcher.mConnection.get(ld);
                        }
                    }
                    if (hostContext != null && connection != null) {
                        ClassLoader hostClassLoader = connection.getClass().getClassLoader();
                        service = hook.wrapBinder(hostContext, hostClassLoader, service);
                    } else {
                        ReceiverManager receiverManager = ReceiverManager.getInstance();
                        Application application = receiverManager.getApplication();
                        ClassLoader classLoader = application.getClassLoader();
                        service = hook.wrapBinder(application, classLoader, service);
                    }

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }


            return service;
        }
    }


    final class CallbackList extends RemoteCallbackList<IPluginClient> {

        public void onCallbackDied(IPluginClient callback) {
            removeDeadCallback(callback);
        }

        public final void removeDeadCallback(IPluginClient callback) {
            // A dead client's bindings are dropped all at once, and services left without bindings
            // are then stopped.
            synchronized (callbakcbindingMap) {
                callbakcbindingMap.remove(callback.asBinder());
            }
            stopUnboundServices();
        }
    }

    public final class ServiceRecord extends Binder {
        public long activeSince;
        public boolean foreground;
        public long lastActivityTime;
        public boolean removeNotification;
        public android.app.Notification notification;
        public int bindCount = 0;
        public boolean started;
        public int lastStartId;
        public int notificationId;
        public Service service;
    }

    final class ServiceDestroyTask implements Runnable {
        private final ComponentName componentName;
        private final PluginServiceManager.ServiceRecord r;

        public ServiceDestroyTask(PluginServiceManager.ServiceRecord r, ComponentName componentName) {
            this.r = r;
            this.componentName = componentName;
        }

        /**
         * Runs later on the main handler, so the record may have been restarted or rebound since
         * it was queued; any start, bind count or client binding left cancels the destroy.
         */
        public final void run() {
            // The local bindCount and the client bindings in callbakcbindingMap are counted apart,
            // and both must be zero.
            if (r.started || r.bindCount != 0 || countBindings(componentName) != 0) {
                return;
            }
            if (r.service != null) {

                destroyService(r, componentName);
            }
        }
    }
}

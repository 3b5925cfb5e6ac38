package com.dralerio.droidplugin.stub;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.IBindService;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.Map;

import lanrovex.PluginIntent;

public abstract class ServiceStub extends Service {

    private static final String TAG = ServiceStub.class.getSimpleName();

    private PluginServiceManager pluginClient;
    private ReceiverManager hostManager;
    private PluginClient clientInstance;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind():   intent:" + (intent != null ? intent.toString() : null));
        IBinder ret = null;
        if (intent != null) {
            PluginIntent pluginIntent = PluginIntent.fromBindIntent(intent, PluginClient.getUserId());
            if (pluginIntent != null) {
                if (PluginManagerClient.getInstance().isPackageDisabled(pluginIntent.componentInfo.packageName, PluginClient.getUserId())) {
                    stopSelf();
                    System.exit(-1);
                } else if (PluginProcessManager.prepareProcess(this, pluginIntent.vuid, pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                    ensureInitialized();
                    if (TextUtils.equals(pluginIntent.componentInfo.processName, PluginClient.getProcessName())) {
                        PluginServiceManager.ServiceRecord processInfo = pluginClient.getOrCreateRecord(pluginIntent.component, true);
                        if (processInfo.service == null) {
                            processInfo.service = hostManager.createService(pluginIntent, processInfo);
                        }
                        if (processInfo.service != null) {
                            registerService((ServiceInfo) pluginIntent.componentInfo);
                            pluginIntent.intent.setExtrasClassLoader(processInfo.service.getClassLoader());
                            IBinder size = processInfo.service.onBind(pluginIntent.intent);
                            processInfo.bindCount++;
                            ret = new ServiceBinderProxy(pluginIntent.component, size).asBinder();
                        }
                    }
                } else {
                    stopSelf();
                }
            }
        }

        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clientInstance = PluginClient.getInstance();
        synchronized (clientInstance) {
            this.ensureInitialized();
        }
        Log.i("ServiceStub", "onCreate Service.name=" + this.toString());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand() startId=" + startId + "  intent:" + (intent != null ? intent.toString() : null));
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            PluginIntent pluginIntent;
            pluginIntent = PluginIntent.fromStartIntent(intent, PluginClient.getUserId());
            if (pluginIntent == null) {
                return START_NOT_STICKY;
            } else if (PluginManagerClient.getInstance().isPackageDisabled(pluginIntent.componentInfo.packageName, PluginClient.getUserId())) {
                this.stopSelf();
                System.exit(-1);
                return START_NOT_STICKY;
            } else {
                String action = pluginIntent.intent != null ? pluginIntent.intent.getAction() : null;
                if (action != null && action.startsWith("com.google.android.chimera")) {
                    return START_NOT_STICKY;
                } else if (PluginProcessManager.prepareProcess(this, pluginIntent.vuid, pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                    ensureInitialized();
                    Log.d(TAG, "intent pn: " + pluginIntent.componentInfo.processName + " pn: " + PluginClient.getProcessName());
                    if (TextUtils.equals(pluginIntent.componentInfo.processName, PluginClient.getProcessName())) {
                        PluginServiceManager.ServiceRecord processInfo = pluginClient.getOrCreateRecord(pluginIntent.component, true);
                        processInfo.started = true;
                        processInfo.lastStartId++;
                        if (processInfo.service == null) {
                            processInfo.service = hostManager.createService(pluginIntent, processInfo);
                        }

                        if (processInfo.service == null) {
                            return START_NOT_STICKY;
                        } else {

                            this.registerService((ServiceInfo) pluginIntent.componentInfo);
                            pluginIntent.intent = PluginIntent.withClassLoader(pluginIntent.intent, processInfo.service.getClassLoader());
                            Intent pluginTargetIntent = PluginIntent.setClassLoaderForIntent(pluginIntent.intent, processInfo.service.getClassLoader());
                            int ret = processInfo.service.onStartCommand(pluginTargetIntent, flags, processInfo.lastStartId);
                            if (ret == Service.START_STICKY) {
                                return START_REDELIVER_INTENT;
                            } else {
                                return ret;
                            }
                        }
                    } else {
                        PluginProcessManager.redirectService(this, pluginIntent.vuid, pluginIntent.intent);
                        return START_NOT_STICKY;
                    }
                } else {
                    PluginProcessManager.redirectService(this, pluginIntent.vuid, pluginIntent.intent);
                    this.stopSelf();
                    return START_NOT_STICKY;
                }
            }
        }
    }

    private void registerService(ServiceInfo info) {
        try {
            // The call declares no RemoteException; this keeps the catch below legal
            if (false) {
                throw (RemoteException) null;
            }
            PluginManagerClient.getInstance().onServiceCreated(this.getClass().getName(), PluginClient.getProcessName(), info, PluginClient.getUserId());
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        Log.i("ServiceStub", "onDestroy Service.name=" + this.toString());
        if (pluginClient != null) {
            pluginClient.setService((Service) null);
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pluginClient != null) {
            pluginClient.dispatchConfigurationChanged(newConfig);
        }
    }


    @Override
    public void onLowMemory() {
        if (pluginClient != null) {
            pluginClient.dispatchLowMemory();
        }
    }


    @Override
    public void onTrimMemory(int level) {
        if (pluginClient != null) {
            pluginClient.dispatchTrimMemory(level);
        }

    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("ServiceStub", "onUnbind() intent:" + (intent != null ? intent.toString() : null));
        if (PluginProcessManager.isReady()) {
            if (intent != null) {
                PluginIntent pluginIntent = PluginIntent.fromBindIntent(intent, PluginClient.getUserId());
                if (pluginIntent != null) {
                    return PluginServiceManager.getInstance().unbindServiceIntent(pluginIntent.component, pluginIntent.intent);
                }
            }
        }
        return false;
    }


    @Override
    public void onRebind(Intent intent) {
        Log.i("ServiceStub", "onRebind() intent:" + (intent != null ? intent.toString() : null));

        if (PluginProcessManager.isReady()) {
            if (intent != null) {
                PluginIntent pluginIntent = PluginIntent.fromStartIntent(intent, PluginClient.getUserId());
                if (pluginIntent != null) {
                    PluginServiceManager.ServiceRecord processInfo = pluginClient.getOrCreateRecord(pluginIntent.component, false);

                    if (processInfo != null && processInfo.service != null) {
                        processInfo.bindCount++;
                        processInfo.service.onRebind(PluginIntent.setClassLoaderForIntent(pluginIntent.intent, processInfo.service.getClassLoader()));
                    }
                }
            }
        }
    }

    private void ensureInitialized() {
        if (PluginProcessManager.isReady() && pluginClient == null) {
            pluginClient = PluginServiceManager.getInstance();
            hostManager = ReceiverManager.getInstance();
            pluginClient.setService(this);
        }
    }


    static final class ProxyBridge extends android.os.Binder {

        private final long identity = ((long) android.os.Process.myPid()) | 0x3e800000000L;

        private final android.os.Binder target;

        public ProxyBridge(android.os.Binder binder) {
            target = binder;
        }

        public void attachInterface(IInterface owner, String descriptor) {
            target.attachInterface(owner, descriptor);
        }

        public String getInterfaceDescriptor() {
            return target.getInterfaceDescriptor();
        }

        public android.os.IInterface queryLocalInterface(String descriptor) {
            return target.queryLocalInterface(descriptor);
        }

        // Forwards the call under this process's own calling identity
        @Override
        public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                           int flags) throws android.os.RemoteException {
            long origIdentity = Binder.clearCallingIdentity();
            Log.i(TAG, "ProxyBridge: pid: " + android.os.Process.myPid() + " mci: " + identity + " oci: " + origIdentity);
            try {
                Binder.restoreCallingIdentity(identity);
                return target.transact(code, data, reply, flags);
            } finally {
                Binder.restoreCallingIdentity(origIdentity);
            }
        }
    }

    public static final class ServiceBinderProxy extends IBindService.Stub {

        private ComponentName componentName;
        private IBinder binder;

        public ServiceBinderProxy(ComponentName componentName, IBinder binder) {
            this.componentName = componentName;
            if (binder instanceof android.os.Binder) {
                if (DESCRIPTOR_MARKERS.get(((android.os.Binder) binder).getInterfaceDescriptor()) != null) {
                    this.binder = new ProxyBridge((android.os.Binder) binder);
                } else {
                    this.binder = binder;
                }
            } else {
                this.binder = binder;
            }
        }

        @Override
        public final ComponentName getComponentName() {
            return componentName;
        }

        @Override
        public final IBinder getServiceBinder() {
            return binder;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        // Interfaces whose binders are wrapped in a ProxyBridge
        private static final Map<String, AuthenticatorMarker> DESCRIPTOR_MARKERS = new HashMap<String, AuthenticatorMarker>();
        static {
            DESCRIPTOR_MARKERS.put("android.accounts.IAccountAuthenticator", new AuthenticatorMarker());
        }
    }

    static final class AuthenticatorMarker {}

    /**
     * The service slots of the stub processes, one per ":Plugin<n>" process in the manifest. Only
     * the class name differs; ServiceStub holds all the behaviour.
     */
    public static class P0 extends ServiceStub {
    }

    public static class P1 extends ServiceStub {
    }

    public static class P2 extends ServiceStub {
    }

    public static class P3 extends ServiceStub {
    }

    public static class P4 extends ServiceStub {
    }

    public static class P5 extends ServiceStub {
    }

    public static class P6 extends ServiceStub {
    }

    public static class P7 extends ServiceStub {
    }

    public static class P8 extends ServiceStub {
    }

    public static class P9 extends ServiceStub {
    }
}

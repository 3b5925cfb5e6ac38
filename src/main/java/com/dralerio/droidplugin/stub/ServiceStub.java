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

import com.dralerio.droidplugin.client.ClientBinder;
import com.dralerio.droidplugin.client.HostManager;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.client.ProcessManager;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.Map;

import lanrovex.DockerEnv;
import lanrovex.PluginIntent;
import lanrovex.ServiceEventDispatcher;
import lanrovex.StubServiceHelper;

public abstract class ServiceStub extends Service {

    private static final String TAG = ServiceStub.class.getSimpleName();

    private ProcessManager pluginClient;
    private HostManager hostManager;
    private PluginClient clientInstance;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind():   intent:" + (intent != null ? intent.toString() : null));
        IBinder ret = null;
        if (intent != null) {
            PluginIntent pluginIntent = PluginIntent.fromBindIntent(intent, PluginClient.getUserId());
            if (pluginIntent != null) {
                if (PluginPackageManager.getInstance().isPackageDisabled(pluginIntent.componentInfo.packageName, PluginClient.getUserId())) {
                    stopSelf();
                    System.exit(-1);
                } else if (clientInstance.prepareProcess(this, pluginIntent.vuid, pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                    ensureInitialized();
                    if (TextUtils.equals(pluginIntent.componentInfo.processName, PluginClient.getProcessName())) {
                        ProcessManager.ServiceRecord processInfo = pluginClient.getServiceRecord(pluginIntent.component, true);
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
        StubServiceHelper.onStubCreate(this);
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
            } else if (PluginPackageManager.getInstance().isPackageDisabled(pluginIntent.componentInfo.packageName, PluginClient.getUserId())) {
                this.stopSelf();
                System.exit(-1);
                return START_NOT_STICKY;
            } else {
                String action = pluginIntent.intent != null ? pluginIntent.intent.getAction() : null;
                if (action != null && action.startsWith("com.google.android.chimera")) {
                    return START_NOT_STICKY;
                } else if (clientInstance.prepareProcess(this, pluginIntent.vuid, pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                    ensureInitialized();
                    Log.d(TAG, "intent pn: " + pluginIntent.componentInfo.processName + " pn: " + PluginClient.getProcessName());
                    if (TextUtils.equals(pluginIntent.componentInfo.processName, PluginClient.getProcessName())) {
                        ProcessManager.ServiceRecord processInfo = pluginClient.getServiceRecord(pluginIntent.component, true);
                        processInfo.started = true;
                        processInfo.startId++;
                        if (processInfo.service == null) {
                            processInfo.service = hostManager.createService(pluginIntent, processInfo);
                        }

                        if (processInfo.service == null) {
                            return START_NOT_STICKY;
                        } else {

                            this.registerService((ServiceInfo) pluginIntent.componentInfo);
                            pluginIntent.intent = PluginIntent.withClassLoader(pluginIntent.intent, processInfo.service.getClassLoader());
                            Intent pluginTargetIntent = DockerEnv.resolveIntent(pluginIntent.intent, processInfo.service.getClassLoader());
                            int ret = processInfo.service.onStartCommand(pluginTargetIntent, flags, processInfo.startId);
                            if (ret == Service.START_STICKY) {
                                return START_REDELIVER_INTENT;
                            } else {
                                return ret;
                            }
                        }
                    } else {
                        PluginClient.redirectService(this, pluginIntent.vuid, pluginIntent.intent);
                        return START_NOT_STICKY;
                    }
                } else {
                    PluginClient.redirectService(this, pluginIntent.vuid, pluginIntent.intent);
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
            String opPkg = DockerEnv.getOpPackageName();
            PluginPackageManager.getInstance().reportServiceStarted(this.getClass().getName(), opPkg, info, PluginClient.getUserId());
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        Log.i("ServiceStub", "onDestroy Service.name=" + this.toString());
        if (pluginClient != null) {
            pluginClient.setHostService((Service) null);
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (pluginClient != null) {
            pluginClient.onConfigurationChanged(newConfig);
        }
        ServiceEventDispatcher.obtain(null, null, null).dispatch();
    }


    @Override
    public void onLowMemory() {
        if (pluginClient != null) {
            pluginClient.onLowMemory();
        }
        ServiceEventDispatcher.obtain(null, null, null).dispatch();
    }


    @Override
    public void onTrimMemory(int level) {
        if (pluginClient != null) {
            pluginClient.onTrimMemory(level);
        }

        ServiceEventDispatcher.obtain(null, null, null).dispatch();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("ServiceStub", "onUnbind() intent:" + (intent != null ? intent.toString() : null));
        if (clientInstance.isReady()) {
            if (intent != null) {
                PluginIntent pluginIntent = PluginIntent.fromBindIntent(intent, PluginClient.getUserId());
                if (pluginIntent != null) {
                    return ProcessManager.getInstance().onUnbind(pluginIntent.component, pluginIntent.intent);
                }
            }
        }
        return false;
    }


    @Override
    public void onRebind(Intent intent) {
        Log.i("ServiceStub", "onRebind() intent:" + (intent != null ? intent.toString() : null));

        if (clientInstance.isReady()) {
            if (intent != null) {
                PluginIntent pluginIntent = PluginIntent.fromStartIntent(intent, PluginClient.getUserId());
                if (pluginIntent != null) {
                    ProcessManager.ServiceRecord processInfo = pluginClient.getServiceRecord(pluginIntent.component, false);

                    if (processInfo != null && processInfo.service != null) {
                        processInfo.bindCount++;
                        processInfo.service.onRebind(DockerEnv.resolveIntent(pluginIntent.intent, processInfo.service.getClassLoader()));
                        ServiceEventDispatcher.obtain(null, null, null).dispatch();
                    }
                }
            }
        }
    }

    private void ensureInitialized() {
        if (clientInstance.isReady() && pluginClient == null) {
            pluginClient = ProcessManager.getInstance();
            hostManager = HostManager.getInstance();
            pluginClient.setHostService(this);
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

    public static final class ServiceBinderProxy extends ClientBinder.Stub {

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
        public final IBinder getBinder() {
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
}

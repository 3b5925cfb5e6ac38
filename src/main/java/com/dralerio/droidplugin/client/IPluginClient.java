package com.dralerio.droidplugin.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The binder a process hands to the plug-in manager so the server can reach it. */
public interface IPluginClient extends IInterface {

    /** The binder of the plug-in provider this process hosts for the given ProviderInfo, or null. */
    IBinder acquireProvider(ProviderInfo info) throws RemoteException;

    /** Finishes the plug-in activity with this token, if this process runs it. */
    void finishActivity(IBinder token) throws RemoteException;

    /** Ends this plug-in process: its plug-in activities and services first. */
    void kill() throws RemoteException;

    /** How many times this process has destroyed the plug-in service of this class. */
    int getType(String service) throws RemoteException;

    /** The caller client holds the binder of this process's plug-in service name. */
    void bindService(IPluginClient client, IBinder service, ComponentName name) throws RemoteException;

    /** The caller client let go of the service binder it held. */
    void unbindService(IPluginClient client, IBinder service) throws RemoteException;

    /** Stops this process's plug-in service name, as stopSelf(startId) would. */
    boolean stopService(ComponentName name, int startId) throws RemoteException;

    /** Hands a result to the plug-in activity of this process waiting on requestCode. */
    void startForResult(int requestCode, int resultCode, int pid, Intent intent) throws RemoteException;

    /** A PendingIntent of the given sender type was started from the plug-in activity token. */
    void dealPendingIntent(int type, IBinder token, Bundle info) throws RemoteException;

    abstract class PluginClientStub extends Binder implements IPluginClient {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.client.IPluginClient";
        static final int TRANSACTION_acquireProvider = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_finishActivity = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_kill = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getType = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_bindService = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unbindService = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startForResult = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_dealPendingIntent = IBinder.FIRST_CALL_TRANSACTION + 8;

        public PluginClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPluginClient) {
                return (IPluginClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_acquireProvider: {
                    data.enforceInterface(DESCRIPTOR);
                    ProviderInfo info = data.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(data) : null;
                    IBinder result = acquireProvider(info);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_finishActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    finishActivity(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_kill: {
                    data.enforceInterface(DESCRIPTOR);
                    kill();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getType(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_bindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IPluginClient client = asInterface(data.readStrongBinder());
                    IBinder service = data.readStrongBinder();
                    bindService(client, service, ComponentName.readFromParcel(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IPluginClient client = asInterface(data.readStrongBinder());
                    unbindService(client, data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName name = ComponentName.readFromParcel(data);
                    boolean result = stopService(name, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startForResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int requestCode = data.readInt();
                    int resultCode = data.readInt();
                    int pid = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    startForResult(requestCode, resultCode, pid, intent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dealPendingIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    IBinder token = data.readStrongBinder();
                    Bundle info = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    dealPendingIntent(type, token, info);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPluginClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder acquireProvider(ProviderInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_acquireProvider, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void finishActivity(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_finishActivity, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void kill() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_kill, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getType(String service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(service);
                    remote.transact(TRANSACTION_getType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void bindService(IPluginClient client, IBinder service, ComponentName name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeStrongBinder(service);
                    ComponentName.writeToParcel(name, data);
                    remote.transact(TRANSACTION_bindService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbindService(IPluginClient client, IBinder service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeStrongBinder(service);
                    remote.transact(TRANSACTION_unbindService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stopService(ComponentName name, int startId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ComponentName.writeToParcel(name, data);
                    data.writeInt(startId);
                    remote.transact(TRANSACTION_stopService, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startForResult(int requestCode, int resultCode, int pid, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestCode);
                    data.writeInt(resultCode);
                    data.writeInt(pid);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_startForResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dealPendingIntent(int type, IBinder token, Bundle info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongBinder(token);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_dealPendingIntent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

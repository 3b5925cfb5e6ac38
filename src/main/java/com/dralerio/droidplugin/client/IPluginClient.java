package com.dralerio.droidplugin.client;

import android.content.pm.ProviderInfo;
import android.os.Binder;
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

    abstract class PluginClientStub extends Binder implements IPluginClient {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.client.IPluginClient";
        static final int TRANSACTION_acquireProvider = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_finishActivity = IBinder.FIRST_CALL_TRANSACTION + 1;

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
        }
    }
}

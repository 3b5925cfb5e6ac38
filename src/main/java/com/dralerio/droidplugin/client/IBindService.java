package com.dralerio.droidplugin.client;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The envelope a ServiceStub slot returns from onBind: the plug-in service's own component and
 * the binder its onBind gave. The caller's connection unwraps it (PluginServiceManager).
 */
public interface IBindService extends IInterface {

    ComponentName getComponentName() throws RemoteException;

    IBinder getServiceBinder() throws RemoteException;

    abstract class Stub extends Binder implements IBindService {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.client.IBindService";
        static final int TRANSACTION_getComponentName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getServiceBinder = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBindService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBindService) {
                return (IBindService) iin;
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
                case TRANSACTION_getComponentName: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName result = getComponentName();
                    reply.writeNoException();
                    ComponentName.writeToParcel(result, reply);
                    return true;
                }
                case TRANSACTION_getServiceBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getServiceBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBindService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ComponentName getComponentName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getComponentName, data, reply, 0);
                    reply.readException();
                    return ComponentName.readFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getServiceBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceBinder, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

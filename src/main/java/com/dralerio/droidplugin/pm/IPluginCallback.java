package com.dralerio.droidplugin.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Completion callback of the manager's cache and data clearing, in the shape of IPackageDataObserver.
 */
public interface IPluginCallback extends IInterface {

    void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements IPluginCallback {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPluginCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPluginCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginCallback))) {
                return ((IPluginCallback) iin);
            }
            return new IPluginCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int transactFlags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRemoveCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    boolean succeeded = data.readInt() != 0;
                    this.onRemoveCompleted(packageName, succeeded);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, transactFlags);
        }

        static class Proxy implements IPluginCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(succeeded ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_onRemoveCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onRemoveCompleted = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}

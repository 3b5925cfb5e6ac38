/*
 * Binder interface that reports the lifecycle of a package installation across processes: start,
 * progress and final outcome, each keyed by package name. Stub maps incoming transaction codes to
 * the three abstract callbacks and reads each argument in the order the matching Proxy method
 * writes it. Proxy marshals calls for a remote receiver, and asInterface chooses between the local
 * object and a Proxy. Every call is sent with flags 0, so it is synchronous and the caller waits
 * until the callback has returned and the reply has been read.
 */
package com.dralerio.droidplugin.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageInstallCallback extends IInterface {
    void onStarted(String packageName) throws RemoteException;;

    void onProgress(String packageName, int Progress) throws RemoteException;

    void onFinished(String packageName, boolean success) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallCallback {

        /**
         * attachInterface records this object under DESCRIPTOR, which is what queryLocalInterface
         * in asInterface later looks up.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a Proxy, so callers must handle a missing callback
         * themselves.
         */
        public static IPackageInstallCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned, so the callbacks run as direct
            // method calls on the calling thread with no Parcel involved.
            if (((iin != null) && (iin instanceof IPackageInstallCallback))) {
                return ((IPackageInstallCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION answers a descriptor query and is handled before any token
                // check, since such a request carries no interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStarted: {
                    // enforceInterface compares the token written by writeInterfaceToken in the
                    // Proxy and throws when a parcel meant for another interface arrives.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.onStarted(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // Progress is read as a raw int; neither side checks its range.
                    int Progress = data.readInt();
                    this.onProgress(packageName, Progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // Booleans travel as ints: Proxy.onFinished writes 1 for success and 0
                    // otherwise, and any nonzero value reads back as true.
                    boolean success = data.readInt() != 0;
                    this.onFinished(packageName, success);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IPackageInstallCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStarted(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The reply parcel is read even though the method returns nothing, so that
                    // readException can report a failure on the receiving side.
                    remote.transact(IPackageInstallCallback.Stub.TRANSACTION_onStarted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(String packageName, int Progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(Progress);
                    remote.transact(IPackageInstallCallback.Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFinished(String packageName, boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Encodes the boolean as 1 or 0, the form the Stub's onFinished branch
                    // decodes.
                    _data.writeInt((success ? 1 : 0));
                    remote.transact(IPackageInstallCallback.Stub.TRANSACTION_onFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Interface token shared by the Stub and the Proxy; enforceInterface rejects any parcel
         * whose token differs.
         */
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPackageInstallCallback";


        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and the sender and receiver
         * must agree on each one, so renumbering them means changing both sides together.
         */
        static final int TRANSACTION_onStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFinished = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}

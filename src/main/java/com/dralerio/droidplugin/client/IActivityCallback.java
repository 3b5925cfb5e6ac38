/*
 * Binder interface through which one process reports a plugin's launch progress to another: a cold
 * launch with its intent, application creation, then activity launch, creation, resume, first
 * frame and destroy. Stub is the receiving side: its onTransact unpacks each numbered transaction
 * and calls the matching method on the implementation. Proxy is the sending side and packs
 * arguments in exactly the order onTransact reads them. Both halves share the codes 1 to 7 and the
 * descriptor string, so any change must be made to both. The last two calls return a boolean, sent
 * back as an int.
 */
package com.dralerio.droidplugin.client;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActivityCallback extends IInterface {

    /**
     * Base class for the receiving side: a subclass supplies the seven callbacks and is handed out
     * as a Binder.
     */
    abstract class Stub extends Binder implements IActivityCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this same Binder return the
            // object itself, which asInterface relies on to skip marshalling within one process.
            this.attachInterface(this, "com.dralerio.droidplugin.client.IActivityCallback");
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process. Otherwise it returns a Proxy that forwards every call through transact.
         */
        public static IActivityCallback asInterface(IBinder binder) {
            IActivityCallback callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.dralerio.droidplugin.client.IActivityCallback");
                callback = iin instanceof IActivityCallback
                        ? (IActivityCallback) iin : new Proxy(binder);
            }
            return callback;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case checks the interface token before reading, so a caller that wrote
         * another descriptor is rejected rather than misread. Unknown codes fall to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags)
                throws RemoteException {
            boolean isTarget64 = false;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string the token
                    // checks use.
                    reply.writeString("com.dralerio.droidplugin.client.IActivityCallback");
                    return true;
                case 1: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    // Arguments arrive in Proxy.onColdLaunch's order: a boolean as an int, then an
                    // intent presence flag followed by the Intent only when the flag is nonzero,
                    // two strings, and another boolean as an int. For example, a null intent
                    // arrives as a single 0, so intent stays null.
                    boolean nonplugin = data.readInt() != 0;
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    String pluginPkgName = data.readString();
                    String pluginName = data.readString();
                    // Any nonzero int means true. isTarget64 starts false, so a 0 leaves it that
                    // way.
                    if (data.readInt() != 0) {
                        isTarget64 = true;
                    }
                    onColdLaunch(nonplugin, intent, pluginPkgName, pluginName, isTarget64);
                    // Proxy's readException consumes this header, so every case must write it
                    // before any result value.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    String pluginPkgName = data.readString();
                    String pluginName = data.readString();
                    onApplicationCreate(pluginPkgName, pluginName);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onLaunchActivity();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onActivityCreate();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onActivityResume();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    boolean result = onActivityFirstFrame();
                    reply.writeNoException();
                    // The result follows the exception header as 1 or 0, which is where
                    // Proxy.onActivityFirstFrame reads it.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Code 7 has no body inside the switch and falls out to the destroy handling
                // below. Every other case returns, so only code 7 reaches those lines.
                case 7:
            }
            data.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
            boolean result = onActivityDestroy();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * Sending-side wrapper around a remote binder. Each method obtains two Parcels, writes the
         * token and then the arguments, transacts with flags 0 and recycles both Parcels in
         * finally, even when the call throws.
         */
        static class Proxy implements IActivityCallback {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.dralerio.droidplugin.client.IActivityCallback";
            }

            public void onColdLaunch(boolean nonplugin, Intent intent, String pluginPkgName, String pluginName, boolean isTarget64) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    data.writeInt(nonplugin ? 1 : 0);
                    // The 1/0 flag lets the receiving side tell a missing Intent from one that
                    // follows, because Intent.writeToParcel cannot write null.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(pluginPkgName);
                    data.writeString(pluginName);
                    data.writeInt(isTarget64 ? 1 : 0);
                    // Flags 0 make this a blocking two-way call, so the reply is filled before
                    // readException runs.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply;
                    // otherwise it only consumes the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends both names as strings, in the order case 2 reads them; either may be null.
             */
            public void onApplicationCreate(String pluginPkgName, String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    data.writeString(pluginPkgName);
                    data.writeString(pluginName);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This call and the next two send only the interface token and differ only in
             * transaction code (3, 4 and 5).
             */
            public void onLaunchActivity() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onActivityCreate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onActivityResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean onActivityFirstFrame() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    // A nonzero int written by the receiving side maps to true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean onActivityDestroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    // Same result handling as onActivityFirstFrame, under code 7.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Reported when a plugin launches cold. nonplugin and isTarget64 travel as ints, and intent
     * may be null.
     */
    void onColdLaunch(boolean nonplugin, Intent intent, String pluginPkgName, String pluginName, boolean isTarget64) throws RemoteException;

    void onApplicationCreate(String pluginPkgName, String pluginName) throws RemoteException;

    void onLaunchActivity() throws RemoteException;

    void onActivityCreate() throws RemoteException;

    void onActivityResume() throws RemoteException;

    /**
     * Only this method and onActivityDestroy send a reply value back to the caller.
     */
    boolean onActivityFirstFrame() throws RemoteException;

    boolean onActivityDestroy() throws RemoteException;
}

package com.dralerio.droidplugin.client;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for activity and application lifecycle callbacks; transaction codes 1 to 7 map,
 * in declaration order, to the seven methods below.
 */
public interface IActivityCallback extends IInterface {

    abstract class Stub extends Binder implements IActivityCallback {

        public Stub() {
            this.attachInterface(this, "com.dralerio.droidplugin.client.IActivityCallback");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals calls across processes.
         */
        public static IActivityCallback asInterface(IBinder paramIBinder) {
            IActivityCallback localIActivityCallback;
            if (paramIBinder == null) {
                localIActivityCallback = null;
            } else {
                IInterface localIInterface = paramIBinder.queryLocalInterface("com.dralerio.droidplugin.client.IActivityCallback");
                localIActivityCallback = localIInterface instanceof IActivityCallback
                        ? (IActivityCallback) localIInterface : new Proxy(paramIBinder);
            }
            return localIActivityCallback;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case first checks the interface token so a parcel built for another interface
         * fails instead of being misread.
         */
        public boolean onTransact(int paramInt1, Parcel paramParcel1,
                                  Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            boolean z = false;
            switch (paramInt1) {
                default:
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
                // This code is the Binder interface-descriptor query; it answers with the
                // descriptor string and reads nothing.
                case 1598968902:
                    paramParcel2.writeString("com.dralerio.droidplugin.client.IActivityCallback");
                    return true;
                case 1: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    // Arguments are read in the exact order Proxy.onColdLaunch writes them: flag,
                    // intent presence marker, optional intent, two strings, flag.
                    boolean bool1 = paramParcel1.readInt() != 0;
                    Intent localIntent = null;
                    // A zero marker means the caller passed a null Intent, so no Intent data
                    // follows in the parcel.
                    if (paramParcel1.readInt() != 0) {
                        localIntent = Intent.CREATOR.createFromParcel(paramParcel1);
                    }
                    String str1 = paramParcel1.readString();
                    String str2 = paramParcel1.readString();
                    if (paramParcel1.readInt() != 0) {
                        z = true;
                    }
                    onColdLaunch(bool1, localIntent, str1, str2, z);
                    paramParcel2.writeNoException();
                    return true;
                }
                case 2: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    String str1 = paramParcel1.readString();
                    String str2 = paramParcel1.readString();
                    onApplicationCreate(str1, str2);
                    paramParcel2.writeNoException();
                    return true;
                }
                case 3: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onLaunchActivity();
                    paramParcel2.writeNoException();
                    return true;
                }
                case 4: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onActivityCreate();
                    paramParcel2.writeNoException();
                    return true;
                }
                case 5: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    onActivityResume();
                    paramParcel2.writeNoException();
                    return true;
                }
                case 6: {
                    paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
                    boolean bool2 = onActivityFirstFrame();
                    paramParcel2.writeNoException();
                    // The boolean result travels as an int after the no-exception marker, matching
                    // Proxy's readException then readInt.
                    paramParcel2.writeInt(bool2 ? 1 : 0);
                    return true;
                }
                // Code 7 falls out of the switch into the onActivityDestroy handling below; any
                // case added after it must not fall through the same way.
                case 7:
            }
            paramParcel1.enforceInterface("com.dralerio.droidplugin.client.IActivityCallback");
            boolean bool2 = onActivityDestroy();
            paramParcel2.writeNoException();
            paramParcel2.writeInt(bool2 ? 1 : 0);
            return true;
        }

        /**
         * Client-side marshaller; each method writes the token and arguments, sends a synchronous
         * transaction and rethrows any remote exception.
         */
        static class Proxy implements IActivityCallback {

            private IBinder remote;

            Proxy(IBinder paramIBinder) {
                remote = paramIBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.dralerio.droidplugin.client.IActivityCallback";
            }

            public void onColdLaunch(boolean paramBoolean1, Intent paramIntent, String paramString1, String paramString2, boolean paramBoolean2) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    localParcel1.writeInt(paramBoolean1 ? 1 : 0);
                    // Writes 1 then the Intent, or 0 alone, so the receiver can rebuild null.
                    if (paramIntent != null) {
                        localParcel1.writeInt(1);
                        paramIntent.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    localParcel1.writeInt(paramBoolean2 ? 1 : 0);
                    this.remote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onApplicationCreate(String paramString1, String paramString2) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    this.remote.transact(2, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onLaunchActivity() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onActivityCreate() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onActivityResume() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(5, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public boolean onActivityFirstFrame() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(6, localParcel1, localParcel2, 0);
                    // readException must run before readInt; the reply starts with the exception
                    // marker, and reading the result first would misinterpret it.
                    localParcel2.readException();
                    return localParcel2.readInt() != 0;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public boolean onActivityDestroy() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.dralerio.droidplugin.client.IActivityCallback");
                    this.remote.transact(7, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return localParcel2.readInt() != 0;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }

    void onColdLaunch(boolean paramBoolean1, Intent paramIntent, String paramString1, String paramString2, boolean paramBoolean2) throws RemoteException;

    void onApplicationCreate(String paramString1, String paramString2) throws RemoteException;

    void onLaunchActivity() throws RemoteException;

    void onActivityCreate() throws RemoteException;

    void onActivityResume() throws RemoteException;

    boolean onActivityFirstFrame() throws RemoteException;

    boolean onActivityDestroy() throws RemoteException;
}

package com.dralerio.droidplugin.pm;

import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import lanrovex.ParcelableList;

/**
 * The plug-in manager service, served by PluginPackageManager in the core process and reached by
 * PluginManagerClient through CoreProvider or CoreService.
 */
public interface IPluginManager extends IInterface {

    boolean isReady() throws RemoteException;

    int installPackage(String apk, int flags, IPackageInstallCallback callback, int userId) throws RemoteException;

    int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback, int userId) throws RemoteException;

    void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    ParcelableList getInstalledPackages(int flags, int userId) throws RemoteException;

    boolean isPluginPackage(String packageName, int userId) throws RemoteException;

    int getInstallType(String packageName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPluginManager {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPluginManager";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPluginManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginManager))) {
                return ((IPluginManager) iin);
            }
            return new IPluginManager.Stub.Proxy(obj);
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
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_installPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String apk = data.readString();
                    int flags = data.readInt();
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    int _result = this.installPackage(apk, flags, callback, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_installPackageFromSys: {
                    data.enforceInterface(DESCRIPTOR);
                    PackageInfo packageInfo = data.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(data) : null;
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    int _result = this.installPackageFromSys(packageInfo, callback, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deletePackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int flags = data.readInt();
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.deletePackage(packageName, flags, callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    PackageInfo _result = this.getPackageInfo(packageName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInstalledPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ParcelableList _result = this.getInstalledPackages(flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isPluginPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.isPluginPackage(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getInstallType: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.getInstallType(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, transactFlags);
        }

        static class Proxy implements IPluginManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int installPackage(String apk, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apk);
                    _data.writeInt(flags);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_installPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (packageInfo != null) {
                        _data.writeInt(1);
                        packageInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_installPackageFromSys, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_deletePackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PackageInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPackageInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelableList getInstalledPackages(int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getInstalledPackages, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isPluginPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isPluginPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getInstallType(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getInstallType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_installPackage = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_installPackageFromSys = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deletePackage = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPackageInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getInstalledPackages = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isPluginPackage = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getInstallType = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }
}

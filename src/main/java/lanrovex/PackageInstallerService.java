package lanrovex;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The plug-in manager's package installer, reached through IPluginManager.getPackageInstaller and
 * used by PackageInstallerClient in place of the system's IPackageInstaller.
 */
public interface PackageInstallerService extends IInterface {

    int createSession(SessionParamsWrapper params, String installerPackageName, int userId) throws RemoteException;

    void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException;

    void setSessionAppLabel(int sessionId, String appLabel) throws RemoteException;

    void abandonSession(int sessionId) throws RemoteException;

    IPackageInstallerSession openSession(int sessionId) throws RemoteException;

    SessionInfoWrapper getSessionInfo(int sessionId) throws RemoteException;

    ParcelableList getAllSessions(int userId) throws RemoteException;

    ParcelableList getSessionsForPackage(String packageName, int userId) throws RemoteException;

    void registerCallback(IPackageInstallerCallback callback, int userId) throws RemoteException;

    void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException;

    void setSessionActive(int sessionId, boolean active) throws RemoteException;

    void uninstall(String packageName, IntentSender statusReceiver, int userId) throws RemoteException;

    abstract class Stub extends Binder implements PackageInstallerService {
        private static final String DESCRIPTOR = "lanrovex.PackageInstallerService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PackageInstallerService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PackageInstallerService))) {
                return ((PackageInstallerService) iin);
            }
            return new PackageInstallerService.Stub.Proxy(obj);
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
                case TRANSACTION_createSession: {
                    data.enforceInterface(DESCRIPTOR);
                    SessionParamsWrapper params = data.readInt() != 0 ? SessionParamsWrapper.CREATOR.createFromParcel(data) : null;
                    String installerPackageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.createSession(params, installerPackageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setSessionIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    Bitmap icon = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    this.setSessionIcon(sessionId, icon);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSessionAppLabel: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    String appLabel = data.readString();
                    this.setSessionAppLabel(sessionId, appLabel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_abandonSession: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    this.abandonSession(sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openSession: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    IPackageInstallerSession _result = this.openSession(sessionId);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSessionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    SessionInfoWrapper _result = this.getSessionInfo(sessionId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAllSessions: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    ParcelableList _result = this.getAllSessions(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSessionsForPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    ParcelableList _result = this.getSessionsForPackage(packageName, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPackageInstallerCallback callback = IPackageInstallerCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.registerCallback(callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPackageInstallerCallback callback = IPackageInstallerCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSessionActive: {
                    data.enforceInterface(DESCRIPTOR);
                    int sessionId = data.readInt();
                    boolean active = data.readInt() != 0;
                    this.setSessionActive(sessionId, active);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstall: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IntentSender statusReceiver = data.readInt() != 0 ? IntentSender.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.uninstall(packageName, statusReceiver, userId);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, transactFlags);
        }

        static class Proxy implements PackageInstallerService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int createSession(SessionParamsWrapper params, String installerPackageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(installerPackageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_createSession, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    if (icon != null) {
                        _data.writeInt(1);
                        icon.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_setSessionIcon, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSessionAppLabel(int sessionId, String appLabel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeString(appLabel);
                    remote.transact(Stub.TRANSACTION_setSessionAppLabel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void abandonSession(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    remote.transact(Stub.TRANSACTION_abandonSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPackageInstallerSession openSession(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IPackageInstallerSession _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    remote.transact(Stub.TRANSACTION_openSession, _data, _reply, 0);
                    _reply.readException();
                    _result = IPackageInstallerSession.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SessionInfoWrapper getSessionInfo(int sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SessionInfoWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    remote.transact(Stub.TRANSACTION_getSessionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? SessionInfoWrapper.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelableList getAllSessions(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAllSessions, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelableList getSessionsForPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getSessionsForPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(IPackageInstallerCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSessionActive(int sessionId, boolean active) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);
                    _data.writeInt(active ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setSessionActive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uninstall(String packageName, IntentSender statusReceiver, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (statusReceiver != null) {
                        _data.writeInt(1);
                        statusReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_uninstall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_createSession = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setSessionIcon = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setSessionAppLabel = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_abandonSession = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openSession = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getSessionInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getAllSessions = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSessionsForPackage = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setSessionActive = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_uninstall = (IBinder.FIRST_CALL_TRANSACTION + 11);
    }
}

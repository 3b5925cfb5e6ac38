package lanrovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Per-user bytes kept by the engine (PersistentStorageService), reached by PersistentServiceClient.
 */
public interface IDockerPersistentStorage extends IInterface {

    int writeData(byte[] bytes, int userId) throws RemoteException;

    byte[] readData(int userId) throws RemoteException;

    void remove(int userId) throws RemoteException;

    int getStatus(int userId) throws RemoteException;

    long getTimestamp(int userId) throws RemoteException;

    void setFlag(boolean enabled, int userId) throws RemoteException;

    boolean isEnabled(int userId) throws RemoteException;

    abstract class Stub extends Binder implements IDockerPersistentStorage {
        private static final String DESCRIPTOR = "lanrovex.IDockerPersistentStorage";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDockerPersistentStorage asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDockerPersistentStorage))) {
                return ((IDockerPersistentStorage) iin);
            }
            return new IDockerPersistentStorage.Stub.Proxy(obj);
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
                case TRANSACTION_writeData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] bytes = data.createByteArray();
                    int userId = data.readInt();
                    int _result = this.writeData(bytes, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readData: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    byte[] _result = this.readData(userId);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_remove: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    this.remove(userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    int _result = this.getStatus(userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    long _result = this.getTimestamp(userId);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_setFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int userId = data.readInt();
                    this.setFlag(enabled, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    boolean _result = this.isEnabled(userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, transactFlags);
        }

        static class Proxy implements IDockerPersistentStorage {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int writeData(byte[] bytes, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(bytes);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_writeData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] readData(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_readData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void remove(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimestamp(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getTimestamp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setFlag(boolean enabled, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_setFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isEnabled(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_writeData = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_readData = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_remove = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getTimestamp = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }
}

package com.qihoo360.newssdk.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The download service handed out by MainProvider (see BinderManager): starts and cancels file
 * downloads by URL.
 */
public interface IDownLoad extends IInterface {

    void downLoad(String url, String savePath, boolean isContinue, IAjaxCallBack callback) throws RemoteException;

    void cancel(String url) throws RemoteException;

    abstract class Stub extends Binder implements IDownLoad {
        private static final String DESCRIPTOR = "com.qihoo360.newssdk.net.IDownLoad";
        static final int TRANSACTION_downLoad = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownLoad asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDownLoad) {
                return (IDownLoad) iin;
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
                case TRANSACTION_downLoad: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    String savePath = data.readString();
                    boolean isContinue = data.readInt() != 0;
                    IAjaxCallBack cb = IAjaxCallBack.Stub.asInterface(data.readStrongBinder());
                    downLoad(url, savePath, isContinue, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownLoad {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void downLoad(String url, String savePath, boolean isContinue, IAjaxCallBack callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(savePath);
                    data.writeInt(isContinue ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_downLoad, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

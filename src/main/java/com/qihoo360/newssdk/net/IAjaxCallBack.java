package com.qihoo360.newssdk.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a NetClientAjax request, passed as a binder so the request may run in the
 * provider's process.
 */
public interface IAjaxCallBack extends IInterface {

    void onStart(String url) throws RemoteException;

    void onProgress(String url, long total, long current) throws RemoteException;

    void onResult(String url, ResponseData res) throws RemoteException;

    void onError(String url, ResponseData res) throws RemoteException;

    boolean isProgress() throws RemoteException;

    int getRate() throws RemoteException;

    abstract class Stub extends Binder implements IAjaxCallBack {
        private static final String DESCRIPTOR = "com.qihoo360.newssdk.net.IAjaxCallBack";
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getRate = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAjaxCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAjaxCallBack) {
                return (IAjaxCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onStart || code > TRANSACTION_getRate) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onStart:
                    onStart(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    onProgress(data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                case TRANSACTION_onError: {
                    String url = data.readString();
                    ResponseData res = data.readInt() != 0 ? ResponseData.CREATOR.createFromParcel(data) : null;
                    if (code == TRANSACTION_onResult) {
                        onResult(url, res);
                    } else {
                        onError(url, res);
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isProgress:
                    boolean progress = isProgress();
                    reply.writeNoException();
                    reply.writeInt(progress ? 1 : 0);
                    return true;
                default:
                    int rate = getRate();
                    reply.writeNoException();
                    reply.writeInt(rate);
                    return true;
            }
        }

        private static class Proxy implements IAjaxCallBack {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onStart(String url) throws RemoteException {
                Parcel data = start();
                data.writeString(url);
                call(TRANSACTION_onStart, data).recycle();
            }

            @Override
            public void onProgress(String url, long total, long current) throws RemoteException {
                Parcel data = start();
                data.writeString(url);
                data.writeLong(total);
                data.writeLong(current);
                call(TRANSACTION_onProgress, data).recycle();
            }

            private void result(int code, String url, ResponseData res) throws RemoteException {
                Parcel data = start();
                data.writeString(url);
                if (res != null) {
                    data.writeInt(1);
                    res.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(code, data).recycle();
            }

            @Override
            public void onResult(String url, ResponseData res) throws RemoteException {
                result(TRANSACTION_onResult, url, res);
            }

            @Override
            public void onError(String url, ResponseData res) throws RemoteException {
                result(TRANSACTION_onError, url, res);
            }

            @Override
            public boolean isProgress() throws RemoteException {
                Parcel reply = call(TRANSACTION_isProgress, start());
                boolean r = reply.readInt() != 0;
                reply.recycle();
                return r;
            }

            @Override
            public int getRate() throws RemoteException {
                Parcel reply = call(TRANSACTION_getRate, start());
                int r = reply.readInt();
                reply.recycle();
                return r;
            }
        }
    }
}

/*
 * Defines a Binder callback that delivers either a result Bundle or an error made of a type, a
 * code and a message across processes. Stub is the receiving side: subclasses implement onResult
 * and onError, and onTransact unpacks each incoming parcel and dispatches it to them. asInterface
 * returns the local object when the binder lives in the same process, and otherwise wraps it in
 * Proxy. Proxy marshals the arguments in the order Stub reads them and sends them one-way. Both
 * sides must agree on the descriptor, the transaction codes and the field order.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQihooAmResponse extends IInterface {

    public void onResult(Bundle result) throws RemoteException;

    public void onError(int type, int code, String errorInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements IQihooAmResponse {
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAmResponse";
        /**
         * Proxy and onTransact must use the same codes. Renumbering them breaks peers that were
         * built against the current numbering.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQihooAmResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In-process callers get back the object attached in the constructor, so their calls
            // skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQihooAmResponse) {
                return (IQihooAmResponse) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query by writing DESCRIPTOR, which lets a remote
                // side check which interface it reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    // Checks the token that Proxy writes with writeInterfaceToken and throws if a
                    // caller used a different descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result;
                    // A leading int flag lets null travel. 0 means no Bundle follows, and any
                    // other value means a parceled Bundle follows, matching Proxy.onResult.
                    if (0 != data.readInt()) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onResult(result);
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    int type;
                    int errorCode;
                    String errorInfo;
                    // The read order has to mirror Proxy.onError exactly: type, then code, then
                    // the message string.
                    type = data.readInt();
                    errorCode = data.readInt();
                    errorInfo = data.readString();
                    this.onError(type, errorCode, errorInfo);
                    return true;
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IQihooAmResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != result) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The one-way flag makes transact return without waiting, so there is no reply
                    // parcel and the caller never learns whether onResult ran.
                    mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onError(int type, int code, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(code);
                    _data.writeString(errorInfo);
                    mRemote.transact(TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}

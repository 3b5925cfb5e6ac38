/*
 * Declares a Binder interface for account operations, with the Stub and Proxy classes that carry
 * its calls across processes. A client calls Stub.asInterface on an IBinder and gets either the
 * local object or a Proxy. Each Proxy method writes the interface token, its arguments and a
 * response binder into a Parcel, runs a blocking transact with its transaction code, rethrows any
 * remote exception and reads the result. On the service side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the abstract method and writes the result. Both
 * sides must agree on the codes, the argument order and the 1 or 0 presence flag written before
 * each parcelable.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IQihooAccountManager extends IInterface {
    public static abstract class Stub extends Binder implements IQihooAccountManager {
        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact. If the
         * two sides use different strings, the check throws and the call fails.
         */
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAccountManager";
        /**
         * Each method has a fixed code that both Proxy and onTransact use. The codes run from 1 to
         * 9 in a different order than the declarations, so a new method needs an unused number on
         * both sides.
         */
        static final int TRANSACTION_addAccount = 3;
        static final int TRANSACTION_attachAccount = 4;
        static final int TRANSACTION_authClient = 1;
        static final int TRANSACTION_detachAccount = 5;
        static final int TRANSACTION_getAccounts = 2;
        static final int TRANSACTION_getUserData = 7;
        static final int TRANSACTION_isAlive = 9;
        static final int TRANSACTION_removeAccount = 6;
        static final int TRANSACTION_setUserData = 8;

        /**
         * Client side of the interface. It wraps a remote IBinder and turns each call into one
         * blocking transact with flags 0.
         */
        static class Proxy implements IQihooAccountManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends the package name and the response binder. The call returns nothing, but
             * readException still rethrows an exception raised by the service.
             */
            public void authClient(String clientPackageName, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(clientPackageName);
                    // A null response is sent as a null binder instead of causing an exception
                    // here.
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_authClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both pooled parcels are returned even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public QihooAccount[] getAccounts(String type, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getAccounts, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArray reads the length and the entries that writeTypedArray wrote
                    // in onTransact. A null array on the service side arrives here as null.
                    QihooAccount[] _result = _reply.createTypedArray(QihooAccount.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The options Bundle goes first, then the token type and the response, matching the
             * read order of the TRANSACTION_addAccount case.
             */
            public void addAccount(Bundle addAccountOptions, String authTokenType, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (addAccountOptions != null) {
                        // A leading int marks whether the parcelable is present: 1 means present
                        // and 0 means null. The stub reads this int before it builds the object.
                        _data.writeInt(1);
                        // With flags 0, the Bundle is written right after the flag, where
                        // Bundle.CREATOR.createFromParcel reads it on the stub side.
                        addAccountOptions.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(authTokenType);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_addAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean attachAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException {
                // Defaults to false. The reply carries the result as an int, and any nonzero value
                // means true.
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(accountType);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_attachAccount, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same parcel layout as attachAccount and differs only in its transaction
             * code.
             */
            public boolean detachAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(accountType);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_detachAccount, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as detachAccount, but no result is read after the exception header.
             */
            public void removeAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(accountType);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_removeAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the account flag and account, then accountType, key and response. The reply
             * holds one string after the exception header, and that string may be null.
             */
            public String getUserData(QihooAccount account, String accountType, String key, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(accountType);
                    _data.writeString(key);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_getUserData, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The three strings must stay in the order accountType, key, value, because the stub
             * reads them by position.
             */
            public void setUserData(QihooAccount account, String accountType, String key, String value, IQihooAmResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (account != null) {
                        _data.writeInt(1);
                        account.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(accountType);
                    _data.writeString(key);
                    _data.writeString(value);
                    _data.writeStrongBinder(response != null ? response.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the interface token, and a nonzero int in the reply gives true. If the
             * remote process has died, transact throws a RemoteException instead of returning
             * false.
             */
            public boolean isAlive() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isAlive, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface links this object to DESCRIPTOR. queryLocalInterface in the same process
         * then returns it, and asInterface skips the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and a new Proxy otherwise. For example, a binder received from another process yields a
         * Proxy.
         */
        public static IQihooAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IQihooAccountManager)) {
                return new Proxy(obj);
            }
            return (IQihooAccountManager) iin;
        }

        /**
         * Java evaluates call arguments left to right. Nested reads such as data.readString()
         * followed by data.readStrongBinder() therefore consume the parcel in the order the Proxy
         * wrote it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared across cases. _arg0 holds the decoded account or null, and _arg1 holds the
            // boolean that is written back as 1 or 0.
            QihooAccount _arg0;
            boolean _arg1;
            switch (code) {
                case TRANSACTION_authClient /*1*/:
                    // enforceInterface throws when the caller's token does not match DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    authClient(data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAccounts /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    QihooAccount[] _result = getAccounts(data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE is passed to each entry's writeToParcel to
                    // mark it as a return value.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_addAccount /*3*/:
                    Bundle _options;
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag written by the Proxy. Zero gives a null Bundle;
                    // otherwise the Bundle follows in the parcel.
                    if (data.readInt() != 0) {
                        _options = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _options = null;
                    }
                    addAccount(_options, data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_attachAccount /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = QihooAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _attached = attachAccount(_arg0, data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (_attached) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }
                    // Written after the exception header, because the Proxy calls readException
                    // before readInt.
                    reply.writeInt(_arg1 ? 1 : 0);
                    return true;
                case TRANSACTION_detachAccount /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = QihooAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _detached = detachAccount(_arg0, data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (_detached) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }
                    reply.writeInt(_arg1 ? 1 : 0);
                    return true;
                case TRANSACTION_removeAccount /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = QihooAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    removeAccount(_arg0, data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getUserData /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = QihooAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The two readString calls yield accountType and then key, in argument order.
                    String _userData = getUserData(_arg0, data.readString(), data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(_userData);
                    return true;
                case TRANSACTION_setUserData /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = QihooAccount.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Reads accountType, key and value in that order, matching setUserData in the
                    // Proxy.
                    setUserData(_arg0, data.readString(), data.readString(), data.readString(), com.qihoo360.accounts.IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isAlive /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _alive = isAlive();
                    reply.writeNoException();
                    if (_alive) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }
                    reply.writeInt(_arg1 ? 1 : 0);
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR, without checking the interface
                // token first.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes go to Binder.onTransact, which returns false for codes it does not
                // handle.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Implemented by the service and forwarded by Proxy. Calls through the Proxy throw
     * RemoteException when the transaction fails.
     */
    void addAccount(Bundle addAccountOptions, String authTokenType, IQihooAmResponse response) throws RemoteException;

    boolean attachAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException;

    void authClient(String clientPackageName, IQihooAmResponse response) throws RemoteException;

    boolean detachAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException;

    /**
     * Through the Proxy, the returned array and its accounts are new objects built from the reply
     * parcel.
     */
    QihooAccount[] getAccounts(String type, IQihooAmResponse response) throws RemoteException;

    String getUserData(QihooAccount account, String accountType, String key, IQihooAmResponse response) throws RemoteException;

    boolean isAlive() throws RemoteException;

    void removeAccount(QihooAccount account, String accountType, IQihooAmResponse response) throws RemoteException;

    void setUserData(QihooAccount account, String accountType, String key, String value, IQihooAmResponse response) throws RemoteException;
}

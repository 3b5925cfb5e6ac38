/*
 * Hand-written Binder plumbing for one remote query, isIntercept, which asks whether a
 * notification identified by package, id and tag should be intercepted. Stub is the receiving
 * side: a subclass supplies isIntercept, and onTransact unpacks the arguments in the exact order
 * Proxy.isIntercept writes them. It then writes a no-exception header and the boolean result as an
 * int. asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in a Proxy that marshals each call into Parcels.
 */
package com.dralerio.droidplugin.interfaces;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationInterface extends IInterface {

    boolean isIntercept(String pkg, int id, String tag, Notification notification) throws RemoteException;

    abstract class Stub extends Binder  implements INotificationInterface {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.interfaces.INotificationInterface";
        /**
         * The Stub and the Proxy must use the same code, because onTransact dispatches on this
         * value; any other code falls through to Binder's default handling.
         */
        static final int TRANSACTION_isIntercept = (IBinder.FIRST_CALL_TRANSACTION+0);

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object again.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INotificationInterface asInterface(IBinder binder){
            if(binder == null){
                return  null;
            }
            // A non-null result means caller and service share a process, so calls go straight to
            // the object with no parceling.
            IInterface oin = binder.queryLocalInterface(DESCRIPTOR);
            if(oin != null && (oin instanceof  INotificationInterface)){
                return (INotificationInterface)oin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isIntercept:{
                    // Rejects a parcel whose interface token, written by writeInterfaceToken in
                    // the Proxy, does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    Notification notification = null;
                    // A leading int flags whether a Notification follows; 0 means the caller
                    // passed null, matching the branch in Proxy.isIntercept.
                    if (data.readInt()!=0) {
                        notification = Notification.CREATOR.createFromParcel(data);
                    }
                    boolean res = this.isIntercept(pkg, id, tag, notification);
                    // The exception header must come before the result, because the Proxy calls
                    // readException before reading the int.
                    reply.writeNoException();
                    reply.writeInt(res?1:0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements INotificationInterface{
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
            public boolean isIntercept(String pkg, int id, String tag, Notification notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeInt(id);
                    _data.writeString(tag);
                    if (notification != null) {
                        _data.writeInt(1);
                        notification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_isIntercept, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true; the Stub writes only 1 or 0.
                    _result = 0!=_reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}

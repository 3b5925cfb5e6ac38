/*
 * Defines a Binder IPC interface for a notification service with four calls: cancel all, post a
 * message with an optional Bundle, refresh, and cancel by an int type. Stub is the receiving side:
 * onTransact checks the interface token, reads the arguments in a fixed order and calls the
 * abstract methods that a service subclass implements. Proxy2 is the calling side: each method
 * writes the token and arguments into a Parcel, sends them with the matching transaction code and
 * rethrows any exception written back. asInterface chooses between the local Stub and a new
 * Proxy2, so both sides must agree on DESCRIPTOR, the codes and the argument order.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 系统通知管理接口
 */
public interface INotificationManager extends IInterface {
    /**
     * 取消所有通知
     */
    public void cancelAll()
            throws RemoteException;

    /**
     * 发布通知
     * msg:通知内容
     * bundle:额外数据
     */
    public void postNotification(java.lang.String msg, Bundle bundle)
            throws RemoteException;

    /**
     * 刷新通知
     */
    public void refresh()
            throws RemoteException;

    /**
     * 取消指定通知
     * msgType:消息类型
     */
    public void cancel(int msgType)
            throws RemoteException;

    /** Stub实现类 */
    public static abstract class Stub extends Binder implements INotificationManager {
        /**
         * Interface token that every Proxy2 call writes first and that onTransact checks with
         * enforceInterface; it is also the key the Stub registers under, so both processes must
         * use the same string.
         */
        public static final java.lang.String DESCRIPTOR = "com.magic.notify.INotificationManager";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; Stub and Proxy2
         * share these constants, so changing one value changes which method a peer built with the
         * old numbering reaches.
         */
        static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_postNotification = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_refresh = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * 构造方法
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object within the
            // same process, so asInterface hands it out directly instead of wrapping it in a
            // proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 转换为接口对象
         *
         * @param remote 远程Binder
         * @return 接口对象
         */
        public static INotificationManager asInterface(IBinder remote) {
            if (remote == null) {
                return (INotificationManager) null;
            }
            IInterface local = remote.queryLocalInterface(DESCRIPTOR);
            // No local object, or one of another type, falls through to a Proxy2 that sends every
            // call across the binder.
            if (local == null) {
            } else if (local instanceof INotificationManager) {
                return (INotificationManager) local;
            }
            // 代理实现
            return new Proxy2(remote);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int method, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only the default branch can make the result false.
            boolean success = true;
            switch (method) {
                case TRANSACTION_cancelAll: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAll();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_postNotification: {
                    Bundle bundle;
                    data.enforceInterface(DESCRIPTOR);
                    String msg = data.readString();
                    // A leading int says whether a Bundle follows: 0 gives null and anything else
                    // reads one, matching the 1 or 0 that Proxy2 writes before the Bundle.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    postNotification(msg, bundle);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int msgId = data.readInt();
                    cancel(msgId);
                    reply.writeNoException();
                    break;
                }
                // The descriptor query is answered without enforceInterface, because the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                default: {
                    success = super.onTransact(method, data, reply, flags);
                    break;
                }
            }
            return success;
        }

        /**
         * 代理实现类
         */
        static class Proxy2 implements INotificationManager {
            private IBinder remote;

            Proxy2(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void cancelAll()
                    throws RemoteException {
                // Parcels come from a pool; the finally block recycles both even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for the reply, so readException
                    // can rethrow an exception the remote side recorded.
                    remote.transact(Stub.TRANSACTION_cancelAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void postNotification(java.lang.String msg, Bundle bundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string, then the presence flag, then the Bundle must stay in this order,
                    // because Stub reads them back in exactly this sequence.
                    data.writeString(msg);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_postNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(int msgType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(msgType);
                    remote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

package lanrovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in this process for a plug-in service's IMessenger binder: every call goes on to the
 * plug-in's binder; a send() is read here and sent on with its replyTo kept, so the plug-in
 * answers the caller directly.
 */
public class MessengerBinderWrapper extends Binder {
    private static final String DESCRIPTOR = "android.os.IMessenger";
    private final IBinder target;

    private MessengerBinderWrapper(IBinder target) {
        this.target = target;
    }

    public static IBinder wrap(IBinder binder) {
        if (binder == null || binder instanceof MessengerBinderWrapper) {
            return binder;
        }
        return new MessengerBinderWrapper(binder);
    }

    @Override
    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Integer send = IMessengerRef.Stub.TRANSACTION_send != null ? IMessengerRef.Stub.TRANSACTION_send.get() : null;
        if (send != null && code == send) {
            data.enforceInterface(DESCRIPTOR);
            Message msg = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
            if (msg != null) {
                new Messenger(target).send(msg);
            }
            return true;
        }
        return target.transact(code, data, reply, flags);
    }
}

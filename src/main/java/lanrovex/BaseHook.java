package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Invocation handler over one system-service interface: each call whose method name has a handler
 * in the map goes through that handler, every other call goes to the original interface.
 */
public abstract class BaseHook implements InvocationHandler {
    protected final Context context;
    /** The same context as context; some subclasses name it so. */
    protected final Context hostContext;
    protected final IInterface origInterface;
    protected final Map<String, MethodHook> hooks = new HashMap<String, MethodHook>();
    /** The same map as hooks; some subclasses name it so. */
    protected final Map<String, MethodHook> proxyHooks = hooks;

    public BaseHook(Context context, IInterface origInterface) {
        this.context = context;
        this.hostContext = context;
        this.origInterface = origInterface;
        registerHooks();
    }

    protected abstract void registerHooks();

    protected boolean isEnabled() {
        return false;
    }

    protected boolean isSupported() {
        return isEnabled();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        MethodHook hook = hooks.get(method.getName());
        try {
            if (hook != null && isSupported()) {
                return hook.handleCall(origInterface, method, args);
            }
            return method.invoke(origInterface, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException() != null ? e.getTargetException() : e;
        }
    }

    /**
     * Binder put in the service-manager cache: it hands out the hooked proxy as its local
     * interface and passes everything else to the real binder.
     */
    public static class CachedBinder implements IBinder {
        private final IBinder binder;
        private final IInterface proxy;

        public CachedBinder(IBinder binder, IInterface proxy) {
            this.binder = binder;
            this.proxy = proxy;
        }

        public IInterface getProxy() {
            return proxy;
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return binder.getInterfaceDescriptor();
        }

        @Override
        public boolean pingBinder() {
            return binder.pingBinder();
        }

        @Override
        public boolean isBinderAlive() {
            return binder.isBinderAlive();
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return proxy;
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dump(fd, args);
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dumpAsync(fd, args);
        }

        @Override
        public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                android.os.ShellCallback callback, android.os.ResultReceiver resultReceiver) throws RemoteException {
            binder.shellCommand(in, out, err, args, callback, resultReceiver);
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder.transact(code, data, reply, flags);
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
            binder.linkToDeath(recipient, flags);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return binder.unlinkToDeath(recipient, flags);
        }
    }
}

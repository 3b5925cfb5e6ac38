package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

final class BufferRequestHook extends BaseHook {

    private final IBinder binder;

    BufferRequestHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        // asBinder is answered with the binder captured from the original interface.
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("requestBufferForProcess", new RequestBufferHook(context));
    }

    class RequestBufferHook extends com.dralerio.droidplugin.hook.MethodHook {
        RequestBufferHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Only a String in slot 0 is replaced; null stays null. TextUtils.equals makes the
            // comparison null-safe, and the write is skipped when the name already matches.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (!TextUtils.equals(pkg, context.getPackageName())) {
                    args[0] = context.getPackageName();
                }
            }
            // Defers to the superclass with the possibly rewritten array.
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    final class AsBinderHook extends com.dralerio.droidplugin.hook.MethodHook {
        AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(binder);
            return true;
        }
    }
}

package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the power service (IPowerManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class WakeLockHook extends BaseHook {

    private final IBinder binder;

    WakeLockHook(Context context, IInterface origInterface) {
        super(context, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("acquireWakeLock", new c.b(context, 3));
        hooks.put("acquireWakeLockAsync", new c.b(context, 3));
        hooks.put("acquireWakeLockWithUid", new c.b(context, 3));
    }

    class AsBinderHook extends c {
        AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean a(Object proxy, Method method, Object[] args, c.a callback) {
            callback.b(binder);
            return true;
        }
    }
}

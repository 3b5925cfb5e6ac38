package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the window manager service (IWindowManager): asBinder answers the original binder; every other call goes to
 * the service unchanged.
 */
final class WindowManagerHook extends BaseHook {

    private final IBinder binder;

    WindowManagerHook(Context context, IInterface origInterface) {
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

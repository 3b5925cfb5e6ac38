package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

/**
 * Base of the service hooks that give the host package name in place of the plug-in's: they are
 * always on, and asBinder answers the original binder. Subclasses add their calls after
 * super.registerHooks().
 */
abstract class HostPackageHook extends BaseHook {

    private final IBinder binder;

    HostPackageHook(Context context, IInterface origInterface) {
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

    class AsBinderHook extends MethodHook {
        AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, MethodHook.CallResult callback) {
            callback.setResult(binder);
            return true;
        }
    }
}

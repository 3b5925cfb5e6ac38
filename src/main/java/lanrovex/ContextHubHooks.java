/*
 * Intercepts two calls on a wrapped service interface and answers both with fixed values, without
 * consulting the original interface. The constructor passes the host context and the original
 * interface to BaseHook and keeps the original's binder. registerHooks then fills the inherited
 * hooks map, keyed by method name, so each handler is found by the name of the call it intercepts.
 */
package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

class ContextHubHooks extends BaseHook {

    private final String className = ContextHubHooks.class.getSimpleName();
    private final IBinder binder;

    ContextHubHooks(Context hostContext, IInterface origin) {
        super(hostContext, origin);
        binder = origin.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("registerCallback", new RegisterCallbackHook(hostContext));
        hooks.put("getContextHubHandles", new GetContextHubHandlesHook(hostContext));
    }

    final class GetContextHubHandlesHook extends MethodHook {

        GetContextHubHandlesHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // An empty int array is the result, so a caller sees zero handles and has nothing to
            // iterate over.
            callback.setResult(new int[0]);
            return true;
        }
    }

    final class RegisterCallbackHook extends MethodHook {

        RegisterCallbackHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // The result is 0 and true is returned, so super.beforeCall is never reached.
            callback.setResult(0);
            return true;
        }
    }
}

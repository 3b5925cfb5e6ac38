package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.helper.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hook table for the DropBox service; asBinder is answered with the binder taken from the original
 * interface at construction.
 */
final class DropBoxHook extends BaseHook {
    /**
     * Static so the static nested handler classes can log with it.
     */
    private static final String tag = DropBoxHook.class.getSimpleName();
    private final IBinder binder;

    DropBoxHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("add", new AddEntryHook(context));
        hooks.put("isTagEnabled", new IsTagEnabledHook(context));
        hooks.put("getNextEntry", new NextEntryHook(context));
    }

    /**
     * The first overload only logs; the second ignores the result it receives and always passes
     * null to the callback.
     */
    static class NextEntryHook extends com.dralerio.droidplugin.hook.MethodHook {

        NextEntryHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            Log.i(tag, "method:" + method.getName());
            return true;
        }

        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(null);
        }
    }

    static class IsTagEnabledHook extends com.dralerio.droidplugin.hook.MethodHook {

        IsTagEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            Log.i(tag, "method:" + method.getName());
            return true;
        }

        /**
         * The result argument is ignored; false is passed for every tag.
         */
        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(false);
        }
    }

    static class AddEntryHook extends com.dralerio.droidplugin.hook.MethodHook {

        public AddEntryHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            Log.i(tag, "method:" + method.getName());
            return true;
        }

        /**
         * This override adds nothing and forwards to the superclass unchanged; only the first
         * overload adds logging.
         */
        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback)
                throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(proxy, method, args, result, callback);
        }
    }

    /**
     * Not static, unlike the other handlers here, because it reads the outer binder field.
     */
    class AsBinderHook extends com.dralerio.droidplugin.hook.MethodHook {

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(binder);
            return true;
        }
    }
}

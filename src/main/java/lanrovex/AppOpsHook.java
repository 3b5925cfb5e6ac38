package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

class AppOpsHook extends BaseHook {
    private final String tag = AppOpsHook.class.getSimpleName();

    private final IBinder binder;


    AppOpsHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("noteIntentOperation", new NoteIntentOperationHook(context));
    }

    final class NoteIntentOperationHook extends com.dralerio.droidplugin.hook.MethodHook {

        NoteIntentOperationHook(Context context) {
            super(context);
        }

        /**
         * Changes args in place instead of supplying a result. Slot 2 is replaced only when it
         * already holds a String, and a null or shorter array leaves args unchanged.
         */
        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // replaces the package name and lets the original call go through
            if (args != null && args.length > 2 && args[2] instanceof String) {
                args[2] = context.getPackageName();
            }
            return false;
        }
    }

}

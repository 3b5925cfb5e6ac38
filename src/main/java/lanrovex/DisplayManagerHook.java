package lanrovex;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.Method;

final class DisplayManagerHook extends BaseHook {

    DisplayManagerHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
    }

    @Override
    protected final void registerHooks() {
        hooks.put("createVirtualDisplay", new CreateVirtualDisplayHook(context));
    }

    @Override
    protected final boolean isEnabled() {
        return true;
    }

    final class CreateVirtualDisplayHook extends com.dralerio.droidplugin.hook.MethodHook {

        private CreateVirtualDisplayHook(Context context) {
            super(context);
        }

        /**
         * Overwrites the package-name slot of the array in place with the host package, then
         * defers to the superclass with the changed array.
         */
        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // position of the package name argument depends on the platform version
            int index = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
            // A null or too-short array skips the rewrite; on API 21 and later args needs at least
            // 3 entries. A slot holding anything other than null or a String is left untouched.
            if (args != null && args.length > index) {
                if (args[index] == null || args[index] instanceof String) {
                    args[index] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }
}

/*
 * Wraps a service exposing registerClientAsUser so that the String in args[1], when present and
 * different, is replaced with the host package name before the parent handler runs.
 */
package lanrovex;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

final class UserClientHook extends BaseHook {
    UserClientHook(Context context, IInterface oldInterface) {
        super(context, oldInterface);
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("registerClientAsUser", new RegisterClientAsUserHook(context));
    }

    class RegisterClientAsUserHook extends MethodHook {

        RegisterClientAsUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1) {
                // Only a String that differs is rewritten. A non-String value, or an args array of
                // length 0 or 1, is left alone.
                if (args[1] instanceof String && !TextUtils.equals((String) args[1], context.getPackageName())) {
                    args[1] = context.getPackageName();
                }
            }
            return super.beforeCall(who, method, args, result);
        }
    }
}

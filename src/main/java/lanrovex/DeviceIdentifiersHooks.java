/*
 * Intercepts the serial-number lookup on a wrapped device-identifiers interface and rewrites its
 * package argument before the call continues. The constructor passes the host context and the
 * original interface to BaseHook and keeps the original's binder. registerHooks maps the single
 * method name to its handler in the inherited hooks map.
 */
package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.helper.Log;

import java.lang.reflect.Method;

public class DeviceIdentifiersHooks extends BaseHook {
    private static final String TAG = DeviceIdentifiersHooks.class.getSimpleName();
    private final IBinder binder;

    DeviceIdentifiersHooks(Context hostContext, IInterface origin) {
        super(hostContext, origin);
        binder = origin.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("getSerialForPackage", new GetSerialForPackageHook(hostContext));
    }

    class GetSerialForPackageHook extends MethodHook {

        private GetSerialForPackageHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.d(TAG, "IDeviceIdentifiersPolicyHook getSerialForPackage ");
            if (args != null && args.length > 0 && args[0] instanceof String) {
                // The caller's package name is swapped for the host's package name. The args array
                // is changed in place, and that same array is what super.beforeCall receives
                // below.
                args[0] = hostContext.getPackageName();

            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }
}

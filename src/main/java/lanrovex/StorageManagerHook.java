/*
 * Wraps the storage service. asBinder returns the wrapped interface's binder. mkdirs is carried
 * out by creating the directory in this process. From M, getVolumeList has this process's uid
 * written into its arguments before the base package-argument handling runs.
 */
package lanrovex;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;

import java.io.File;
import java.lang.reflect.Method;

final class StorageManagerHook extends BaseHook {

    private final IBinder binder;

    StorageManagerHook(Context context, IInterface oldInterface) {
        super(context, oldInterface);
        binder = oldInterface.asBinder();
    }

    @Override
    protected final void registerHooks() {
        hooks.put("asBinder", new StorageAsBinderHook(context));
        hooks.put("mkdirs", new MkdirsHook(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Index 1 makes VolumeListHook write the uid into args[0] before the parent handler
            // uses index 1.
            hooks.put("getVolumeList", new VolumeListHook(context, 1));
        }

    }

    @Override
    protected final boolean isSupported() {
        return true;
    }

    final class MkdirsHook extends ExceptionUnwrapHook {

        private MkdirsHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat the path in args[1] is created locally. The result is 0 if the
                // directory exists afterwards, whether it was made now or before, and -1
                // otherwise.
                File file = new File((String) args[1]);
                if (!file.exists()) {
                    file.mkdirs();
                }
                result.setResult(file.exists() ? 0 : -1);
                return true;
            } else {
                // Before KitKat the parent handler decides.
                return super.beforeCall(who, method, args, result);
            }

        }

        @Override
        protected Object rethrow(Throwable t) throws Throwable {
            // A SecurityException becomes the value -1, the same failure code used above, and any
            // other throwable goes to super.rethrow.
            if (t instanceof SecurityException) {
                return -1;
            } else {
                return super.rethrow(t);
            }
        }
    }

    class StorageAsBinderHook extends MethodHook {

        public StorageAsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            result.setResult(binder);
            return true;
        }
    }

    final class VolumeListHook extends MethodHook.HostPackageArgHook {

        VolumeListHook(Context context, int index) {
            super(context, index);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Replace the uid argument just before the configured index with our own uid
            if (args != null && args.length > packageArgIndex && packageArgIndex > 0) {
                // For example, with packageArgIndex = 1, args[0] is replaced. The packageArgIndex > 0 check keeps packageArgIndex - 1 from
                // going negative.
                args[packageArgIndex - 1] = Process.myUid();
            }
            return super.beforeCall(who, method, args, result);
        }
    }

}

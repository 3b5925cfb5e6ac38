package lanrovex;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class PackageNameHook extends com.dralerio.droidplugin.hook.MethodHook {


    public PackageNameHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
        // The arguments are rewritten before the call, so the call itself gets them.
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // Only String arguments are checked; values of any other type pass through
                // unchanged.
                if (args[i] != null && args[i] instanceof String) {
                    String str = (String) args[i];
                    // Replace the host package name with the plug-in this process was prepared for
                    if (TextUtils.equals(hostContext.getPackageName(), str)) {
                        args[i] = com.dralerio.droidplugin.core.PluginProcessManager.getPluginPackageName();
                    }
                }
            }
        }
        return super.beforeCall(proxy, method, args, callback);
    }
}

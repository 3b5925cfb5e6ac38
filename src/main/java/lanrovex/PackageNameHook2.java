/*
 * Before the hooked call runs, overwrites one argument with the host context's package name.
 * Subclasses pick which argument by overriding getPackageArgIndex, and the base value -1 leaves
 * every argument untouched.
 */
package lanrovex;

import android.content.Context;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

public class PackageNameHook2 extends MethodHook {
    public PackageNameHook2(Context context) {
        super(context);
    }

    @Override
    protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult invocation) throws RemoteException, ClassNotFoundException, IllegalAccessException {
        int argIndex = getPackageArgIndex();
        if(argIndex>=0) {
            args[argIndex] = context.getPackageName();
        }
        return super.beforeCall(who, method, args, invocation);
    }
    /**
     * Must be -1 or a valid index into the hooked call's arguments.
     */
    protected int getPackageArgIndex(){
        return -1;
    }

}

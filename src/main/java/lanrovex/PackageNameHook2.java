package lanrovex;

import android.content.Context;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Replaces one argument of the hooked call with the host package name before it goes on;
 * subclasses choose the argument by index.
 */
public class PackageNameHook2 extends c {
    public PackageNameHook2(Context context) {
        super(context);
    }

    @Override
    protected boolean a(Object who, Method method, Object[] args, c.a invocation) throws RemoteException, ClassNotFoundException, IllegalAccessException {
        int argIndex = getPackageArgIndex();
        if(argIndex>=0) {
            args[argIndex] = context.getPackageName();
        }
        return super.a(who, method, args, invocation);
    }
    protected int getPackageArgIndex(){
        // A negative index leaves the arguments untouched.
        return -1;
    }

}

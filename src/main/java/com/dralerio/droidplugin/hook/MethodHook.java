package com.dralerio.droidplugin.hook;

import android.content.Context;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of one hooked method: beforeCall(proxy, method, args, handle) runs before the call and returns
 * true to answer it without calling the original; afterCall(proxy, method, args, result, handle) runs
 * after; the handle carries the result and a value kept between the two.
 */
public class MethodHook {
    protected final Context context;
    /** The host context (same as context). */
    protected final Context hostContext;

    public MethodHook(Context context) {
        this.context = context;
        this.hostContext = context;
    }

    public Object handleCall(Object proxy, Method method, Object[] args) throws Throwable {
        CallResult handle = new CallResult();
        if (!beforeCall(proxy, method, args, handle)) {
            handle.setResult(method.invoke(proxy, args));
        }
        afterCall(proxy, method, args, handle.result, handle);
        return handle.result;
    }

    protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
        return false;
    }

    protected void afterCall(Object proxy, Method method, Object[] args, Object invokeResult, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    }

    /** Index of the first argument from start on that is an instance of type, or -1. */
    protected static int findArgIndex(Object[] args, Class<?> type, int start) {
        if (args != null) {
            for (int i = start; i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Result of one call, and a value the before-call keeps for the after-call. */
    public static class CallResult {
        private Object result;
        private Object kept;

        public void setResult(Object result) {
            this.result = result;
        }

        public void setKept(Object value) {
            this.kept = value;
        }

        public Object getKept() {
            return kept;
        }
    }

    /** Puts the host package name in place of the String argument at the given index. */
    public static class HostPackageArgHook extends MethodHook {
        protected final int packageArgIndex;

        public HostPackageArgHook(Context context, int index) {
            super(context);
            this.packageArgIndex = index;
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (packageArgIndex >= 0 && args != null && args.length > packageArgIndex && args[packageArgIndex] instanceof String) {
                args[packageArgIndex] = context.getPackageName();
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }
}

package com.dralerio.droidplugin.hook;

import android.content.Context;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler of one hooked method: a(proxy, method, args, handle) runs before the call and returns
 * true to answer it without calling the original; a(proxy, method, args, result, handle) runs
 * after; the handle carries the result and a value kept between the two.
 */
public class c {
    protected final Context context;
    /** The host context (same as context). */
    protected final Context a_3;

    public c(Context context) {
        this.context = context;
        this.a_3 = context;
    }

    public Object a(Object proxy, Method method, Object[] args) throws Throwable {
        a handle = new a();
        if (!a(proxy, method, args, handle)) {
            handle.b(method.invoke(proxy, args));
        }
        a(proxy, method, args, handle.result, handle);
        return handle.result;
    }

    protected boolean a(Object proxy, Method method, Object[] args, a callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
        return false;
    }

    protected void a(Object proxy, Method method, Object[] args, Object invokeResult, a callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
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
    public static class a {
        private Object result;
        private Object kept;

        public void b(Object result) {
            this.result = result;
        }

        public void a(Object value) {
            this.kept = value;
        }

        public Object a() {
            return kept;
        }
    }

    /** Puts the host package name in place of the String argument at the given index. */
    public static class b extends c {
        protected final int b;

        public b(Context context, int index) {
            super(context);
            this.b = index;
        }

        @Override
        protected boolean a(Object proxy, Method method, Object[] args, a callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (b >= 0 && args != null && args.length > b && args[b] instanceof String) {
                args[b] = context.getPackageName();
            }
            return super.a(proxy, method, args, callback);
        }
    }
}

package lanrovex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.dralerio.droidplugin.hook.NativeHookFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Hooks a content provider interface. packageName is the provider's own package and is kept
 * separate from context's package, which is what the argument rewrites insert.
 */
class NamedServiceHook extends BaseHook {

    private final String packageName;
    private final IBinder binder;


    NamedServiceHook(Context hostContext, String packageName, IInterface origInterface) {
        super(hostContext, origInterface);
        this.packageName = packageName;
        this.binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        // Most names use DefaultPackageHook, which rewrites args[0]. QueryHook, InsertHook and
        // CallHook extend it, so they get the same rewrite whenever they fall through to super.
        hooks.put("query", new QueryHook(context));
        hooks.put("getType", new DefaultPackageHook(context));
        hooks.put("insert", new InsertHook(context));
        hooks.put("bulkInsert", new DefaultPackageHook(context));
        hooks.put("delete", new DefaultPackageHook(context));
        hooks.put("update", new DefaultPackageHook(context));
        hooks.put("openFile", new DefaultPackageHook(context));
        hooks.put("openAssetFile", new DefaultPackageHook(context));
        hooks.put("applyBatch", new DefaultPackageHook(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hooks.put("call", new CallHook(context));
        }
        hooks.put("createCancellationSignal", new DefaultPackageHook(context));
        hooks.put("canonicalize", new DefaultPackageHook(context));
        hooks.put("uncanonicalize", new DefaultPackageHook(context));
        hooks.put("getStreamTypes", new DefaultPackageHook(context));
        hooks.put("openTypedAssetFile", new DefaultPackageHook(context));
        hooks.put("asBinder", new AsBinderHook(context));
        if (com.dralerio.droidplugin.client.CpuAbiDetector.isOreoOrLater()) {
            hooks.put("refresh", new DefaultPackageHook(context));
        }

    }

    final class AsBinderHook extends com.dralerio.droidplugin.hook.MethodHook {

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(binder);
            return true;
        }
    }

    class CallHook extends DefaultPackageHook {

        public CallHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The last three arguments are read: String, String and Bundle, each possibly null,
            // so callingPkg, callMethod and extras may be null below. Before them come the calling
            // package (four arguments in all) or, on later releases, the caller's identity and the
            // authority. Any other shape goes straight to the default rewrite.
            int n = args.length;
            if (n >= 4 && (args[n - 3] == null || args[n - 3] instanceof String) && (args[n - 2] == null || args[n - 2] instanceof String) && (args[n - 1] == null || args[n - 1] instanceof Bundle)) {
                String callingPkg = (String) args[n - 3];
                String callMethod = (String) args[n - 2];
                Bundle extras = (Bundle) args[n - 1];
                // args[n - 3] is read as the calling package; the default rewrite touches only
                // args[0], so it is never replaced.
                boolean ret = BadgeManager.getInstance().handleProviderCall(packageName, callingPkg, callMethod, extras);
                if (ret) {
                    // When BadgeManager handles the call, an empty Bundle is passed and the
                    // default rewrite is skipped.
                    callback.setResult(new Bundle());
                    return true;
                }
            }

            return super.beforeCall(proxy, method, args, callback);
        }
    }


    class DefaultPackageHook extends com.dralerio.droidplugin.hook.MethodHook {


        public DefaultPackageHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            // Only slot 0 is replaced, and only when it is null or a String; a null or empty array
            // is left alone.
            if (args != null && args.length > 0) {
                if (args[0] == null || args[0] instanceof String) {
                    args[0] = context.getPackageName();
                }
            }

            return super.beforeCall(proxy, method, args, callback);
        }


    }

    class QueryHook extends DefaultPackageHook {

        public QueryHook(Context context) {
            super(context);
        }

        /**
         * Returns the first Uri in args, or null when args is null or holds none.
         */
        private Uri extractUri(Object[] args) {
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof Uri) {
                        return (Uri) arg;
                    }
                }
            }
            return null;
        }

        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Uri uri = extractUri(args);
            if (uri != null) {
                String authority = uri.getAuthority();
                // Only the external image, audio and video media authorities get a wrapped cursor;
                // queries to other authorities pass through unwrapped.
                if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority().equals(authority)
                        || MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getAuthority().equals(authority)
                        || MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getAuthority().equals(authority)) {
                    // The proxy implements every interface of the real cursor class and uses that
                    // class's loader, so casts to any of those interfaces still work. Casts to the
                    // concrete class do not.
                    if (result instanceof Cursor) {
                        Class<?> cls = result.getClass();
                        List<Class<?>> allInterfaces = ReflectUtils.getAllInterfaces(cls);
                        Object cursorProxy = Proxy.newProxyInstance(
                                cls.getClassLoader(),
                                allInterfaces.toArray(new Class[allInterfaces.size()]),
                                new CursorInvocationHandler((Cursor) result));
                        callback.setResult(cursorProxy);
                    }
                }
            }
            // Runs after any wrapping, for every query, and receives the original result rather
            // than the proxy.
            super.afterCall(proxy, method, args, result, callback);
        }

        class CursorInvocationHandler implements InvocationHandler {

            final Cursor cursor;

            CursorInvocationHandler(Cursor c) {
                this.cursor = c;
            }

            private Object invokeCursor(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                try {
                    return method.invoke(cursor, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw e;
                }
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                // Only getString on the "_data" column is altered, and its path goes through
                // nativeReplacePathBackward. When that call returns a non-String such as null,
                // control falls through and getString is invoked a second time below.
                if (cursor != null && "getString".equals(method.getName())) {
                    if (args != null && args.length > 0 && args[0] instanceof Integer) {
                        int columnIndex = (Integer) args[0];
                        String columnName = cursor.getColumnName(columnIndex);
                        String _data = "_data";
                        if (_data.equals(columnName)) {
                            Object ret = invokeCursor(method, args);
                            if (ret instanceof String) {
                                return NativeHookFactory.nativeReplacePathBackward((String) ret);
                            }
                        }
                    }
                }
                // When com.dralerio.helper.PluginUtils.isYunOs() is true, clone closes the wrapped cursor and
                // returns null instead of cloning. If close throws, the real clone is invoked.
                boolean yunOs = com.dralerio.helper.PluginUtils.isYunOs();
                String methodName = method.getName();
                if (yunOs && "clone".equals(methodName)) {
                    try {
                        cursor.close();
                        return null;
                    } catch (Exception e) {
                        // fall back to the real call
                    }
                }
                // Runtime exceptions and errors thrown by the real cursor reach the caller
                // unwrapped.
                return invokeCursor(method, args);
            }
        }
    }

    class InsertHook extends DefaultPackageHook {

        public InsertHook(Context context) {
            super(context);
        }

        private Uri extractUri(Object[] args) {
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof Uri) {
                        return (Uri) arg;
                    }
                }
            }
            return null;
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Needs at least two arguments before it scans for a Uri. When PackageFilter accepts
            // the authority, the incoming Uri itself is passed to the callback and the default
            // rewrite is skipped.
            if (args != null && args.length >= 2) {
                Uri uri = extractUri(args);
                if (uri != null) {
                    String authority = uri.getAuthority();
                    if (PackageFilter.isSonyResourceProvider(authority)) {
                        callback.setResult(uri);
                        return true;
                    }
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

}

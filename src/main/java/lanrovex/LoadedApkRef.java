package lanrovex;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @see android.app.LoadedApk
 */
public class LoadedApkRef {

    public static Class Class = RefClass.init(LoadedApkRef.class, "android.app.LoadedApk");

    public static RefObject<ClassLoader> mClassLoader;
    public static RefObject<Application> mApplication;
    public static RefObject<Map<Context, Map<BroadcastReceiver, ?>>> mReceivers;
    @MethodParams({boolean.class, Instrumentation.class})
    public static RefMethod<Application> makeApplication;

    public static class ReceiverDispatcher {
        public static Class Class = RefClass.init(ReceiverDispatcher.class, "android.app.LoadedApk$ReceiverDispatcher");

        public static RefObject<BroadcastReceiver> mReceiver;
        @MethodParams({})
        public static RefMethod<Object> getIIntentReceiver;
    }

    public static class ServiceDispatcher {
        public static Class Class = RefClass.init(ServiceDispatcher.class, "android.app.LoadedApk$ServiceDispatcher");

        public static RefObject<Context> mContext;
        public static RefObject<ServiceConnection> mConnection;

        public static class InnerConnection {
            public static Class Class = RefClass.init(InnerConnection.class, "android.app.LoadedApk$ServiceDispatcher$InnerConnection");

            public static RefObject<WeakReference> mDispatcher;
        }
    }
}

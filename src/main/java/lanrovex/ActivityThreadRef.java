package lanrovex;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.IInterface;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @see android.app.ActivityThread
 */
public class ActivityThreadRef {

    public static Class Class = RefClass.init(ActivityThreadRef.class, "android.app.ActivityThread");

    public static RefStaticMethod<Object> currentActivityThread;
    @MethodParams({})
    public static RefMethod<Context> getSystemContext;
    @MethodReflectParams({"android.content.pm.ApplicationInfo", "android.content.res.CompatibilityInfo"})
    public static RefMethod<Object> getPackageInfoNoCheck;

    public static RefObject<Instrumentation> mInstrumentation;
    public static RefObject<Application> mInitialApplication;
    public static RefObject<Object> mBoundApplication;
    public static RefObject<Map<String, Object>> mProviderMap;
    public static RefObject<Map<String, WeakReference<?>>> mPackages;
    public static RefStaticObject<Object> sPackageManager;

    public static class AppBindData {
        public static Class Class = RefClass.init(AppBindData.class, "android.app.ActivityThread$AppBindData");

        public static RefObject<String> processName;
    }

    /**
     * ProviderClientRecord before API 16: one authority in mName, no holder.
     */
    public static class ProviderClientRecordLegacy {
        public static Class Class = RefClass.init(ProviderClientRecordLegacy.class, "android.app.ActivityThread$ProviderClientRecord");

        public static RefObject<String> mName;
        public static RefObject<IInterface> mProvider;
    }

    /**
     * ProviderClientRecord of API 16-25, whose holder is an IActivityManager.ContentProviderHolder.
     */
    public static class ProviderClientRecordJB {
        public static Class Class = RefClass.init(ProviderClientRecordJB.class, "android.app.ActivityThread$ProviderClientRecord");

        public static RefObject<String[]> mNames;
        public static RefObject<IInterface> mProvider;
        public static RefObject<Object> mHolder;
    }

    /**
     * ProviderClientRecord from API 26, whose holder is an android.app.ContentProviderHolder.
     */
    public static class ProviderClientRecordO {
        public static Class Class = RefClass.init(ProviderClientRecordO.class, "android.app.ActivityThread$ProviderClientRecord");

        public static RefObject<String[]> mNames;
        public static RefObject<IInterface> mProvider;
        public static RefObject<Object> mHolder;
    }
}

package lanrovex;

import android.content.Context;

/**
 * @see android.app.ContextImpl
 */
public class ContextImplRef {

    public static Class Class = RefClass.init(ContextImplRef.class, "android.app.ContextImpl");

    @MethodParams(Context.class)
    public static RefStaticMethod<Context> getImpl;
    @MethodParams({})
    public static RefMethod<Context> getReceiverRestrictedContext;
    @MethodParams(Context.class)
    public static RefMethod setOuterContext;
    @MethodReflectParams({"android.app.ActivityThread", "android.app.LoadedApk"})
    public static RefStaticMethod<Context> createAppContext;
    @MethodReflectParams({"android.app.ActivityThread", "android.app.LoadedApk", "android.content.pm.ActivityInfo",
            "android.os.IBinder", "int", "android.content.res.Configuration"})
    public static RefStaticMethod<Context> createActivityContext;
    public static RefObject<Object> mPackageInfo;
    public static RefObject<Object> mPackageManager;
}

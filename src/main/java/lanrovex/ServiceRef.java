package lanrovex;


/**
 * @see android.app.Service
 */
public class ServiceRef {

    public static Class Class = RefClass.init(ServiceRef.class, android.app.Service.class);

    /**
     * attach(Context, ActivityThread, String className, IBinder token, Application, Object activityManager).
     */
    @MethodReflectParams({"android.content.Context", "android.app.ActivityThread", "java.lang.String",
            "android.os.IBinder", "android.app.Application", "java.lang.Object"})
    public static RefMethod attach;
}

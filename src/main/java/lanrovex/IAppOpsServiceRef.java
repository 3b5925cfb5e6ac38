package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.app.IAppOpsService
 */
public class IAppOpsServiceRef {

    public static Class Class = RefClass.init(IAppOpsServiceRef.class, "com.android.internal.app.IAppOpsService");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.app.IAppOpsService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.usage.IUsageStatsManager
 */
public class IUsageStatsManagerRef {

    public static Class Class = RefClass.init(IUsageStatsManagerRef.class, "android.app.usage.IUsageStatsManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.usage.IUsageStatsManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

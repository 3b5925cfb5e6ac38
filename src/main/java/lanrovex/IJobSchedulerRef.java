package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.job.IJobScheduler
 */
public class IJobSchedulerRef {

    public static Class Class = RefClass.init(IJobSchedulerRef.class, "android.app.job.IJobScheduler");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.job.IJobScheduler$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see {@link android.os.IPowerManager}
 */
public class IPowerManagerRef {
    public static Class Class = RefClass.init(IPowerManagerRef.class, "android.os.IPowerManager");

    /**
     * Stub.asInterface turns an IBinder into the interface.
     */
    public static class Stub {

        public static Class Class = RefClass.init(Stub.class, "android.os.IPowerManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }

    /**
     * releaseWakeLock is an instance method taking (IBinder, int), in that order.
     */
    @MethodParams({ IBinder.class, int.class })
    public static RefMethod releaseWakeLock;
}

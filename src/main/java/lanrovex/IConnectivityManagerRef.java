package lanrovex;

import android.os.IBinder;

/**
 * {@link android.net.IConnectivityManager}
 * 
 */
public class IConnectivityManagerRef {

    public static final Class Class = RefClass.init(IConnectivityManagerRef.class, "android.net.IConnectivityManager");

    /**
     * asInterface(IBinder) is resolved on IConnectivityManager$Stub.
     */
    public static class Stub {

        public static Class Class = RefClass.init(Stub.class, "android.net.IConnectivityManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

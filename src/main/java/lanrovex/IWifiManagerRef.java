package lanrovex;

import android.os.IBinder;

/**
 * {@link android.net.wifi.IWifiManager}
 */
public class IWifiManagerRef {

    public static final Class Class = RefClass.init(IWifiManagerRef.class, "android.net.wifi.IWifiManager");

    /**
     * asInterface(IBinder) is resolved on IWifiManager$Stub.
     */
    public static class Stub {

        public static final Class Class = RefClass.init(Stub.class, "android.net.wifi.IWifiManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

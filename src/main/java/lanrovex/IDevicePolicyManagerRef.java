package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.admin.IDevicePolicyManager
 */
public class IDevicePolicyManagerRef {

    public static Class Class = RefClass.init(IDevicePolicyManagerRef.class, "android.app.admin.IDevicePolicyManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.admin.IDevicePolicyManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see {@link android.os.IDeviceIdentifiersPolicyService}
 */
public class IDeviceIdentifiersPolicyServiceRef {

    public static final Class Class = RefClass.init(IDeviceIdentifiersPolicyServiceRef.class, "android.os.IDeviceIdentifiersPolicyService");

    /**
     * asInterface(IBinder) is resolved on the $Stub class of the device identifiers policy
     * service.
     */
    public static class Stub {

        public static Class Class = RefClass.init(Stub.class, "android.os.IDeviceIdentifiersPolicyService$Stub");
        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

public class IContextHubServiceRef {

    public static final Class Class = RefClass.init(IContextHubServiceRef.class, "android.hardware.location.IContextHubService");

    /**
     * asInterface is resolved on the $Stub class and takes an IBinder.
     */
    public static class Stub {

        public static Class Class = RefClass.init(Stub.class, "android.hardware.location.IContextHubService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

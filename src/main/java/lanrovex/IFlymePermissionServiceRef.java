package lanrovex;

import android.os.IBinder;

public class IFlymePermissionServiceRef {
    public static final Class Class = RefClass.init(IFlymePermissionServiceRef.class, "meizu.security.IFlymePermissionService");

    /**
     * The Flyme permission service Stub. Its asInterface takes an IBinder.
     */
    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "meizu.security.IFlymePermissionService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

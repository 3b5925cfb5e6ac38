package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.os.IDropBoxManagerService
 */
public class IDropBoxManagerRef {

    public static Class Class = RefClass.init(IDropBoxManagerRef.class, "com.android.internal.os.IDropBoxManagerService");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.os.IDropBoxManagerService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

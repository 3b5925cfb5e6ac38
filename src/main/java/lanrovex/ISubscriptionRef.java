package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.ISub
 */
public class ISubscriptionRef {

    public static Class Class = RefClass.init(ISubscriptionRef.class, "com.android.internal.telephony.ISub");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.ISub$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

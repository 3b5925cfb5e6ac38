package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.ITelephonyRegistry
 */
public class ITelephonyRegistryRef {

    public static Class Class = RefClass.init(ITelephonyRegistryRef.class, "com.android.internal.telephony.ITelephonyRegistry");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.ITelephonyRegistry$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

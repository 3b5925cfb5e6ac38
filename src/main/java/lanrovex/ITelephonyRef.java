package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.ITelephony
 */
public class ITelephonyRef {

    public static Class Class = RefClass.init(ITelephonyRef.class, "com.android.internal.telephony.ITelephony");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.ITelephony$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.ISms
 */
public class IIsmsRef {

    public static Class Class = RefClass.init(IIsmsRef.class, "com.android.internal.telephony.ISms");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.ISms$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

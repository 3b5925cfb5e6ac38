package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.IMms
 */
public class IMmsRef {

    public static Class Class = RefClass.init(IMmsRef.class, "com.android.internal.telephony.IMms");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.IMms$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

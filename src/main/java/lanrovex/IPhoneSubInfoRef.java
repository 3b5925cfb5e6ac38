package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.telephony.IPhoneSubInfo
 */
public class IPhoneSubInfoRef {

    public static Class Class = RefClass.init(IPhoneSubInfoRef.class, "com.android.internal.telephony.IPhoneSubInfo");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.telephony.IPhoneSubInfo$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

public class IFingerprintServiceRef {

    public static Class Class = RefClass.init(IFingerprintServiceRef.class, "android.hardware.fingerprint.IFingerprintService");

    /**
     * Nested Stub ref, because asInterface lives on the IFingerprintService$Stub class, not on the
     * interface.
     */
    public static class Stub {

        public static final Class Class = RefClass.init(Stub.class, "android.hardware.fingerprint.IFingerprintService$Stub");
        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IInterface;

public class FingerprintManagerRef {

    /**
     * mService is the fingerprint service interface held by a FingerprintManager instance.
     */
    public static Class Class = RefClass.init(FingerprintManagerRef.class, "android.hardware.fingerprint.FingerprintManager");
    public static RefObject<IInterface> mService;
}

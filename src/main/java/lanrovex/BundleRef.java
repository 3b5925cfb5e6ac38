package lanrovex;

import android.os.Bundle;

public class BundleRef {

    public static Class Class = RefClass.init(BundleRef.class, Bundle.class);
    /**
     * mAllowFds is an instance field of Bundle.
     */
    public static RefObject mAllowFds;
}

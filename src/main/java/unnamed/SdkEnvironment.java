package unnamed;

import android.os.Build;

/**
 * What the sign-in requests tell the server about the device in their User-Agent.
 */
public class SdkEnvironment {

    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    public String getUserAgentInfo() {
        return "(Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}

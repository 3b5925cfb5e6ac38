package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads;

import android.util.Log;

/**
 * Where the reflection wrappers drop their failures (a missing ad SDK ends here).
 */
public class ExUtils {

    public static void handleException(Throwable th) {
        Log.d("NEWS_SDK_PROXY", "ad sdk call failed: " + th);
    }
}

package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * Counters and settings kept per app key: send times, the uploader ids and the flags.
 */
public class ConfigStore {
    public static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** Send counter of the app key, 1 before the first successful send. */
    public static long getSendTimes(Context context, String appKey) {
        return LocalStore.getLong(context, "SendTimes_" + appKey, 1);
    }

    public static void setSendTimes(Context context, long times, String appKey) {
        LocalStore.putLong(context, "SendTimes_" + appKey, times);
    }

    /** One digit per uploader slot; 1 is HTTP. */
    public static String getNetworkIds(Context context) {
        return LocalStore.getString(context, "NetworkIds", "1");
    }

    public static int getFlags(Context context) {
        return SdkConfig.getSwitches(context);
    }
}

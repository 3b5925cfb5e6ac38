package com.qihoo.sdk.report.common;

import android.content.Context;

/** The send records NetworkReporter keeps, in the same store as StateStore. */
public class TimeRecords {
    public enum Key {
        LastSendTime, LastSendDate
    }

    /** True when the time saved under the key is more than the given seconds ago (or never). */
    public static boolean isExpired(Context context, String key, long seconds) {
        long last = StateStore.getTime(context, key);
        return Math.abs(System.currentTimeMillis() - last) / 1000 > seconds;
    }

    public static void saveDate(Context context, String key) {
        StateStore.markDate(context, key);
    }

    public static void saveTime(Context context, String key) {
        StateStore.markTime(context, key);
    }
}

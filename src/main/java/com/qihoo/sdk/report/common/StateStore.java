package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.format.DateFormat;

/** Dates and times at which the SDK last did something, by key. */
public class StateStore {
    public enum Key {
        SurvivalSaveDate, SurvivalSendDate, SurvivalSendTime
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }

    public static boolean isMarkedToday(Context context, String key) {
        return today().equals(LocalStore.getString(context, "date_" + key, null));
    }

    public static void markDate(Context context, String key) {
        LocalStore.putString(context, "date_" + key, today());
    }

    public static void markTime(Context context, String key) {
        LocalStore.putLong(context, "time_" + key, System.currentTimeMillis());
    }

    public static long getTime(Context context, String key) {
        return LocalStore.getLong(context, "time_" + key, 0);
    }
}

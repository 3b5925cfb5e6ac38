/*
 * Stores policy-query state in the apull_policy_status preferences file through PrefWrapper: a
 * bucket key, the last query time, and the last fetched policy and filter lists as text. Every key
 * is prefixed with NewsSDK.getApullSdkVersion(). Values saved under one SDK version string are
 * therefore not found after that string changes, and each getter then returns its default. Debug
 * builds log every read and write.
 */
package com.qihoo360.newssdk.control.policy;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class PolicyStatus {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE   = "apull_policy_status";
    private static final String KEY_SUFFIX = "_key";
    private static final String TIME_SUFFIX = "_time";
    private static final String POLICYS_SUFFIX = "_policys";
    private static final String FILTERS_SUFFIX = "_filters";
    private static final String TAG        = "PolicyStatus";

    /**
     * Stored under the SDK version followed by "_key".
     */
    public static void setBuketKey(Context context, int value) {
        if (DEBUG) {
            Log.d(TAG, "setBuketKey key:"+value);
        }
        PrefWrapper.setInt(context, NewsSDK.getApullSdkVersion()+KEY_SUFFIX, value, XML_FLIE);
    }

    public static int getBuketKey(Context context) {
        // Returns -1 when no bucket key has been stored for the current version.
        int value = PrefWrapper.getInt(context, NewsSDK.getApullSdkVersion()+KEY_SUFFIX, -1, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getBuketKey value:"+value);
        }
        return value;
    }

    public static void setLastQueryTime(Context context, long time) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryTime ts:"+time);
        }
        PrefWrapper.setLong(context, NewsSDK.getApullSdkVersion()+TIME_SUFFIX, time, XML_FLIE);
    }

    public static long getLastQueryTime(Context context) {
        // Returns 0 when no query time has been stored for the current version.
        long value = PrefWrapper.getLong(context, NewsSDK.getApullSdkVersion()+TIME_SUFFIX, 0L, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryTime value:"+value);
        }
        return value;
    }

    /**
     * Stores policy text as given. The text Policy.ListToJsonString produces is null for an empty
     * list.
     */
    public static void setLastQueryedPolicys(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryedPolicys policys:"+value);
        }
        PrefWrapper.setString(context, NewsSDK.getApullSdkVersion()+POLICYS_SUFFIX, value, XML_FLIE);
    }

    public static String getLastQueryedPolicys(Context context) {
        // Returns null when nothing is stored for the current version.
        String value = PrefWrapper.getString(context, NewsSDK.getApullSdkVersion()+POLICYS_SUFFIX, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryedPolicys value:"+value);
        }
        return value;
    }

    public static void setLastQueryedFilters(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryedFilters policys:"+value);
        }
        PrefWrapper.setString(context, NewsSDK.getApullSdkVersion()+FILTERS_SUFFIX, value, XML_FLIE);
    }

    public static String getLastQueryedFilters(Context context) {
        // Returns null when nothing is stored for the current version.
        String value = PrefWrapper.getString(context, NewsSDK.getApullSdkVersion()+FILTERS_SUFFIX, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryedFilters value:"+value);
        }
        return value;
    }
}

/*
 * Hands out a SharedPreferences supplied by an injected INoAdManager and derives an ad-free status
 * from a start timestamp stored there. setNoAdManager must run first. Until then getSharedPref
 * returns null and getNoAdVipStatus returns false.
 */
package com.qihoo360.newssdk.pref.impl;

import android.content.SharedPreferences;

public class NoAdManager {
    private static INoAdManager sImpl=null;

    public static void setNoAdManager(INoAdManager impl) {
        sImpl=impl;
    }

    public interface INoAdManager {
        SharedPreferences getSharedPref();
    }
    public static SharedPreferences getSharedPref(){
        if(sImpl!=null)
        return sImpl.getSharedPref();
        else
            return null;
    }
    public static boolean getNoAdVipStatus()
    {
        // Fourteen days in milliseconds. 14*24*3600 = 1,209,600 as an int, and multiplying by
        // 1000L gives 1,209,600,000 as a long.
        final long twoWeeks = 14 * 24 * 3600 * 1000l;
        boolean removeAdType = false;
        SharedPreferences sharedPref = getSharedPref();
        if (sharedPref != null) {
           long mNoAdStartTimeByDownload = sharedPref.getLong("no_ad_start_time_by_download", 0);
           long nowTimeMills = System.currentTimeMillis();
            // The distance counts either way because of abs. With no stored start, the default 0
            // makes the gap equal to the current epoch time, so the result is false. A start 3
            // days ago gives 259,200,000 below the limit, so it is true.
            long allTimeMills = Math.abs(nowTimeMills - mNoAdStartTimeByDownload);
            removeAdType = allTimeMills<twoWeeks;
        }
          return removeAdType;
    }

    private static void clearNoAdSetData() {
        SharedPreferences sharedPref = getSharedPref();
        if (sharedPref != null) {
            sharedPref.edit()
                    .remove("no_ad_start_time_by_download")
                    .remove("no_ad_end_time")
                    .apply();
        }

    }
}

package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device ids the news server knows a user by: wid, the md5 of imei + android_id + serial, and
 * uid2, the md5 of the android_id alone.
 */
public class WID {

    private static String sWid;
    private static String sUid2;

    public static synchronized String getWid(Context context) {
        if (sWid == null) {
            sWid = Md5Util.md5(SystemUtil.getImei(context) + androidId(context) + android.os.Build.SERIAL);
        }
        return sWid;
    }

    public static synchronized String getUid2(Context context) {
        if (sUid2 == null) {
            sUid2 = Md5Util.md5(androidId(context));
        }
        return sUid2;
    }

    private static String androidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
}

package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers sent in report headers.
 */
public class QHDevice {
    public enum DataType {
        AndroidID
    }

    public static String getDeviceId(Context context, DataType type) {
        String id = null;
        if (type == DataType.AndroidID) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}

/*
 * Reads and writes boolean flags in the news_sdk_default preference file through PrefWrapper;
 * KEY_IMAGEGUIDED is one key name callers can pass.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class DefaultPref {
    private static final String XML_FLIE = "news_sdk_default";

    public final static String KEY_IMAGEGUIDED = "image_guided";

    public static void setBoolean(Context context, String key, boolean value) {
        PrefWrapper.setBoolean(context, key, value, XML_FLIE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return PrefWrapper.getBoolean(context, key, def, XML_FLIE);
    }
}

package com.qihoo360.newssdk.pref.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.PrefInterface;

import java.util.Set;

/**
 * The SDK's preferences: kept by the host's PrefInterface when it asked for that
 * (KEY_IS_SUPPORT_CUSTOM_PREF) and gave one, else in the SharedPreferences file prefName.
 */
public class PrefWrapper {

    private static PrefInterface custom() {
        if (NewsSDK.isSupportCustomPref()) {
            return NewsSDK.getPrefInterface();
        }
        return null;
    }

    private static SharedPreferences sp(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getString(context, key, defValue, prefName);
        }
        return sp(context, prefName).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.setString(context, key, value, prefName);
            return;
        }
        sp(context, prefName).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getInt(context, key, defValue, prefName);
        }
        return sp(context, prefName).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.setInt(context, key, value, prefName);
            return;
        }
        sp(context, prefName).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getLong(context, key, defValue, prefName);
        }
        return sp(context, prefName).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.setLong(context, key, value, prefName);
            return;
        }
        sp(context, prefName).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getFloat(context, key, defValue, prefName);
        }
        return sp(context, prefName).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.setFloat(context, key, value, prefName);
            return;
        }
        sp(context, prefName).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getBoolean(context, key, defValue, prefName);
        }
        return sp(context, prefName).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.setBoolean(context, key, value, prefName);
            return;
        }
        sp(context, prefName).edit().putBoolean(key, value).apply();
    }

    public static String[] getKeys(Context context, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            return pi.getKeys(context, prefName);
        }
        Set<String> keys = sp(context, prefName).getAll().keySet();
        return keys.toArray(new String[keys.size()]);
    }

    public static void removeKey(Context context, String key, String prefName) {
        PrefInterface pi = custom();
        if (pi != null) {
            pi.removeKey(context, key, prefName);
            return;
        }
        sp(context, prefName).edit().remove(key).apply();
    }
}

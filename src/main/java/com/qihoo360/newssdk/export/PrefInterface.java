package com.qihoo360.newssdk.export;

import android.content.Context;

/**
 * Implemented by a host that keeps the SDK's preferences itself (KEY_IS_SUPPORT_CUSTOM_PREF).
 */
public interface PrefInterface {
    void setString(Context ctx, String key, String value, String prefName);

    String getString(Context ctx, String key, String defValue, String prefName);

    void setInt(Context ctx, String key, int value, String prefName);

    int getInt(Context ctx, String key, int defValue, String prefName);

    void setLong(Context ctx, String key, long value, String prefName);

    long getLong(Context ctx, String key, long defValue, String prefName);

    void setFloat(Context ctx, String key, float value, String prefName);

    float getFloat(Context ctx, String key, float defValue, String prefName);

    void setBoolean(Context ctx, String key, boolean value, String prefName);

    boolean getBoolean(Context ctx, String key, boolean defValue, String prefName);

    String[] getKeys(Context ctx, String prefName);

    void removeKey(Context ctx, String key, String prefName);
}

package unnamed;

import android.content.Context;

/**
 * Host-provided preference store; when set, PrefUtil and ChargeScreenSettings read and write
 * through it instead of the local preference file.
 */
public interface StatusInterface {

    void putLong(Context context, String file, String key, long value);

    long getLong(Context context, String file, String key, long defValue);

    void putBoolean(Context context, String file, String key, boolean value);

    boolean getBoolean(Context context, String file, String key, boolean defValue);

    void putString(Context context, String file, String key, String value);

    String getString(Context context, String file, String key, String defValue);

    void remove(Context context, String file, String key);

    String getSharedPrefString(Context context, String file, String key, String defValue);
}

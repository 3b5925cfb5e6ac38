package unnamed;

import android.content.Context;

/** Named-preferences storage of the stats layer; SharedPrefsStore keeps it in Pref. */
public interface PrefsStore {
    void putLong2(Context context, String prefsName, String key, long value);

    long getLong(Context context, String prefsName, String key, long defaultValue);

    void putString2(Context context, String prefsName, String key, String value);

    String getString(Context context, String prefsName, String key, String defaultValue);

    void putBoolean2(Context context, String prefsName, String key, boolean value);

    boolean getBoolean(Context context, String prefsName, String key, boolean defaultValue);

    void removeKey(Context context, String prefsName, String key);
}

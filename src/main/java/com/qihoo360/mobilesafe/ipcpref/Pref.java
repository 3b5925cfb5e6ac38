package com.qihoo360.mobilesafe.ipcpref;

import android.content.SharedPreferences;

/**
 * The app's preferences, the same files in every process: the :CoreService process holds them
 * (SpreferenceProvider), the others reach them through that provider. A null name is the default
 * file.
 */
public class Pref {

    public static IpcPrefManagerImpl sImpl;

    public static SharedPreferences getSharedPreferences(String name) {
        if (sImpl == null) {
            sImpl = IpcPrefManagerImpl.getInstance();
        }
        return sImpl.getSharedPreferences(name);
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return getSharedPreferences(null);
    }
}

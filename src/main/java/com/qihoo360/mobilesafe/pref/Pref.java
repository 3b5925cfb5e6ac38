package com.qihoo360.mobilesafe.pref;

import android.content.Context;
import android.content.SharedPreferences;

/** The same preferences facade as com.qihoo360.mobilesafe.ipcpref.Pref, for callers that pass a context. */
public class Pref {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return com.qihoo360.mobilesafe.ipcpref.Pref.getSharedPreferences(name);
    }
}

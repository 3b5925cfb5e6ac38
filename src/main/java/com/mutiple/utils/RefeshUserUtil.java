package com.mutiple.utils;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import unnamed.PayApi;

/**
 * Renews the signed-in user's login record on the pay server (MainActivity runs it when the last
 * one is 15 days old) the way a sign-in does: report the login, stamp user_stat_report_timestamp.
 */
public class RefeshUserUtil {

    private final Context context;

    public RefeshUserUtil(Context context) {
        this.context = context;
    }

    public void refresh() {
        // Sends nothing when no valid account is signed in.
        PayApi.recordLoginInfo(context, 1);
        Pref.getDefaultSharedPreferences().edit().putLong("user_stat_report_timestamp", System.currentTimeMillis()).apply();
    }
}

package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

/**
 * Remembers how the user signed in last ("default_360", "PhonePwd", "SMS" or a third-party
 * platform), so the next sign-in opens on that page.
 */
public class LastLoginPlatformSaver {

    private static final String SP_NAME = "qihoo_account_last_login";
    private static final String KEY = "last_login_platform";

    private final Context mContext;

    public LastLoginPlatformSaver(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getData() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public void saveData(String platform) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY, platform).apply();
    }

    public void clearData() {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }
}

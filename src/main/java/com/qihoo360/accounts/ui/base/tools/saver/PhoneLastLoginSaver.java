package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

import unnamed.CountryIndexEntry;

/**
 * Remembers the phone number (with its country) the user last signed in with, to fill the phone
 * pages in next time. getData gives null while nothing is saved.
 */
public class PhoneLastLoginSaver {

    private static final String SP_NAME = "qihoo_account_last_phone";

    private final Context mContext;

    public PhoneLastLoginSaver(Context context) {
        mContext = context.getApplicationContext();
    }

    public CountryIndexEntry getData() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String phone = sp.getString("phone", "");
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        Country country = new Country(sp.getString("name", ""), sp.getString("code", ""),
                sp.getString("pattern", ""), sp.getString("key", ""));
        return new CountryIndexEntry(phone, country);
    }

    public void saveData(CountryIndexEntry entry) {
        if (entry == null || entry.getCountry() == null) {
            return;
        }
        Country c = entry.getCountry();
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("phone", entry.getLetter())
                .putString("name", c.getCountryName())
                .putString("code", c.getCountryCode())
                .putString("pattern", c.getPattern())
                .putString("key", c.getKey())
                .apply();
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * The country list the server sent last (so the picker opens without waiting) and the default
 * country of the phone pages: the one saved, else the app's own default (name and code from its
 * strings, numbers of 11 digits).
 */
public class CountryPrefs {

    private static final String SP_NAME = "qihoo_account_country";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSavedCountryInfo(Context context) {
        return prefs(context).getString("country_info", "");
    }

    public static void saveCountryInfo(Context context, String json) {
        prefs(context).edit().putString("country_info", json).apply();
    }

    public static Country getDefaultCountry(Context context) {
        SharedPreferences sp = prefs(context);
        return new Country(
                sp.getString("name", ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_default_country_name)),
                sp.getString("code", ViewThemer.getResourceString(context, ResourceIds3.StringIds.qihoo_accounts_default_country_code)),
                sp.getString("pattern", "\\s*[0-9]{11}"), sp.getString("key", ""));
    }

    /** Keeps the current default country, so a later language change does not change it. */
    public static void saveDefaultCountry(Context context) {
        Country c = getDefaultCountry(context);
        prefs(context).edit().putString("name", c.getCountryName()).putString("code", c.getCountryCode())
                .putString("pattern", c.getPattern()).putString("key", c.getKey()).apply();
    }
}

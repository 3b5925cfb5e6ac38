/*
 * Reads and writes charge-screen settings as long, boolean and string values. Each call goes to
 * the StatusInterface from SecurityAppManager when one is present, passing the store name
 * "chargescreen_shared_pref", and otherwise to the app's private SharedPreferences file of that
 * name. hasPref reads only the local file, and clearAll removes the five setting keys through
 * removePref.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefUtil {

    private static final String TAG = PrefUtil.class.getSimpleName();

    public static void setPrefLong(Context context, String key, long value) {
        Logger4.logDebug(TAG, "setPrefLong " + key + " --> " + value);
        // The interface is fetched once per call, so the null check and the write see the same
        // object.
        StatusInterface statusInterface = SecurityAppManager.getStatusInterface();
        if (statusInterface == null) {
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                // commit writes synchronously, so the value is on disk when the method returns.
                sp.edit().putLong(key, value).commit();
            }
        } else {
            statusInterface.putLong(context, "chargescreen_shared_pref", key, value);
        }
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        if (SecurityAppManager.getStatusInterface() != null) {
            // The caller's default is handed to the interface as its fallback.
            defValue = SecurityAppManager.getStatusInterface().getLong(context, "chargescreen_shared_pref", key,
                    defValue);
        } else {
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                defValue = sp.getLong(key, defValue);
            }
            // Logging happens only on the local path; values read through the interface are not
            // logged.
            Logger4.logDebug(TAG, "getPrefLong " + key + " --> " + defValue);
        }
        return defValue;
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        Logger4.logDebug(TAG, "setPrefBoolean " + key + " --> " + value);
        StatusInterface statusInterface = SecurityAppManager.getStatusInterface();
        if (statusInterface == null) {
            // Each call looks the file up by name; Context.getSharedPreferences returns a cached
            // instance per name.
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                sp.edit().putBoolean(key, value).commit();
            }
        } else {
            statusInterface.putBoolean(context, "chargescreen_shared_pref", key, value);
        }
    }

    public static boolean hasPref(Context context, String key) {
        Logger4.logDebug(TAG, "hasPrefBoolean " + key);
        boolean contains = false;
        // Checks only the local file, even when a StatusInterface is present.
        SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
        if (sp != null) {
            contains = sp.contains(key);
        }
        return contains;
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        if (SecurityAppManager.getStatusInterface() != null) {
            defValue = SecurityAppManager.getStatusInterface().getBoolean(context, "chargescreen_shared_pref",
                    key, defValue);
        } else {
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                // SharedPreferences throws ClassCastException if the key holds a non-boolean
                // value.
                defValue = sp.getBoolean(key, defValue);
            }
            Logger4.logDebug(TAG, "getPrefBoolean " + key + " --> " + defValue);
        }
        return defValue;
    }

    public static void setPrefString(Context context, String key, String value) {
        Logger4.logDebug(TAG, "setPrefString " + key + " --> " + value);
        StatusInterface statusInterface = SecurityAppManager.getStatusInterface();
        if (statusInterface == null) {
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                sp.edit().putString(key, value).commit();
            }
        } else {
            statusInterface.putString(context, "chargescreen_shared_pref", key, value);
        }
    }

    public static String getPrefString(Context context, String key, String defValue) {
        if (SecurityAppManager.getStatusInterface() != null) {
            defValue = SecurityAppManager.getStatusInterface().getString(context, "chargescreen_shared_pref", key,
                    defValue);
        } else {
            SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
            if (sp != null) {
                // Null defaults are allowed; a missing key then returns null.
                defValue = sp.getString(key, defValue);
            }
            Logger4.logDebug(TAG, "getPrefString " + key + " --> " + defValue);
        }
        return defValue;
    }
    
    public static void removePref(Context context,String key){
        // Null or empty keys are ignored on both paths.
        if(!TextUtils.isEmpty(key)){
            StatusInterface statusInterface = SecurityAppManager.getStatusInterface();
            if(statusInterface == null){
                SharedPreferences sp = context.getSharedPreferences("chargescreen_shared_pref", Context.MODE_PRIVATE);
                if(sp != null){
                    // The editor is kept in a variable because remove and commit must act on the
                    // same Editor instance.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }else{
                statusInterface.remove(context, "chargescreen_shared_pref", key);
            }
        }
    }

    /**
     * Only these five keys are removed; any other key in the store stays.
     */
    public static void clearAll(Context context){
        Logger4.logDebug(TAG, "clearSharedPrefData");
        // OPEN_TIME is the timestamp ChargeCondition.shouldShowNews reads; once removed,
        // getPrefLong returns the default 0, which passes the two-day check.
        removePref(context,"NEW_SHAREDPREF_KEY_SETTING_OPEN");
        removePref(context,"NEW_SHAREDPREF_KEY_SETTING_ALERT");
        removePref(context, "NEW_SHAREDPREF_KEY_SETTING_NEWS");
        removePref(context, "NEW_SHAREDPREF_KEY_SETTING_ADS");
        removePref(context, "NEW_SHAREDPREF_KEY_SETTING_OPEN_TIME");
    }

}

/*
 * Moves the charge-screen settings from old keys in the default Pref store to new keys written
 * through PrefUtil. migrateOldSettings picks one of three cases from whether old keys exist and
 * whether the new open key exists. It copies only when old data exists without new data. The three
 * read helpers catch every Throwable and return the given default, so a missing store or a wrongly
 * typed value reads like an absent key. Every new value is written as a long, and the old keys are
 * left in place.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

public class OldSettingsMigrator {

	private static final String TAG = OldSettingsMigrator.class.getSimpleName();

	// migrate settings from key: chargescreen_plugin_key -> NEW_SHAREDPREF_KEY
	public static void migrateOldSettings() {
		Logger4.logDebug(TAG, "updateToNewVersion");
		// Old data counts as present when any of the three keys exists, whatever its value; an
		// open flag stored as false still counts.
		boolean isOldChargescreenUsed = hasOldPref("chargescreen_plugin_key_open_time")
				|| hasOldPref("chargescreen_plugin_key_removed") || hasOldPref("chargescreen_open");
		// New data is judged by the open key alone, even if other new keys already exist.
		boolean isNewChargescreenUsed = PrefUtil.hasPref(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_OPEN");

		if (!isOldChargescreenUsed) {
			// case 1: old chargescreen not used
			Logger4.logDebug(TAG, "updateToNewVersion --> no old data[OK]");
			Logger4.logDebug(TAG, "updateToNewVersion --> quit");
		} else if (isNewChargescreenUsed) {
			// case 2: has new chargescreen data
			Logger4.logDebug(TAG, "updateToNewVersion --> has new data[OK]");
			Logger4.logDebug(TAG, "updateToNewVersion --> quit");
		} else {
			// case 3: only has old chargescreen data
			Logger4.logDebug(TAG, "updateToNewVersion --> found old data[START]");
			// An old switch that is on is written as 3 in the new open key.
			if (getBooleanPref("chargescreen_open", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_OPEN", 3);
			} else {
				// An old switch that is off still writes the open flag, with its unset value 0,
				// so the migration does not run again.
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_OPEN", 0);
			}
			// Each boolean switch below is copied only when true, as 1; a false or missing old
			// value leaves the new key unwritten.
			if (getBooleanPref("chargescreen_plugin_key_ads_switcher", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen ads is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_ADS", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_news_switcher", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen news is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_NEWS", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_full_alert_switcher", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen alert is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_ALERT", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_wifi_switcher", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen wifi is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_WIFI", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_message_switcher", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen message is open");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_MESSAGE", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_removed", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen is removed");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_REMOVED", 1);
			}
			if (getBooleanPref("chargescreen_plugin_key_guide_right_screen", false)) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen has guided right screen");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_GUIDE_RIGHTSCREEN", 1);
			}

			// -1 marks a missing value, so an old value stored as exactly -1 is not copied. Any
			// other value, e.g. a guide count of 4, is copied unchanged.
			long guideCount = getLongPref("chargescreen_plugin_key_guide_count", -1);
			if (guideCount != -1) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen has guided " + guideCount + " times");
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_GUIDE_COUNT", guideCount);
			}

			long lastGuideTime = getLongPref("chargescreen_plugin_key_lastguide_time", -1);
			if (lastGuideTime != -1) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen last guided time is " + lastGuideTime);
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_GUIDE_TIME", lastGuideTime);
			}

			long openTime = getLongPref("chargescreen_plugin_key_open_time", -1);
			if (openTime != -1) {
				Logger4.logDebug(TAG, "updateToNewVersion --> old chargescreen is open when " + openTime);
				PrefUtil.setPrefLong(DockerApplication.getAppContext(), "NEW_SHAREDPREF_KEY_SETTING_OPEN_TIME", openTime);
			}
		}
	}

	/**
	 * Returns defValue when the store is null or the read throws, as it does when the key holds a
	 * non-long value.
	 */
	public static long getLongPref(String key, long defValue) {
		try {
			SharedPreferences sp = Pref.getDefaultSharedPreferences();
			if (sp != null) {
				return sp.getLong(key, defValue);
			}
		} catch (Throwable e) {
		}
		return defValue;
	}

	/**
	 * Checks only that the key exists; the stored type does not matter.
	 */
	public static boolean hasOldPref(String key) {
		try {
			SharedPreferences sp = Pref.getDefaultSharedPreferences();
			if (sp != null) {
				return sp.contains(key);
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Same fallback as getLongPref: a null store or a failed read yields defValue.
	 */
	public static boolean getBooleanPref(String key, boolean defValue) {
		try {
			SharedPreferences sp = Pref.getDefaultSharedPreferences();
			if (sp != null) {
				return sp.getBoolean(key, defValue);
			}
		} catch (Throwable e) {
		}
		return defValue;
	}

}

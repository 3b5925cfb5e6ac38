/*
 * Implements the PermissionChecker contract for one ROM family. isSupported reads the ROM name and
 * version and picks romCode 902 when RomUtils.isKoobeeLe() is true, or 901 when the version starts
 * with "dido OS 6.3"; any other device is unsupported. setItems then builds the static KoobeeRules
 * tables, whose contents depend on isMediatek and romCode, so isSupported has to run first. The
 * allowed table seeds stored statuses in GuidePrefs2, and the types table answers isDenied and
 * getStatusFor. isPermissionEnabled opens the screen for an item and sends a tip key through
 * AppEnv.guideCallback, while getLevel mixes stored statuses with live readings that it records in
 * AuthRequestPrefs.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KoobeeRom extends PermissionChecker {

    private static final String tag = AppEnv.sdkTag;
    /**
     * Static, so all instances share it. It stays -1 until isSupported picks 901 or 902, and
     * initRules keeps only the PermissionItems whose result code equals it.
     */
    private static int romCode = -1;
    /**
     * Static and set by isSupported. It chooses between the two types layouts in initRules and
     * between the two branches of getLevel; with its default false, the non-isKoobeeLe layout is
     * used.
     */
    private static boolean isMediatek = false;
    private String romName;
    private String romVersion;
    /**
     * Starts true, and isSupported only ever clears it, so a later call cannot set it back to
     * true.
     */
    private boolean supported = true;

    /**
     * Rebuilds the rule tables, then writes status 6 for every id whose allowed value is -1. Other
     * ids move from 0 to 3, and a non-zero stored status is kept. For example, id 6 (allowed -1)
     * is reset to 6 on each call, while id 1 keeps any non-zero status it already has.
     */
    @Override
    public void setItems(List<PermissionItem> items) {

        KoobeeRules.initRules(items);

        for (Map.Entry<Integer, Integer> entry : KoobeeRules.allowed.entrySet()) {
            int id = entry.getKey();
            if (entry.getValue() == -1) {
                GuidePrefs2.setAuthStatus(id, 6);
            } else {
                if (GuidePrefs2.getAuthStatus(id) == 0) {
                    GuidePrefs2.setAuthStatus(id, 3);
                }
            }
        }
    }

    /**
     * Returns false when the device is not the isKoobeeLe case and its version is empty or does
     * not start with "dido OS 6.3". In the isKoobeeLe case it also returns false when the base
     * class reports status 6 for both 24 and 27.
     */
    @Override
    public boolean isSupported() {

        Pair<String, String> pair = RomUtils.getRomNameVersionPair2();
        romName = pair.first;
        romVersion = pair.second;

        isMediatek = RomUtils.isKoobeeLe();
        if (isMediatek) {
            romCode = 902;
        } else {
            if (TextUtils.isEmpty(romVersion)) {
                supported = false;
            } else {
                if (romVersion.startsWith("dido OS 6.3")) {
                    romCode = 901;
                } else {
                    supported = false;
                }
            }
        }

        if (AppEnv.debugEnabled) {
            LogUtil.logDebug(tag, "subver " + romVersion);
        }

        if (isMediatek) {
            int usage = super.getPermissionStatus(24);
            int notification = super.getPermissionStatus(27);
            if (usage == 6 && notification == 6) {
                supported = false;
            }

            // These two live statuses are stored even when supported ends up false, so later reads
            // of 24 and 27 from GuidePrefs2 see them.
            GuidePrefs2.setAuthStatus(24, usage);
            GuidePrefs2.setAuthStatus(27, notification);
        }

        return supported;

    }

    /**
     * Launches the settings screen for the item and returns true once it has started. Items 27 and
     * 24 return the base requestPermission result, and 43 and 44 return true without opening
     * anything. Any other item opens the permission control page unless its stored status is 6.
     */
    @Override
    public boolean isPermissionEnabled(int item) {

        LogUtil.logDebug(tag, "KoobeeRom.startAuthGuide()");
        try {
            switch (item) {

                case 5:
                    openAppDetails(item, "authguide_float_tip_koobee_float_windows");
                    return true;
                case 12:
                    openBackgroundSettings(item, "authguide_float_tip_koobee_background_activity");
                    return true;
                case 11:
                    openAutoStartSettings();
                    return true;
                case 27:
                    return super.requestPermission(item, "authguide_float_tip_koobee_notification");
                case 28:
                    openAppDetails(item, "authguide_float_tip_koobee_allow_notification");
                    return true;
                case 24:
                    return super.requestPermission(item, "authguide_float_tip_koobee_usage");
                case 43:
                case 44:
                    return true;
                default:
                    if (GuidePrefs2.getAuthStatus(item) != 6) {
                        openPermissionControl(item, "authguide_float_tip_koobee_normal_auth");
                        return true;
                    }

            }
        } catch (Exception e) {
            LogUtil.logError(tag, e.getMessage(), e);
        }

        // Reached after a launch throws, for example when the target activity is not installed, or
        // for a default item whose stored status is 6.
        return false;
    }

    private void openPermissionControl(int item, String shortTips) {
        Intent intent = new Intent();
        // A new task is required because the activity is started from the application context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
        AppEnv.appContext.startActivity(intent);
        // The callback runs only after startActivity returns. A failed launch throws before any
        // tip is sent, and isPermissionEnabled then returns false.
        AppEnv.guideCallback.onSuggest(2, item, shortTips);
    }

    private void openBackgroundSettings(int item, String shortTips) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.purebackground", "com.android.purebackground.PureBackgroundSettingsActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, item, shortTips);
    }

    private void openAppDetails(int item, String shortTips) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        // The "package" extra is filled from the app's own package name.
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, item, shortTips);
    }

    /**
     * The item id 11 and its tip key are fixed here because the only caller handles case 11.
     */
    private void openAutoStartSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, 11, "authguide_float_tip_koobee_autostart");
    }

    /**
     * Items 24 and 27 delegate to the base checks. Item 82 is always false, and every other item
     * that gets this far is true only when its target settings screen resolves.
     */
    @Override
    public boolean isGrantable(int item) {
        try {
            PackageManager pm = AppEnv.appContext.getPackageManager();
            Intent intent = new Intent();

            if (item == 24) {
                return super.hasUsageAccessSettings();
            } else if (item == 27) {
                return super.hasNotificationListenerSettings();
            }

            if (item == 11) {
                intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");
            } else if (item == 12) {
                intent.setClassName("com.android.purebackground", "com.android.purebackground.PureBackgroundSettingsActivity");
            } else if (item == 28) {
                // Items 28 and 5 are checked against the app details page without the package
                // extra that openAppDetails adds to the real launch.
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            } else if (item == 5) {
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            } else if (item == 82) {
                // Items that fall through every branch, including ids missing from allowed, reach
                // the lookup below with an empty intent.
                return false;
            } else if (KoobeeRules.allowed.containsKey(item) && (KoobeeRules.allowed.get(item) != -1)
                    && GuidePrefs2.getAuthStatus(item) != 6) {
                // Reached only for ids in allowed with a value other than -1 and a stored status
                // other than 6. This matches the default branch of isPermissionEnabled, which
                // opens the same page.
                intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
            }

            // an item reaching this point counts as grantable only when the lookup finds its screen
            return pm.resolveActivity(intent, 0) != null;
        } catch (Exception e) {
            // Exceptions are logged only when debugging is enabled, and the method then returns
            // false.
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * True for any id present in types, whatever its value. On the isKoobeeLe layout that means
     * every id from 1 to 83 except 24 and 27, plus any ids added by matching PermissionItems.
     */
    @Override
    public boolean isDenied(int item) {
        return KoobeeRules.types.containsKey(item);
    }

    /**
     * Returns the types value, or 3 when an id has no entry. On the non-isKoobeeLe layout, for
     * example, 11 gives 5, 1 gives 8, and 24 gives 3 unless a matching PermissionItem adds it.
     */
    @Override
    public int getStatusFor(int item) {

        if (KoobeeRules.types.containsKey(item)) {
            return KoobeeRules.types.get(item);
        }

        return 3;
    }

    /**
     * Starts from the stored GuidePrefs2 status and replaces it with a live reading for some ids,
     * recording each replacement with AuthRequestPrefs.
     */
    @Override
    public int getLevel(int item) {

        int level = GuidePrefs2.getAuthStatus(item);

        if (isMediatek) {

            // On the isKoobeeLe layout only 24, 27, 66 and 71 are read live; every other id keeps
            // its stored value.
            if (item == 24 || item == 27 || item == 66 || item == 71) {
                level = super.getPermissionStatus(item);
                AuthRequestPrefs.recordAuthEvent(item, level);
            }

        } else {

            // 43 and 44 share one reading, so a call for either one records the same level under
            // both ids.
            if (item == 43 || item == 44) {
                level = super.getPermissionStatus(item);
                AuthRequestPrefs.recordAuthEvent(43, level);
                AuthRequestPrefs.recordAuthEvent(44, level);
            } else if (item == 24 || item == 27) {
                level = super.getPermissionStatus(item);
                AuthRequestPrefs.recordAuthEvent(item, level);
            } else {
                // The remaining ids enabled in allowed, other than the four that have their own
                // screens, take their level from the permission_control_state system setting. A
                // value of 0 gives 1, 1 gives 8, and -1 or any other value leaves the stored
                // status in place.
                if (item != 11 && item != 28 && item != 12 && item != 5
                        && KoobeeRules.allowed.containsKey(item) && KoobeeRules.allowed.get(item) != -1) {
                    int state = readPermissionControlState();
                    if (state == 0) {
                        AuthRequestPrefs.recordAuthEvent(item, 1);
                        level = 1;
                    } else if (state == 1) {
                        AuthRequestPrefs.recordAuthEvent(item, 8);
                        level = 8;
                    }
                }
            }

        }

        return level;
    }

    @Override
    public void refresh() {

    }

    /**
     * Returns -1 when the setting is absent; getLevel then changes nothing.
     */
    private int readPermissionControlState() {

        int permissionCode = -1;
        try {
            permissionCode = Settings.System.getInt(AppEnv.appContext.getContentResolver(), "permission_control_state");
        } catch (Settings.SettingNotFoundException e) {

        }
        return permissionCode;
    }

    /**
     * True only for 66 and 71, which getLevel also reads live on the isKoobeeLe layout.
     */
    @Override
    public boolean isRequested(int item) {
        if (item == 66 || item == 71) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean getOverride() {
        return false;
    }

    @Override
    public String getDescription() {
        return romName;
    }

    @Override
    public String getSummary() {
        return romVersion;
    }

    /**
     * Stays -1 unless isSupported has picked 901 or 902.
     */
    @Override
    public int getStatusCode() {
        return romCode;
    }

    /**
     * Static tables that every initRules call replaces. allowed holds 1 or -1 for each known id,
     * and setItems forces ids with -1 to status 6. types maps ids to the value that getStatusFor
     * returns.
     */
    static class KoobeeRules {

        public static Map<Integer, Integer> allowed;
        public static Map<Integer, Integer> types;

        /**
         * New maps are created on each call, so no entries carry over from an earlier call.
         */
        public static void initRules(List<PermissionItem> items) {

            allowed = new HashMap<>();
            types = new HashMap<>();

            allowed.put(1, 1);
            allowed.put(2, 1);
            allowed.put(3, 1);
            allowed.put(4, 1);
            allowed.put(5, 1);
            allowed.put(6, -1);
            allowed.put(7, -1);
            allowed.put(8, -1);
            allowed.put(9, 1);
            allowed.put(10, -1);
            allowed.put(11, 1);
            allowed.put(12, 1);
            allowed.put(13, 1);
            allowed.put(14, 1);
            allowed.put(15, -1);
            allowed.put(16, 1);
            allowed.put(17, 1);
            allowed.put(18, 1);
            allowed.put(19, 1);
            allowed.put(20, 1);
            allowed.put(21, 1);
            allowed.put(22, 1);
            allowed.put(23, 1);
            allowed.put(24, 1);
            allowed.put(25, -1);
            allowed.put(26, -1);
            allowed.put(27, 1);
            allowed.put(28, 1);
            allowed.put(43, 1);
            allowed.put(44, 1);
            allowed.put(82, -1);
            allowed.put(83, -1);

            // isMediatek must already have been set by isSupported to pick this layout.
            if (isMediatek) {

                // Puts 4 for 81 ids, 1 through 83 without 24 and 27. This includes ids absent from
                // allowed, such as 30.
                for (int key = 1; key <= 83; key++) {
                    if (key == 27 || key == 24) {
                        continue;
                    }

                    types.put(key, 4);
                }

            } else {

                // The four ids opened through their own screens get 5. The ids enabled in allowed
                // that go through the permission control page get 8: 1 to 4, 9, 13, 14 and 16 to
                // 23.
                types.put(11, 5);
                types.put(12, 5);
                types.put(5, 5);
                types.put(28, 5);

                types.put(1, 8);
                types.put(2, 8);
                types.put(3, 8);
                types.put(4, 8);
                types.put(9, 8);
                types.put(13, 8);
                types.put(14, 8);
                types.put(16, 8);
                types.put(17, 8);
                types.put(18, 8);
                types.put(19, 8);
                types.put(20, 8);
                types.put(21, 8);
                types.put(22, 8);
                types.put(23, 8);
            }

            // Entries from PermissionItems whose result code equals romCode add to or overwrite
            // types. An item for 901 that carries key 1 replaces the 8 for id 1, and items for
            // other codes are ignored.
            if (items != null) {

                for (PermissionItem item : items) {

                    if (item.getResultCode() == romCode) {

                        for (Map.Entry<Integer, Integer> entry : item.getIntValues().entrySet()) {
                            int key = entry.getKey();
                            int value = entry.getValue();
                            types.put(key, value);
                        }
                    }
                }
            }
        }
    }

}

/*
 * Implements the PermissionChecker contract for a second ROM family, accepting versions 5.5
 * through 5.9 and mapping them to romCode 701 through 705. isSupported parses the major and minor
 * version. The minor version then decides whether screens open the ROM's own permission page (5.5)
 * or the system app details page (later minors). setItems builds the static LetvRules tables,
 * filtering their overrides by romCode, then seeds GuidePrefs2 statuses from allowed.
 * isPermissionEnabled opens the matching screen and sends a tip through AppEnv.guideCallback,
 * while getLevel prefers live permission readings.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetvRom extends PermissionChecker {

    private static final String tag = AppEnv.sdkTag;
    /**
     * Static, and 0 until isSupported matches 5.5 to 5.9. initRules keeps only the PermissionItems
     * whose result code equals it.
     */
    private static int romCode = 0;
    private String romName;
    private String romVersion;
    private boolean supported = true;
    /**
     * Parsed from the first two dot-separated parts of the version. Both stay 0 when there are
     * fewer than two parts, which isSupported treats as unsupported.
     */
    int majorVersion = 0;
    int minorVersion = 0;

    /**
     * Rebuilds LetvRules, then forces status 6 for every allowed id with value -1 and moves other
     * ids from 0 to 3, leaving non-zero statuses untouched. Here 82 is enabled, so it is not
     * forced to 6.
     */
    @Override
    public void setItems(List<PermissionItem> list) {
        LetvRules.initRules(list);

        for (Map.Entry<Integer, Integer> entry : LetvRules.allowed.entrySet()) {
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

    @Override
    public boolean isSupported() {

        Pair<String, String> pair = RomUtils.getRomNameVersionPair2();
        romName = pair.first;
        romVersion = pair.second;

        if (AppEnv.debugEnabled) {
            LogUtil.logDebug(tag, "rom version:" + romVersion);
        }

        // A version such as "5.8.1" gives major 5 and minor 8. Integer.valueOf throws
        // NumberFormatException if either of the first two parts is not a plain integer.
        String[] strs = romVersion.split("\\.");
        if (strs.length >= 2) {
            majorVersion = Integer.valueOf(strs[0]);
            minorVersion = Integer.valueOf(strs[1]);
        }

        // Any version outside 5.5 to 5.9, including any major other than 5, reports unsupported.
        if (majorVersion == 5 && minorVersion >= 5 && minorVersion <= 9) {
            supported = true;
        } else {
            supported = false;
        }

        // Minors 5 to 9 map to codes 701 to 705, so 5.7 gives 703. Any other version leaves
        // romCode at its earlier value.
        if (supported && majorVersion == 5) {
            if (minorVersion == 5) {
                romCode = 701;
            } else if (minorVersion == 6) {
                romCode = 702;
            } else if (minorVersion == 7) {
                romCode = 703;
            } else if (minorVersion == 8) {
                romCode = 704;
            } else if (minorVersion == 9) {
                romCode = 705;
            }
        }

        return supported;
    }

    /**
     * Opens the screen for the item and returns true once it has started. Items 24 and 27 return
     * the base requestPermission result. Any other item opens the app permission screen unless its
     * stored status is 6. Launch failures are logged and give false.
     */
    @Override
    public boolean isPermissionEnabled(int item) {

        LogUtil.logDebug(tag, "LetvRom.startAuthGuide()");
        try {
            switch (item) {

                case 11:
                    openAutoStartSettings(item);
                    return true;
                case 12:
                    openBackgroundSettings(item);
                    return true;
                case 24:
                    return super.requestPermission(item, "authguide_float_tip_letv_usage");

                case 5:
                    openAppDetails(item, "authguide_float_tip_letv_float_windows");
                    return true;
                // 43 and 44 open the same screen with the same tip key.
                case 43:
                    openPermissionSettings(item);
                    return true;
                case 44:
                    openPermissionSettings(item);
                    return true;
                case 27:
                    return super.requestPermission(item, "authguide_float_tip_letv_notification");
                case 28:
                    openNotificationSettings(item);
                    return true;
                // Opens nothing and only sends a tip, with callback code 4 instead of 2.
                case 82:
                    logCleanLockTip(item);
                    return true;
                default:
                    if (GuidePrefs2.getAuthStatus(item) != 6) {
                        openAppDetails(item, "authguide_float_tip_letv_normal_auth");
                        return true;
                    }

            }
        } catch (Exception e) {
            LogUtil.logError(tag, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Ids absent from allowed give false without any lookup. Item 82 is grantable without a
     * lookup, and 24 and 27 defer to the base checks. Every other id depends on whether
     * resolveActivity finds the chosen screen.
     */
    @Override
    public boolean isGrantable(int item) {
        try {
            if (LetvRules.allowed.containsKey(item)) {
                PackageManager pm = AppEnv.appContext.getPackageManager();
                Intent intent = new Intent();

                if (item == 11) {
                    intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
                } else if (item == 12) {
                    intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
                } else if (item == 82) {
                    return true;
                } else if (item == 24) {
                    return super.hasUsageAccessSettings();
                } else if (item == 27) {
                    return super.hasNotificationListenerSettings();
                } else if (item == 28) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else if (LetvRules.allowed.containsKey(item) && (LetvRules.allowed.get(item) != -1)
                        && GuidePrefs2.getAuthStatus(item) != 6) {
                    // Uses the same minor-version split as openAppDetails, so the screen tested
                    // here is the one the default branch of isPermissionEnabled opens.
                    if (minorVersion == 5) {
                        intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
                    } else {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    }
                }

                return pm.resolveActivity(intent, 0) != null;
            }
        } catch (Exception e) {
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            }
        }
        return false;
    }

    @Override
    public boolean isDenied(int item) {
        return LetvRules.types.containsKey(item);
    }

    @Override
    public int getStatusFor(int item) {

        if (LetvRules.types.containsKey(item)) {
            return LetvRules.types.get(item);
        }

        return 3;
    }

    /**
     * From Android 6.0 on, any id with a name in permissionNames is read live and recorded.
     * Otherwise 43 and 44 share one reading recorded under both ids, 24 and 27 are read live, and
     * every other id returns its stored GuidePrefs2 status.
     */
    @Override
    public int getLevel(int item) {

        int level = GuidePrefs2.getAuthStatus(item);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(permissionNames.get(item))) {
            level = super.getPermissionStatus(item);
            AuthRequestPrefs.recordAuthEvent(item, level);
        } else {
            if (item == 43 || item == 44) {
                level = super.getPermissionStatus(item);
                AuthRequestPrefs.recordAuthEvent(43, level);
                AuthRequestPrefs.recordAuthEvent(44, level);
            } else if (item == 24 || item == 27) {
                level = super.getPermissionStatus(item);
                AuthRequestPrefs.recordAuthEvent(item, level);
            }
        }

        return level;
    }

    @Override
    public void refresh() {

    }

    /**
     * Reports every id as requested.
     */
    @Override
    public boolean isRequested(int item) {
        return true;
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
     * Stays 0 unless isSupported has matched a version.
     */
    @Override
    public int getStatusCode() {
        return romCode;
    }

    private void openAutoStartSettings(int item) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        AppEnv.appContext.startActivity(intent);

        AppEnv.guideCallback.onSuggest(2, item, "authguide_float_tip_letv_autostart");
    }

    private void openBackgroundSettings(int item) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
        AppEnv.appContext.startActivity(intent);

        AppEnv.guideCallback.onSuggest(2, item, "authguide_float_tip_letv_app_protection");
    }

    /**
     * Only the callback is sent, so this step cannot fail at startActivity the way the other
     * openers can.
     */
    private void logCleanLockTip(int item) {
        AppEnv.guideCallback.onSuggest(4, item, "letv_vivo_oppo_miui_clean_lock_v1");
    }

    private void openAppDetails(int item, String shortTips) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On 5.5 the ROM's own permission screen is opened without a package extra. Later versions
        // use the system app details page for the app's own package.
        if (minorVersion == 5) {
            intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
        } else {
            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            intent.putExtra("package", AppEnv.appContext.getPackageName());
        }
        // The tip is sent only after the launch succeeds.
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, item, shortTips);
    }

    /**
     * Always uses the system app details page with the package extra, whatever the minor version,
     * unlike openAppDetails and openPermissionSettings.
     */
    private void openNotificationSettings(int item) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, item, "authguide_float_tip_letv_allow_notification");
    }

    /**
     * Picks the target the same way as openAppDetails, but sends the sdcard tip key whether the
     * caller passed 43 or 44.
     */
    private void openPermissionSettings(int item) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (minorVersion == 5) {
            intent.setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
        } else {
            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            intent.putExtra("package", AppEnv.appContext.getPackageName());
        }
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, item, "authguide_float_tip_letv_read_and_write_sdcard_auth");
    }

    /**
     * Static tables that every initRules call replaces. allowed holds 1 or -1 for each known id,
     * and types holds a fixed layout that isDenied and getStatusFor read.
     */
    static class LetvRules {

        public static Map<Integer, Integer> allowed;
        public static Map<Integer, Integer> types;

        public static void initRules(List<PermissionItem> list) {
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
            allowed.put(14, -1);
            allowed.put(15, 1);
            allowed.put(16, -1);
            allowed.put(17, 1);
            allowed.put(18, 1);
            allowed.put(19, 1);
            allowed.put(20, 1);
            allowed.put(21, -1);
            allowed.put(22, -1);
            allowed.put(23, -1);
            allowed.put(24, 1);
            allowed.put(25, -1);
            allowed.put(26, -1);
            allowed.put(27, 1);
            allowed.put(28, 1);
            allowed.put(43, 1);
            allowed.put(44, 1);
            // Enabled here, so setItems does not force 82 to 6 and isGrantable accepts it without
            // a lookup.
            allowed.put(82, 1);
            allowed.put(83, -1);

            // This layout does not depend on the device, unlike KoobeeRules. Ids 11, 12 and 82 get
            // 5, and the other listed ids get 4.
            types.put(1, 4);
            types.put(2, 4);
            types.put(3, 4);
            types.put(4, 4);
            types.put(5, 4);
            types.put(9, 4);
            types.put(11, 5);
            types.put(12, 5);
            types.put(13, 4);
            types.put(15, 4);
            types.put(17, 4);
            types.put(18, 4);
            types.put(19, 4);
            types.put(20, 4);
            types.put(28, 4);
            types.put(82, 5);

            // PermissionItems for the current romCode overwrite these defaults. As setItems calls
            // this, romCode is the value from the last isSupported call, or 0 if isSupported has
            // not run.
            if (list != null) {
                for (PermissionItem item : list) {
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

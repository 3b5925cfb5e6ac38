/*
 * Detects the running Flyme ROM version and, for each numeric auth code, decides whether a guide
 * page exists, opens that system settings page and reads back the grant status. isSupported parses
 * the version string into the static romMajor, romMinor, romCode and shortcutRestricted. Every
 * other method and OpTables read these fields, so isSupported has to run first. setItems then
 * builds the OpTables maps from those values and seeds GuidePrefs2 with a status for each code.
 * isGrantable checks that the target activity resolves, isPermissionEnabled launches it and
 * reports a tip key through AppEnv.guideCallback, and getLevel combines live checks with the saved
 * status.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The version state is static, so all instances and the nested OpTables share the values parsed by
 * the latest isSupported call.
 */
public class FlymeRom extends PermissionChecker {
    private static final String TAG = AppEnv.sdkTag;
    private String romName;
    private String romVersion;
    /**
     * Starts true and is only ever set to false, in isSupported.
     */
    private boolean supported = true;
    /**
     * Set only when major > 5 and minor > 6, for example 6.7 or 6.8. It switches off codes 24 and
     * 26 throughout the class, and OpTables maps both to -1.
     */
    private static Boolean shortcutRestricted = false;
    /**
     * Stays -1 when the version string has no dot or splits into fewer than two parts, so no
     * version case in isSupported matches.
     */
    private static int romMajor = -1;
    private static int romMinor = -1;
    /**
     * Stays 0 until isSupported matches a version. OpTables.initMaps compares it with each
     * PermissionItem result code.
     */
    private static int romCode = 0;

    @Override
    public void setItems(List<PermissionItem> items) {
        // Needs isSupported to have run first, because initMaps reads romMajor, romMinor, romCode
        // and shortcutRestricted.
        OpTables.initMaps(items);
        for (Map.Entry<Integer, Integer> entry : OpTables.opStatus.entrySet()) {
            int op = entry.getKey();
            // Codes marked -1 are stored as status 6, which isPermissionEnabled and isGrantable
            // treat as not offered. Codes with no saved status (0) start at 3, and any other saved
            // status is kept.
            if (entry.getValue() == -1) {
                GuidePrefs2.setAuthStatus(op, 6);
            } else if (GuidePrefs2.getAuthStatus(op) == 0) {
                GuidePrefs2.setAuthStatus(op, 3);
            }
        }
    }

    @Override
    public boolean isSupported() {
        Pair pair = RomUtils.getRomNameVersionPair2();
        romName = (String) pair.first;
        romVersion = (String) pair.second;
        // Example: "6.3.0" splits into "6", "3" and "0", giving major 6 and minor 3. Only the
        // first character of the second part is used, so "6.71" reads as minor 7 and sets
        // shortcutRestricted.
        if (romVersion.contains(".")) {
            String split[] = romVersion.split("\\.");
            if (split.length >= 2) {
                // The major number comes from the whole first part.
                romMajor = Integer.valueOf(split[0]);
                romMinor = Integer.valueOf(split[1].substring(0, 1));
                if (romMajor > 5 && romMinor > 6) {
                    shortcutRestricted = true;
                }
            }
        }

        if (AppEnv.debugEnabled) {
            LogUtil.logDebug(TAG, "versionCode " + romMajor);
            LogUtil.logDebug(TAG, "subver " + romMinor);
        }

        // The resulting romCode is what getStatusCode reports and the key for PermissionItem
        // overrides. Any other version, including 6.4 to 6.6 and a major left at -1, makes
        // supported false.
        if (romMajor == 5) {
            // v5
            romCode = 500;
        } else if (romMajor == 6 && romMinor <= 2) {
            // v6.0 ~ v6.2
            romCode = 504;
        } else if (romMajor == 6 && romMinor == 7) {
            // v6.7
            romCode = 503;
        } else if (romMajor == 6 && romMinor == 8) {
            // v6.8
            romCode = 505;
        } else if (romMajor == 6 && romMinor == 3) {
            // v6.3
            romCode = 506;
        } else if (romMajor == 7 && romMinor == 0) {
            romCode = 507;
        } else {
            supported = false;
        }
        return supported;
    }

    /**
     * Starts the settings page for authCode and reports a tip key through onSuggest. Returns false
     * when this Flyme version has no page for the code, when setItems marked the code with status
     * 6, or when a launch throws.
     */
    @Override
    public boolean isPermissionEnabled(int authCode) {
        boolean success = false;
        LogUtil.logDebug(TAG, "FlymeRom.startAuthGuide()");

        try {
            // success starts true, so any branch that launches a page succeeds. Branches with no
            // page return false directly.
            success = true;
            switch (authCode) {
                case 5:
                    // 6.2, 6.3, 6.7 and 6.8 use the Meizu permission list, 7.0 uses the system app
                    // details page, and other versions fall back to the security page. The same
                    // version split recurs in the cases below.
                    if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                        openMainPermission(authCode, "authguide_float_tip_meizu_float_window_v67");
                    } else if (romMajor == 7 && romMinor == 0) {
                        openAppDetails(authCode, "authguide_float_tip_meizu_float_window_v70");
                    } else {
                        openSecurityPage(authCode, "authguide_float_tip_meizu_float_window");
                    }
                    break;
                // Code 11 has a page only on Flyme 5, matching OpTables, which marks it -1 on
                // majors 6 and 7.
                case 11:
                    if (romMajor == 5) {
                        openSecurityPage(authCode, "authguide_float_tip_meizu_autostart2");
                    } else {
                        return false;
                    }
                    break;
                // Flyme 5 tries two power activities, 6.0 and 6.1 use the security page, and 6.2,
                // 6.3, 6.7, 6.8 and 7.0 use SmartBGActivity.
                case 12:
                    if (romMajor == 5) {
                        openPowerManager(authCode);
                    } else if (romMajor == 6 && romMinor <= 1) {
                        openSecurityPage(authCode, "authguide_float_tip_meizu_power_management_V6");
                    } else if ((romMajor == 6 && (romMinor == 2
                            || romMinor == 3
                            || romMinor == 7
                            || romMinor == 8))
                            || (romMajor == 7 && romMinor == 0)) {
                        openSmartBgPage(authCode, "authguide_float_tip_meizu_power_management_V67V7");
                    } else {
                        return false;
                    }
                    break;
                // Codes 24 and 27 take their result from the superclass flow instead of the preset
                // true.
                case 24:
                    if (!shortcutRestricted) {
                        success = super.requestPermission(authCode, "authguide_float_tip_meizu_usage");
                    } else {
                        return false;
                    }
                    break;
                case 26:
                    if (!shortcutRestricted) {
                        // 6.7 and 6.8 are not listed here, but shortcutRestricted is already true
                        // for them, so they never reach this branch.
                        if (romMajor == 6 && (romMinor == 2 || romMinor == 3)) {
                            openMainPermission(authCode, "authguide_float_tip_meizu_short_cut_auth_v63");
                        } else if (romMajor == 7 && romMinor == 0) {
                            openAppDetails(authCode, "authguide_float_tip_meizu_short_cut_auth_v70");
                        } else {
                            openSecurityPage(authCode, "authguide_float_tip_meizu_short_cut_auth");
                        }
                    } else {
                        return false;
                    }
                    break;
                case 27:
                    success = super.requestPermission(authCode, "authguide_float_tip_meizu_notification");
                    break;
                case 28:
                    if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                        openMainPermission(authCode, "authguide_float_tip_meizu_allow_notification_auth_v67");
                    } else if (romMajor == 7 && romMinor == 0) {
                        openAppDetails(authCode, "authguide_float_tip_meizu_allow_notification_auth_v70");
                    } else {
                        openSecurityPage(authCode, "authguide_float_tip_meizu_allow_notification");
                    }
                    break;
                // Codes 43 and 44 share pages; outside 6.2, 6.3, 6.7, 6.8 and 7.0 they return
                // false.
                case 43:
                    if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                        openMainPermission(authCode, "authguide_float_tip_meizu_external_storage_auth_v67");
                    } else if (romMajor == 7 && romMinor == 0) {
                        openAppDetails(authCode, "authguide_float_tip_meizu_external_storage_auth_v70");
                    } else {
                        return false;
                    }
                    break;
                case 44:
                    if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                        openMainPermission(authCode, "authguide_float_tip_meizu_external_storage_auth_v67");
                    } else if (romMajor == 7 && romMinor == 0) {
                        openAppDetails(authCode, "authguide_float_tip_meizu_external_storage_auth_v70");
                    } else {
                        return false;
                    }
                    break;
                // Code 82 only reports a type 4 suggestion through openCleanLock; no activity is
                // started.
                case 82:
                    openCleanLock(authCode);
                    break;
                default:
                    // Any other code gets a generic page unless setItems stored status 6 for it.
                    if (GuidePrefs2.getAuthStatus(authCode) != 6) {
                        if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                            openMainPermission(authCode, "authguide_float_tip_meizu_normal_auth_v67");
                        } else if (romMajor == 7 && romMinor == 0) {
                            openAppDetails(authCode, "authguide_float_tip_meizu_normal_auth_v70");
                        } else {
                            openSecurityPage(authCode, "authguide_float_tip_meizu_normal_auth");
                        }
                    } else {
                        success = false;
                    }
                    break;
            }
        } catch (Exception e) {
            // Exceptions from startActivity or the callback are logged and turn the result into
            // false.
            LogUtil.logError(TAG, e.getMessage(), e);
            success = false;
        }

        return success;
    }

    /**
     * Reports whether a page for authCode can be opened by resolving the activity
     * isPermissionEnabled would start on this version. Codes 24, 27 and 82 are answered without
     * resolving.
     */
    @Override
    public boolean isGrantable(int authCode) {
        try {
            PackageManager pm = AppEnv.appContext.getPackageManager();
            Intent intent = new Intent();
            if (authCode == 11) {
                // Code 11 gets a target only on Flyme 5; on other versions the intent keeps no
                // component.
                if (romMajor == 5) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.security.AppSecActivity");
                }
            } else if (authCode == 12) {
                if (romMajor == 5) {
                    // On Flyme 5 the first power activity is tried. If it does not resolve, the
                    // second one is left in the intent for the check below, the same fallback as
                    // openPowerManager.
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
                    if (pm.resolveActivity(intent, 0) != null) {
                        return true;
                    }
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.powerui.AppPowerManagerActivity");
                } else if (romMajor == 6 && romMinor <= 1) {
                    // v6 小于等于6.1
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                } else if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.SmartBGActivity");
                } else if (romMajor == 7 && romMinor == 0) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.SmartBGActivity");
                }
            } else if (authCode == 5) {
                if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.PermissionMainActivity");
                } else if (romMajor == 7 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else {
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                }
            } else if (authCode == 24) {
                // Code 24 is unavailable when shortcutRestricted; otherwise the superclass
                // decides.
                return shortcutRestricted ? false : super.hasUsageAccessSettings();
            } else if (authCode == 27) {
                return super.hasNotificationListenerSettings();
            } else if (authCode == 82) {
                return true;
            } else if (authCode == 26) {
                if (shortcutRestricted) {
                    return false;
                }
                if (romMajor == 6 && (romMinor == 2 || romMinor == 3)) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.PermissionMainActivity");
                } else if (romMajor == 7 && romMinor == 0) {
                    intent.setClassName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails");
                } else {
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                }
            } else if (authCode == 43 || authCode == 44) {
                // On 6.2, 6.3, 6.7 and 6.8 the Meizu page is used only from API 23 on. 7.0 uses
                // app details at any API level, and every other version returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.PermissionMainActivity");
                } else if (romMajor == 7 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else {
                    return false;
                }
            } else if (OpTables.opStatus.containsKey(authCode)
                    && OpTables.opStatus.get(authCode) != -1
                    && GuidePrefs2.getAuthStatus(authCode) != 6) {
                if (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)) {
                    intent.setClassName("com.meizu.safe",
                            "com.meizu.safe.permission.PermissionMainActivity");
                } else if (romMajor == 7 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else {
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                }
            }

            // A non-null result means some installed activity matches the built intent.
            if (pm.resolveActivity(intent, 0) != null) {
                return true;
            }

        } catch (Exception e) {
            // Any exception gives false and is logged only when AppEnv.debugEnabled is set.
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            }
        }

        return false;
    }

    /**
     * Reports suggestion type 4 with a fixed key and starts nothing; the other open helpers report
     * type 2 after launching.
     */
    private void openCleanLock(int authCode) {
        AppEnv.guideCallback.onSuggest(4, authCode, "flyme_clean_lock_v1");
    }

    /**
     * Opens the Meizu permission list without naming this app, then passes the tip key s to
     * onSuggest.
     */
    private void openMainPermission(int authCode, String s) {
        Intent intent = new Intent();
        // Intent.FLAG_ACTIVITY_NEW_TASK is needed because the activity is
        // started from an application context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, authCode, s);
    }

    /**
     * Opens the system app details page for this app, passed as the package extra. Every caller is
     * in a Flyme 7.0 branch.
     */
    private void openAppDetails(int authCode, String s) {
        LogUtil.logDebug(TAG, "openAllowNotification()");
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, authCode, s);
    }

    /**
     * Tries the two Flyme 5 power activities in order and returns without launching or reporting
     * if neither resolves. The tip key is fixed, not passed in.
     */
    private void openPowerManager(int authCode) {
        PackageManager pm = AppEnv.appContext.getPackageManager();
        Intent intent = new Intent();
        intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
        if (pm.resolveActivity(intent, 0) == null) {
            intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.AppPowerManagerActivity");
            if (pm.resolveActivity(intent, 0) == null) {
                return;
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, authCode, "authguide_float_tip_meizu_power_management");
    }

    /**
     * Opens SmartBGActivity, the code 12 target on 6.2, 6.3, 6.7, 6.8 and 7.0, and then reports s.
     */
    private void openSmartBgPage(int authCode, String s) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.meizu.safe",
                "com.meizu.safe.permission.SmartBGActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, authCode, s);
    }

    /**
     * Opens the security page with this app's package as the packageName extra. It is the fallback
     * target for most codes on Flyme 5 and early 6.
     */
    private void openSecurityPage(int authCode, String s) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", AppEnv.appContext.getPackageName());
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, authCode, s);
    }

    /**
     * Converts the app-op mode from checkPermissionOp to this class's status values: MODE_ALLOWED
     * gives 1, MODE_IGNORED 2 and MODE_ERRORED 8. Anything else, including -1 or an exception,
     * gives 3, which getLevel treats as unknown.
     */
    public int checkShortcutPermission(String pkg) {
        try {
            int mode = checkPermissionOp(AppEnv.appContext.getApplicationContext(), pkg, 59);
            if (AppOpsManager.MODE_ALLOWED == mode) {
                return 1;
            }
            if (AppOpsManager.MODE_IGNORED == mode) {
                return 2;
            }
            if (AppOpsManager.MODE_ERRORED == mode) {
                return 8;
            }
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return 3;
    }

    /**
     * Returns MODE_ALLOWED when the ROM does not report shortcut support. Returns the mode from
     * secure settings when pkgName requests the install-shortcut permission. Returns -1 when the
     * package is not found, requests nothing, or lacks that permission.
     */
    public int checkPermissionOp(Context context, String pkgName, int appOp) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);
            if (pkgInfo != null && pkgInfo.requestedPermissions != null) {
                String[] permissions = pkgInfo.requestedPermissions;
                // Checked only after the package is found with requested permissions, so a package
                // that requests none still yields -1 even on ROMs without shortcut support.
                if (isShortcutSupported() == false) {
                    return AppOpsManager.MODE_ALLOWED;
                }
                if (containsPermission(permissions,
                        "com.android.launcher.permission.INSTALL_SHORTCUT")) {
                    return readAppOpMode(context, appOp, pkgName);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return -1;
    }


    /**
     * Reads FlymePermissionManager.SUPPORT_SHORTCUT_PERMISSION by reflection.
     *
     * @return true 支持 false,不支持
     */
    private boolean isShortcutSupported() {
        try {
            // For a static field Field.get ignores its argument, so passing the Class works. A
            // missing class or field, or a non-Boolean value, gives false.
            Class clazz = Class.forName("meizu.security.FlymePermissionManager");
            Field filed = clazz.getDeclaredField("SUPPORT_SHORTCUT_PERMISSION");
            if (filed != null) {
                filed.setAccessible(true);
                Object object = filed.get(clazz);
                if (object instanceof Boolean) {
                    return (Boolean) object;
                }
            }
        } catch (Throwable e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            return false;
        }
        return false;
    }

    /**
     * Matches when a non-empty entry of permissions is contained in targetPermission, so an exact
     * entry matches and so does any substring of it. Null or empty input gives false.
     */
    private boolean containsPermission(String[] permissions, String targetPermission) {
        if (!TextUtils.isEmpty(targetPermission) && permissions != null && permissions.length > 0) {
            for (String perm : permissions) {
                if (!TextUtils.isEmpty(perm) && targetPermission.contains(perm)) {
                    return true;
                }
            }
        }

        return false;
    }

    private int readAppOpMode(Context context, int appOp, String pkgName) {
        context.getSystemService(Context.APP_OPS_SERVICE);
        // The secure setting is keyed as pkgName_op_appOp and read with default 2. Stored 4 maps
        // to 0 (MODE_ALLOWED), stored 3 to 1 (MODE_IGNORED), and anything else, including a
        // missing value, to 2 (MODE_ERRORED).
        String key = pkgName + "_op_" + appOp;
        // maps the value stored in secure settings to an app-op mode
        int permissionMode = Settings.Secure.getInt(context.getContentResolver(),
                key, 2);
        int mode;
        switch (permissionMode) {
        case 3:
            mode = 1;
            break;
        case 4:
            mode = 0;
            break;
        default:
            mode = 2;
        }
        return mode;
    }

    /**
     * True when OpTables has a default status for authCode. defaultMode is null before setItems
     * runs.
     */
    @Override
    public boolean isDenied(int authCode) {
        return OpTables.defaultMode.containsKey(authCode);
    }

    /**
     * Falls back to 3 for codes without a default, such as 7, 8, 10 and 15, unless a
     * PermissionItem added them.
     */
    @Override
    public int getStatusFor(int authCode) {
        return OpTables.defaultMode.containsKey(authCode) ? OpTables.defaultMode.get(authCode) : 3;
    }

    /**
     * Picks a live status source by version and code and records live results with
     * AuthRequestPrefs. Otherwise it returns the status saved in GuidePrefs2.
     */
    @Override
    public int getLevel(int authCode) {
        int savedStatus = GuidePrefs2.getAuthStatus(authCode);
        int authStatus;
        // The first live path applies from API 23 on 6.2, 6.3, 6.7, 6.8 or 7.0, and only for codes
        // with a non-empty entry in permissionNames.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8)
                || (romMajor == 7 && romMinor == 0))
                && !TextUtils.isEmpty(permissionNames.get(authCode))) {
            authStatus = super.getPermissionStatus(authCode);
            AuthRequestPrefs.recordAuthEvent(authCode, authStatus);
        } else if (authCode == 43 || authCode == 44) {
            // Reached for storage codes only when the version test above fails.
            authStatus = super.getPermissionStatus(authCode);
            // read and write storage share one status
            AuthRequestPrefs.recordAuthEvent(43, authStatus);
            AuthRequestPrefs.recordAuthEvent(44, authStatus);
        } else if ((!shortcutRestricted && authCode == 24)
                || authCode == 27
                || authCode == 66
                || authCode == 71) {
            // Codes 27, 66 and 71, and 24 when not shortcutRestricted, are read live on any
            // version.
            authStatus = super.getPermissionStatus(authCode);
            AuthRequestPrefs.recordAuthEvent(authCode, authStatus);
        } else if (authCode == 5) {
            int mode = PermissionHelper.getAppOpState(AppEnv.appContext, 24);
            // A state of 3 is treated as unknown, so the saved status is returned and nothing is
            // recorded.
            if (mode != 3) {
                authStatus = mode;
                AuthRequestPrefs.recordAuthEvent(authCode, authStatus);
            } else {
                authStatus = savedStatus;
            }
        } else {
            if (!shortcutRestricted && authCode == 26) {
                // For code 26, a live result other than 3 is recorded and returned at once. 3
                // means unknown and falls through to the saved status.
                authStatus = checkShortcutPermission(AppEnv.appContext.getPackageName());
                if (authStatus != 3) {
                    AuthRequestPrefs.recordAuthEvent(authCode, authStatus);
                    return authStatus;
                }
            }
            authStatus = savedStatus;
        }
        return authStatus;
    }

    @Override
    public boolean isRequested(int authCode) {
        // True on 6.2, 6.3, 6.7, 6.8 and 7.0 for any code, and for code 71 on every version.
        return (romMajor == 6 && (romMinor == 2 || romMinor == 3 || romMinor == 7 || romMinor == 8))
                || (romMajor == 7 && romMinor == 0) || authCode == 71;
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getDescription() {
        // Name and version come from RomUtils during isSupported and are null before it runs.
        return romName;
    }

    @Override
    public String getSummary() {
        return romVersion;
    }

    @Override
    public int getStatusCode() {
        return romCode;
    }

    @Override
    public Boolean getOverride() {
        return false;
    }

    /**
     * Op tables for the detected Flyme version.
     */
    static class OpTables {
        /**
         * 对于每一个操作opCode对期望状态的映射表。
         */
        public static Map<Integer, Integer> opStatus;

        /**
         * 某些情况下，授权状态持久拿不到的情况，这是就需要使用默认的状态来进行展示，所以这里初始化一个默认状态表，该表的数据并不代表一定是该状态。
         */
        public static Map<Integer, Integer> defaultMode;

        /**
         * Rebuilds both maps from scratch on each call, replacing the earlier ones. The values
         * depend on the static version fields set by isSupported.
         */
        public static void initMaps(List<PermissionItem> items) {
            opStatus = new HashMap<Integer, Integer>();
            defaultMode = new HashMap<Integer, Integer>();
            // -1 marks an op that is not available
            opStatus.put(1, 20);
            opStatus.put(2, 14);
            opStatus.put(3, 4);
            opStatus.put(4, 6);
            opStatus.put(5, 24);
            opStatus.put(6, 1);
            opStatus.put(7, -1);
            opStatus.put(8, -1);
            opStatus.put(9, 26);
            opStatus.put(10, -1);
            // Code 11 is set only for majors 5, 6 and 7. Any other major leaves it out of
            // opStatus, so setItems never seeds it.
            if (romMajor == 5) {
                opStatus.put(11, 1);
            } else if (romMajor == 6 || romMajor == 7) {
                opStatus.put(11, -1);
            }
            opStatus.put(12, 1);
            opStatus.put(13, 13);
            opStatus.put(14, 20);
            opStatus.put(15, 6);
            opStatus.put(16, 18);
            opStatus.put(17, 5);
            opStatus.put(18, 15);
            opStatus.put(19, 1);
            opStatus.put(20, 27);
            opStatus.put(21, 10);
            opStatus.put(22, 39);
            opStatus.put(23, 18);
            // Codes 24 and 26 follow shortcutRestricted, so on 6.7 or 6.8 setItems stores status 6
            // for both.
            if (shortcutRestricted) {
                opStatus.put(24, -1);
            } else {
                opStatus.put(24, 1);
            }
            opStatus.put(25, -1);
            if (shortcutRestricted) {
                opStatus.put(26, -1);
            } else {
                opStatus.put(26, 1);
            }
            opStatus.put(27, 1);
            opStatus.put(28, 1);
            opStatus.put(43, 1);
            opStatus.put(44, 1);
            opStatus.put(66, 1);
            opStatus.put(82, 1);
            opStatus.put(83, -1);

            defaultMode.put(1, 8);
            defaultMode.put(2, 8);
            defaultMode.put(3, 8);
            defaultMode.put(4, 8);
            defaultMode.put(5, 5);
            defaultMode.put(6, 4);
            defaultMode.put(9, 8);
            // Example: on 5.0 or 5.1, codes 11 and 12 default to 4; on other Flyme 5 minors, to 5.
            // Outside Flyme 5, code 11 has no default and code 12 defaults to 5.
            if (romMajor == 5) {
                if (romMinor != 0 && romMinor != 1) {
                    defaultMode.put(11, 5);
                } else {
                    defaultMode.put(11, 4);
                }
            }

            if (romMajor == 5 && (romMinor == 0 || romMinor == 1)) {
                defaultMode.put(12, 4);
            } else {
                defaultMode.put(12, 5);
            }
            defaultMode.put(13, 8);
            defaultMode.put(14, 8);
            defaultMode.put(16, 8);
            defaultMode.put(17, 8);
            defaultMode.put(18, 8);
            defaultMode.put(19, 8);
            defaultMode.put(20, 8);
            defaultMode.put(21, 8);
            defaultMode.put(22, 8);
            defaultMode.put(23, 8);
            defaultMode.put(28, 4);
            defaultMode.put(82, 5);

            // PermissionItem entries whose result code equals romCode overwrite or add defaults.
            // When no version matched, romCode is 0, so only items coded 0 apply.
            if (items != null) {
                for (PermissionItem item : items) {
                    if (item.getResultCode() == romCode) {
                        for (Map.Entry<Integer, Integer> entry : item.getIntValues().entrySet()) {
                            int opCode = entry.getKey();
                            int status = entry.getValue();
                            defaultMode.put(opCode, status);
                        }
                    }
                }
            }
        }
    }
}

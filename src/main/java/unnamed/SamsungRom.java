/*
 * Fits PermissionChecker to one device family by reading the installed Settings app version and a
 * device manager package, then maps permission ids to availability, status types and the settings
 * screens that guide the user. The tables match the device only after isSupported has run: it
 * calls loadVersions, trims the version strings, and sets the static managerAppAdapted flag and
 * settingsVersionCode that PermissionTable.initRules reads. setItems then builds the tables and
 * seeds GuidePrefs2 statuses. isGrantable resolves the target screen without opening it,
 * isPermissionEnabled opens it and reports through AppEnv.guideCallback.onSuggest, and getLevel
 * reads a status and records it in AuthRequestPrefs. State is split between static fields shared
 * by all instances and per-instance fields.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamsungRom extends PermissionChecker {
    private static final String logTag = AppEnv.sdkTag;
    /**
     * Static and only ever set to true, so once one isSupported call sets it, it stays true for
     * every instance.
     */
    private static Boolean managerAppAdapted = false;
    /**
     * Holds the raw Settings versionName after loadVersions, then the "major.minor" form after
     * isSupported trims it.
     */
    private static String settingsVersion = "";
    /**
     * Stays 0 until isSupported sees one of the five known Settings versions. initRules applies
     * only the rules whose result code equals this value.
     */
    private static int settingsVersionCode = 0;
    private boolean adapted = true;
    /**
     * Holds the raw manager versionName, which isSupported cuts down to its first dot-separated
     * segment.
     */
    private String managerVersion = "";
    /**
     * Only ever set to true. isGrantable and startCapabilityAuthGuide read it before they use the
     * app-details or capability-manager screens.
     */
    private Boolean settingsAppAdapted = false;
    /**
     * Stays "" when neither manager package is installed. That sends the autostart paths to the
     * non-_cn branch.
     */
    private String managerPackage = "";

    /**
     * Rebuilds both tables, then seeds the stored status of each known id. An id marked -1 is
     * forced to 6. Any other id changes only if its stored status is 0, which becomes 3. For
     * example, id 5 becomes 6, while id 1 with stored status 2 stays 2.
     */
    @Override
    public void setItems(List<PermissionItem> permissionItems) {
        PermissionTable.initRules(permissionItems);
        for (Map.Entry<Integer, Integer> entry : PermissionTable.statusMap.entrySet()) {
            int permissionId = entry.getKey();
            int status = entry.getValue();
            if (status == -1) {
                GuidePrefs2.setAuthStatus(permissionId, 6);
            } else if (GuidePrefs2.getAuthStatus(permissionId) == 0) {
                GuidePrefs2.setAuthStatus(permissionId, 3);
            }
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getDescription() {
        return "samsung";
    }

    /**
     * Example: manager "16.2.04" becomes "16", and Settings "8.0.01" becomes "8.0". That makes the
     * device adapted with code 805. A version with no dot keeps its full string.
     */
    @Override
    public boolean isSupported() {
        loadVersions();
        String[] managerVersionParts = managerVersion.split("\\.");
        String[] settingsVersionParts = settingsVersion.split("\\.");
        if (managerVersionParts.length >= 2) {
            managerVersion = managerVersionParts[0];
        }
        if (settingsVersionParts.length >= 2) {
            settingsVersion = settingsVersionParts[0] + "." + settingsVersionParts[1];
        }
        if ("5.1".equals(settingsVersion)) {
            settingsAppAdapted = true;
        } else if ("6.0".equals(settingsVersion)) {
            settingsAppAdapted = true;
        } else if ("7.0".equals(settingsVersion)) {
            settingsAppAdapted = true;
        } else if ("7.1".equals(settingsVersion)) {
            settingsAppAdapted = true;
        } else if ("8.0".equals(settingsVersion)) {
            settingsAppAdapted = true;
        }
        // Only the listed package and major-version pairs count as adapted. Any other pair leaves
        // managerAppAdapted as it was.
        Boolean isV5Or16 = "com.samsung.android.sm".equals(managerPackage) && ("5".equals(managerVersion) || "16".equals(managerVersion));
        Boolean isCnV1Or2Or3Or16 = "com.samsung.android.sm_cn".equals(managerPackage) && ("1".equals(managerVersion) || "2".equals(managerVersion) || "3".equals(managerVersion) || "16".equals(managerVersion));
        if (isV5Or16 || isCnV1Or2Or3Or16) {
            managerAppAdapted = true;
        }
        if (settingsAppAdapted || managerAppAdapted) {
            adapted = true;
        } else {
            adapted = false;
        }
        if (AppEnv.debugEnabled) {
            LogUtil.logDebug(logTag, "managerAppAdapted:" + managerAppAdapted + " settingsAppAdapted:" + settingsAppAdapted + " isAdapted:" + adapted);
            LogUtil.logDebug(logTag, "managerAppVersion:" + managerVersion + " settingsAppVersion:" + settingsVersion);
        }
        // For any other version, settingsVersionCode keeps its earlier value, which starts at 0.
        if ("5.1".equals(settingsVersion)) {
            settingsVersionCode = 801;
        } else if ("6.0".equals(settingsVersion)) {
            settingsVersionCode = 802;
        } else if ("7.0".equals(settingsVersion)) {
            settingsVersionCode = 803;
        } else if ("7.1".equals(settingsVersion)) {
            settingsVersionCode = 804;
        } else if ("8.0".equals(settingsVersion)) {
            settingsVersionCode = 805;
        }
        return adapted;
    }

    @Override
    public String getSummary() {
        // Returns the trimmed version only after isSupported. Before that it returns the raw name
        // or "".
        return settingsVersion;
    }

    @Override
    public int getStatusCode() {
        return settingsVersionCode;
    }

    @Override
    public Boolean getOverride() {
        return false;
    }

    @Override
    public boolean isRequested(int permissionId) {
        // Reads the table that setItems builds, so setItems must have run first.
        return PermissionTable.typeMap.containsKey(permissionId);
    }

    @Override
    public int getStatusFor(int permissionId) {
        // Ids with no typeMap entry report 3. For example, id 1 gives 4, id 11 gives 5 when the
        // manager is adapted, and id 5 gives 3.
        return PermissionTable.typeMap.containsKey(permissionId) ? PermissionTable.typeMap.get(permissionId) : 3;
    }

    @Override
    public boolean isDenied(int permissionId) {
        // Returns true for every id.
        return true;
    }

    @Override
    public boolean isPermissionEnabled(int permissionId) {
        // Opens the guide screen for the id instead of only reading a state. It returns true
        // whenever dispatch ends without an exception, even when a guide helper skips the launch
        // because its adapted flag is false.
        LogUtil.logDebug(logTag, "SamSungRom.startAuthGuide()");
        try {
            // Id 11 goes to the manager app, ids 24 and 27 go to the superclass request with a tip
            // key, 28, 43 and 44 open this app's details screen, and every other id goes to the
            // capability guide.
            switch (permissionId) {
                case 11:  // 开机自启动管理
                    if (GuidePrefs2.getAuthStatus(permissionId) == 6) {
                        return false;
                    }
                    startManagerAuthGuide(permissionId);
                    return true;
                case 24:  // 使用记录
                    return super.requestPermission(permissionId, "authguide_float_tip_samsung_data_useable");
                case 27:  // 读取通知栏权限
                    return super.requestPermission(permissionId, "authguide_float_tip_samsung_notification");
                case 28:  // 允许通知6.0 - 8.0分段
                    // Both branches open the same details screen. Only the tip key differs between
                    // Settings 8.0 and other versions.
                    if ("8.0".equals(settingsVersion)) {
                        openAppDetails(permissionId, "authguide_float_tip_samsung_allow_notification3");
                        break;
                    } else {
                        openAppDetails(permissionId, "authguide_float_tip_samsung_allow_notification2");
                        break;
                    }
                case 43:
                    openAllowNotification(permissionId);
                    break;
                case 44:
                    openAllowNotification(permissionId);
                    break;
                default:
                    if (GuidePrefs2.getAuthStatus(permissionId) == 6) {
                        return false;
                    }
                    startCapabilityAuthGuide(permissionId);
                    break;
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError(logTag, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean isGrantable(int permissionId) {
        try {
            if (PermissionTable.statusMap.containsKey(permissionId)) {
                PackageManager packageManager = AppEnv.appContext.getPackageManager();
                Intent intent = new Intent();
                // Picks the same manager component that startManagerAuthGuide would open, so the
                // check matches the launch.
                if (permissionId == 11) {
                    // 开机自启动
                    if ("com.samsung.android.sm_cn".equals(managerPackage)) {
                        if ("1".equals(managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                        } else if ("16".equals(managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                        } else if ("2".equals(managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                        } else if ("3".equals(managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                        }
                    } else {
                        intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                    }
                } else {
                    // 基础权限
                    if (permissionId == 24) {
                        // 使用记录
                        return super.hasUsageAccessSettings();
                    } else if (permissionId == 27) {
                        // 通知栏
                        return super.hasNotificationListenerSettings();
                    } else if (permissionId == 28) {
                        // 通知
                        if ("5.1".equals(settingsVersion) || "6.0".equals(settingsVersion) || "7.0".equals(settingsVersion) || "7.1".equals(settingsVersion) || "8.0".equals(settingsVersion)) {
                            // 入口
                            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                        } else {
                            // Settings versions outside the five known ones cannot show this
                            // entry.
                            return false;
                        }
                    } else if (permissionId == 43) {
                        // Ids 43 and 44 are only resolvable from API 23 (M) up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                        } else {
                            return false;
                        }
                    } else if (permissionId == 44) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                        } else {
                            return false;
                        }
                    } else if (permissionId == 82) {
                        // Id 82 is never grantable here.
                        return false;
                    } else {
                        // 通用
                        if (PermissionTable.statusMap.containsKey(permissionId)
                                && PermissionTable.statusMap.get(permissionId) != -1
                                && GuidePrefs2.getAuthStatus(permissionId) != 6
                                && settingsAppAdapted) {
                            // Reached only when the id is not marked -1, its stored status is not
                            // 6, and the Settings app is adapted. Versions 6.0 to 8.0 use the
                            // app-details screen, and any other version uses the capability
                            // manager list.
                            if (settingsVersion.equals("6.0") || settingsVersion.equals("7.0") || settingsVersion.equals("7.1") || settingsVersion.equals("8.0")) {
                                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                            } else {
                                intent.setClassName("com.sec.android.app.capabilitymanager", "com.sec.android.app.cm.ui.CMApplicationListActivity");
                            }
                        }
                    }
                }
                // Resolving does not start anything. A non-null result only means an activity on
                // the device matches the intent.
                ResolveInfo info = packageManager.resolveActivity(intent, 0);
                return info != null;
            }
        } catch (Exception e) {
            // Errors are logged only in debug builds.
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            }
        }

        return false;
    }

    @Override
    public int getLevel(int permissionId) {
        int authState = GuidePrefs2.getAuthStatus(permissionId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(PermissionChecker.permissionNames.get(permissionId))) {
            authState = super.getPermissionStatus(permissionId);
            AuthRequestPrefs.recordAuthEvent(permissionId, authState);
        } else if (permissionId == 44 || permissionId == 43) {
            authState = super.getPermissionStatus(permissionId);
            // Records the one status under both 43 and 44, so the two ids never drift apart.
            AuthRequestPrefs.recordAuthEvent(43, authState);
            AuthRequestPrefs.recordAuthEvent(44, authState);
        } else if (permissionId == 24 || permissionId == 27) {
            authState = super.getPermissionStatus(permissionId);
            AuthRequestPrefs.recordAuthEvent(permissionId, authState);
        }
        return authState;
    }

    /**
     * Reads the Settings versionName, then scans the installed packages and stops at the first
     * manager package found. If neither is installed, or a lookup throws, managerPackage and
     * managerVersion keep their earlier values.
     */
    private void loadVersions() {
        try {
            PackageManager pm = AppEnv.appContext.getPackageManager();
            PackageInfo settingsInfo = pm.getPackageInfo("com.android.settings", 0);
            settingsVersion = settingsInfo.versionName;
            if (AppEnv.debugEnabled) {
                LogUtil.logDebug(logTag, "settings version:" + settingsInfo.versionName);
            }
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    String packageName = packages.get(i).packageName;
                    Boolean found = false;
                    if ("com.samsung.android.sm".equals(packageName)) {
                        managerPackage = "com.samsung.android.sm";
                        found = true;
                    } else if ("com.samsung.android.sm_cn".equals(packageName)) {
                        managerPackage = "com.samsung.android.sm_cn";
                        found = true;
                    }
                    if (found) {
                        PackageInfo updatesInfo = pm.getPackageInfo(managerPackage, 0);
                        managerVersion = updatesInfo.versionName;
                        if (AppEnv.debugEnabled) {
                            LogUtil.logDebug(logTag, "installer version:" + updatesInfo.versionName);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logError(logTag, e.getMessage(), e);
        }
    }

    /**
     * Does nothing unless managerAppAdapted is set. The component and tip key depend on the
     * manager package and its trimmed major version, for example a _cn package at version 1 opens
     * its auto-run screen.
     */
    private void startManagerAuthGuide(int payload) {
        if (managerAppAdapted) {
            Intent intent = new Intent();
            // Intent.FLAG_ACTIVITY_NEW_TASK is needed because the start goes
            // through the application context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String location = "";
            if ("com.samsung.android.sm_cn".equals(managerPackage)) {
                if ("1".equals(managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                    location = "authguide_float_tip_samsung_autostart_sm_cn_v1";
                } else if ("16".equals(managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                    location = "authguide_float_tip_samsung_autostart_sm_v16_2";
                } else if ("2".equals(managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                    location = "authguide_float_tip_samsung_autostart_sm_v16_2";
                } else if ("3".equals(managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                    location = "authguide_float_tip_samsung_autostart_sm_cn_v3";
                }
            } else {
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                location = "authguide_float_tip_samsung_autostart_sm_v16";
            }
            AppEnv.appContext.startActivity(intent);
            // The suggestion is sent only after startActivity returns. If the launch throws, the
            // callback is skipped.
            AppEnv.guideCallback.onSuggest(2, payload, location);
        }
    }

    /**
     * Does nothing unless settingsAppAdapted is set. Settings 6.0 to 8.0 open this app's details
     * screen, and any other adapted version opens the capability manager list.
     */
    private void startCapabilityAuthGuide(int payload) {
        if (settingsAppAdapted) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String location;
            if (settingsVersion.equals("6.0") || settingsVersion.equals("7.0") || settingsVersion.equals("7.1") || settingsVersion.equals("8.0")) {
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                // The "package" extra names this app as the app whose details are opened.
                intent.putExtra("package", AppEnv.appContext.getPackageName());
                location = "authguide_float_tip_samsung_normal_auth_v6";
            } else {
                intent.setClassName("com.sec.android.app.capabilitymanager", "com.sec.android.app.cm.ui.CMApplicationListActivity");
                location = "authguide_float_tip_samsung_normal_auth_v5";
            }
            AppEnv.appContext.startActivity(intent);
            AppEnv.guideCallback.onSuggest(2, payload, location);
        }
    }

    /**
     * Opens this app's details screen with no version check. The caller chooses the tip key sent
     * to the callback.
     */
    private void openAppDetails(int payload, String location) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, payload, location);
    }

    /**
     * Opens the same details screen as openAppDetails, but always reports one fixed tip key.
     */
    private void openAllowNotification(int payload) {
        LogUtil.logDebug(logTag, "openAllowNotification()");
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, payload, "authguide_float_tip_samsung_read_and_write_sdcard_auth");
    }

    /**
     * Holds static tables that each initRules call replaces with new maps, so entries from an
     * earlier call are dropped.
     */
    static class PermissionTable {
        // 1:入口可授权
        // -1:不可授权
        public static Map<Integer, Integer> statusMap;
        /**
         * Maps an id to the status type that getStatusFor reports. Ids absent here fall back to 3
         * in getStatusFor.
         */
        public static Map<Integer, Integer> typeMap;

        /**
         * Loads the defaults first, then lets matching rules add to or overwrite typeMap. Rules
         * never change statusMap. For example, on Settings 8.0 (code 805), a rule with result code
         * 805 and values {24: 4} makes getStatusFor(24) return 4 instead of 3.
         */
        public static void initRules(List<PermissionItem> rulesJson) {
            statusMap = new HashMap<Integer, Integer>();
            typeMap = new HashMap<Integer, Integer>();

            statusMap.put(1, 1);
            statusMap.put(2, 1);
            statusMap.put(3, 1);
            statusMap.put(4, 1);
            statusMap.put(5, -1);
            statusMap.put(6, -1);
            statusMap.put(7, -1);
            statusMap.put(8, -1);
            statusMap.put(9, 1);
            statusMap.put(10, -1);

            // Id 11 is grantable only when the manager app version was recognized.
            if (managerAppAdapted) {
                statusMap.put(11, 1);
            } else {
                statusMap.put(11, -1);
            }

            statusMap.put(12, -1);
            statusMap.put(13, 1);
            statusMap.put(14, 1);
            statusMap.put(15, 1);
            statusMap.put(16, 1);
            statusMap.put(17, 1);
            statusMap.put(18, 1);
            statusMap.put(19, 1);
            statusMap.put(20, 1);
            statusMap.put(21, -1);
            statusMap.put(22, -1);
            statusMap.put(23, 1);
            statusMap.put(24, 1);
            statusMap.put(25, -1);
            statusMap.put(26, -1);
            statusMap.put(27, 1);

            // Id 28 gets both a grantable mark and type 4 only on the five known Settings
            // versions.
            if ("5.1".equals(settingsVersion) || "6.0".equals(settingsVersion) || "7.0".equals(settingsVersion) || "7.1".equals(settingsVersion) || "8.0".equals(settingsVersion)) {
                statusMap.put(28, 1);
                typeMap.put(28, 4);
            } else {
                statusMap.put(28, -1);
            }

            statusMap.put(43, 1);
            statusMap.put(44, 1);
            statusMap.put(82, -1);
            statusMap.put(83, -1);

            typeMap.put(1, 4);
            typeMap.put(2, 4);
            typeMap.put(3, 4);
            typeMap.put(4, 4);
            typeMap.put(9, 4);
            if (managerAppAdapted) {
                typeMap.put(11, 5);
            }
            typeMap.put(13, 4);
            typeMap.put(14, 4);
            typeMap.put(15, 4);
            typeMap.put(16, 4);
            typeMap.put(17, 4);
            typeMap.put(18, 4);
            typeMap.put(19, 4);
            typeMap.put(20, 4);
            typeMap.put(23, 4);

            // A null list keeps the defaults. When settingsVersionCode is still 0, only rules with
            // result code 0 apply.
            if (rulesJson != null) {
                for (PermissionItem rule : rulesJson) {
                    //规则机型
                    if (rule.getResultCode() == settingsVersionCode) {
                        Map<Integer, Integer> jsonRules = rule.getIntValues();

                        for (Map.Entry<Integer, Integer> ruleEntry : jsonRules.entrySet()) {
                            int ruleKey = ruleEntry.getKey();
                            int ruleVal = ruleEntry.getValue();

                            // put overwrites the default type. When two matching rules set the
                            // same id, the later one in the list wins.
                            typeMap.put(ruleKey, ruleVal);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Provides a permission guide for a ROM recognised by a version string starting with "00CN".
 * isSupported sets the shared static version code, setItems builds the static rule tables and
 * seeds stored statuses, and the other overrides open the system app-details screen, a
 * power-saving screen or parent-provided settings based on those tables. Because load filters
 * override items by the version code, isSupported should run before setItems so items for 1101 are
 * picked up. Guide actions start activities from the application context and report a tip key
 * through the guide callback, and isGrantable checks whether a target screen exists before a guide
 * is offered.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NokiaAuthGuide extends PermissionChecker {
    private static final String LOG_TAG = AppEnv.sdkTag;

    /**
     * 0 until isSupported sees a matching version, then 1101; static so the static load can filter
     * override items by it.
     */
    private static int romVersionCode = 0;

    /**
     * Only ever cleared, never reset to true, so a failed check sticks for this instance.
     */
    private boolean supported = true;

    /**
     * Empty strings until isSupported replaces them with whatever the ROM lookup returns.
     */
    private String romName = "";
    private String romVersion = "";


    /**
     * Rebuilds the tables, then forces stored status 6 for each code mapped to -1 and moves codes
     * still stored as 0 to 3. Example: 28 maps to -1 here, so it is stored as 6 on each call even
     * if it was 3; 11 stored as 0 becomes 3.
     */
    @Override
    public void setItems(List<PermissionItem> items) {
        NokiaRuleTable.load(items);

        Set<Map.Entry<Integer, Integer>> entrySet = NokiaRuleTable.statusMap.entrySet();
        for (Map.Entry<Integer, Integer> entry : entrySet) {
            int key = entry.getKey();
            int value = entry.getValue();
            if (value == -1) {
                GuidePrefs2.setAuthStatus(key, 6);
            } else if (GuidePrefs2.getAuthStatus(key) == 0) {
                GuidePrefs2.setAuthStatus(key, 3);
            }
        }
    }

    /**
     * Supported only when the ROM version is non-empty and starts with "00CN", which sets the
     * static version code to 1101. TextUtils.isEmpty treats null as empty, so a null version ends
     * as unsupported before startsWith runs. romName and romVersion are overwritten on every call.
     */
    @Override
    public boolean isSupported() {
        Pair<String, String> resultPair = RomUtils.getRomNameVersionPair2();
        romName = resultPair.first;
        romVersion = resultPair.second;
        if (AppEnv.debugEnabled) {
            LogUtil.logDebug(LOG_TAG, "romName:" + romName);
            LogUtil.logDebug(LOG_TAG, "romVersion:" + romVersion);
        }
        if (TextUtils.isEmpty(romVersion)
                || !romVersion.startsWith("00CN")) {
            supported = false;
        } else {
            romVersionCode = 1101;
        }
        return supported;
    }

    /**
     * Starts the guide for a code and returns whether it was started. 11 opens the system
     * app-details screen and 12 the power-saver exception screen, both returning true; 27 returns
     * the parent's requestPermission result with the notification tip. 24 breaks out directly, and
     * 43 or 44 first open app details, then all three reach the shared requestPermission call
     * after the switch. Other codes open app details with the generic tip only when statusMap
     * holds them with a value other than -1; anything else is false, as is any exception.
     */
    @Override
    public boolean isPermissionEnabled(int permissionId) {
        LogUtil.logDebug(LOG_TAG, "NOKIARom.startAuthGuide()");
        try {
            switch (permissionId) {
                case 11:
                    openAppDetail(permissionId, "authguide_float_tip_nokia_autostart");
                    return true;
                case 12:///后台运行
                    openPowerSaverSettings(permissionId);
                    return true;
                case 24:///许可访问
                    break;
                case 27:///通知权限
                    return super.requestPermission(permissionId, "authguide_float_tip_nokia_notification");
                case 43:
                case 44:
                    openAppDetail(permissionId, "authguide_float_tip_nokia_read_and_write_sdcard_auth");
                    break;
                default:
                    if (NokiaRuleTable.statusMap.containsKey(permissionId)
                            && NokiaRuleTable.statusMap.get(permissionId) != -1) {
                        openAppDetail(permissionId, "authguide_float_tip_nokia_normal_auth");
                        return true;
                    }
                    return false;
            }
            // Reached only by 24, 43 and 44; every other case returns inside the switch.
            return super.requestPermission(permissionId, "authguide_float_tip_nokia_usage");
        } catch (Exception e2) {
            LogUtil.logError(LOG_TAG, e2.getMessage(), e2);
            return false;
        }
    }

    /**
     * Opens the power-saving exception activity of another package and reports the tip key below
     * with suggestion type 2. If that activity is missing, startActivity throws before the
     * callback and the caller returns false.
     */
    private void openPowerSaverSettings(int permissionId) {
        Intent intent = new Intent();
        // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, permissionId, "authguide_float_tip_meizu_power_management");
    }


    /**
     * Opens the settings app's installed-app details screen, passing this app's package name as
     * the "package" extra, then reports the given tip key. Setting NEW_TASK after the extras is
     * fine, since flags only take effect when startActivity runs.
     */
    private void openAppDetail(int permissionId, String tipKey) {
        LogUtil.logDebug(LOG_TAG, "openAppDetailActivity()");
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppEnv.appContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, permissionId, tipKey);
    }

    /**
     * Returns the stored status except for codes read live: 24 and 27 use and record the parent's
     * status, and 43 or 44 take the parent's status for the asked code and record it under both,
     * so the storage pair stays equal.
     */
    @Override
    public int getLevel(int permissionId) {
        int status = GuidePrefs2.getAuthStatus(permissionId);
        if ((permissionId != 44) && (permissionId != 43)) {
            if ((permissionId == 24) || (permissionId == 27)) {
                status = super.getPermissionStatus(permissionId);
                AuthRequestPrefs.recordAuthEvent(permissionId, status);
            }
        } else {
            status = super.getPermissionStatus(permissionId);
            AuthRequestPrefs.recordAuthEvent(43, status);
            AuthRequestPrefs.recordAuthEvent(44, status);
        }
        return status;
    }

    /**
     * Codes absent from statusMap are false outright. 11, 43 and 44 check the system app-details
     * activity, 12 the power-saving exception activity, 24 and 27 defer to the parent's settings
     * checks, and 82 is false. Other codes check app details only when mapped to a value other
     * than -1 and not stored as 6; otherwise no class is set on the intent. Exceptions, such as a
     * null table before setItems, give false and are logged only in debug mode.
     */
    @Override
    public boolean isGrantable(int permissionId) {
        try {
            if (NokiaRuleTable.statusMap.containsKey(permissionId)) {
                PackageManager packageManager = AppEnv.appContext.getPackageManager();
                Intent intent = new Intent();
                if (permissionId == 11) {//自启动
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else if (permissionId == 12) {///后台自启动
                    intent.setClassName("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
                } else if (permissionId == 24) {///许可访问
                    return super.hasUsageAccessSettings();
                } else if (permissionId == 27) {///通知权限
                    return super.hasNotificationListenerSettings();
                } else if ((permissionId == 44) || (permissionId == 43)) {///存储权限授权
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else if (permissionId == 82) {///恢复出厂设置
                    return false;
                } else {//其他权限
                    if (NokiaRuleTable.statusMap.containsKey(permissionId)) {//关键字在NokiaRuleTable中存在

                        if (NokiaRuleTable.statusMap.get(permissionId) != -1) {//关键字在NokiaRuleTable中存在 并且值不为 -1
                            if(GuidePrefs2.getAuthStatus(permissionId) != 6){
                                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                            }
                        }
                    }
                }
                if (packageManager.resolveActivity(intent, 0) != null) {
                    return true;
                }
            }

        } catch (Exception e2) {
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e2.getMessage(), e2);
            }
        }
        return false;
    }

    /**
     * Fixed answer: true for 66, 71, 43 and 44, regardless of the rule tables.
     */
    @Override
    public boolean isRequested(int permissionId) {
        return (permissionId == 66) || (permissionId == 71) || (permissionId == 44) || (permissionId == 43);
    }

    /**
     * True for any code present in typeMap; needs setItems first, since typeMap is null until load
     * runs.
     */
    @Override
    public boolean isDenied(int permissionId) {
        return NokiaRuleTable.typeMap.containsKey(permissionId);
    }

    /**
     * Returns the typeMap value or 3 when absent. Example: 11 gives 4, 12 gives 5, and 24 has no
     * entry and gives 3.
     */
    @Override
    public int getStatusFor(int permissionId) {
        if (NokiaRuleTable.typeMap.containsKey(permissionId)) {
            return NokiaAuthGuide.NokiaRuleTable.typeMap.get(permissionId);
        }
        return 3;
    }

    /**
     * Empty; table changes happen only in setItems.
     */
    @Override
    public void refresh() {

    }

    /**
     * Empty string until isSupported runs, then the ROM name it read.
     */
    @Override
    public String getDescription() {
        return romName;
    }

    /**
     * Empty string until isSupported runs, then the ROM version it read.
     */
    @Override
    public String getSummary() {
        return romVersion;
    }

    /**
     * 1101 once any instance's isSupported has matched the version, else 0.
     */
    @Override
    public int getStatusCode() {
        return romVersionCode;
    }

    @Override
    public Boolean getOverride() {
        return false;
    }


    /**
     * Static tables keyed by code: statusMap gates guiding, where -1 blocks it and forces stored
     * status 6, and typeMap supplies getStatusFor's answer and isDenied's membership. Each load
     * replaces both maps.
     */
    static class NokiaRuleTable {
        public static Map<Integer, Integer> statusMap;
        public static Map<Integer, Integer> typeMap;

        public static void load(List<PermissionItem> items) {
            // New maps on each call, so overrides from an earlier load do not survive a reload.
            NokiaRuleTable.statusMap = new HashMap();
            NokiaRuleTable.typeMap = new HashMap();
            NokiaRuleTable.statusMap.put(1, 1);//定位信息

            NokiaRuleTable.statusMap.put(2, 1);//网络信息
            NokiaRuleTable.statusMap.put(3, 1);//电话信息
            NokiaRuleTable.statusMap.put(4, 1);//手机信息
            NokiaRuleTable.statusMap.put(5, -1);
            NokiaRuleTable.statusMap.put(6, -1);
            NokiaRuleTable.statusMap.put(7, -1);//存储卡读写权限
            NokiaRuleTable.statusMap.put(8, -1);//录音
            NokiaRuleTable.statusMap.put(9, 1);//日历
            NokiaRuleTable.statusMap.put(10, -1);//绑定到快捷方式

            NokiaRuleTable.statusMap.put(11, 1);//自启动
            NokiaRuleTable.statusMap.put(12, 1);//后台运行
            NokiaRuleTable.statusMap.put(13, 1);//内部处理>前台服务
            NokiaRuleTable.statusMap.put(14, 1);//内部处理>语音识别
            NokiaRuleTable.statusMap.put(15, 1);//内部处理>录音
            NokiaRuleTable.statusMap.put(16, 1);//传感器
            NokiaRuleTable.statusMap.put(17, 1);
            NokiaRuleTable.statusMap.put(18, 1);//挂载文件系统
            NokiaRuleTable.statusMap.put(19, 1);//拨号
            NokiaRuleTable.statusMap.put(20, 1);//读取短信
            NokiaRuleTable.statusMap.put(21, 1);//读取日历
            NokiaRuleTable.statusMap.put(22, 1);//读取通讯录
            NokiaRuleTable.statusMap.put(23, 1);//获取最近视野
            NokiaRuleTable.statusMap.put(24, 1);//获取用户使用情况
            NokiaRuleTable.statusMap.put(25, -1);//通知用户访问
            NokiaRuleTable.statusMap.put(26, -1);//推荐扬声器
            NokiaRuleTable.statusMap.put(27, 1);//阅读通知
            NokiaRuleTable.statusMap.put(28, -1);//允许通知

            // 43 and 44 are guidable here, which lets isGrantable get past its membership check
            // and reach their app-details branch.
            NokiaRuleTable.statusMap.put(43, 1);//阅读手机上的文件
            NokiaRuleTable.statusMap.put(44, 1);//阅读SD卡上的文件

            NokiaRuleTable.statusMap.put(82, -1);//恢复出厂设置
            NokiaRuleTable.statusMap.put(83, -1);//启动CPU唤醒锁


            // typeMap covers a subset; codes left out, such as 24, 27 or 43, fall back to 3 in
            // getStatusFor and are not reported by isDenied.
            NokiaRuleTable.typeMap.put(11, 4);//自启动
            NokiaRuleTable.typeMap.put(12, 5);//后台运行

            NokiaRuleTable.typeMap.put(1, 5);//gps定位
            NokiaRuleTable.typeMap.put(2, 5);//网络
            NokiaRuleTable.typeMap.put(18, 5);//挂载文件系统
            NokiaRuleTable.typeMap.put(9, 5);//日历

            NokiaRuleTable.typeMap.put(4, 5);//读取手机信息
            NokiaRuleTable.typeMap.put(13, 5);//前台服务
            NokiaRuleTable.typeMap.put(15, 5);//内部处理>录音
            NokiaRuleTable.typeMap.put(20, 5);//读取短信

            NokiaRuleTable.typeMap.put(22, 4);//读取联系人
            NokiaRuleTable.typeMap.put(21, 4);//读取日历
            NokiaRuleTable.typeMap.put(19, 5);//拨号
            NokiaRuleTable.typeMap.put(3, 5);//电话信息
            NokiaRuleTable.typeMap.put(17, 5);
            NokiaRuleTable.typeMap.put(14, 5);//内部处理>语音识别
            NokiaRuleTable.typeMap.put(16, 5);//传感器
            NokiaRuleTable.typeMap.put(23, 5);//获取最近视野

            // Only items whose result code matches the static version code apply, and only to
            // typeMap. Example: with 1101 set, an item mapping 24 to 5 makes isDenied(24) true and
            // getStatusFor(24) return 5. If isSupported has not succeeded the code is still 0, so
            // only items with result code 0 match.
            if (null != items) {
                for (PermissionItem brandItem : items) {
                    if (brandItem.getResultCode() == romVersionCode) {
                        for (Map.Entry<Integer, Integer> entry : brandItem.getIntValues().entrySet()) {
                            int key = entry.getKey();
                            int value = entry.getValue();
                            NokiaRuleTable.typeMap.put(key, value);
                        }
                    }
                }
            }
        }

    }
}

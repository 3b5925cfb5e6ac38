/*
 * Drives a permission guide for one device ROM. isSupported reads the ROM name and version and
 * sets a shared static version code. setItems rebuilds the static rule tables and seeds stored
 * statuses, and the other overrides answer queries or open settings screens in other packages from
 * those tables. The tables and version code are static and shared by every instance, and load
 * filters override items by that code, so isSupported should run before setItems for overrides to
 * match. Guide actions start activities from the application context and then report a tip key
 * through the guide callback.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmuiAuthGuide extends PermissionChecker {

    /**
     * Static so the static load can compare override items against it; stays 0 until some
     * instance's isSupported recognises the version, then holds 1001.
     */
    private static int romVersionCode = 0;

    /**
     * Starts true and is only ever cleared, never set back, so once a check fails this instance
     * keeps reporting unsupported.
     */
    private boolean supported = true;

    private String romName;
    private String romVersion;

    /**
     * Rebuilds both rule tables, then syncs stored statuses: a code mapped to -1 is forced to 6 on
     * every call, while any other code is set to 3 only if its stored status is still 0, so a
     * status already recorded is kept. Example: code 7 maps to -1 and is stored as 6; code 1
     * stored as 0 becomes 3, but stored as 1 it stays 1.
     */
    @Override
    public void setItems(List<PermissionItem> items) {
        EmuiRuleTable.load(items);

        Set<Map.Entry<Integer, Integer>> entrySet = EmuiRuleTable.statusMap.entrySet();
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
     * Reports support only when AppEnv.skipAutoCheck is set and the ROM version string is exactly
     * "V2.0"; an empty or null version, any other version, or an exception during the check clears
     * supported. On success the static version code becomes 1001, which later selects override
     * items in load. romName and romVersion are filled here for getDescription and getSummary and
     * stay null if this branch never runs.
     */
    @Override
    public boolean isSupported() {
        if (!AppEnv.skipAutoCheck) {
            supported = false;
        } else {
            Pair<String, String> resultPair = RomUtils.getRomNameVersionPair2();
            romName = resultPair.first;
            romVersion = resultPair.second;
            if (AppEnv.debugEnabled)
                LogUtil.logDebug(AppEnv.sdkTag, "rom version:"
                        + romVersion);
            try {
                if (TextUtils.isEmpty(romVersion))
                    supported = false;
                else if (romVersion.equals("V2.0")) {
                    romVersionCode = 1001;
                } else
                    supported = false;
            } catch (Exception e) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Despite the name, this starts the guide for one code and returns whether a guide was
     * started. Codes 5, 11 and 28 open the app entry screen in another package, 12 opens a
     * memory-clean settings screen, and 24 and 27 are handed to the parent's requestPermission
     * with their tip keys. Other codes open the app entry with a generic tip only if statusMap
     * holds them with a value other than -1; an absent code falls out of the switch as false. Any
     * exception, including a null table before setItems, is logged and yields false.
     */
    @Override
    public boolean isPermissionEnabled(int permission) {
        LogUtil.logDebug(AppEnv.sdkTag, "EMUIRom.startAuthGuide()");
        boolean result = false;
        try {
            switch (permission) {
                case 5: {
                    openAppDetail(permission, "authguide_float_tip_qiku_float_windows");//悬浮窗口
                    result = true;
                    break;
                }
                case 24: {///许可访问
                    result = super.requestPermission(permission, "authguide_float_tip_qiku_usage");
                    break;
                }
                case 28: {///允许通知
                    openAppDetail(permission, "authguide_float_tip_qiku_allow_notification");
                    result = true;
                    break;
                }
                case 27: {///通知权限
                    return super.requestPermission(permission, "authguide_float_tip_qiku_notification");
                }
                case 11: {
                    openAppDetail(permission, "authguide_float_tip_qiku_autostart");
                    result = true;
                    break;
                }
                case 12: {///设置-内存管理-》后台活动
                    openBackgroundSettings(permission);
                    result = true;
                    break;
                }
                default:
                    if (!EmuiRuleTable.statusMap.containsKey(permission))
                        break;
                    if (EmuiRuleTable.statusMap.get(permission) == -1) {
                        return false;
                    } else {
                        openAppDetail(permission, "authguide_float_tip_qiku_normal_auth");
                        result = true;
                    }
            }
        } catch (Exception e2) {
            LogUtil.logError(AppEnv.sdkTag, e2.getMessage(), e2);
            return false;
        }
        return result;
    }

    /**
     * Opens a memory-clean settings activity in another package, then reports the
     * background-activity tip with suggestion type 2. NEW_TASK is set because the start comes from
     * the application context; if the activity is not installed, startActivity throws before the
     * callback and the caller's catch returns false.
     */
    private void openBackgroundSettings(int type) {
        LogUtil.logDebug(AppEnv.sdkTag, "openBackgroundActivity()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.qiku.android.security", "com.qiku.android.security.ui.activity.memclean.MemoryCleanSettingActivity");
        AppEnv.appContext.startActivity(intent);
        AppEnv.guideCallback.onSuggest(2, type, "authguide_float_tip_qiku_background_activity");
    }

    // Opens the app entry of com.qihoo360.mobilesafe with this app's package as plugin target.
    private void openAppDetail(int authCode, String summary) {
        // The callback runs only after startActivity returns, so a missing target activity skips
        // the tip and the exception reaches the caller.
        LogUtil.logDebug(AppEnv.sdkTag, "openAppDetailActivity()");
        Intent target = new Intent();
        // Intent.FLAG_ACTIVITY_NEW_TASK is required when starting from the
        // application context.
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");

        target.putExtra("itextra_key_from", 508);

        Intent pluginIntent = new Intent();
        pluginIntent.putExtra("extra_key_app_pkgname", AppEnv.appContext.getPackageName());
        target.putExtra("itextra_key_target_plugin_intent", pluginIntent);
        AppEnv.appContext.startActivity(target);
        AppEnv.guideCallback.onSuggest(2, authCode, summary);
    }

    /**
     * Starts from the stored status and replaces it with a live reading for some codes. For 5 it
     * reads app op 24 and uses the mode only when it differs from MODE_DEFAULT, recording it;
     * otherwise the stored value is returned unrecorded. For 24, 27, 66 and 71 it uses and records
     * the parent's status. For 43 and 44 the parent's status for the asked code is recorded under
     * both codes, keeping the pair in step. Any other code returns the stored status unchanged.
     */
    @Override
    public int getLevel(int authCode) {
        int k = GuidePrefs2.getAuthStatus(authCode);
        if ((authCode != 44) && (authCode != 43)) {
            if (authCode == 5) {
                // app op 24: system alert window
                int result = PermissionHelper.getAppOpState(AppEnv.appContext, 24);
                if (result != AppOpsManager.MODE_DEFAULT) {
                    AuthRequestPrefs.recordAuthEvent(authCode, result);
                    k = result;
                }
            } else if ((authCode == 24) || (authCode == 27) || (authCode == 66) || (authCode == 71)) {
                k = super.getPermissionStatus(authCode);
                AuthRequestPrefs.recordAuthEvent(authCode, k);
            }
        } else {
            k = super.getPermissionStatus(authCode);
            AuthRequestPrefs.recordAuthEvent(43, k);
            AuthRequestPrefs.recordAuthEvent(44, k);
        }
        return k;
    }


    /**
     * Answers whether a guide screen resolves on this device. Code 12 checks the memory-clean
     * settings activity and 82 is always false; any other code checks the external app entry
     * activity only if statusMap holds it with a value other than -1 and its stored status is not
     * 6, otherwise no class is set on the intent. Exceptions, such as a null table before
     * setItems, give false and are logged only in debug mode.
     */
    @Override
    public boolean isGrantable(int authCode) {
        try {
            PackageManager packageManager = AppEnv.appContext.getPackageManager();
            Intent intent = new Intent();
            if (authCode == 12) {//后台自启动
                intent.setClassName("com.qiku.android.security", "com.qiku.android.security.ui.activity.memclean.MemoryCleanSettingActivity");
            } else if (authCode == 82) {///恢复出厂设置
                return false;
            } else {//其他权限
                if (EmuiRuleTable.statusMap.containsKey(authCode)) {//关键字在EmuiRuleTable中存在

                    if (EmuiRuleTable.statusMap.get(authCode) != -1) {//关键字在EmuiRuleTable中存在 并且值不为 -1
                        if(GuidePrefs2.getAuthStatus(authCode) != 6){
                            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
                        }
                    }
                }
            }
            if (packageManager.resolveActivity(intent, 0) != null) {
                return true;
            }
        } catch (Exception e2) {
            if (AppEnv.debugEnabled) {
                LogUtil.logError(AppEnv.sdkTag, e2.getMessage(), e2);
            }
        }
        return false;
    }

    /**
     * Fixed answer: true only for codes 66 and 71, independent of the rule tables.
     */
    @Override
    public boolean isRequested(int authCode) {
        return (authCode == 66) || (authCode == 71);
    }

    /**
     * True for any code with an entry in typeMap, whatever its value; typeMap is null until
     * setItems runs, so an earlier call throws.
     */
    @Override
    public boolean isDenied(int authCode) {
        return EmuiRuleTable.typeMap.containsKey(authCode);
    }

    /**
     * Returns the typeMap value for the code, or 3 when absent. Example: after load, 11 gives 5, 6
     * gives 4, and 7 gives 3 unless an override item added it.
     */
    @Override
    public int getStatusFor(int authCode) {
        if (EmuiRuleTable.typeMap.containsKey(authCode)) {
            return EmuiAuthGuide.EmuiRuleTable.typeMap.get(authCode);
        }
        return 3;
    }

    /**
     * Nothing to reload here; the tables change only through setItems.
     */
    @Override
    public void refresh() {

    }

    /**
     * ROM name read in isSupported; null before it runs or when the auto-check branch was skipped.
     */
    @Override
    public String getDescription() {
        return romName;
    }

    /**
     * ROM version read in isSupported; null before it runs or when the auto-check branch was
     * skipped.
     */
    @Override
    public String getSummary() {
        return romVersion;
    }

    /**
     * Shared static code: 0 until some instance's isSupported recognises "V2.0", then 1001.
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
     * Holds two static lookup tables keyed by code: statusMap gates guiding, where -1 blocks the
     * guide and forces stored status 6, and typeMap supplies getStatusFor's answer and isDenied's
     * membership. Both are replaced wholesale on each load.
     */
    static class EmuiRuleTable {
        public static Map<Integer, Integer> statusMap;
        public static Map<Integer, Integer> typeMap;

        public static void load(List<PermissionItem> items) {
            // Fresh maps on every call drop overrides from earlier calls, so reloading with the
            // same items gives the same tables.
            EmuiRuleTable.statusMap = new HashMap();
            EmuiRuleTable.typeMap = new HashMap();
            EmuiRuleTable.statusMap.put(1, 1);//1>定位服务>定位信息
            EmuiRuleTable.statusMap.put(2, 1);//1>定位服务>网络信息
            EmuiRuleTable.statusMap.put(3, 1);//1>手机信息>电话信息
            EmuiRuleTable.statusMap.put(4, 1);//1>手机信息>手机信息
            EmuiRuleTable.statusMap.put(5, 1);//1>协助管理功能>浮窗信息
            EmuiRuleTable.statusMap.put(6, 1);//1>协助管理功能>调出设置
            EmuiRuleTable.statusMap.put(7, -1);//1>存储空间>存储卡读写权限
            EmuiRuleTable.statusMap.put(8, -1);//1>声音和图像数据
            EmuiRuleTable.statusMap.put(9, 1);//1>使用日历&&提醒
            EmuiRuleTable.statusMap.put(10, -1);//1>绑定到快捷方式3
            EmuiRuleTable.statusMap.put(11, 1);//2>权限>自启动管理
            EmuiRuleTable.statusMap.put(12, 1);//2>权限>后台自启动管理
            EmuiRuleTable.statusMap.put(13, 1);//4>内部处理>前台服务
            EmuiRuleTable.statusMap.put(14, 1);//4>内部处理>语音识别
            EmuiRuleTable.statusMap.put(15, -1);//4>内部处理>录音
            EmuiRuleTable.statusMap.put(16, 1);//4>内部处理>数据传感器
            EmuiRuleTable.statusMap.put(17, 1);
            EmuiRuleTable.statusMap.put(18, 1);//4>内部处理>挂载文件系统
            EmuiRuleTable.statusMap.put(19, 1);//4>内部处理>拨打电话
            EmuiRuleTable.statusMap.put(20, 1);//4>内部处理>读写短信
            EmuiRuleTable.statusMap.put(21, 1);//4>内部处理>读写日历
            EmuiRuleTable.statusMap.put(22, 1);//4>内部处理>读写通信录
            EmuiRuleTable.statusMap.put(23, 1);//4>内部处理>最近视野
            EmuiRuleTable.statusMap.put(24, 1);//4>内部处理>用户使用情况
            EmuiRuleTable.statusMap.put(25, -1);//4>内部处理>通知用户访问
            EmuiRuleTable.statusMap.put(26, -1);//4>内部处理>推荐扬声器
            EmuiRuleTable.statusMap.put(27, 1);//4>内部处理>阅读通知
            EmuiRuleTable.statusMap.put(28, 1);//6>通知和状态栏图标

            EmuiRuleTable.statusMap.put(43, -1);
            EmuiRuleTable.statusMap.put(44, -1);

            EmuiRuleTable.statusMap.put(82, -1);//恢复出厂设置
            EmuiRuleTable.statusMap.put(83, -1);//启动CPU唤醒锁


            // typeMap gets its own subset; codes absent here, such as 7 or 24, fall back to 3 in
            // getStatusFor and are not reported by isDenied.
            EmuiRuleTable.typeMap.put(11, 5);//自启动管理
            EmuiRuleTable.typeMap.put(12, 5);//后台自启动管理

            EmuiRuleTable.typeMap.put(1, 8);//1>定位服务>定位信息
            EmuiRuleTable.typeMap.put(2, 8);//1>定位服务>网络信息
            EmuiRuleTable.typeMap.put(3, 8);//1>手机信息>电话信息
            EmuiRuleTable.typeMap.put(4, 8);//1>手机信息>手机信息
            EmuiRuleTable.typeMap.put(9, 8);//1>使用日历&&提醒
            EmuiRuleTable.typeMap.put(13, 8);//4>内部处理>前台服务
            EmuiRuleTable.typeMap.put(14, 8);//4>内部处理>语音识别
            EmuiRuleTable.typeMap.put(16, 8);//4>内部处理>数据传感器
            EmuiRuleTable.typeMap.put(17, 8);
            EmuiRuleTable.typeMap.put(18, 8);//4>内部处理>挂载文件系统
            EmuiRuleTable.typeMap.put(19, 8);//4>内部处理>拨打电话
            EmuiRuleTable.typeMap.put(20, 8);//4>内部处理>读写短信
            EmuiRuleTable.typeMap.put(21, 8);//4>内部处理>读写日历
            EmuiRuleTable.typeMap.put(22, 8);//4>内部处理>读写通信录
            EmuiRuleTable.typeMap.put(23, 8);//4>内部处理>最近视野
            EmuiRuleTable.typeMap.put(5, 5);//1>协助管理功能>浮窗信息
            EmuiRuleTable.typeMap.put(6, 4);//1>协助管理功能>调出设置

            EmuiRuleTable.typeMap.put(28, 5);//6>通知和状态栏图标

            // Override items apply only when their result code equals the current static version
            // code, and they write into typeMap alone, replacing built-in values; statusMap is
            // never overridden. Example: with version code 1001, an item with result code 1001
            // mapping 11 to 8 makes getStatusFor(11) return 8 instead of 5. A null list keeps the
            // built-in tables.
            if (null != items) {
                for (PermissionItem brandItem : items) {
                    if (brandItem.getResultCode() == romVersionCode) {
                        for (Map.Entry<Integer, Integer> entry : brandItem.getIntValues().entrySet()) {
                            int key = entry.getKey();
                            int value = entry.getValue();
                            EmuiRuleTable.typeMap.put(key, value);
                        }
                    }
                }
            }
        }

    }
}

/*
 * Maps numeric permission ids to Android permission names and group labels, and reports or
 * requests each id's state for the app held in AppEnv. Two static maps, filled once when the class
 * loads, feed getPermissionStatus. That method sends a few ids to dedicated checks (usage stats,
 * notification listener, storage, the notification app-op, overlay, write-settings) and runs the
 * rest through a runtime permission check on the mapped name. Results are the codes 1, 2 or 6, and
 * 6 also covers any check that throws. requestPermission opens system settings screens for just
 * two ids. Every check reads AppEnv.appContext, so it must be set before any of these methods run.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionChecker {
    //权限名称
    public static final Map<Integer, String> permissionNames = new HashMap<Integer, String>();

    //权限组
    public static final Map<Integer, String> permissionGroups = new HashMap<Integer, String>();

    static {

        // Ids are map keys, and several ids share one name: 1 and 18 both give SEND_SMS, and 16,
        // 23 and 46 give RECEIVE_MMS, so a name cannot be turned back into a single id. Ids mapped
        // to an empty string, and ids absent from the map, fail the TextUtils.isEmpty test in
        // getPermissionStatus and yield 6 unless an earlier branch handles them.
        permissionNames.put(1, "android.permission.SEND_SMS");
        permissionNames.put(2, "android.permission.READ_SMS");
        permissionNames.put(3, "android.permission.READ_CONTACTS");
        permissionNames.put(4, "android.permission.READ_CALL_LOG");
        permissionNames.put(5, "");
        permissionNames.put(6, "");
        permissionNames.put(7, "");
        permissionNames.put(8, "");
        permissionNames.put(9, "android.permission.CAMERA");
        permissionNames.put(10, "");
        permissionNames.put(11, "");
        permissionNames.put(12, "");
        permissionNames.put(13, "android.permission.CALL_PHONE");
        permissionNames.put(14, "android.permission.RECEIVE_MMS");
        permissionNames.put(15, "android.permission.READ_PHONE_STATE");
        permissionNames.put(16, "android.permission.RECEIVE_MMS");
        permissionNames.put(17, "android.permission.WRITE_CONTACTS");
        permissionNames.put(18, "android.permission.SEND_SMS");
        permissionNames.put(19, "android.permission.ACCESS_FINE_LOCATION");
        permissionNames.put(20, "android.permission.RECORD_AUDIO");
        permissionNames.put(21, "android.permission.CHANGE_WIFI_STATE");
        permissionNames.put(22, "android.permission.BLUETOOTH_ADMIN");
        permissionNames.put(23, "android.permission.RECEIVE_MMS");
        permissionNames.put(24, "");
        permissionNames.put(25, "");
        permissionNames.put(26, "");
        permissionNames.put(27, "");
        permissionNames.put(28, "");
        permissionNames.put(29, "android.permission.WRITE_CONTACTS");
        permissionNames.put(30, "android.permission.GET_ACCOUNTS");
        permissionNames.put(31, "android.permission.READ_PHONE_STATE");
        permissionNames.put(32, "android.permission.ACCESS_IMS_CALL_SERVICE");
        permissionNames.put(33, "android.permission.CALL_PHONE");
        permissionNames.put(34, "android.permission.WRITE_CALL_LOG");
        permissionNames.put(35, "android.permission.USE_SIP");
        permissionNames.put(36, "android.permission.PROCESS_OUTGOING_CALLS");
        permissionNames.put(37, "android.permission.READ_CALENDAR");
        permissionNames.put(38, "android.permission.WRITE_CALENDAR");
        permissionNames.put(39, "android.permission.BODY_SENSORS");
        permissionNames.put(40, "android.permission.USE_FINGERPRINT");
        permissionNames.put(41, "android.permission.ACCESS_FINE_LOCATION");
        permissionNames.put(42, "android.permission.ACCESS_COARSE_LOCATION");
        permissionNames.put(43, "android.permission.READ_EXTERNAL_STORAGE");
        permissionNames.put(44, "android.permission.WRITE_EXTERNAL_STORAGE");
        permissionNames.put(45, "android.permission.RECEIVE_WAP_PUSH");
        permissionNames.put(46, "android.permission.RECEIVE_MMS");
        permissionNames.put(47, "android.permission.RECEIVE_SMS");
        permissionNames.put(48, "android.permission.READ_CELL_BROADCASTS");
        permissionNames.put(49, "android.permission.MODIFY_AUDIO_SETTINGS");
        permissionNames.put(50, "android.permission.AUTHENTICATE_ACCOUNTS");
        permissionNames.put(51, "android.permission.WRITE_SYNC_SETTINGS");
        permissionNames.put(52, "android.permission.MANAGE_ACCOUNTS");
        permissionNames.put(53, "android.permission.MODIFY_PHONE_STATE");
        permissionNames.put(54, "android.permission.INTERNET");
        permissionNames.put(55, "android.permission.ACCESS_NETWORK_STATE");
        permissionNames.put(56, "android.permission.ACCESS_WIFI_STATE");
        permissionNames.put(57, "android.permission.CHANGE_WIFI_STATE");
        permissionNames.put(58, "android.permission.FLASHLIGHT");
        permissionNames.put(59, "android.permission.WAKE_LOCK");
        permissionNames.put(60, "android.permission.VIBRATE");
        permissionNames.put(61, "android.permission.BLUETOOTH");
        permissionNames.put(62, "android.permission.BLUETOOTH_ADMIN");
        permissionNames.put(63, "android.permission.RESTART_PACKAGES");
        permissionNames.put(64, "android.permission.KILL_BACKGROUND_PROCESSES");
        permissionNames.put(65, "android.permission.GET_TASKS");
        permissionNames.put(66, "android.permission.AUTH_CODE_SYSTEM_ALERT_WINDOW");
        permissionNames.put(67, "android.permission.RECEIVE_BOOT_COMPLETED");
        permissionNames.put(68, "android.permission.CHANGE_NETWORK_STATE");
        permissionNames.put(69, "android.permission.WRITE_SMS");
        permissionNames.put(70, "android.permission.BATTERY_STATS");
        permissionNames.put(71, "android.permission.AUTH_CODE_WRITE_SETTINGS");
        permissionNames.put(72, "android.permission.GET_PACKAGE_SIZE");
        permissionNames.put(73, "android.permission.CLEAR_APP_CACHE");
        permissionNames.put(74, "android.permission.REORDER_TASKS");
        permissionNames.put(75, "android.permission.FORCE_STOP_PACKAGES");
        permissionNames.put(76, "android.permission.EXPAND_STATUS_BAR");
        permissionNames.put(77, "android.permission.ACCESS_MTK_MMHW");
        permissionNames.put(78, "android.permission.READ_SYNC_SETTINGS");
        permissionNames.put(79, "android.permission.PACKAGE_USAGE_STATS");
        permissionNames.put(80, "android.permission.DISABLE_KEYGUARD");
        permissionNames.put(81, "android.permission.UPDATE_DEVICE_STATS");
        permissionNames.put(82, "");
        permissionNames.put(83, "");

        // Exactly 24 ids get a group label, and get returns null for any other id. Nothing in this
        // class reads this map.
        permissionGroups.put(37, "CALENDAR");
        permissionGroups.put(38, "CALENDAR");
        permissionGroups.put(9, "CAMERA");
        permissionGroups.put(3, "CONTACTS");
        permissionGroups.put(29, "CONTACTS");
        permissionGroups.put(30, "CONTACTS");
        permissionGroups.put(41, "LOCATION");
        permissionGroups.put(42, "LOCATION");
        permissionGroups.put(20, "MICROPHONE");
        permissionGroups.put(31, "PHONE");
        permissionGroups.put(33, "PHONE");
        permissionGroups.put(13, "PHONE");
        permissionGroups.put(4, "PHONE");
        permissionGroups.put(34, "PHONE");
        permissionGroups.put(35, "PHONE");
        permissionGroups.put(36, "PHONE");
        permissionGroups.put(39, "SENSORS");
        permissionGroups.put(1, "SMS");
        permissionGroups.put(47, "SMS");
        permissionGroups.put(2, "SMS");
        permissionGroups.put(45, "SMS");
        permissionGroups.put(46, "SMS");
        permissionGroups.put(43, "STORAGE");
        permissionGroups.put(44, "STORAGE");
    }

    /**
     * Subclasses supply these, and none of the concrete methods below calls them.
     */
    public abstract boolean isSupported();
    public abstract boolean isPermissionEnabled(int id);
    public abstract boolean isGrantable(int id);
    public abstract boolean isDenied(int id);
    public abstract int getStatusFor(int id);
    public abstract String getSummary();
    public abstract String getDescription();
    public abstract boolean isRequested(int id);
    public abstract int getLevel(int id);
    public abstract Boolean getOverride();
    public abstract int getStatusCode();
    public abstract void refresh();
    public abstract void setItems(List<PermissionItem> list);

    /**
     * 判断是否存在 usage access 设置页面
     */
    public boolean hasUsageAccessSettings() {
        // Before Lollipop the intent is not resolved at all and false is returned. From Lollipop
        // on, true means at least one activity answers the usage-access settings action, the same
        // test getPermissionStatus runs before it reports 6 for id 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = AppEnv.appContext.getPackageManager();
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNotificationListenerSettings() {
        // Same test as hasUsageAccessSettings, applied to the notification listener settings
        // screen and gated on KitKat. It matches the resolution check getPermissionStatus makes
        // for id 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PackageManager packageManager = AppEnv.appContext.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Branches are tried in order, so ids 24, 27, 43, 44 and 28 never reach the generic name-based
     * path, even though 43 and 44 have names in the map. Ids 66 and 71 get their special checks
     * only inside the generic branch, that is, only from Marshmallow and only while their mapped
     * names stay non-empty. Any id with no matching branch leaves the initial 6.
     */
    public int getPermissionStatus(int permissionType) {
        int permissionStatus = 6;
        try {
            //授权设置,1:已授权;2:未授权;6:不支持
            if (permissionType == 24) {
                //使用情况访问权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PackageManager packageManager = AppEnv.appContext.getPackageManager();
                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // With no settings screen the user has no way to grant usage access, so the id
                    // is reported as unsupported rather than denied.
                    if (list == null || list.size() == 0) {
                        return 6;
                    }

                    // Access is inferred from the data returned. When the app lacks usage access
                    // the query gives an empty list, which yields 2. For a call at 10:00 the
                    // window runs from 09:00 to 10:00. A device with no recorded usage in that
                    // hour also yields 2.
                    long time = System.currentTimeMillis();
                    // A null manager or a failing query throws inside the try, and the method then
                    // returns 6.
                    UsageStatsManager usageStatsManager = (UsageStatsManager) AppEnv.appContext.getSystemService("usagestats");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                    List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                           calendar.getTimeInMillis(), time);
                    if (statsList == null || statsList.isEmpty()) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 6;
                }
            } else if (permissionType == 27) {
                //通知栏读取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PackageManager packageManager = AppEnv.appContext.getPackageManager();
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list == null || list.size() == 0) {
                        return 6;
                    }
                    // The listener checked is the component in AppEnv.serviceComponent, so that
                    // field must be set for this branch to report 1.
                    if (RomUtils.isNotificationListenerEnabled(AppEnv.appContext, AppEnv.serviceComponent)) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else {
                    return 6;
                }
            } else if (permissionType == 44 || permissionType == 43) {
                //存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The read id 43 and the write id 44 share one answer, taken from the write
                    // check.
                    if (RomUtils.canWriteExternalStorage()) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else {
                    // Below Marshmallow storage access is granted at install time, so 1 is
                    // returned without any check.
                    return 1;
                }
            } else if (permissionType == 28) {
                //通知权限
                return checkPostNotificationOp(AppEnv.appContext);
            } else if (!TextUtils.isEmpty(PermissionChecker.permissionNames.get(permissionType)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This branch is reached only from Marshmallow and only for a non-empty mapped
                // name. Before Marshmallow every remaining id returns 6, not 1 as storage does.
                if (permissionType == 66) {
                    //悬浮窗权限
                    if (PermissionHelper.canDrawOverlays(AppEnv.appContext)) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (permissionType == 71) {
                    //修改系统设置权限
                    if (PermissionHelper.canWriteSettings(AppEnv.appContext)) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (PermissionHelper.checkSelfPermission(AppEnv.appContext, PermissionChecker.permissionNames.get(permissionType)) == PackageManager.PERMISSION_GRANTED) {
                    // Any other named id, for example 9, which maps to CAMERA, is checked by name.
                    // Any result other than PERMISSION_GRANTED gives 2.
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller gets 6 and cannot tell a failed
            // check from an unsupported id.
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }

        return permissionStatus;
    }

    /**
     * Returns 1 when the notification app-op is MODE_ALLOWED, 2 for any other mode, and 6 when the
     * reflection fails. The variable named uid holds this status code, not a user id.
     */
    private int checkPostNotificationOp(Context context) {
        int uid = 0;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo ai = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        // The app's uid and package name are passed together to checkOpNoThrow, which checks the
        // op for that pair.
        int uid_ = ai.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION field are looked up by
            // name through reflection. If either is absent on a device, the lookup throws and the
            // method returns 6.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the object passed to getInt is ignored
            // and the op number itself is read.
            int value_ = opPostNotificationValue.getInt(Integer.class);
            Integer result = (Integer) checkOpNoThrowMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(value_), Integer.valueOf(uid_), pkg});
            // Comparing the Integer with MODE_ALLOWED unboxes it, so a null result throws and is
            // caught as 6.
            uid = result == AppOpsManager.MODE_ALLOWED ? 1 : 2;
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            uid = 6;
        }
        return uid;
    }

    /**
     * Only ids 24 and 27 lead to any action. Each opens its settings screen, calls
     * AppEnv.guideCallback.onSuggest with the id and permissionForQueryId, and returns true. Any
     * other id, or an OS version below the gate, returns false with nothing started.
     */
    protected boolean requestPermission(int permissionType, String permissionForQueryId) {
        boolean isRequested = Boolean.FALSE;
        if (permissionType == 24) {
            //使用情况访问权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                // Starting an activity from the application context rather than an activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Nothing checks first that the action resolves, unlike getPermissionStatus. If no
                // activity handles it, startActivity throws to the caller before onSuggest runs.
                AppEnv.appContext.startActivity(intent);
                AppEnv.guideCallback.onSuggest(2, permissionType, permissionForQueryId);
                isRequested = Boolean.TRUE;
            }
        } else if (permissionType == 27) {
            //通知栏读取权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppEnv.appContext.startActivity(intent);
                AppEnv.guideCallback.onSuggest(2, permissionType, permissionForQueryId);
                isRequested = Boolean.TRUE;
            }
        }

        return isRequested;
    }
}

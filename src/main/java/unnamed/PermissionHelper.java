/*
 * Wraps Android permission and settings queries in static helpers that look up platform methods by
 * reflection and turn any failure into a default value instead of an exception. The status checks
 * (checkSelfPermission, shouldShowRationale, the overlay and write-settings checks, and
 * getAppOpState) catch errors, log them through LogUtil under AppEnv.sdkTag, and return -1, false
 * or 3 instead. The overlay and write-settings checks first resolve the matching settings screen
 * for this package and answer false when no activity handles it. permissionNames is a shared
 * static table from integer ids to manifest permission strings, filled once when the class loads.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PermissionHelper {

    /**
     * Public and mutable, so every caller shares one instance. Only the listed ids have entries,
     * and get() on any other id returns null.
     */
    public static HashMap<Integer, String> permissionNames= new HashMap<Integer, String>();
    static {
        permissionNames.put(0, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionNames.put(1, Manifest.permission.ACCESS_FINE_LOCATION);
        permissionNames.put(4, Manifest.permission.READ_CONTACTS);
        permissionNames.put(6, Manifest.permission.READ_CALL_LOG);
        permissionNames.put(10, Manifest.permission.ACCESS_WIFI_STATE);
        permissionNames.put(13, Manifest.permission.CALL_PHONE);
        permissionNames.put(14, Manifest.permission.READ_SMS);
        permissionNames.put(16, Manifest.permission.RECEIVE_SMS);
        permissionNames.put(18, Manifest.permission.RECEIVE_MMS);
        permissionNames.put(19, Manifest.permission.RECEIVE_WAP_PUSH);
        permissionNames.put(20, Manifest.permission.SEND_SMS);
        permissionNames.put(23, Manifest.permission.WRITE_SETTINGS);
        permissionNames.put(24, Manifest.permission.SYSTEM_ALERT_WINDOW);
        permissionNames.put(26, Manifest.permission.CAMERA);
        permissionNames.put(27, Manifest.permission.RECORD_AUDIO);
        permissionNames.put(51, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) from the platform.
     * If the reflective call fails it also returns -1, so a failed lookup reads as denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int permissionStatus = -1;
        Context appContext = context.getApplicationContext();
        try {
            // getDeclaredMethod only finds a method declared on ContextWrapper itself. If none is
            // found it throws NoSuchMethodException, which the catch below logs.
            Method checkSelfPermission = ContextWrapper.class.getDeclaredMethod("checkSelfPermission", String.class);
            permissionStatus = (Integer)checkSelfPermission.invoke(appContext, permission);
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return permissionStatus;
    }

    /**
     * Any status other than 0 counts as not granted, including the -1 that checkSelfPermission
     * returns when reflection fails.
     */
    public static boolean hasPermission(Context context, String permission) {
        int status = checkSelfPermission(context, permission);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks the method up on the runtime class of the PackageManager. getDeclaredMethod throws
     * NoSuchMethodException rather than returning null when the method is absent, and the catch
     * then returns false.
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        boolean rationale = false;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();

            Method method = pm.getClass().getDeclaredMethod("shouldShowRequestPermissionRationale", String.class);
            if (method != null) {
                // setAccessible lets a declared method that is not public be invoked.
                method.setAccessible(true);
                Object result = method.invoke(pm, permission);
                // Any result that is not a Boolean leaves the answer at false.
                if (result instanceof Boolean) {
                    rationale = (Boolean) result;
                }
            }
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            rationale = false;
        }
        return rationale;
    }

    /**
     * Works in two steps. It first checks that a manage-overlay screen for this package resolves,
     * then asks Settings.canDrawOverlays. A missing screen or a reflection failure both give
     * false.
     */
    public static boolean canDrawOverlays(Context context) {
        boolean res = false;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 means no resolve filter is applied. A null result ends the check without any
        // reflection.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return res;
        }
        try {
            // canDrawOverlays is static, so it is invoked with a null receiver.
            Class clazz = Class.forName("android.provider.Settings");
            Method canDrawOverlays = clazz.getMethod("canDrawOverlays", Context.class);
            res = (boolean) canDrawOverlays.invoke(null, context);
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return res;
    }

    /**
     * Uses the same two-step pattern as canDrawOverlays, with the manage-write-settings action and
     * Settings.System.canWrite.
     */
    public static boolean canWriteSettings(Context context) {
        boolean res = false;

        final String action = "android.settings.action.MANAGE_WRITE_SETTINGS";
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return res;
        }
        try {
            // The "$" form is the binary name needed to load the nested Settings.System class.
            Class clazz = Class.forName("android.provider.Settings$System");
            Method canWrite = clazz.getMethod("canWrite", Context.class);
            res = (boolean) canWrite.invoke(null, context);
        } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return res;
    }

    /**
     * Returns 0 when the package manager cannot find this package's own name. GET_ACTIVITIES only
     * adds activity data that is never read here.
     */
    public static int getUid(Context context) {
        int uid = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
        }
        return uid;
    }

    /**
     * Checks a hidden AppOpsManager op code for the calling uid.
     * Returns 1 when the op is allowed, 2 when it is not, 3 when it cannot be checked.
     */
    public static int getAppOpState(Context context, int op) {
        // Stays 3 below KitKat and whenever the reflective call throws.
        int status = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method checkOp = null;
                String callingPackage = context.getPackageName();
                checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder transaction, Binder.getCallingUid returns this process's own
                // uid.
                int checkOpInt = (Integer)checkOp.invoke(appOpsManager, op, Binder.getCallingUid(), callingPackage);
                // Every mode other than MODE_ALLOWED, such as ignored, errored or default, maps to
                // 2.
                if (checkOpInt == AppOpsManager.MODE_ALLOWED) {
                    return 1;
                } else {
                    return 2;
                }
            } catch (Exception e) {
                LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            }
        }
        return status;
    }

    /**
     * Reads AppEnv.appContext rather than taking a parameter, so that field must be set before
     * this is called.
     */
    public static boolean isOverlayPermissionResolvable() {
        PackageManager packageManager = AppEnv.appContext.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // Uses the app's own package name. This only checks that the
        // screen exists, not whether the permission is granted.
        intent.setData(Uri.parse("package:" + AppEnv.appContext.getPackageName()));
        // A null result means no activity on the device handles the overlay settings action.
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Finds the package in the foreground. Before Lollipop it reads the top task's component directly.
 * From Lollipop on, it returns a component built from a package name with an empty class name.
 * That package comes from the usage-stats entry with the latest last-used time in the past minute
 * when a usage-access settings screen exists, and otherwise from the first foreground running
 * process. The usage-stats classes are reached by reflection, and the last package found is kept
 * in a static field to answer when the recent list is empty.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TopAppUtils {
    private final static String TAG = TopAppUtils.class.getSimpleName();
    /**
     * Last non-empty package found from usage stats; returned when the past minute has no entries,
     * and null until first set.
     */
    private static String lastTopPackage;

    private static String getTopPackage(final Context context) {
        String result = "";
        // The branch depends on whether a usage-access settings screen exists, not on whether
        // access is granted; an empty stats result yields "" without falling back to running
        // processes.
        if (isUsageAccessSettingsAvailable(context)) {
            result = getTopPackageByUsageStats(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        } else {
            result = getTopPackageByRunningAppProcesses(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        return "";
    }

    private static String getTopPackageByUsageStats(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null when call getTopPackageByUsageStats(...)");
        }
        String result = "";
        List usageStats = getUsageStatsList(context);
        if (usageStats == null || usageStats.isEmpty()) {
            // May return null if nothing was found before; getTopPackage turns that into ""
            // through TextUtils.isEmpty.
            return lastTopPackage;
        }
        try {
            Class aClass = Class.forName("android.app.usage.UsageStats");
            if (aClass != null) {
                final Method getLastTimeUsedMethod = aClass.getMethod("getLastTimeUsed");
                if (getLastTimeUsedMethod != null) {
                    // Picks the entry with the greatest getLastTimeUsed; for entries used at 100
                    // and 250, the one at 250 wins. The comparator returns 0 only when reflection
                    // fails.
                    Object o = Collections.max(usageStats, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            int result = 0;
                            try {
                                Long firstLastTimeUsed = (Long) getLastTimeUsedMethod.invoke(lhs);
                                Long secondLastTimeUsed = (Long) getLastTimeUsedMethod.invoke(rhs);
                                result = firstLastTimeUsed.longValue() >= secondLastTimeUsed.longValue() ? 1 : -1;
                            } catch (IllegalAccessException | InvocationTargetException e) {
                            }
                            return result;
                        }
                    });
                    Object pkg = invokeMethod("android.app.usage.UsageStats", "getPackageName", o, null, new Object[0]);
                    if (pkg != null) {
                        if (!TextUtils.isEmpty(pkg.toString())) {
                            lastTopPackage = pkg.toString();
                        }
                        // If the chosen entry's package name is empty, the earlier cached package
                        // is returned instead.
                        result = lastTopPackage;
                    }
                }
            }
        } catch (NoSuchMethodException | ClassNotFoundException e) {
        }
        return result;
    }

    public static String getTopPackageByRunningAppProcesses(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null when call getTopPackageByRunningAppProcesses(...)");
        }
        String result = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                // The first process with IMPORTANCE_FOREGROUND and a non-empty package list wins,
                // and its first package is used; when several qualify, list order decides.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.pkgList != null && processInfo.pkgList.length > 0) {
                    result = processInfo.pkgList[0];
                    break;
                }
            }
        }
        return result;
    }

    public static ComponentName getTopAppComponent(final Context context) {
        ComponentName cn;

        if (context == null) {
            throw new IllegalArgumentException("context can not be null when call getTopAppComponent(...)");
        }

        // Before Lollipop the top task gives a full component; a SecurityException leaves it null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            cn = null;
            try {

                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                if (list != null && list.size() > 0) {

                    cn = list.get(0).topActivity;
                }
            } catch (SecurityException e) {
            }
        } else {
            // The class name is left empty, and the package is "" when nothing was found.
            cn = new ComponentName(getTopPackage(context), "");
        }

        return cn;
    }

    private static List getUsageStatsList(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null when call getUsageStatsList(...)");
        }
        Object usm = context.getSystemService("usagestats");
        if (usm != null) {
            int interval = 4;
            long time = System.currentTimeMillis();
            // Asks for stats covering the last 60000 ms up to now.
            Object o = invokeMethod("android.app.usage.UsageStatsManager", "queryUsageStats", usm, new Class[]{Integer.TYPE, Long.TYPE, Long.TYPE}, Integer.valueOf(interval), Long.valueOf(time - 60000), Long.valueOf(time));
            if (o != null) {
                return (List) o;
            }
        }
        return null;
    }

    /**
     * Returns null for a null target or any reflective failure; constructorTypes and
     * constructorArgs are the method's parameter types and arguments, and null types look up a
     * no-argument method.
     */
    private static Object invokeMethod(String className, String methodName, Object object, Class<?>[] constructorTypes, Object... constructorArgs) {
        Object result = null;
        if (object != null) {
            try {
                Class aClass = Class.forName(className);
                if (aClass != null) {
                    Method method = aClass.getMethod(methodName, constructorTypes);
                    if (method != null) {
                        method.setAccessible(true);
                        result = method.invoke(object, constructorArgs);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static boolean isUsageAccessSettingsAvailable(Context context) {
        boolean result = false;
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        try {
            // Only checks whether some activity handles the usage-access settings action; any
            // exception counts as unavailable.
            result = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        } catch (Exception e) {
        }
        return result;
    }

}

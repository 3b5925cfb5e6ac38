/*
 * Keeps one PendantManager for the process and decides from stored settings whether the pendant
 * should be shown. start builds the manager and registers its update receiver, and stop shuts it
 * down if one exists. shouldShowPendant checks the enabled flag and the time window, then applies
 * a rule per type, asking the plugin manager whether packages are present.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lanrovex.LanroVex;

public class PendantHelper {
    private static PendantManager pendantManager;

    public static void start(Context context) {
        pendantManager = new PendantManager(context);
        pendantManager.registerUpdateReceiver(context);
    }

    public static void stop(Context context) {
        if (pendantManager != null) {
            pendantManager.stop();
        }
    }

    /**
     * An empty depend package means there is nothing to wait for, so it counts as satisfied.
     */
    private static boolean isDependSatisfied(Context context) {
        if (!TextUtils.isEmpty(PendantPref.getDependPkg())) {
            if (LanroVex.pluginManager().getPackageInfo(PendantPref.getDependPkg(), 0, 0) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no stored package name the target is treated as not installed.
     */
    private static boolean isPackageInstalled(Context context) {
        if (!TextUtils.isEmpty(PendantPref.getPackageName())) {
            if (LanroVex.pluginManager().getPackageInfo(PendantPref.getPackageName(), 0, 0) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowPendant(Context context) {
        // Seconds, so the config's start and end times are compared in seconds; the window
        // includes the start and excludes the end, and the default end time of -1 keeps the
        // pendant hidden.
        long timeNow = System.currentTimeMillis() / 1000;
        if (PendantPref.isPendantEnabled() && timeNow >= PendantPref.getStartTime() && timeNow < PendantPref.getEndTime()) {
            if (PendantPref.getType() == 1) {
                if (!TextUtils.isEmpty(PendantPref.getIconPath())) {
                    // Type 1 needs a downloaded icon, a recorded install path and an installed
                    // depend package.
                    if (!(TextUtils.isEmpty(PendantPref.getInstallPath()) || !isDependSatisfied(context))) {
                        return true;
                    }
                }
            } else if (PendantPref.getType() == 0) {
                // Type 0 shows only while its package is absent.
                if (!isPackageInstalled(context)) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}

/*
 * Decides whether the uninstall-button dialog may be shown for a package. It uses a confirm flag
 * and close counters in the default Pref preferences, plus a check for any of three listed
 * packages being installed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.List;

public class UninstallDialogHelper {

    private static final List<String> PROTECTED_PACKAGES = new ArrayList<>();

    static {
        PROTECTED_PACKAGES.add("com.qihoo360.mobilesafe");
        PROTECTED_PACKAGES.add("com.qihoo.cleandroid_cn");
        PROTECTED_PACKAGES.add("com.qihoo.appstore");
    }

    /**
     * Tests run in order, and the first that fails returns false: already confirmed, the package
     * equals the first listed one, any listed package installed, ProcessLimiter refusing, or the
     * close-count rule.
     */
    public static boolean shouldShow(String pkg) {
        if (isConfirmed()) {
            return false;
        } else if ("com.qihoo360.mobilesafe".equals(pkg)) {
            return false;
        } else if (hasInstalledGuardApp()) {
            return false;
        } else if (!ProcessLimiter.isAllowed(DockerApplication.getAppContext())) {
            return false;
        } else if (!isCloseCountOk()) {
            return false;
        }
        return true;
    }

    private static boolean isConfirmed() {
        return Pref.getDefaultSharedPreferences().getBoolean("uninstall_btn_dlg_confirm_click", false);
    }

    private static boolean isCloseCountOk() {
        boolean ok = false;
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        if (sp != null) {
            int closeCount = sp.getInt("uninstall_btn_dlg_close_count", 0);
            // A close count of 0 passes. A count of 1 passes only after three days (259,200,000
            // ms) since the stored close time. A count of 2 or more never passes, and neither do
            // null preferences.
            if (!(closeCount > 1)) {
                ok = true;
                if (closeCount == 1 && Math.abs(System.currentTimeMillis() -
                        sp.getLong("uninstall_btn_dlg_close_time", 0)) < 3 * 24 * 3600 * 1000) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    private static boolean hasInstalledGuardApp() {
        Context context = DockerApplication.getAppContext();
        for (String pkg : PROTECTED_PACKAGES) {
            ApplicationInfo info = null;
            try {
                // A listed package counts as installed when getApplicationInfo finds it;
                // NameNotFoundException leaves info null.
                info = context.getPackageManager().getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (info != null) {
                return true;
            }
        }
        return false;
    }
}

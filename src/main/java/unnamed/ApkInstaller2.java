/*
 * Decides through a callback whether a package counts as installed once an APK file is given. It
 * builds shell argument lists for chmod and for pm install, then judges success only by asking
 * PackageManager for the package name. The callback always runs on the caller's thread, before
 * install returns.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.magic.DockerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkInstaller2 {

    public static interface InstallCallback {
        void onSuccess();

        void onFailure();
    }

    public static void install(File apkFile, final String pkgName, final InstallCallback callback) {
        // A null file fails at once. The callback must be non-null, because every path calls it.
        if (apkFile == null) {
            callback.onFailure();
            return;
        }
        try {
            String apkPath = apkFile.getAbsolutePath();
            makeExecutable(apkPath);

            // the install command is assembled but not run; only the installed state is checked
            List<String> list = new ArrayList<String>();
            list.add("-c");
            // From API 17 (JELLY_BEAN_MR1) the pm command also gets -d, which lets pm accept a
            // lower version code. The -r flag is used on every API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                list.add("pm install -r -d '" + apkFile.getAbsolutePath() + "'");
            } else {
                list.add("pm install -r '" + apkFile.getAbsolutePath() + "'");
            }

            // The result depends only on pkgName, not on apkFile, so a package that is already
            // present reports success.
            if (isPackageInstalled(pkgName)) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            // Any exception in the try block ends in onFailure, including one from getAbsolutePath
            // or from isPackageInstalled's caller chain.
            callback.onFailure();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package. That exception, and any
     * other, becomes false.
     */
    private static boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        try {
            PackageManager pm = DockerApplication.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    private static void makeExecutable(final String apkPath) {
        // the chmod command is assembled but not run
        List<String> list = new ArrayList<String>();
        list.add("-c");
        list.add("chmod 755 " + apkPath);
    }
}

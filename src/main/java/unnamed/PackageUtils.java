/*
 * Static helpers over the package manager. They classify installed packages (system, updated
 * system, launchable, self, or in a fixed list) and look up version codes, installation and the
 * MD5 of an app's first signing certificate. They also detect apps whose APK carries only 64-bit
 * ARM native libraries: is64BitApp resolves the APK path and hasArmLibs scans its zip entries, and
 * show64BitDialog builds the matching dialog. The lookups by package name catch failures and fall
 * back to false, -1, null or an empty label.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.qihoo.magicmutiple.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    /**
     * Public, mutable map preloaded with a single package mapped to false.
     */
    public static HashMap<String, Boolean> sSpecialPackages = new HashMap<String, Boolean>();
    static {
        sSpecialPackages.put("com.meizu.gamecenter.service", false);
    }

    /**
     * Eleven entries. isGoogleTail depends on their order, because it searches only from index 3
     * onward.
     */
    private static final String[] KNOWN_GOOGLE_PACKAGES = {
        "com.google.android.gsf",
        "com.google.android.gsf.login",
        "com.google.android.gms",
        "com.google.android.configupdater",
        "com.google.android.setupwizard",
        "com.android.vending",
        "com.google.android.play.games",
        "com.google.android.partnersetup",
        "com.google.android.onetimeinitializer",
        "com.google.android.contacts",
        "com.google.android.syncadapters.contacts"
    };

    public static boolean isSystemApp(PackageInfo p) {
        return (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isUpdatedSystemApp(PackageInfo p) {
        return (p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * True only when the package has a launch intent and carries neither the system flag nor the
     * updated-system flag.
     */
    public static boolean isLaunchable(PackageInfo p, Context ct) {
        return ct.getPackageManager().getLaunchIntentForPackage(p.packageName) != null
                && !isSystemApp(p) && !isUpdatedSystemApp(p);
    }

    /**
     * Compares case-insensitively against the calling app's own package name.
     */
    public static boolean isSelf(PackageInfo p, Context ct) {
         return p.packageName.equalsIgnoreCase(ct.getPackageName());
    }

    /**
     * Case-insensitive match of a name against every entry; isGoogleInfo applies the same test to
     * a PackageInfo's package name.
     */
    public static boolean isGooglePackage(String pkgName) {
        for (int i = 0; i < KNOWN_GOOGLE_PACKAGES.length; i++) {
            if (KNOWN_GOOGLE_PACKAGES[i].equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGoogleInfo(PackageInfo p) {
        for (int i = 0; i < KNOWN_GOOGLE_PACKAGES.length; i++) {
            if (KNOWN_GOOGLE_PACKAGES[i]
                    .equalsIgnoreCase(p.packageName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isGoogleTail(PackageInfo p) {
        // Walks from index 10 down to 3, so only the last eight of the eleven entries match; the
        // first three return false here.
        for (int i = KNOWN_GOOGLE_PACKAGES.length - 1; i >= 3; i--) {
            if (KNOWN_GOOGLE_PACKAGES[i]
                    .equalsIgnoreCase(p.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断应用安装包是否只包含 64 位原生库
     */
    public static boolean is64BitApp(Context context, String pkg) {
        // Stays false if the package is not found or the lookup throws.
        boolean support = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkg, 0);
            String publicSourceDir;// 访问app公用资源目录，包括了res/assets/AndroidManifest.xml等资源
            publicSourceDir = appInfo.publicSourceDir;
            Log.d("TAG", "workround64BitApp " + publicSourceDir);
            support = hasArmLibs(publicSourceDir);

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return support;
    }

    public static void show64BitDialog(final Activity activity,
            final String pkg, boolean ignoreFutureAttempts) {
        // Stays empty when the label lookup fails, so the dialog text is still formatted, with a
        // blank name.
        String name = "";
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(pkg, 0);
            name = activity.getPackageManager().getApplicationLabel(info)
                    .toString();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

        // Copied into a final local so the anonymous listeners below can read it.
        final boolean finishActivity = ignoreFutureAttempts;

        final CommonDialog dialog = new CommonDialog(activity,
                activity.getString(R.string.dlg_not_support_64bit_app_title),
                activity.getString(R.string.dlg_not_support_64bit_app_content,
                        name));

        dialog.setCancelable(false);
        dialog.setOkButton(activity.getString(R.string.visit_weixin_website),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons dismiss the dialog first, then finish the activity only
                        // when ignoreFutureAttempts was true.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Any failure to start a viewer, such as no app handling the link, is
                        // swallowed, so the finish step still runs.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://weixin.qq.com"));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                        }

                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });
        dialog.setCancelButton(activity.getString(R.string.common_cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });

        dialog.show();
    }

    public static boolean hasArmLibs(String path) {
        // A null or empty path returns false without opening anything.
        if (!TextUtils.isEmpty(path)) {
            ZipFile zipfile = null;
            boolean isarmv7 = false;
            boolean isarm64 = false;
            try {
                zipfile = new ZipFile(path);
                String item = null;
                Enumeration<? extends ZipEntry> enumeration = zipfile.entries();
                ZipEntry zipEntry = null;
                while (enumeration.hasMoreElements()) {
                    zipEntry = enumeration.nextElement();
                    item = zipEntry.getName();

                    // Workround path traversal attacks
                    if (item.contains("../")) {
                        Log.d("TAG", "Path traversal attack prevented " + item);
                        continue;
                    }

                    Log.d("TAG", "Path ok " + item);

                    // Directory entries are ignored. The lib/armeabi prefix also matches
                    // lib/armeabi-v7a entries, so any 32-bit ARM folder counts.
                    if (item.startsWith("lib/arm64") && !zipEntry.isDirectory()) {
                        isarm64 = true;
                    } else if (item.startsWith("lib/armeabi")
                            && !zipEntry.isDirectory()) {
                        isarmv7 = true;
                    }
                }
            } catch (Exception e) {
                // An exception in the middle of the scan keeps whatever flags were set so far, and
                // the result is still computed from them.
                Log.e(TAG, " " + e);
            } finally {
                // Closed in finally so the zip handle is released on both success and failure; a
                // failure to close is ignored.
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Example: entries lib/arm64-v8a/libx.so and lib/armeabi-v7a/libx.so set both flags,
            // giving false. With only the arm64 entry the result is true. With no native libraries
            // both flags stay false, and the result is false.
            return isarm64 && !isarmv7;
        }

        return false;
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            // Returns -1 for a missing package, a null info or any lookup error.
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    public static boolean isInstalled(Context context, String packageName) {
        boolean provided = false;

        try {
            // A missing package throws NameNotFoundException, which is caught here, so the method
            // returns false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
        }

        return provided;
    }

    public static String getSignatureMd5(Context context, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                // Only the first signature is hashed. An empty signature array throws inside the
                // try and gives null, as does an empty name.
                return toMd5Hex(info.signatures[0].toByteArray());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    private static String toMd5Hex(byte[] data) {
        return toHex(md5(data));
    }

    private static byte[] md5(byte[] data) {
        MessageDigest md = null;
        try {
            // If MD5 were unavailable, md would stay null and md5 would return null, which toHex
            // passes through as a null string.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md != null) {
            md.update(data);
            return md.digest();
        }
        return null;
    }

    private static String toHex(byte[] data) {
        if (data == null) return null;
        final char[] digits = "0123456789abcdef".toCharArray();
        int mask = 0x0f;
        // Two hex digits per byte, so a 16-byte MD5 digest becomes a 32-character string.
        StringBuilder str = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Example: byte 0xAB is -85 as a Java byte. -85 >> 4 is -6, and masking with 0x0f
            // gives 10, 'a'; -85 & 0x0f gives 11, 'b'; so the byte prints as ab. The mask removes
            // the sign bits that the arithmetic shift copies in.
            str.append(digits[(b >> 4) & mask]);
            str.append(digits[b & mask]);
        }
        return str.toString();
    }
}

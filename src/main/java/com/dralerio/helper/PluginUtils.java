/*
 * Static helpers for a plugin host: asset and file copying, whole-file reads and writes, recursive
 * deletion, a line-based install record, MD5 hex digests, system-property and package probes,
 * memory figures, uid arithmetic and badge drawing on icons. writeInstallInfo and readInstallInfo
 * are a pair that must agree on line order, and getInstalledUid reads that record back from the
 * path PluginDirHelper gives. addSuperscriptIcon falls back to extractZipEntry and
 * decodeBitmapFile when the badge resource cannot be decoded. The cached isYunOs result is the one
 * static field that changes after class load.
 */
package com.dralerio.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.utils.SuperscriptDrawable;

import unnamed.IoUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lanrovex.ReflectUtils;
import lanrovex.ExtendedPackageInfo;
import lanrovex.SystemPropertiesCompat;

public class PluginUtils {

    /**
     * Log tag shared by every logging call in the class.
     */
    private static final String className = PluginUtils.class.getSimpleName();

    /**
     * Copies without overwriting: an existing target file is left as it is.
     */
    public static void copyAsset(Context context, String assetsSrc, String dir, String desc) {
        copyAsset(context, assetsSrc, dir, desc, false);
    }

    /**
     * The target path is dir joined to desc with the platform separator; with force true an
     * existing file is rewritten from the asset.
     */
    public static void copyAsset(Context context, String assetsSrc, String dir, String desc, boolean force) {

        String file = dir + File.separator + desc;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            File dirfile = new File(dir);
            // Missing parent directories are created along with the target directory.
            if (!dirfile.exists())
                dirfile.mkdirs();
            // When the file already exists and force is false, no stream is opened and the finally
            // block closes two nulls.
            if (force || !new File(file).exists()) {
                is = context.getResources().getAssets().open(assetsSrc);
                os = new FileOutputStream(file);
                byte[] buff = new byte[2048];
                int len = 0;
                // Read errors are printed, not rethrown, and a partly written file is removed.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (os != null) {
                IoUtils2.closeQuietly(os);
                new File(file).delete();
            }
        } finally {
            IoUtils2.closeQuietly(os);
            IoUtils2.closeQuietly(is);
        }
    }

    /**
     * Errors are passed to the caller rather than printed, and FileOutputStream truncates any
     * existing destination before the copy starts.
     */
    public static void copyFile(String srcfile, String desfile) throws IOException {
        BufferedInputStream bufis = null;
        BufferedOutputStream bufos = null;
        try {
            bufis = new BufferedInputStream(new FileInputStream(srcfile));
            bufos = new BufferedOutputStream(new FileOutputStream(desfile));
            byte[] data = new byte[8192];
            int len = 0;
            while ((len = (bufis.read(data))) != -1) {
                bufos.write(data, 0, len);
            }
            bufos.flush();
        } finally {
            IoUtils2.closeQuietly(bufis);
            IoUtils2.closeQuietly(bufos);
        }
    }

    /**
     * Writes seven lines in a fixed order: package name, source path, native library dir, version
     * name, install type, uid and version code, with no newline after the last one.
     */
    public static void writeInstallInfo(PackageInfo packageInfo, String src, String des, int installType) {
        File f = new File(des);
        BufferedWriter bw = null;
        try {
            // FileWriter truncates the file, so any earlier record is fully replaced.
            if (!f.exists()) f.createNewFile();
            bw = new BufferedWriter(new FileWriter(f));

            bw.write(packageInfo.packageName);
            bw.newLine();

            // A non-null src overrides the package's own sourceDir as the recorded apk path.
            if (src != null) {
                bw.write(src);
            } else {
                bw.write(packageInfo.applicationInfo.sourceDir);
            }
            bw.newLine();
            bw.write(packageInfo.applicationInfo.nativeLibraryDir);
            bw.newLine();
            // A missing versionName is stored as "0.0.0", so a record read back never holds a null
            // there unless the line itself is missing.
            if (packageInfo.versionName == null) {
                bw.write("0.0.0");
            } else {
                bw.write(packageInfo.versionName);
            }
            bw.newLine();
            // installType, uid and versionCode are each stored as a decimal line, so values above
            // 0xFFFF are kept; readInstallInfo reads them back in this same order.
            bw.write(String.valueOf(installType));
            bw.newLine();
            bw.write(String.valueOf(packageInfo.applicationInfo.uid));
            bw.newLine();
            bw.write(String.valueOf(packageInfo.versionCode));
            Log.i(className, "write install appinfo:packageName=" + packageInfo.packageName + "  sourceDir="
                    + packageInfo.applicationInfo.sourceDir + "  versionName=" + packageInfo.versionName + "  versionCode=" + packageInfo.versionCode + " uid=" + packageInfo.applicationInfo.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils2.closeQuietly(bw);
        }
    }

    /**
     * Returns null when the file cannot be opened or a numeric line fails to parse; the first four
     * lines are taken as plain strings.
     */
    public static ExtendedPackageInfo readInstallInfo(File f) {
        ExtendedPackageInfo pkgInfo = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            pkgInfo = new ExtendedPackageInfo();
            pkgInfo.applicationInfo = new ApplicationInfo();
            pkgInfo.packageName = br.readLine();
            pkgInfo.applicationInfo.sourceDir = br.readLine();
            pkgInfo.applicationInfo.nativeLibraryDir = br.readLine();
            pkgInfo.versionName = br.readLine();
            // These three reads must stay in the order writeInstallInfo wrote them: flags, uid,
            // versionCode, one decimal line each. A file written before holds one char each (flags
            // 1 or 2, never a digit char) and is read with read(), which gives -1 at end of file.
            br.mark(1);
            // Peeks at one character and rewinds, so the same character is read again by whichever
            // branch is taken.
            boolean decimal = Character.isDigit(br.read());
            br.reset();
            // Example: after the version name the file holds "2", then "10057", then "31"; '2' is
            // a digit, so flags=2, uid=10057, versionCode=31. A missing line yields null from
            // readLine, and parseInt then throws, so the whole result becomes null.
            pkgInfo.pluginFlags = decimal ? Integer.parseInt(br.readLine()) : br.read();
            pkgInfo.applicationInfo.uid = decimal ? Integer.parseInt(br.readLine()) : br.read();
            pkgInfo.versionCode = decimal ? Integer.parseInt(br.readLine()) : br.read();
            // The user id comes from the file's own path, not from its contents.
            pkgInfo.pluginVersion = PluginDirHelper.parseUserId(f.getAbsolutePath());
            Log.i(className, "read install appinfo:" + " packageName=" + pkgInfo.packageName + " sourceDir=" + pkgInfo.applicationInfo.sourceDir + " nativeLibraryDir=" + pkgInfo.applicationInfo.nativeLibraryDir + " versionName=" + pkgInfo.versionName + " uid=" + pkgInfo.applicationInfo.uid + " installType=" + pkgInfo.pluginFlags + " versionCode=" + pkgInfo.versionCode + " userId = " + pkgInfo.pluginVersion);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            // Any partly filled object is dropped, so callers see either a full record or null.
            pkgInfo = null;
        } finally {
            IoUtils2.closeQuietly(br);
        }
        return pkgInfo;
    }

    public static void deleteFile(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Children are removed before their parent because File.delete does not remove a directory
     * that still holds entries; a missing path falls through to a delete that simply does nothing.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * Replaces the file's contents with data; exceptions reach the caller.
     */
    public static void writeBytes(File file, byte[] data) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
        } finally {
            IoUtils2.closeQuietly(os);
        }
    }

    /**
     * Loads the whole file into memory through an 8 KB buffer; exceptions reach the caller.
     */
    public static byte[] readBytes(File file) throws IOException {
        FileInputStream is = null;
        try {
            ByteArrayOutputStream bufos = new ByteArrayOutputStream();
            is = new FileInputStream(file);
            byte[] data = new byte[8192];
            int len = 0;
            while ((len = (is.read(data))) != -1) {
                bufos.write(data, 0, len);
            }
            byte[] buf = bufos.toByteArray();
            bufos.close();
            return buf;
        } finally {
            IoUtils2.closeQuietly(is);
        }
    }

    /**
     * Gives 32 uppercase hex characters for the 16-byte digest, or null when the MD5 algorithm is
     * unavailable.
     */
    public static String md5Hex(byte[] buf) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(buf);
            return toHex(result);
        } catch (NoSuchAlgorithmException e) {
            Log.e(className, "Md5 Fail");
        }
        return null;
    }

    /**
     * Uppercase table, so md5Hex output uses A to F.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask is needed because bytes are signed: 0xAF is -81, and -81 >> 4 is -6, which
            // masked with 0xF gives 10, so 'A'; the low nibble 0xF gives 'F'.
            r.append(HEX_DIGITS[(b >> 4) & 0xF]);
            r.append(HEX_DIGITS[b & 0xF]);
        }
        return r.toString();
    }

    /**
     * True only when the ro.build.uiversion property is non-empty and starts with "360".
     */
    public static boolean isQihooOs() {
        String method = "ro.build.uiversion";
        String defaultValue = "";
        String UI_VERSION = SystemPropertiesCompat.getProperty(method, defaultValue);
        if (UI_VERSION != null && UI_VERSION.length() > 0) {
            return UI_VERSION.startsWith("360");
        } else {
            return false;
        }
    }

    /**
     * Field-by-field copy into a new object; object fields such as service, process and the client
     * strings are shared references, not copies.
     */
    public static ActivityManager.RunningServiceInfo copyRunningServiceInfo(ActivityManager.RunningServiceInfo pids) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.activeSince = pids.activeSince;
        info.service = pids.service;
        info.clientCount = pids.clientCount;
        info.clientLabel = pids.clientLabel;
        info.clientPackage = pids.clientPackage;
        info.crashCount = pids.crashCount;
        info.flags = pids.flags;
        info.foreground = pids.foreground;
        info.lastActivityTime = pids.lastActivityTime;
        info.pid = pids.pid;
        info.process = pids.process;
        info.restarting = pids.restarting;
        info.started = pids.started;
        info.uid = pids.uid;
        return info;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the icon's size with the badge drawn over it, or the
     * original icon when no badge bitmap can be obtained.
     */
    public static Bitmap addSuperscriptIcon(Context pluginContext, Bitmap icon) {
        Bitmap superscript = BitmapFactory.decodeResource(pluginContext.getResources(), R.drawable.main_grid_item_pkg_icon_superscript);
        // Fallback path: the badge PNG is cached in the files dir and extracted from the package's
        // own apk only the first time it is missing.
        if (superscript == null) {
            File superscriptFile = new File(pluginContext.getFilesDir().getAbsolutePath(),
                    "main_grid_item_pkg_icon_superscript.png");
            if (!superscriptFile.exists()) {
                extractZipEntry(pluginContext.getPackageResourcePath(),
                        "res/drawable-xhdpi-v4/main_grid_item_pkg_icon_superscript.png",
                        superscriptFile.getAbsolutePath());
            }
            superscript = decodeBitmapFile(superscriptFile.getAbsolutePath());
        }

        // The badge size is 6 dp converted to pixels for this context's display.
        if (superscript != null) {
            SuperscriptDrawable d = new SuperscriptDrawable(superscript);
            d.setBadgeSize(ReflectUtils.dpToPx(pluginContext, 6));
            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The icon is drawn first at the origin so the drawable painted after it lands on top.
            canvas.drawBitmap(icon, 0, 0, paint);
            d.draw(canvas);
            return bitmap;
        }
        return icon;
    }

    public static boolean isSystemApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * All three packages must be installed; the first one missing returns false without checking
     * the rest.
     */
    public static boolean hasGoogleServices(Context c) {
        PackageManager pm = c.getPackageManager();

        PackageInfo info = getPackageInfoSafe(pm, "com.google.android.gsf");
        if (info == null) {
            return false;
        }

        info = getPackageInfoSafe(pm, "com.google.android.gsf.login");
        if (info == null) {
            return false;
        }

        info = getPackageInfoSafe(pm, "com.google.android.gms");
        if (info == null) {
            return false;
        }

        return true;
    }

    /**
     * A package that is not installed is logged as a warning and gives null instead of an
     * exception.
     */
    public static PackageInfo getPackageInfoSafe(PackageManager pm, String appName) {
        try {
            return pm.getPackageInfo(appName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(className, e.getMessage());
            return null;
        }
    }

    /**
     * Reads the system's available-memory figure and formats it as a human-readable size for the
     * context's locale.
     */
    public static String getAvailableMemory(Context c) {
        ActivityManager m = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        m.getMemoryInfo(memInfo);
        return Formatter.formatFileSize(c, memInfo.availMem);
    }

    /**
     * Takes the first line of /proc/meminfo and converts its kB value to bytes; if the file cannot
     * be read the size stays 0.
     */
    public static String getTotalMemory(Context c) {
        long size = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Splitting on runs of spaces turns "MemTotal:     2048 kB" into ["MemTotal:", "2048",
            // "kB"], so index 1 is the number.
            String[] line = br.readLine().split(" +");
            // Example: 2048 kB times 1024 gives 2097152 bytes.
            size = Long.valueOf(line[1]) * 1024;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(c, size);
    }

    /**
     * Null means not yet computed; after the first isYunOs call it holds the answer for the life
     * of the process.
     */
    private static Boolean yunOsCache = null;

    /**
     * Reads two system properties through reflection on android.os.SystemProperties; if reflection
     * fails both stay null and the result is false.
     */
    public static boolean isYunOs() {
        if (yunOsCache != null) {
            return yunOsCache;
        }
        String yunOSVersion = null;
        String javaVmName = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method m = clz.getMethod("get", String.class);
            yunOSVersion = (String) m.invoke(null, "ro.yunos.version");
            javaVmName = (String) m.invoke(null, "java.vm.name");
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException ignored) {
        }

        // True when the VM name contains "lemur" in any case, or the version property is non-blank
        // after trimming.
        if ((javaVmName != null && javaVmName.toLowerCase().contains("lemur"))
                || (yunOSVersion != null && yunOSVersion.trim().length() > 0)) {
            yunOsCache = true;
            return yunOsCache;
        } else {
            yunOsCache = false;
            return yunOsCache;
        }
    }

    /**
     * Any exception, including a missing package, is treated as not installed.
     */
    public static boolean isXposedInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("de.robv.android.xposed.installer", 0) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the uid stored in the install record for this package and vuid, or -1 when the
     * record cannot be read.
     */
    public static int getInstalledUid(Context context, String packageName, int vuid) {
        String path = PluginDirHelper.getAppInfoPath(context, vuid, packageName);
        ExtendedPackageInfo info = PluginUtils.readInstallInfo(new File(path));
        if (info != null) {
            return info.applicationInfo.uid;
        } else {
            return -1;
        }
    }

    /**
     * Reads the target_vuid query parameter; a missing or empty value gives -1, and a non-numeric
     * one makes Integer.parseInt throw.
     */
    public static int getTargetVuid(Uri intentData) {
        String vuid = intentData.getQueryParameter("target_vuid");
        if (!TextUtils.isEmpty(vuid)) {
            return Integer.parseInt(vuid);
        } else {
            return -1;
        }
    }

    /**
     * The pattern accepts zero or more digits and must match the whole string, so "" returns true
     * and "12a" returns false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static int uidToUserId(int uid) {
        int PER_USER_RANGE = 200;
        int AID_APP_START = 10000;
        int PER_USER_RANGE2 = 100;
        // Example: 10050 / 10000 is 1, so the result is 0; 20123 gives 20123 / 100 = 201, minus
        // 200 = 1.
        return uid / AID_APP_START == 1 ? 0 : uid / PER_USER_RANGE2 - PER_USER_RANGE;
    }

    /**
     * Collects digits from the end backwards and reverses them: "app_305" gives "305".
     */
    public static String extractTrailingDigits(String s) {
        char[] c = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        // The loop walks back from the last character until a non-digit is met. "12" gives "12".
        for (int i = c.length - 1; i >= 0; i--) {
            char ch = c[i];
            if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            } else {
                break;
            }
        }

        // No trailing digit, including an empty input, gives null rather than an empty string.
        if (sb.length() == 0) {
            return null;
        } else {
            sb.reverse();
            return sb.toString();
        }
    }

    /**
     * True only when ro.config.low_ram is exactly "true"; any other value or the default "false"
     * gives false.
     */
    public static boolean isLowRamDevice() {
        String isLowRamDevice = "ro.config.low_ram";
        String defaultIsLowRamDevice = "false";
        String result = SystemPropertiesCompat.getProperty(isLowRamDevice, defaultIsLowRamDevice);
        return "true".equals(result);
    }

    /**
     * Returns null for an empty path, an unreadable file or data BitmapFactory cannot decode;
     * errors are logged, not thrown.
     */
    private static Bitmap decodeBitmapFile(String srcPath) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(srcPath)) {
                fis = new FileInputStream(srcPath);
                bitmap = BitmapFactory.decodeStream(fis);
            }
        } catch (Exception e) {
            Log.e(className, e.getMessage());
        } finally {
            IoUtils2.closeQuietly(fis);
        }
        return bitmap;
    }

    // Copies the named entry out of a zip archive (e.g. an apk) into destPath; the destination is removed on failure.
    private static boolean extractZipEntry(String zipPath, String entryName, String destPath) {
        FileOutputStream os = null;
        byte[] buffer = new byte[1024];
        File destFile = new File(destPath);
        // Removing the destination first means a missing entry leaves no stale file behind.
        destFile.delete();
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            // Only the first non-directory entry whose full name matches is written; the search
            // stops there.
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().equals(entryName)) {
                    os = new FileOutputStream(destFile);
                    int len;
                    // Reads from a ZipInputStream return only the bytes of the current entry, so
                    // the loop ends at the entry's end rather than the archive's.
                    while ((len = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    zis.closeEntry();
                    return true;
                }
                zis.closeEntry();
            }
            // Reached when no entry matched, and the destination then does not exist.
            return false;
        } catch (Exception e) {
            destFile.delete();
            Log.e(className, e.getMessage());
            return false;
        } finally {
            IoUtils2.closeQuietly(os);
            IoUtils2.closeQuietly(zis);
        }
    }

    /**
     * Matches names such as user_3_accounts.db exactly, with at least one digit between the fixed
     * parts.
     */
    private static final Pattern USER_DB_PATTERN = Pattern.compile("^user_[0-9]+_accounts.db$");
    /**
     * Scans the context's database names and returns the numbers from matching account databases,
     * in databaseList order; an empty list when none match.
     */
    public static List<Integer> listUserIds(Context hostContext) {
        List<Integer> ret = new ArrayList<>();
        String[] f = hostContext.databaseList();
        for (String file: f) {
            if (USER_DB_PATTERN.matcher(file).matches()) {
                // Example: "user_3_accounts.db" loses both fixed parts and parses to 3; a digit
                // run beyond int range makes Integer.valueOf throw.
                ret.add(Integer.valueOf(file.replace("user_", "").replace("_accounts.db", "")));
            }
        }
        return ret;
    }

}

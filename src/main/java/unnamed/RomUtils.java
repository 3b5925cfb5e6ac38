/*
 * Identifies the device's system build from Android system properties and Build fields, and holds
 * a few separate device checks. Most checks read properties through getSystemProperty, which
 * reaches the hidden SystemProperties.get by reflection and yields null when that fails.
 * getRomNameVersionPair2 tries the vendor checks in a fixed order and turns the first match into a
 * trimmed name and version pair. The other methods stand alone: a version string comparison, a
 * write-and-read-back probe of external storage, notification listener and exported component
 * lookups, and a file reader.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RomUtils {

    private static final String TAG = GlobalConfig.sdkTag;

    /**
     * 获取ROM名称和版本号（均去除首尾空格）
     *
     * @return 失败时返回两个空字符串
     */
    public static Pair<String, String> getRomNameVersionPair2() {
        String romName = "";
        String romVersion = "";
        try {
            LogUtil.logDebug(TAG, "getRomNameVersionPair()");
            // The inner try keeps any name already chosen when a branch throws and resets only the
            // version; the outer try covers logging and trimming and falls back to an empty pair.
            try {
                // Checks run in this order and only the first true one is used, so a device that
                // passes several checks is labelled by the earliest of them.
                if (isMiui()) {
                    romName = "miui_" + RomUtils.getSystemProperty("ro.miui.ui.version.name");
                    romVersion = RomUtils.getSystemProperty("ro.miui.ui.version.code");
                }else if (isEmui()) {
                    String systemProperty = RomUtils.getSystemProperty("ro.build.version.emui");
                    if (!TextUtils.isEmpty(systemProperty)) {
                        // The value is split on underscores: the first part is the name and the
                        // second, if present, the version. For example, "Name_2.1" gives "Name"
                        // and "2.1", while "Name" alone leaves the version empty.
                        romName = systemProperty.split("_")[0];
                        if (systemProperty.split("_").length > 1)
                            romVersion = systemProperty.split("_")[1];
                    }
                } else if (isVivo()) {
                    romName = RomUtils.getSystemProperty("ro.vivo.os.name");
                    romVersion = RomUtils.getSystemProperty("ro.vivo.os.version");
                } else if (isSamsung()) {
                    romName = "samsung-" + Build.MODEL;
                    String systemProperty = RomUtils.getSystemProperty("ro.build.hidden_ver");
                    // Only values longer than six characters are used, and the version is
                    // everything from index 5 on.
                    if (systemProperty.length() > 6) {
                        //systemProperty == G9600ZHU2DRK5
                        //romVersion==ZHU2DRK5
                        romVersion = systemProperty.substring(5);
                    }
                } else if (isOppo()) {
                    romName = "ColorOS";
                    String systemProperty = RomUtils.getSystemProperty("ro.build.version.opporom");
                    //systemProperty == V3.0.0
                    if (systemProperty.length() > 2) {
                        //systemProperty == V3.0.0
                        //romVersion==3.0.0
                        romVersion = systemProperty.substring(1);
                    }
                } else if (isFlyme()) {
                    romName = "Flyme";
                    String systemProperty = RomUtils.getSystemProperty("ro.build.display.id");
                    // A version comes only from a display id that contains a space, taken as its
                    // second token: "X 6.1" gives "6.1", and without a space the version stays
                    // empty.
                    if (systemProperty.contains(" ")) {
                        String[] split = systemProperty.split(" ");
                        if (split.length >= 2) {
                            romVersion = split[1];
                        }
                    }
                } else if (isAmigo()) {
                    romName = "amigo";
                    if (Build.DISPLAY.contains("amigo")) {
                        // The version is the display string minus its first five characters, the
                        // length of the matched word, so the word is expected to lead the string.
                        romVersion = Build.DISPLAY.substring("amigo".length(), Build.DISPLAY.length());
                    } else if (Build.DISPLAY.contains("Amigo")) {
                        romVersion = Build.DISPLAY.substring("Amigo".length(), Build.DISPLAY.length());
                    }
                } else if (isLetv()) {
                    romName = "letv";
                    romVersion = RomUtils.getSystemProperty("ro.letv.release.version");
                } else if (isKoobee()) {
                    romName = "koobee";
                    romVersion = RomUtils.getSystemProperty("ro.product.system.version");
                } else if (is360()) {
                    //ro.build.uiversion 是:
                    //360 OS 5.0:360OS_5.0.1.1_V00140.01.00
                    //360 OS 3.7:2014072201
                    romName = "qiku";
                    String systemProperty = RomUtils.getSystemProperty("ro.build.uiversion");
                    if (!TextUtils.isEmpty(systemProperty) && systemProperty.contains(":")) {
                        String[] split = systemProperty.split(":");
                        if (split.length >= 2) {
                            romVersion = split[1];
                        }
                    }
                } else if (isNokia()) {
                    romName = "nokia";
                    //00WW_3_23A
                    romVersion = getSystemProperty("ro.build.version.incremental");
                }
            } catch (Exception e) {
                LogUtil.logError(TAG, e.getMessage(), e);
                romVersion = "";
            }
            if (GlobalConfig.debugEnabled) {
                android.util.Log.d(TAG, "rom name " + romName + " rom version " + romVersion);
            }
            // Trimming covers the values from every branch. A null property kept raw by a branch
            // makes trim throw, which sends control to the outer catch and its empty pair.
            return new Pair<>(romName.trim(), romVersion.trim());
        } catch (Exception e) {
            LogUtil.logError(TAG, e.getMessage(), e);
        }
        return new Pair<>("", "");
    }

    /**
     * Matches when the version-name property is empty or parses as an int after its first
     * character ("V12" gives 12), and the lowercased fingerprint contains either marker word. A
     * tail that is not a number, such as "Vx", sets -1 and fails.
     */
    public static boolean isMiui() {
        int versionCode= -1 ;
        try {
            String versionName = RomUtils.getSystemProperty("ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(versionName)) {
                versionCode = Integer.parseInt(versionName.substring(1));
            } else {
                // An absent name still passes the version gate, so the fingerprint test alone
                // decides.
                versionCode = 0;
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "", e);
            versionCode = -1;
        }
        return versionCode != -1 && (Build.FINGERPRINT.toLowerCase().contains("xiaomi") || Build.FINGERPRINT.toLowerCase().contains("miui"));
    }

    /**
     * A missing or non-numeric code makes Integer.valueOf throw; that is swallowed, so the result
     * is false rather than an exception.
     */
    public static boolean isMiuiV5OrAbove() {
        try {
            Integer versionCode = Integer.valueOf(RomUtils.getSystemProperty("ro.miui.ui.version.code"));
            if (versionCode >= 5) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Requires an exact, case-sensitive match of the manufacturer property.
     */
    public static boolean is360() {
        try {
            String rom = RomUtils.getSystemProperty("ro.product.manufacturer");
            if (!TextUtils.isEmpty(rom)) {
                if (rom.equals("360")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否为Koobee 手机，但不是Koobee LE 版本
     */
    public static boolean isKoobee() {
        // The brand must match exactly in lower case. The product type then only picks between
        // this method and isKoobeeLe, which give opposite answers whenever the brand matches.
        try {
            String sysProductBrand = RomUtils.getSystemProperty("ro.product.brand");
            String sysProductType = RomUtils.getSystemProperty("ro.qiku.product.type");
            if (!TextUtils.isEmpty(sysProductBrand)) {
                if (sysProductBrand.equals("koobee")) {
                    if (!TextUtils.isEmpty(sysProductType) && sysProductType.equals("LE")) {
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否为 Koobee LE 系统
     */
    public static boolean isKoobeeLe() {
        try {
            String sysProductBrand = RomUtils.getSystemProperty("ro.product.brand");
            String sysProductType = RomUtils.getSystemProperty("ro.qiku.product.type");
            if (!TextUtils.isEmpty(sysProductBrand))
                if (sysProductBrand.equals("koobee")) {
                    if (!TextUtils.isEmpty(sysProductType)) {
                        if (sysProductType.equals("LE")) {
                            return true;
                        }
                    }
                }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isSamsung() {
        // Any one of brand, manufacturer or lowercased fingerprint is enough; the brand and
        // manufacturer tests ignore case.
        if (Build.BRAND.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.FINGERPRINT.toLowerCase().contains("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isEmui() {
        String emuiVersion = RomUtils.getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emuiVersion)) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        // The brand is lowercased before comparing. A matching brand still needs either a
        // non-empty ROM version property or a different-version property that contains the OS
        // name.
        String sysBrand = RomUtils.getSystemProperty("ro.product.brand");
        if (!TextUtils.isEmpty(sysBrand)) {
            if ("oppo".equals(sysBrand.toLowerCase())) {
                String version = RomUtils.getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(version)) {
                    return true;
                }
                version = RomUtils.getSystemProperty("ro.rom.different.version");
                if ((version != null) && (version.contains("ColorOS")))
                    return true;
            }
        }
        return false;
    }

    public static boolean isComponentExported(String pkgName, String className) {
        if ((!(TextUtils.isEmpty(pkgName))) && (!(TextUtils.isEmpty(className)))) {
            // GlobalConfig.appContext must be set before this is called. The class is resolved
            // only as an activity, and it counts only when that activity is exported and its
            // application declares no permission.
            PackageManager pm = GlobalConfig.appContext.getPackageManager();
            Intent intent = new Intent();
            intent.setClassName(pkgName, className);
            ResolveInfo resolveinfo = pm.resolveActivity(intent, 0);
            if (resolveinfo != null) {
                return ((resolveinfo.activityInfo.exported) && (resolveinfo.activityInfo.applicationInfo.permission == null));
            }
        }
        return false;
    }

    public static boolean isVivo() {
        String os_name = RomUtils.getSystemProperty("ro.vivo.os.name").toLowerCase();
        return os_name.contains("funtouch");
    }

    public static boolean isFlyme() {
        String os_name = Build.DISPLAY;
        // Only these two casings of the word in Build.DISPLAY match.
        return os_name.contains("Flyme") || os_name.contains("flyme");
    }

    public static boolean isAmigo() {
        String os_name = Build.DISPLAY;
        return os_name.contains("Amigo") || os_name.contains("amigo");
    }

    public static boolean isNokia() {
        String os_name = Build.BRAND;
        // Case-sensitive substring test on Build.BRAND.
        return os_name.contains("Nokia");
    }

    public static boolean isLetv() {
        String process_type = RomUtils.getSystemProperty("ro.product.brand");
        String retval = RomUtils.getSystemProperty("ro.letv.eui");
        // Either a brand that contains one of the two spellings or any non-empty value of the
        // second property is enough.
        return (process_type != null && (process_type.contains("LeEco") || process_type.contains("Letv"))) || (retval != null && retval.length() > 0) ? true : false;
    }

    /**
     * SystemProperties is reached by reflection because it is not in the public SDK. get is
     * static, so the Class object passed as receiver is ignored. Any failure or non-String result
     * returns null, which callers must allow for.
     */
    public static String getSystemProperty(String propName) {
        String line;
        try {
            Class<?> disPlayerPropClass = Class.forName("android.os.SystemProperties");
            Method method = disPlayerPropClass.getMethod("get", String.class);
            Object object = method.invoke(disPlayerPropClass, propName);
            line = null;
            if ((object != null) && ((object instanceof String))) {
                line = (String) object;
            }
        } catch (Exception ex) {
            line = null;
        }
        return line;
    }


    /**
     * Compares dot-separated parts as numbers: a longer part is the larger, so "1.10" is greater
     * than "1.9"; parts of the same length compare as strings. A version extending the other, such
     * as "1.2.1" vs "1.2", is greater; equal versions return false.
     */
    public static boolean isVersionGreater(String ver_1_str, String ver_2_str) {
        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character; a null argument throws here.
        String[] ver_1_arr = ver_1_str.split("\\.");
        String[] ver_2_arr = ver_2_str.split("\\.");
        int ver_1_len = ver_1_arr.length;
        int ver_2_len = ver_2_arr.length;
        int i = 0;
        while (i < ver_1_len && i < ver_2_len) {
            // For example, "2.0" vs "10.0" compares the part lengths 1 and 2 first, giving -1, so
            // the answer is false without looking at digits.
            int compare = ver_1_arr[i].length() != ver_2_arr[i].length()
                    ? ver_1_arr[i].length() - ver_2_arr[i].length() : ver_1_arr[i].compareTo(ver_2_arr[i]);
            if (compare == 0) {
                i++;
            } else if (compare > 0) {
                return true;
            } else {
                return false;
            }
        }
        // Reached only when every shared part is equal, so the version with more parts wins, and
        // equal part counts give false.
        return ver_1_len > ver_2_len;
    }


    /**
     * 检查是否可写外部存储
     *
     * @return 可写时返回true
     */
    public static boolean canWriteExternalStorage() {
        // The current time in milliseconds is both the probe file's name and its content; for
        // example, "12345" is written to a file named 12345 at the storage root.
        String data = System.currentTimeMillis() + "";
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + data;
        File file = new File(path);
        // A leftover file with the same name is removed first, so createNewFile starts from
        // nothing.
        if (file != null && file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            try {
                osw.write(data);
            } finally {
                osw.close();
            }
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isw = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isw);
            String readDataStr;
            try {
                readDataStr = reader.readLine();
            } finally {
                reader.close();
            }
            // Success needs the first line read back to equal what was written; the probe file is
            // deleted on both the success and the failure path.
            if (data.equals(readDataStr)) {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception e) {
            LogUtil.logError(GlobalConfig.sdkTag, e.getMessage(), e);
        }
        if (file.exists()) {
            file.delete();
        }
        return false;
    }

    public static boolean isNotificationListenerEnabled(Context context, String pkgName) {
        // An empty package name returns false without reading the setting.
        if (!TextUtils.isEmpty(pkgName)) {
            return hasEnabledListener(context, "enabled_notification_listeners", pkgName);
        }
        return false;
    }

    private static boolean hasEnabledListener(Context context, String settingName, String pkgName) {
        // The setting holds colon-separated entries, and only an entry exactly equal to pkgName
        // counts, not one that merely starts with it.
        String listeners = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), settingName);
        if (!TextUtils.isEmpty(listeners)) {
            String[] names = listeners.split(":");
            for (String name : names) {
                if (name.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获得文件字节流
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        FileChannel fileChannel = null;
        try {
            fis = new FileInputStream(file);
            fileChannel = fis.getChannel();
            // One read fills an array sized to the file; null is returned when opening fails.
            int size = (int) fileChannel.size();
            buffer = new byte[size];
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            fileChannel.read(byteBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Channel and stream are closed separately, each ignoring its own IOException, so one
            // failure does not skip the other close.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return buffer;
    }
}

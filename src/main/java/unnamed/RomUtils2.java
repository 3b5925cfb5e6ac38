/*
 * Detects the device maker and reads vendor ROM version properties. The maker checks compare
 * fields of android.os.Build without regard to case, mostly Build.MANUFACTURER, with BRAND, DEVICE
 * or MODEL used by a few. The version readers fetch a system property through a hidden method
 * found once by reflection, then parse a number from the text. They return -1 when the property is
 * absent or its text doesn't fit the expected shape.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class RomUtils2 {
    /**
     * Null when SystemProperties.get(String) can't be resolved, in which case every property read
     * below returns null.
     */
    private static final Method sysPropGetter;

    static {
        Method method;
        // Catching Throwable rather than only reflection exceptions means any lookup failure just
        // leaves the getter null instead of failing class initialisation.
        try { method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class); } catch (Throwable e) { method = null; }
        sysPropGetter = method;
    }

    /**
     * Returns null when the getter is unavailable or the invocation throws, otherwise the toString
     * of whatever the hidden method returned.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        if (RomUtils2.sysPropGetter != null) {
            try {
                value = RomUtils2.sysPropGetter.invoke(null, key).toString();
            } catch (Throwable e) {}
        }
        return value;
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isZuk() {
        return "ZUK".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean is360Qk() {
        return "360".equalsIgnoreCase(Build.MANUFACTURER) && Build.DEVICE.startsWith("QK");
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLetv() {
        String value = getSystemProperty("ro.letv.release.version");
        // Only the first three characters are matched, so "5.6.1" is checked as "5.6" and matches,
        // while "5.4" does not.
        return !TextUtils.isEmpty(value) && Pattern.matches("5.[5-9]", value.substring(0, 3));
    }

    public static boolean isGionee() {
        return "GiONEE".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getOppoRomVersion() {
        return getSystemProperty("ro.build.version.opporom");
    }

    public static int getOppoRomVersionCode() {
        String value = getOppoRomVersion();
        if (!TextUtils.isEmpty(value)) {
            try {
                // Skips one leading character and parses up to the first dot, so "V3.0" gives 3.
                // Without a dot, indexOf is -1 and substring throws, which is caught, so the
                // result is -1.
                return Integer.parseInt(value.substring("V".length(), value.indexOf(".")));
            } catch (Throwable e) {}
        }
        return -1;
    }

    public static String getVivoOsVersion() {
        return getSystemProperty("ro.vivo.os.version");
    }

    public static int getVivoOsVersionCode() {
        String value = getVivoOsVersion();
        if (!TextUtils.isEmpty(value)) {
            try {
                // Major part times ten plus everything after the first dot, so "3.1" gives 31 and
                // "2.5" gives 25. A second dot, as in "3.1.2", makes the second parse fail and
                // yields -1.
                int i = Integer.parseInt(value.substring(0, value.indexOf("."))) * 10;
                return Integer.parseInt(value.substring(value.indexOf(".") + 1)) + i;
            } catch (Throwable e) {}
        }
        return -1;
    }

    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui");
    }

    public static int getEmuiVersionCode() {
        String value = getEmuiVersion();
        if (!TextUtils.isEmpty(value)) {
            try {
                // Skips as many characters as the prefix literal holds (ten) and parses up to the
                // first dot. A value with that prefix followed by "4.1" gives 4.
                return Integer.parseInt(value.substring("EmotionUI_".length(), value.indexOf(".")));
            } catch (Throwable e) {}
        }
        return -1;
    }

    public static String getMiuiVersionName() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    public static int getMiuiVersionCode() {
        String value = getMiuiVersionName();
        if (!TextUtils.isEmpty(value)) {
            try {
                // Parses everything after the first character, so "V10" gives 10. A value such as
                // "V10.5" fails to parse and yields -1.
                return Integer.parseInt(value.substring("V".length()));
            } catch (Throwable e) {}
        }
        return -1;
    }

    public static boolean isQk1515Device() {
        return "1515-A01".equalsIgnoreCase(Build.MODEL) && "QK1515".equalsIgnoreCase(Build.DEVICE);
    }

    public static boolean isGn5001sModel() {
        return "GN5001S".equalsIgnoreCase(Build.MODEL);
    }
}

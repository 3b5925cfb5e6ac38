/*
 * Gathers app and device identifiers (version, label, IMEI, IMSI, SIM serial, Android ID, hardware
 * serial, MAC address) and screen metrics. getDeviceUniqueId hashes IMEI, Android ID and serial
 * and keeps the digest in shared preferences. getDeviceId tries the telephony ID, then the app
 * uid, then the MAC address, and caches that digest in a static field. Most identifier getters
 * swallow failures and return an empty string, so callers must treat empty as unknown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * Lazily filled caches, computed only while empty; as public fields, any caller can overwrite
     * them.
     */
    public static String appVersion;
    public static String appLabel;

    public static final String getAppVersion(final Context context) {
        if (TextUtils.isEmpty(appVersion)) {
            final String pckName = context.getPackageName();
            appVersion = AppInfoUtils.getVersionName(context, pckName);
        }
        return appVersion;
    }

    /** This app's version code; 0 when it cannot be read. */
    public static int getVersionCode(final Context context) {
        try {
            // Reads the package manager directly rather than through PackageUtils2, so this lookup
            // does not take that class's lock.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static final String getAppLabel(final Context context) {
        if (TextUtils.isEmpty(appLabel)) {
            final String pckName = context.getPackageName();
            appLabel = AppInfoUtils.getAppLabel(context, pckName);
        }
        return appLabel;
    }

    /**
     * Cached hashed device ID.
     */
    private static String deviceIdCache;

    /**
     * MD5 of IMEI, Android ID and serial number, stored in shared preferences.
     */
    public static String getDeviceUniqueId(final Context c) {

        // Once a digest is stored, later calls return it without reading any device IDs again,
        // until the app's data is cleared.
        SharedPreferences sp = c.getSharedPreferences(
                "82CFE0C35829BE9D67E08925EC816654", Context.MODE_PRIVATE);
        String ret = sp.getString("item1", "");
        if (TextUtils.isEmpty(ret)) {
            String imei = DeviceInfo.getImei(c);
            String androidId = DeviceInfo.getAndroidId(c);
            String serialNumber = getSerialNumber();
            // The parts are joined as IMEI, Android ID and serial, in that order and with no
            // separator; the stored and the returned value are both the MD5 of that same string.
            StringBuffer b = new StringBuffer("");
            b.append(imei);
            b.append(androidId);
            b.append(serialNumber);
            String tmpRet = PasswordEncoder.md5(new String(b));
            sp.edit().putString("item1", tmpRet).commit();
            ret = PasswordEncoder.md5(new String(b));
        }
        return ret;
    }

    public static String getAndroidId(final Context context) {
        String did;
        try {
            // Any failure gives an empty string.
            did = Settings.System.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            did = "";
        }
        return did;
    }

    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            // SystemProperties is reached by reflection; its get is static, so the receiver passed
            // to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        // On API 26 and up, an empty property falls back to Build.getSerial, also through
        // reflection; any failure keeps the empty value.
        if (TextUtils.isEmpty(serialNumber)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Class<?> clazz = Class.forName("android.os.Build");
                    Method method = clazz.getMethod("getSerial");
                    Object obj = method.invoke(null);
                    serialNumber = (String) obj;
                } catch (Exception ignored) {
                }
            }
        }
        return serialNumber;
    }

    public static String getDeviceId(final Context context) {
        String deviceId;
        // Recomputed while the cache is empty, so a failed lookup is retried on each call; a
        // non-empty digest is kept for the life of the process.
        if (deviceIdCache == null || "".equals(deviceIdCache)) {
            TelephonyManager tm;

            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // first, try telephone id; if that fails, use the application uid
            try {
                // The uid fallback runs only if getDeviceId throws; a null or empty result moves
                // on to the MAC address step instead.
                deviceId = tm.getDeviceId();
            } catch (Throwable e) {
                try {
                    deviceId = Integer.toString(context.getApplicationInfo().uid);
                } catch (Throwable ignored) {
                    deviceId = null;
                }
            }

            // then, try the MAC address
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress();
            }

            // A non-empty ID hashes to 32 hex characters; if nothing was found, an empty string is
            // stored.
            deviceIdCache = TextUtils.isEmpty(deviceId) ? "" : PasswordEncoder.md5(deviceId);
        }
        return deviceIdCache;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            // Turns a null ID into an empty string.
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    public static String getMacAddress() {
        String ret = null;
        try {
            // wlan0 is read first, and only the first read() chunk of up to 8 KiB is used.
            if (new File("sys/class/net/wlan0/address").exists()) {
                FileInputStream input = new FileInputStream(
                        "sys/class/net/wlan0/address");
                byte[] buffer = new byte[8 * 1024];
                int byteCount = input.read(buffer);
                if (byteCount > 0) {
                    ret = new String(buffer, 0, byteCount, "utf-8");
                }
                input.close();
            }

            // If wlan0 gave nothing, eth0 is tried; a missing file throws, and the catch leaves an
            // empty result.
            if (ret == null || ret.length() == 0) {
                FileInputStream input = new FileInputStream(
                        "sys/class/net/eth0/address");
                byte[] buffer = new byte[8 * 1024];
                int byteCount = input.read(buffer);
                if (byteCount > 0) {
                    ret = new String(buffer, 0, byteCount, "utf-8");
                }
                input.close();
            }

            if (ret == null || ret.length() == 0) {
                return "";
            }
            // Drops one trailing newline, so "aa:bb:cc:dd:ee:ff\n" becomes "aa:bb:cc:dd:ee:ff".
            if (ret.endsWith("\n")) {
                ret = ret.substring(0, ret.length() - 1);
            }

        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;
    }

    public static String getImsi(Context context) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            // Turns a null subscriber ID into an empty string.
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            imsi = "";
        }
        return imsi;
    }

    public static String getSimSerialNumber(Context context) {
        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            simSerialNumber = telephonyManager.getSimSerialNumber();
            // Turns a null SIM serial into an empty string.
            if (TextUtils.isEmpty(simSerialNumber)) {
                simSerialNumber = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            simSerialNumber = "";
        }
        return simSerialNumber;
    }

    public static float getScreenWidth(Context ctx) {
        // The pixel counts are ints widened to float.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }
}

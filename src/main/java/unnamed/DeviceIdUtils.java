/*
 * Builds a per-device id as the MD5 of the IMEI, the Android ID and the serial number, using fixed
 * default strings or an empty serial where a source is unavailable. The result is cached in a
 * static field for the life of the process. An empty digest, or any of three listed digests, is
 * replaced by the MD5 of a random UUID.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdUtils {

    private static String cachedId;
    public static String getUniqueId(Context context) {

        // Once computed, the same value is returned on every later call, so even a random fallback
        // stays fixed for this process.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }

        String imei = getImei(context);

        String androidId = "360_DEFAULT_ANDROID_ID";
        ContentResolver cr = context.getContentResolver();

        if (cr != null) {
            try {
                // A null result is concatenated as "null" below; an exception keeps the default
                // string.
                androidId = Settings.System.getString(
                        cr,
                        android.provider.Settings.System.ANDROID_ID);
            } catch (Exception e) {
                /* Ignore */
            }
        }

        String serialNumber = getSerialNumber();

        String result = Md5Utils.md5(imei + androidId + serialNumber);

        // 防止计算Md5异常
        if (TextUtils.isEmpty(result)) {

            result = Md5Utils.md5(UUID.randomUUID().toString());
        } else if (result.equalsIgnoreCase("3b3ae7a8818fc1d8c4a2448d2bd371e7") ||
                result.equalsIgnoreCase("d41d8cd98f00b204e9800998ecf8427e") ||
                result.equalsIgnoreCase("5284047f4ffb4e04824a2fd1d1f0cd62")) {

            result = Md5Utils.md5(UUID.randomUUID().toString());
        }

        cachedId = result;
        return result;
    }

    /**
     * 获取IMEI串号
     */
    private final static String getImei(Context context) {
        String ret = "360_DEFAULT_IMEI";

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            try {
                // If getDeviceId throws, for example for lack of permission, or returns an empty
                // id, the default string is kept.
                if (!TextUtils.isEmpty(tm.getDeviceId())) {
                    ret = tm.getDeviceId();
                }
            } catch (Exception e) {
                // 发生异常的时候，不需要对返回值进行修改
            }
        }

        return ret;
    }


    private static String getSerialNumber() {

        String serialnum = null;

        try {
            // SystemProperties is a hidden class, so it is reached by reflection; get(key, def)
            // returns "" when ro.serialno is unset.
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                Method get = c.getMethod("get", String.class, String.class);

                if (get != null) {
                    serialnum = (String) (get.invoke(c,
                            "ro.serialno", ""));
                }
            }

        } catch (Exception ignored) {
        }

        if (serialnum == null) {
            serialnum = "";
        }

        return serialnum;
    }


}

/*
 * Derives a device identifier as the MD5 hex of the concatenated IMEI, android_id and ro.serialno
 * system property, caching the result in a static field for the rest of the process. Each source
 * falls back to a fixed default or an empty string when unavailable, so getDeviceId always
 * attempts the hash. md5 is public and usable for any string.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceIdUtil {
    private static String cachedId = null;

    public static String getDeviceId(Context context) {
        // The cache is not synchronized, so concurrent first calls may each compute the id.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String imei = getImei(context);
        String androidId = "AVATER_DEFAULT_ANDROID_ID";
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            try {
                // Read through Settings.System; if the setting is absent the null result is
                // concatenated below as the text "null".
                androidId = Settings.System.getString(cr, "android_id");
            } catch (Exception e) {
            }
        }
        // If md5 fails it returns null, which is cached, but isEmpty(null) is true, so the next
        // call computes again.
        String r = md5(imei + androidId + getSerialNo());
        cachedId = r;
        return r;
    }

    private static final String getImei(Context context) {
        String imei = "AVATER_DEFAULT_IMEI";
        TelephonyManager telepM = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        if (telepM != null) {
            try {
                // Without phone-state permission getDeviceId can throw SecurityException; the
                // catch keeps the default value.
                if (!TextUtils.isEmpty(telepM.getDeviceId())) {
                    imei = telepM.getDeviceId();
                }
            } catch (Exception e) {
            }
        }

        return imei;
    }

    /**
     * Returns 32 lowercase hex characters for the MD5 of the string's default-charset bytes, or
     * null if anything throws, including a null str. Signed bytes are shifted into 0..255 and
     * padded: -1 becomes 255 → "ff", 10 → "0a".
     */
    @Nullable
    public static String md5(String str) {
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(str.getBytes());
            byte[] mdByte = mdInst.digest();
            StringBuilder hexString = new StringBuilder();
            int byteLen = mdByte.length;
            for (int i = 0; i < byteLen; i++) {
                int byteValue = mdByte[i];
                if (byteValue < 0) {
                    byteValue += 256;
                }
                if (byteValue < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(byteValue));
            }
            return hexString.toString();
        } catch (Exception e) {
        }
        return null;
    }

    private static String getSerialNo() {
        String serialNo;
        try {
            // SystemProperties is a hidden platform class reached by reflection; get is static, so
            // the receiver passed to invoke is ignored. Any failure leaves an empty serial.
            Class<?> systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            if (systemPropertiesClass != null) {
                Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
                if (get != null) {
                    serialNo = (String) get.invoke(systemPropertiesClass, "ro.serialno", "");
                } else {
                    serialNo = null;
                }
            } else {
                serialNo = null;
            }
        } catch (Exception e) {
            serialNo = null;
        }

        if (serialNo == null) {
            serialNo = "";
        }

        return serialNo;
    }
}

/*
 * Identifies device vendors and models from Build properties, each lowercased once when the class
 * loads.
 */
package unnamed;

import android.os.Build;

public class DeviceUtils2 {
    private static final String TAG = DeviceUtils2.class.getSimpleName();

    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private static final String product = Build.PRODUCT.toLowerCase();
    private static final String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    private static final String host = Build.HOST.toLowerCase();
    private static final String display = Build.DISPLAY.toLowerCase();
    private static final String fingerprint = Build.FINGERPRINT.toLowerCase();
    private static final String brand = Build.BRAND.toLowerCase();

    private DeviceUtils2() {
    }

    public static boolean isMx5() {
        // Matches any product string containing "mx5".
        return product.contains("mx5");
    }

    public static boolean isSamsung() {
        // Exact match on either brand or manufacturer.
        if (brand.equals("samsung") || manufacturer.equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isHuawei() {
        // Looks only at the model, not the manufacturer.
        return model != null && model.contains("huawei");
    }

    public static boolean isVivo() {
        // Manufacturer is already lowercase, so it must be "bbk" or "vivo", and the model must
        // also contain "vivo".
        return ("BBK".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer)) && model != null && model.contains("vivo");
    }
}

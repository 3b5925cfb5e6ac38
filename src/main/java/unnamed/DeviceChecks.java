package unnamed;

import android.os.Build;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Camera torch quirks of the running phone: its maker, its ROM, and the quirk groups the camera
 * drivers ask about. As with DeviceModel, the per-model quirk lists are not part of this source
 * and are empty, so no phone is treated as a special case.
 */
public class DeviceChecks {
    public static final String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    public static final String romName = readRomName();

    private static final Set<String> NONE = new HashSet<String>();

    private static String readRomName() {
        if (!ItemStore.getSystemProperty("ro.cm.version").isEmpty()) {
            return "cyanogenmod";
        }
        if (ItemStore.isMiui()) {
            return "miui";
        }
        return "";
    }

    private static boolean in(Set<String> models) {
        return Build.MODEL != null && models.contains(Build.MODEL.toLowerCase(Locale.US));
    }

    public static boolean needsDelayedRelease() { return in(NONE); }
    public static boolean needsAutoFocusLoop() { return in(NONE); }
    public static boolean needsAutoFocusRepeat() { return in(NONE); }
    public static boolean isPlainFlashModel() { return in(NONE); }
    public static boolean isPlainFlashRom() { return NONE.contains(romName); }
    public static boolean isPlainFlashVendor() { return NONE.contains(manufacturer); }
    public static boolean keepsTorchOnRelease() { return in(NONE); }
    public static boolean skipsPreviewSurface() { return in(NONE); }
}

package unnamed;

import android.os.Build;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which torch driver a phone model needs (TorchDriver.create). Each group is a set of
 * Build.MODEL values, lower case. The per-model lists of the original build are not part of this
 * source, so every group is empty and every phone takes the generic path (camera, then vibrator,
 * then sysfs).
 */
public class DeviceModel {
    private static final Set<String> NONE = new HashSet<String>();

    private static boolean in(Set<String> models) {
        return Build.MODEL != null && models.contains(Build.MODEL.toLowerCase(Locale.US));
    }


    public static boolean isHardwareServiceModel1() { return in(NONE); }
    public static boolean isHardwareServiceModel2() { return in(NONE); }
    public static boolean isHardwareServiceModel3() { return in(NONE); }
    public static boolean isHardwareServiceModel4() { return in(NONE); }
    public static boolean isHardwareServiceModel5() { return in(NONE); }
    public static boolean isHardwareServiceModel6() { return in(NONE); }
    public static boolean isHardwareServiceModel7() { return in(NONE); }

    public static boolean isAutoFocusModel1() { return in(NONE); }
    public static boolean isAutoFocusModel2() { return in(NONE); }
    public static boolean isAutoFocusModel3() { return in(NONE); }
    public static boolean isAutoFocusModel4() { return in(NONE); }
    public static boolean isAutoFocusModel5() { return in(NONE); }
    public static boolean isAutoFocusModel6() { return in(NONE); }
    public static boolean isAutoFocusModel7() { return in(NONE); }

    public static boolean isLedTorchModel() { return in(NONE); }
    public static boolean isLedExcludedModel1() { return in(NONE); }
    public static boolean isLedExcludedModel2() { return in(NONE); }
    public static boolean isLedExcludedModel3() { return in(NONE); }

    public static boolean isBlockedModel1() { return in(NONE); }
    public static boolean isBlockedModel2() { return in(NONE); }
    public static boolean isBlockedModel3() { return in(NONE); }
    public static boolean isBlockedModel4() { return in(NONE); }
}

package lanrovex;

import android.os.Build;

public class BuildRef {

    /**
     * Static Build fields exposed for reading or writing. The ABI fields are String arrays; the
     * rest are Strings.
     */
    public static Class Class = RefClass.init(BuildRef.class, Build.class);
    public static RefStaticObject<String> MANUFACTURER;
    public static RefStaticObject<String> MODEL;
    public static RefStaticObject<String> DEVICE;
    public static RefStaticObject<String> SERIAL;
    public static RefStaticObject<String[]> SUPPORTED_64_BIT_ABIS;
    public static RefStaticObject<String[]> SUPPORTED_ABIS;
    public static RefStaticObject<String> CPU_ABI;
    public static RefStaticObject<String> CPU_ABI2;
}

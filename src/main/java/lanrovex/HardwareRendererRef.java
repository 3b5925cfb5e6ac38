package lanrovex;

import java.io.File;

public class HardwareRendererRef {

    public static Class Class = RefClass.init(HardwareRendererRef.class, "android.view.HardwareRenderer");

    /**
     * Static method taking the cache directory as a File.
     */
    @MethodParams(File.class) public static RefStaticMethod setupDiskCache;
}

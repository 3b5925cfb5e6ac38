package lanrovex;

import android.content.pm.ApplicationInfo;

public class CompatibilityInfoRef {

    public static Class Class = RefClass.init(CompatibilityInfoRef.class, "android.content.res.CompatibilityInfo");

    /**
     * Constructor arguments, in this order: an ApplicationInfo, two ints and a boolean.
     */
    @MethodParams({ ApplicationInfo.class, int.class, int.class, boolean.class })
    public static RefConstructor ctor;
}

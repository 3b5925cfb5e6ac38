package lanrovex;

/**
 * @see {@link android.view.CompatibilityInfoHolder}
 */
public class CompatibilityInfoHolderRef {

    public static Class Class = RefClass.init(CompatibilityInfoHolderRef.class, "android.view.CompatibilityInfoHolder");

    /**
     * Parameter type is named by string, because CompatibilityInfo is bound by name.
     */
    @MethodReflectParams("android.content.res.CompatibilityInfo")
    public static RefMethod set;
}

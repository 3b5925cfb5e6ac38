package lanrovex;

/**
 * @see android.ddm.DdmHandleAppName
 */
public class DdmHandleAppNameRef {

    public static Class Class = RefClass.init(DdmHandleAppNameRef.class, "android.ddm.DdmHandleAppName");

    /**
     * Single-argument setAppName, which takes only a String.
     */
    @MethodParams(String.class)
    public static RefStaticMethod setAppName;
}

package lanrovex;

/**
 * @see android.ddm.DdmHandleAppName
 */
public class DdmHandleAppNameWithPidRef {

    public static Class Class = RefClass.init(DdmHandleAppNameWithPidRef.class, "android.ddm.DdmHandleAppName");

    /**
     * Same hidden class as DdmHandleAppNameRef, but bound to the two-argument (String, int)
     * setAppName overload.
     */
    @MethodParams({ String.class, int.class })
    public static RefStaticMethod setAppName;
}

package lanrovex;

/**
 * @see android.location.LocationRequest
 */
public class LocationRequestExtRef {

    /**
     * Second ref to LocationRequest that adds the mWorkSource and mHideFromAppOps fields.
     */
    public static Class<?> Class = RefClass.init(LocationRequestExtRef.class, "android.location.LocationRequest");

    public static RefObject mProvider;
    public static RefObject mWorkSource;
    public static RefObject mHideFromAppOps;
}

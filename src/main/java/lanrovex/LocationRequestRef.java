package lanrovex;

/**
 * @see {@link android.location.LocationRequest}
 */
public class LocationRequestRef {
	public static Class<?> Class = RefClass.init(LocationRequestRef.class, "android.location.LocationRequest");

	/**
	 * mProvider is read from a LocationRequest instance; CREATOR is its static Parcelable creator.
	 */
	public static RefObject mProvider;

	public static RefStaticObject CREATOR;
}

package lanrovex;

import android.os.Parcel;

/**
 * @see BaseBundle
 */
public class BaseBundleRef {
	public static Class Class = RefClass.init(BaseBundleRef.class, "android.os.BaseBundle");

	/**
	 * Parcel-backed data field inside a BaseBundle instance.
	 */
	public static RefObject<Parcel> mParcelledData;
}

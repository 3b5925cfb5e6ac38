package lanrovex;

import android.location.LocationManager;
import android.os.IInterface;

/**
 * @see android.location.LocationManager
 */
public class LocationManagerRef {

	public static Class Class = RefClass.init(LocationManagerRef.class, LocationManager.class);

	/**
	 * Instance field holding the location service interface inside a LocationManager.
	 */
	public static RefObject<IInterface> mService;
}

package lanrovex;

import android.os.IInterface;

/**
 * @see {@link android.net.ConnectivityManager}
 */
public class ConnectivityManagerRef {

	public static Class Class = RefClass.init(ConnectivityManagerRef.class, "android.net.ConnectivityManager");

	/**
	 * Instance field holding the connectivity service interface.
	 */
	public static RefObject<IInterface> mService;
}

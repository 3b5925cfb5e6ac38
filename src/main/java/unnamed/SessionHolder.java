/*
 * Exposes a public static instance, which this class never assigns, and that instance's
 * PointProvider user info.
 */
package unnamed;

public class SessionHolder {

	private PointProvider userInfo;
	public static SessionHolder instance;

	public PointProvider getUserInfo() {
		return userInfo;
	}

	public static SessionHolder getInstance() {
		return instance;
	}

}

package lanrovex;

import android.os.IBinder;

/**
 * {@link android.media.session.ISessionManager}
 */
public class ISessionManagerRef {

	public static Class Class = RefClass.init(ISessionManagerRef.class, "android.media.session.ISessionManager");

	/**
	 * asInterface is bound on ISessionManager$Stub and takes an IBinder.
	 */
	public static class Stub {
		public static Class Class = RefClass.init(Stub.class, "android.media.session.ISessionManager$Stub");
		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

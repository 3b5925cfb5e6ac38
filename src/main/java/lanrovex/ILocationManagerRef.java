package lanrovex;

import android.os.IBinder;

public class ILocationManagerRef {

	public static Class Class = RefClass.init(ILocationManagerRef.class, "android.location.ILocationManager");
	
	/**
	 * The Stub ref exposes asInterface(IBinder) for ILocationManager.
	 */
	public static class Stub{
		public static Class Class = RefClass.init(Stub.class, "android.location.ILocationManager$Stub");
		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

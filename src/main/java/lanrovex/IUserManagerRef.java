package lanrovex;

import android.os.IBinder;

public class IUserManagerRef {

	public static Class Class = RefClass.init(IUserManagerRef.class, "android.os.IUserManager");
	
	/**
	 * asInterface(IBinder) is resolved on IUserManager$Stub.
	 */
	public static class Stub{
		public static Class Class = RefClass.init(Stub.class, "android.os.IUserManager$Stub");

		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

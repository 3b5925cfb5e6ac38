package lanrovex;

import android.os.IBinder;

public class IVibratorServiceRef {

	public static Class Class = RefClass.init(IVibratorServiceRef.class, "android.os.IVibratorService");
	
	/**
	 * asInterface(IBinder) is resolved on IVibratorService$Stub.
	 */
	public static class Stub{
		public static Class Class = RefClass.init(Stub.class, "android.os.IVibratorService$Stub");

		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

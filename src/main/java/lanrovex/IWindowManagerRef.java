package lanrovex;

import android.os.IBinder;

public class IWindowManagerRef {

	public static Class Class = RefClass.init(IWindowManagerRef.class, "android.view.IWindowManager");

	/**
	 * asInterface(IBinder) is resolved on IWindowManager$Stub.
	 */
	public static class Stub {

		public static Class Class = RefClass.init(Stub.class, "android.view.IWindowManager$Stub");

		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

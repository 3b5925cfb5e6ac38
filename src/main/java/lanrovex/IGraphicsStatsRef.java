package lanrovex;

import android.os.IBinder;

public class IGraphicsStatsRef {

	public static Class Class = RefClass.init(IGraphicsStatsRef.class, "android.view.IGraphicsStats");

	/**
	 * asInterface(IBinder) is resolved on IGraphicsStats$Stub.
	 */
	public static class Stub {

		public static Class Class = RefClass.init(Stub.class, "android.view.IGraphicsStats$Stub");

		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

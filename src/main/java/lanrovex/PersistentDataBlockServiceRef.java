package lanrovex;

import android.os.IBinder;

public class PersistentDataBlockServiceRef {
	/**
	 * Class handle, and asInterface on its Stub.
	 */
	public static Class Class = RefClass.init(PersistentDataBlockServiceRef.class, "android.service.persistentdata.IPersistentDataBlockService");

	public static class Stub {
		public static Class Class = RefClass.init(Stub.class, "android.service.persistentdata.IPersistentDataBlockService$Stub");

		@MethodParams(IBinder.class)
		public static RefStaticMethod asInterface;
	}
}

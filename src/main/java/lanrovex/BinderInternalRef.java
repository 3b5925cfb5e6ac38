package lanrovex;

import android.os.IBinder;

public class BinderInternalRef {
	public static Class Class = RefClass.init(BinderInternalRef.class, "com.android.internal.os.BinderInternal");

	/**
	 * getContextObject returns an IBinder; joinThreadPool returns nothing.
	 */
	public static RefStaticMethod<IBinder> getContextObject;

	public static RefStaticMethod<Void> joinThreadPool;
}

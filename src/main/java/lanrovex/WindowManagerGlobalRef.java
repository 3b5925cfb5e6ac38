package lanrovex;

import android.os.IInterface;

/**
 * @see {@link android.view.WindowManagerGlobal}
 */
public class WindowManagerGlobalRef {

	public static Class<?> Class = RefClass.init(WindowManagerGlobalRef.class, "android.view.WindowManagerGlobal");

	/**
	 * Static window manager service field held by WindowManagerGlobal.
	 */
	@SuppressWarnings("rawtypes")
	public static RefStaticObject<IInterface> sWindowManagerService;
}

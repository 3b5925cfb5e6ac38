package lanrovex;

import android.os.IInterface;

public class DisplayManagerGlobalRef {

	/**
	 * getInstance takes no arguments. mDm holds the display manager service interface.
	 */
	public static Class Class = RefClass.init(DisplayManagerGlobalRef.class, "android.hardware.display.DisplayManagerGlobal");
	public static RefObject<IInterface> mDm;
	@MethodParams( {})
	public static RefStaticMethod getInstance;
}

package lanrovex;

import android.os.IInterface;
import android.view.Display;

/**
 * @see {@link android.view.Display}
 * 
 */
public class DisplayRef {

	public static Class Class = RefClass.init(DisplayRef.class, Display.class);

	/**
	 * Static window manager interface cached by Display.
	 */
	public static RefStaticObject<IInterface> sWindowManager;
}

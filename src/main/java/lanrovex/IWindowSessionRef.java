package lanrovex;

public class IWindowSessionRef {

	/**
	 * Class handle only.
	 */
	public static Class Class = RefClass.init(IWindowSessionRef.class, "android.view.IWindowSession");
}

package lanrovex;

public class IDisplayManagerRef {

	/**
	 * Class handle only; this ref declares no members.
	 */
	public static Class Class = RefClass.init(IDisplayManagerRef.class, "android.hardware.display.IDisplayManager");

}

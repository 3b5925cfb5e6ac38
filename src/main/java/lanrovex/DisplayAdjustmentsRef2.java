package lanrovex;

/**
 * @see {@link android.view.DisplayAdjustments}
 * 
 */
public class DisplayAdjustmentsRef2 {

	public static Class Class = RefClass.init(DisplayAdjustmentsRef2.class, "android.view.DisplayAdjustments");

	/**
	 * Parameter type is given by string, not as a class literal.
	 */
	@MethodReflectParams("android.content.res.CompatibilityInfo")
	public static RefMethod setCompatibilityInfo;
}

package lanrovex;

/**
 * {@link android.media.IMediaRouterService}
 */
public class IMediaRouterServiceRef {

	/**
	 * Class handle only.
	 */
	public static Class Class = RefClass.init(IMediaRouterServiceRef.class, "android.media.IMediaRouterService");
}

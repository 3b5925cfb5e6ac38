package lanrovex;

public class IAudioServiceRef {

	/**
	 * Class handle only.
	 */
	public static Class Class = RefClass.init(IAudioServiceRef.class, "android.media.IAudioService");
}

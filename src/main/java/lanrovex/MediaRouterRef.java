package lanrovex;

import android.os.IInterface;

/**
 * {@link android.media.MediaRouter}
 */
public class MediaRouterRef {

	public static Class Class = RefClass.init(MediaRouterRef.class, "android.media.MediaRouter");

	/**
	 * sStatic holds a MediaRouter$Static instance, read through the two nested refs below.
	 */
	public static RefStaticObject sStatic;
	
	/**
	 * Both nested refs point at MediaRouter$Static, each exposing a different field of it.
	 */
	public static class AudioServiceStatic{
		public static Class Class = RefClass.init(AudioServiceStatic.class, "android.media.MediaRouter$Static");
		public static RefObject<IInterface> mAudioService;
	} 
	
	public static class RouterServiceStatic{
		public static Class Class = RefClass.init(RouterServiceStatic.class, "android.media.MediaRouter$Static");
		public static RefObject<IInterface> mMediaRouterService;
	} 
}

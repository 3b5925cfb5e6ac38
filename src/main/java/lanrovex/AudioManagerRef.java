package lanrovex;

import android.media.AudioManager;
import android.os.IInterface;

public class AudioManagerRef {

	public static Class Class = RefClass.init(AudioManagerRef.class, AudioManager.class);

	/**
	 * getService is static and takes no arguments. sService caches its result.
	 */
	@MethodParams( {})
	public static RefStaticMethod getService;

	public static RefStaticObject<IInterface> sService;
}

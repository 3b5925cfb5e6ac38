package lanrovex;

import java.io.File;

public class RenderScriptCacheDirRef {

	public static Class Class = RefClass.init(RenderScriptCacheDirRef.class, "android.renderscript.RenderScriptCacheDir");

	/**
	 * Static method taking the cache directory as a File.
	 */
	@MethodParams(File.class) public static RefStaticMethod setupDiskCache;
}

package lanrovex;

import android.renderscript.RenderScript;

import java.io.File;

public class RenderScriptRef {

    public static Class Class = RefClass.init(RenderScriptRef.class, RenderScript.class);

    /**
     * Static method taking the cache directory as a File.
     */
    @MethodParams(File.class) public static RefStaticMethod setupDiskCache;

}

package lanrovex;

import android.os.IInterface;

/**
 * @see android.content.ContentResolver
 */
public class ContentServiceRef {

    public static Class Class = RefClass.init(ContentServiceRef.class, "android.content.ContentResolver");
    /**
     * Static field caching the content service interface.
     */
    public static RefStaticObject<IInterface> sContentService;
}

package lanrovex;

import android.os.IBinder;

/**
 * @see android.content.IContentService
 */
public class IContentServiceRef {

    public static Class Class = RefClass.init(IContentServiceRef.class, "android.content.IContentService");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.content.IContentService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

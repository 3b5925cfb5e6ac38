package lanrovex;

import android.os.IBinder;

/**
 * @see android.content.IRestrictionsManager
 */
public class IRestrictionsManagerRef {

    public static Class Class = RefClass.init(IRestrictionsManagerRef.class, "android.content.IRestrictionsManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.content.IRestrictionsManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

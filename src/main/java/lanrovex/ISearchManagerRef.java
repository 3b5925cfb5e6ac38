package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.ISearchManager
 */
public class ISearchManagerRef {

    public static Class Class = RefClass.init(ISearchManagerRef.class, "android.app.ISearchManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.ISearchManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see android.content.pm.IShortcutService
 */
public class IShortcutManagerRef {

    public static Class Class = RefClass.init(IShortcutManagerRef.class, "android.content.pm.IShortcutService");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.content.pm.IShortcutService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

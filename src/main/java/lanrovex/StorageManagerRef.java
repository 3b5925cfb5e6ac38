package lanrovex;

import android.os.Build;
import android.os.IBinder;

/**
 * The interface name depends on SDK level: below O it is IMountService, from O on it is
 * IStorageManager.
 */
public class StorageManagerRef{

    public static Class Class = null;
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Class = RefClass.init(StorageManagerRef.class, "android.os.storage.IMountService");
        } else {
            Class = RefClass.init(StorageManagerRef.class, "android.os.storage.IStorageManager");
        }
    }

    public static class Stub {
        /**
         * Stub uses the same SDK split as the outer class, so the outer class and Stub always
         * refer to the same service generation.
         */
        public static Class Class = null;
        static {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Class = RefClass.init(Stub.class, "android.os.storage.IMountService$Stub");
            } else {
                Class = RefClass.init(Stub.class, "android.os.storage.IStorageManager$Stub");
            }
        }

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

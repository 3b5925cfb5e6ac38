package lanrovex;

import android.os.IBinder;

/**
 * @see {@link android.os.storage.IStorageManager}
 * 
 */
public class IStorageManagerRef{

    /**
     * Always binds to the IStorageManager name, with no SDK check, unlike StorageManagerRef.
     */
    public static final Class Class = RefClass.init(IStorageManagerRef.class, "android.os.storage.IStorageManager");



    public static class Stub {

        public static final Class Class = RefClass.init(Stub.class, "android.os.storage.IStorageManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

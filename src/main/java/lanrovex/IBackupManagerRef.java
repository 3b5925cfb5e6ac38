package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.backup.IBackupManager
 */
public class IBackupManagerRef {

    public static Class Class = RefClass.init(IBackupManagerRef.class, "android.app.backup.IBackupManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.backup.IBackupManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

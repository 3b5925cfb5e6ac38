package lanrovex;

import android.os.IBinder;

/**
 * @see android.accounts.IAccountManager
 */
public class IAccountManagerRef {

    public static Class Class = RefClass.init(IAccountManagerRef.class, "android.accounts.IAccountManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.accounts.IAccountManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

package lanrovex;

import android.os.IBinder;

/**
 * @see android.app.IAlarmManager
 */
public class IAlarmManagerRef {

    public static Class Class = RefClass.init(IAlarmManagerRef.class, "android.app.IAlarmManager");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "android.app.IAlarmManager$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

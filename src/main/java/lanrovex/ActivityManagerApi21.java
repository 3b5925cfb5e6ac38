package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * IActivityManager.finishActivity(finishTask boolean, API 21-23).
 */
public class ActivityManagerApi21 {

    public static Class Class = RefClass.init(ActivityManagerApi21.class, "android.app.IActivityManager");

    @MethodParams({IBinder.class, int.class, Intent.class, boolean.class})
    public static RefMethod<Boolean> finishActivity;
}

package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * IActivityManager.finishActivity(finishTask int, API 24+).
 */
public class ActivityManagerApi24 {

    public static Class Class = RefClass.init(ActivityManagerApi24.class, "android.app.IActivityManager");

    @MethodParams({IBinder.class, int.class, Intent.class, int.class})
    public static RefMethod<Boolean> finishActivity;
}

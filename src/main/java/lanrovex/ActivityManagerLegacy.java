package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * IActivityManager.finishActivity(no finishTask, before API 21).
 */
public class ActivityManagerLegacy {

    public static Class Class = RefClass.init(ActivityManagerLegacy.class, "android.app.IActivityManager");

    @MethodParams({IBinder.class, int.class, Intent.class})
    public static RefMethod<Boolean> finishActivity;
}

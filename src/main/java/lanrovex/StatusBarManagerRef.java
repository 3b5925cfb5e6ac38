package lanrovex;

import android.os.IInterface;

/**
 * @see android.app.StatusBarManager
 */
public class StatusBarManagerRef {

    public static Class Class = RefClass.init(StatusBarManagerRef.class, "android.app.StatusBarManager");

    @MethodParams({})
    public static RefMethod<IInterface> getService;
    public static RefObject<IInterface> mService;
}

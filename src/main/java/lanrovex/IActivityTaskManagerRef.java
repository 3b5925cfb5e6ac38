package lanrovex;

/**
 * @see android.app.IActivityTaskManager
 */
public class IActivityTaskManagerRef {

    public static Class Class = RefClass.init(IActivityTaskManagerRef.class, "android.app.IActivityTaskManager");
}

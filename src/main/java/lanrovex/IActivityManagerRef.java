package lanrovex;

import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.IInterface;

/**
 * @see android.app.IActivityManager
 */
public class IActivityManagerRef {

    public static Class Class = RefClass.init(IActivityManagerRef.class, "android.app.IActivityManager");

    /**
     * IActivityManager.ContentProviderHolder before API 26, android.app.ContentProviderHolder since.
     */
    public static class ContentProviderHolder {
        public static Class Class = RefClass.init(ContentProviderHolder.class,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "android.app.ContentProviderHolder"
                        : "android.app.IActivityManager$ContentProviderHolder");

        public static RefObject<ProviderInfo> info;
        public static RefObject<IInterface> provider;
    }
}

package lanrovex;

import android.os.IInterface;

/**
 * @see android.appwidget.AppWidgetManager
 */
public class AppWidgetManagerRef {

    public static Class Class = RefClass.init(AppWidgetManagerRef.class, "android.appwidget.AppWidgetManager");
    /**
     * Instance field holding the app-widget service interface (from LOLLIPOP).
     */
    public static RefObject<IInterface> mService;
}

package lanrovex;

import android.os.IInterface;

/**
 * @see android.appwidget.AppWidgetManager
 */
public class AppWidgetManagerLegacyRef {

    public static Class Class = RefClass.init(AppWidgetManagerLegacyRef.class, "android.appwidget.AppWidgetManager");
    /**
     * Static field holding the app-widget service interface (before LOLLIPOP).
     */
    public static RefStaticObject<IInterface> sService;
}

package lanrovex;

import android.os.IInterface;

/**
 * @see android.appwidget.AppWidgetHost (the static app-widget service every host shares)
 */
public class AppWidgetManagerGlobalRef {

    public static Class Class = RefClass.init(AppWidgetManagerGlobalRef.class, "android.appwidget.AppWidgetHost");

    public static RefStaticObject<IInterface> sService;
}

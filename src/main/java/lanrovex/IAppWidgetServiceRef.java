package lanrovex;

import android.os.IBinder;

/**
 * @see com.android.internal.appwidget.IAppWidgetService
 */
public class IAppWidgetServiceRef {

    public static Class Class = RefClass.init(IAppWidgetServiceRef.class, "com.android.internal.appwidget.IAppWidgetService");

    public static class Stub {
        public static Class Class = RefClass.init(Stub.class, "com.android.internal.appwidget.IAppWidgetService$Stub");

        @MethodParams(IBinder.class)
        public static RefStaticMethod asInterface;
    }
}

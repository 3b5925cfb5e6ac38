package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Hooks the app-widget service (IAppWidgetService). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class AppWidgetHook extends HostPackageHook {

    AppWidgetHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("startListening", new c.b(context, 1));
        hooks.put("stopListening", new c.b(context, 0));
        hooks.put("allocateAppWidgetId", new c.b(context, 0));
        hooks.put("deleteAppWidgetId", new c.b(context, 0));
        hooks.put("deleteHost", new c.b(context, 0));
        hooks.put("getAppWidgetViews", new c.b(context, 0));
        hooks.put("getAppWidgetIdsForHost", new c.b(context, 0));
        hooks.put("setAppWidgetHidden", new c.b(context, 0));
        hooks.put("createAppWidgetConfigIntentSender", new c.b(context, 0));
        hooks.put("updateAppWidgetIds", new c.b(context, 0));
        hooks.put("updateAppWidgetOptions", new c.b(context, 0));
        hooks.put("getAppWidgetOptions", new c.b(context, 0));
        hooks.put("partiallyUpdateAppWidgetIds", new c.b(context, 0));
        hooks.put("notifyAppWidgetViewDataChanged", new c.b(context, 0));
        hooks.put("getAppWidgetInfo", new c.b(context, 0));
        hooks.put("bindAppWidgetId", new c.b(context, 0));
        hooks.put("bindRemoteViewsService", new c.b(context, 0));
        hooks.put("requestPinAppWidget", new c.b(context, 0));
        hooks.put("noteAppWidgetTapped", new c.b(context, 0));
    }
}

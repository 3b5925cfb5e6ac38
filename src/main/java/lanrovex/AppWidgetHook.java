package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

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
        hooks.put("startListening", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("stopListening", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("allocateAppWidgetId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("deleteAppWidgetId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("deleteHost", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAppWidgetViews", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAppWidgetIdsForHost", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("setAppWidgetHidden", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("createAppWidgetConfigIntentSender", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("updateAppWidgetIds", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("updateAppWidgetOptions", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAppWidgetOptions", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("partiallyUpdateAppWidgetIds", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("notifyAppWidgetViewDataChanged", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAppWidgetInfo", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("bindAppWidgetId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("bindRemoteViewsService", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("requestPinAppWidget", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("noteAppWidgetTapped", new MethodHook.HostPackageArgHook(context, 0));
    }
}

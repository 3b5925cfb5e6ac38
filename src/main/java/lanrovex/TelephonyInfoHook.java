package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the phone sub-info service (IPhoneSubInfo). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class TelephonyInfoHook extends HostPackageHook {

    TelephonyInfoHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("getDeviceId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getDeviceIdWithFeature", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getNaiForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getDeviceIdForPhone", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getImeiForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getDeviceSvn", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getDeviceSvnUsingSubId", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getSubscriberId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getSubscriberIdWithFeature", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getSubscriberIdForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getGroupIdLevel1ForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getIccSerialNumber", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getIccSerialNumberWithFeature", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getIccSerialNumberForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getLine1Number", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getLine1NumberForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
    }
}

package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("getDeviceId", new c.b(context, 0));
        hooks.put("getDeviceIdWithFeature", new c.b(context, 0));
        hooks.put("getNaiForSubscriber", new c.b(context, 1));
        hooks.put("getDeviceIdForPhone", new c.b(context, 1));
        hooks.put("getImeiForSubscriber", new c.b(context, 1));
        hooks.put("getDeviceSvn", new c.b(context, 0));
        hooks.put("getDeviceSvnUsingSubId", new c.b(context, 1));
        hooks.put("getSubscriberId", new c.b(context, 0));
        hooks.put("getSubscriberIdWithFeature", new c.b(context, 0));
        hooks.put("getSubscriberIdForSubscriber", new c.b(context, 1));
        hooks.put("getGroupIdLevel1ForSubscriber", new c.b(context, 1));
        hooks.put("getIccSerialNumber", new c.b(context, 0));
        hooks.put("getIccSerialNumberWithFeature", new c.b(context, 0));
        hooks.put("getIccSerialNumberForSubscriber", new c.b(context, 1));
        hooks.put("getLine1Number", new c.b(context, 0));
        hooks.put("getLine1NumberForSubscriber", new c.b(context, 1));
    }
}

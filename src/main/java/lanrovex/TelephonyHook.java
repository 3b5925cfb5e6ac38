package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Hooks the telephony service (ITelephony). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class TelephonyHook extends HostPackageHook {

    TelephonyHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("isRadioOn", new c.b(context, 0));
        hooks.put("isRadioOnWithFeature", new c.b(context, 0));
        hooks.put("isRadioOnForSubscriber", new c.b(context, 1));
        hooks.put("isRadioOnForSubscriberWithFeature", new c.b(context, 1));
        hooks.put("getCellLocation", new c.b(context, 0));
        hooks.put("getCallStateForSubscription", new c.b(context, 1));
        hooks.put("getNetworkTypeForSubscriber", new c.b(context, 1));
        hooks.put("getDataNetworkType", new c.b(context, 0));
        hooks.put("getDataNetworkTypeForSubscriber", new c.b(context, 1));
        hooks.put("getVoiceNetworkTypeForSubscriber", new c.b(context, 1));
        hooks.put("getAllCellInfo", new c.b(context, 0));
        hooks.put("getLine1NumberForDisplay", new c.b(context, 1));
        hooks.put("getDeviceId", new c.b(context, 0));
        hooks.put("getDeviceIdWithFeature", new c.b(context, 0));
        hooks.put("getImeiForSlot", new c.b(context, 1));
        hooks.put("getMeidForSlot", new c.b(context, 1));
    }
}

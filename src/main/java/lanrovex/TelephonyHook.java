package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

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
        hooks.put("isRadioOn", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("isRadioOnWithFeature", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("isRadioOnForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("isRadioOnForSubscriberWithFeature", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getCellLocation", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getCallStateForSubscription", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getNetworkTypeForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getDataNetworkType", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getDataNetworkTypeForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getVoiceNetworkTypeForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getAllCellInfo", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getLine1NumberForDisplay", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getDeviceId", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getDeviceIdWithFeature", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getImeiForSlot", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getMeidForSlot", new MethodHook.HostPackageArgHook(context, 1));
    }
}

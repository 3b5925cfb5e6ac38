package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the telephony registry (ITelephonyRegistry). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class PhoneStateListenerHook extends HostPackageHook {

    PhoneStateListenerHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("addOnSubscriptionsChangedListener", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("addOnOpportunisticSubscriptionsChangedListener", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("removeOnSubscriptionsChangedListener", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("listenWithEventList", new MethodHook.HostPackageArgHook(context, 3));
        hooks.put("listen", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("listenForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("addCarrierPrivilegesCallback", new MethodHook.HostPackageArgHook(context, 2));
        hooks.put("addCarrierConfigChangeListener", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("removeCarrierConfigChangeListener", new MethodHook.HostPackageArgHook(context, 1));
    }
}

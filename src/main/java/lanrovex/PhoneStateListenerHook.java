package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("addOnSubscriptionsChangedListener", new c.b(context, 0));
        hooks.put("addOnOpportunisticSubscriptionsChangedListener", new c.b(context, 0));
        hooks.put("removeOnSubscriptionsChangedListener", new c.b(context, 0));
        hooks.put("listenWithEventList", new c.b(context, 3));
        hooks.put("listen", new c.b(context, 0));
        hooks.put("listenForSubscriber", new c.b(context, 1));
        hooks.put("addCarrierPrivilegesCallback", new c.b(context, 2));
        hooks.put("addCarrierConfigChangeListener", new c.b(context, 1));
        hooks.put("removeCarrierConfigChangeListener", new c.b(context, 1));
    }
}

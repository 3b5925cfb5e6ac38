package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Hooks the subscription service (ISub). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class SubscriptionHook extends HostPackageHook {

    SubscriptionHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("getAllSubInfoList", new c.b(context, 0));
        hooks.put("getActiveSubscriptionInfo", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoForIccId", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoForSimSlotIndex", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoList", new c.b(context, 0));
        hooks.put("getActiveSubInfoCount", new c.b(context, 0));
        hooks.put("getAvailableSubscriptionInfoList", new c.b(context, 0));
        hooks.put("getAccessibleSubscriptionInfoList", new c.b(context, 0));
    }
}

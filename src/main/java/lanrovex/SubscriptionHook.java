package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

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
        hooks.put("getAllSubInfoList", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getActiveSubscriptionInfo", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getActiveSubscriptionInfoForIccId", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getActiveSubscriptionInfoForSimSlotIndex", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("getActiveSubscriptionInfoList", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getActiveSubInfoCount", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAvailableSubscriptionInfoList", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("getAccessibleSubscriptionInfoList", new MethodHook.HostPackageArgHook(context, 0));
    }
}

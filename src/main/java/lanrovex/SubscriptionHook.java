package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the subscription service (ISub). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class SubscriptionHook extends BaseHook {

    private final IBinder binder;

    SubscriptionHook(Context context, IInterface origInterface) {
        super(context, origInterface);
        binder = origInterface.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("getAllSubInfoList", new c.b(context, 0));
        hooks.put("getActiveSubscriptionInfo", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoForIccId", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoForSimSlotIndex", new c.b(context, 1));
        hooks.put("getActiveSubscriptionInfoList", new c.b(context, 0));
        hooks.put("getActiveSubInfoCount", new c.b(context, 0));
        hooks.put("getAvailableSubscriptionInfoList", new c.b(context, 0));
        hooks.put("getAccessibleSubscriptionInfoList", new c.b(context, 0));
    }

    class AsBinderHook extends c {
        AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean a(Object proxy, Method method, Object[] args, c.a callback) {
            callback.b(binder);
            return true;
        }
    }
}

package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the telephony service (ITelephony). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class TelephonyHook extends BaseHook {

    private final IBinder binder;

    TelephonyHook(Context context, IInterface origInterface) {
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

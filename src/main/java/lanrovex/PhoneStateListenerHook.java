package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the telephony registry (ITelephonyRegistry). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class PhoneStateListenerHook extends BaseHook {

    private final IBinder binder;

    PhoneStateListenerHook(Context context, IInterface origInterface) {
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

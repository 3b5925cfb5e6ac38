package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

import java.lang.reflect.Method;

/**
 * Hooks the SMS service (ISms). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class IsmsHook extends BaseHook {

    private final IBinder binder;

    IsmsHook(Context context, IInterface origInterface) {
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
        hooks.put("getAllMessagesFromIccEfForSubscriber", new c.b(context, 1));
        hooks.put("updateMessageOnIccEfForSubscriber", new c.b(context, 1));
        hooks.put("copyMessageToIccEfForSubscriber", new c.b(context, 1));
        hooks.put("sendDataForSubscriber", new c.b(context, 1));
        hooks.put("sendTextForSubscriber", new c.b(context, 1));
        hooks.put("sendTextForSubscriberWithOptions", new c.b(context, 1));
        hooks.put("sendMultipartTextForSubscriber", new c.b(context, 1));
        hooks.put("sendMultipartTextForSubscriberWithOptions", new c.b(context, 1));
        hooks.put("sendStoredText", new c.b(context, 1));
        hooks.put("sendStoredMultipartText", new c.b(context, 1));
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

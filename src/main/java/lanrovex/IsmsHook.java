package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Hooks the SMS service (ISms). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class IsmsHook extends HostPackageHook {

    IsmsHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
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
}

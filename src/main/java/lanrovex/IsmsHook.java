package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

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
        hooks.put("getAllMessagesFromIccEfForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("updateMessageOnIccEfForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("copyMessageToIccEfForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendDataForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendTextForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendTextForSubscriberWithOptions", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendMultipartTextForSubscriber", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendMultipartTextForSubscriberWithOptions", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendStoredText", new MethodHook.HostPackageArgHook(context, 1));
        hooks.put("sendStoredMultipartText", new MethodHook.HostPackageArgHook(context, 1));
    }
}

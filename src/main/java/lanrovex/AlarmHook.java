package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Hooks the alarm service (IAlarmManager). The system checks the package a call names against the calling uid,
 * so each listed call gets the host package name in place of the plug-in's at the given index;
 * asBinder answers the original binder.
 */
final class AlarmHook extends HostPackageHook {

    AlarmHook(Context context, IInterface origInterface) {
        super(context, origInterface);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("set", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("removeAll", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("canScheduleExactAlarms", new MethodHook.HostPackageArgHook(context, 0));
        hooks.put("hasScheduleExactAlarm", new MethodHook.HostPackageArgHook(context, 0));
    }
}

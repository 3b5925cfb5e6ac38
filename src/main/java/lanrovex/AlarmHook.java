package lanrovex;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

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
        hooks.put("set", new c.b(context, 0));
        hooks.put("removeAll", new c.b(context, 0));
        hooks.put("canScheduleExactAlarms", new c.b(context, 0));
        hooks.put("hasScheduleExactAlarm", new c.b(context, 0));
    }
}

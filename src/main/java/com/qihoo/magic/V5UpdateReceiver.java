package com.qihoo.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import unnamed.UpdateChecker;

/**
 * Registered in the core process: holds the UpdateChecker and asks it for a check at start and
 * whenever the user unlocks the screen (the checker itself skips checks made too recently).
 */
public class V5UpdateReceiver extends BroadcastReceiver {
    private UpdateChecker checker;

    public void register(Context context) {
        checker = new UpdateChecker(context.getApplicationContext());
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        checker.scheduleCheck();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (checker != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            checker.scheduleCheck();
        }
    }
}

/*
 * Forwards each broadcast to a receiver that the subclass builds lazily from a context it also
 * supplies, and lends the broadcast's pending result to that receiver for the call. The context
 * and the delegate are each resolved once and then cached. If either resolves to null, the
 * receiver switches itself off for good and drops every later broadcast.
 */
package com.dralerio.droidplugin.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanrovex.BroadcastReceiverRef;

public abstract class DelegatingBroadcastReceiver extends BroadcastReceiver {

    private BroadcastReceiver delegate;

    private boolean disabled = false;

    protected Intent filterIntent(Intent intent) {
        return intent;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (disabled) {
            return;
        }

        if (this.context == null) {
            this.context = getContext();
        }

        if (this.context == null) {
            disabled = true;
            return;
        }

        if (delegate == null) {
            delegate = createDelegate(this.context);
        }

        if (delegate == null) {
            disabled = true;
            return;
        }

        // A null from filterIntent skips delivery of this one broadcast without disabling the
        // receiver.
        Intent _intent = filterIntent(intent);
        if (_intent != null) {
            // Lends this receiver's pending result to the delegate, so that goAsync or result
            // calls inside the delegate act on the real broadcast.
            BroadcastReceiverRef.setPendingResult.invoke(delegate, BroadcastReceiverRef.getPendingResult.invoke(this));
            delegate.onReceive(context, _intent);
            // A null here means the delegate took the pending result (goAsync clears it). This
            // receiver's copy is then cleared too, so the framework does not finish the broadcast
            // when onReceive returns.
            if (BroadcastReceiverRef.getPendingResult.invoke(delegate) == null) {
                BroadcastReceiverRef.setPendingResult.invoke(this, new Object[]{null});
            }
        }
    }

    protected abstract BroadcastReceiver createDelegate(Context context);

    private Context context;

    protected abstract Context getContext();
}

/*
 * Turns two account broadcast actions into AccountsListener callbacks. The constructor registers
 * an inner receiver at once, and each broadcast is sent by its action to onAccountsChanged or
 * onOperationCanceled. unregister detaches the receiver, and the owner must call it before its
 * Context goes away.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * This is helper class for managing event listeners.
 */
public class AccountsEventReceiver {

    private final Context context;
    private final AccountsListener listener;
    private final EventReceiver receiver;

    /**
     * Creates the account receiver.
     *
     * @param context     The {@link Context} instance.
     * @param listener The {@link AccountsListener} for client.
     */
    public AccountsEventReceiver(Context context, AccountsListener listener) {
        this.context = context;
        this.listener = listener;

        // create receiver and register
        receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        filter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        // Registered as exported, so broadcasts sent by other apps also reach it; every instance
        // stays registered until unregister is called.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Unregister the broadcast receiver.
     */
    public final void unregister() {
        try {
            // Failures are swallowed, such as unregistering a receiver that is already removed, so
            // calling unregister twice is harmless.
            context.unregisterReceiver(receiver);
        } catch (Exception ignores) {
        }
    }

    class EventReceiver extends BroadcastReceiver {

        private EventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from reading the intent or from the listener is caught here, so one
            // bad broadcast or callback does not propagate out of onReceive.
            try {
                String action = intent.getAction();
                if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
                    // Missing extras default to 0 for both the reason and the account.
                    int reason = intent.getIntExtra("reason", 0);
                    int account = intent.getIntExtra("key_accounts_changed_account", 0);
                    if (listener != null) {
                        listener.onAccountsChanged(reason, account);
                    }
                } else if ("com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action)) {
                    long requestSn = intent.getLongExtra("request_sn", 0L);
                    if (listener != null) {
                        listener.onOperationCanceled(requestSn);
                    }
                }
            } catch (Exception ignores) {
            }
        }

    }
}

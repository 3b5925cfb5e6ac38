/*
 * Reports Home and Recent Apps presses by listening for the system broadcast that closes system
 * dialogs and reading its reason extra. startListening registers one receiver on the given context
 * and stopListening unregisters it. Pair the two calls so the receiver is removed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

    private final Context context;
    private final HomeKeyCallback callback;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context, HomeKeyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startListening() {
        // Repeated calls do nothing while a receiver is registered, and a null callback never
        // registers one.
        if ((receiver == null) && (callback != null)) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                        String reason = intent.getStringExtra("reason");

                        if ((reason != null) && (callback != null)) {

                            // Other reasons, or a missing extra, are ignored.
                            if (reason.equals("homekey")) {
                                callback.onHomeKey();
                            } else if (reason.equals("recentapps")) {
                                callback.onRecentAppsKey();
                            }
                        }
                    }

                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopListening() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        // Cleared so that a later startListening can register again.
        receiver = null;
    }

    public static interface HomeKeyCallback {
        void onHomeKey();

        void onRecentAppsKey();
    }
}

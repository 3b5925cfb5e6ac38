/*
 * getLock always returns null after briefly holding a static lock, and registerReceiver and
 * unregisterReceiver have empty bodies, so receivers passed here are never registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverHelper {
    private static final Object LOCK = new Object();

    public static Object getLock(Context instance) {
        synchronized (ReceiverHelper.LOCK) {
            return null;
        }
    }

    public static void registerReceiver(Object lock, BroadcastReceiver receiver, IntentFilter filter) {
    }

    public static void unregisterReceiver(Object lock, BroadcastReceiver receiver) {
    }

}

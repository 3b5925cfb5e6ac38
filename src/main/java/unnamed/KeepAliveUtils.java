/*
 * Records liveness in preferences: markAlive stores the current time in milliseconds, and markDead
 * resets the same key to 0.
 */
package unnamed;

import android.content.Context;

public class KeepAliveUtils {
    public static final String TAG = KeepAliveUtils.class.getSimpleName();

    public static void markAlive(Context context) {
        Logger4.logDebug(TAG, "alive");
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_KEEP_ALIVE_TIME", System.currentTimeMillis());
    }

    public static void markDead(Context context) {
        Logger4.logDebug(TAG, "dead");
        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_KEEP_ALIVE_TIME", 0L);
    }
}

/*
 * Static Context helpers: isBlocked returns false, so handleIfNotBlocked always reaches
 * handleBlocked, and getExtras returns null, which callers must check.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class BlockGuard {

    private static boolean isBlocked(Context context) {
        return false;
    }

    private static void handleBlocked(Context context) {
    }

    public static void handleIfNotBlocked(Context context) {
        if (!isBlocked(context)) {
            handleBlocked(context);
        }
    }

    public static Bundle getExtras(Context context) {
        return null;
    }

    public static void reset(Context context) {

    }
}

package unnamed;

import android.os.SystemClock;
import android.util.Log;

/**
 * Clock and log helpers of the location types (com.norbelix.mobile.lbs.location).
 */
public class LocUtil {

    private static final String TAG = "QHLocation";

    public static long elapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

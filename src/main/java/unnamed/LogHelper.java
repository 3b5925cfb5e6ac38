package unnamed;

import android.util.Log;

/** Debug log of the charge-screen monitor. */
public class LogHelper {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

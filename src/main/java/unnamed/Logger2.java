/*
 * Static logging front end that writes every message under AppConstants.TAG, with all output gated
 * by the disabled flag.
 */
package unnamed;

import android.util.Log;

public final class Logger2 {

    private static volatile boolean disabled = false;

    public static void debug(String msg, Object... args) {
        println(Log.DEBUG, null, msg, args);
    }

    public static void info(String msg, Object... args) {
        println(Log.INFO, null, msg, args);
    }

    public static void warn(String msg, Object... args) {
        println(Log.WARN, null, msg, args);
    }

    public static void logThrowable(Throwable e) {
        println(Log.ERROR, e, null, new Object[0]);
    }

    public static void error(String msg, Object... args) {
        println(Log.ERROR, null, msg, args);
    }

    /**
     * Formats msg only when args are given, so a message containing % with no args is logged
     * verbatim. With a throwable, its message stands in for a null msg and the stack trace is
     * appended on a new line.
     */
    private static void println(int priority, Throwable e, String msg, Object... args) {
        if (!disabled) {
            if (args.length > 0)
                msg = String.format(msg, args);
            if (e != null) {
                if (msg == null)
                    msg = e.getMessage();
                msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(e));
            }

            Log.println(priority, AppConstants.TAG, msg);
        }
    }
}

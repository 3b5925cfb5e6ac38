/*
 * Debug logging that puts two fixed-width columns in front of each message: thread name with time,
 * and the calling file, line and method. d() takes the caller from the stack trace of a new
 * Throwable, and fitToWidth pads or cuts each column so that messages line up in logcat.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLog {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static void d(String tag, String msg, Object... args) {
        Throwable ste = new Throwable();
        // The built prefix is itself used as the format string, so args fill placeholders in msg,
        // and a literal % in the thread name, the file name or msg is read as a format directive.
        Log.d(tag, String.format(String.format("¶ %s %s ¶¶¶ %s", threadAndTime(), callerTag(ste.getStackTrace()), msg), args));
    }

    private static String callerTag(StackTraceElement[] stackTrace) {
        String toString = "";
        if (stackTrace.length > 1 && stackTrace[1] != null) {
            String name = stackTrace[1].getFileName();
            int dot = name.lastIndexOf(".");
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            toString = String.format("%s.%d.%s()", name, stackTrace[1].getLineNumber(), stackTrace[1].getMethodName());
        }
        return fitToWidth(toString, 40);
    }

    private static String threadAndTime() {
        return fitToWidth(Thread.currentThread().getName() + " " + currentTime(), 20);
    }

    /**
     * Synchronized because the shared static SimpleDateFormat is not thread-safe.
     */
    private static synchronized String currentTime() {
        return timeFormat.format(new Date());
    }

    /**
     * Returns exactly width characters: "main 10:00:00" (13 chars) gets 7 trailing spaces to reach
     * 20, and anything longer is cut at width.
     */
    private static String fitToWidth(String log, int width) {
        if (log == null || width <= 0) {
            return "";
        }
        int len = log.length();
        if (len > width) {
            return log.substring(0, width);
        }
        StringBuilder sb = new StringBuilder(log);
        while (len < width) {
            sb.append(" ");
            len++;
        }
        return sb.toString();
    }
}

/*
 * Logging entry points: logDebug and logWarn discard their arguments, so nothing is written,
 * though logFormat still runs String.format first.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger4 {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static void logDebug(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logFormat(String tag, String format, Object... args) {
        Logger4.logDebug(tag, String.format(format, args));
    }
}

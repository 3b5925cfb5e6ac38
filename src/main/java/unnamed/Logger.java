/*
 * Routes messages to the Android log and, only while debugEnabled is set, appends them to a file
 * under external storage. debug is dropped entirely when disabled, while info, warn and error
 * always reach the Android log. All file output goes through one synchronized writer that opens
 * the file lazily and shares one date object, builder and formatter. elapsedNanos gives a
 * monotonic nanosecond clock with a millisecond-based fallback.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * Multiplier turning elapsedRealtime milliseconds into nanoseconds in the fallback path.
     */
    public static long timeFactor = 1000000L;
    public static boolean debugEnabled = false;
    private static PrintStream logStream = null;
    private static String logDir = Environment.getExternalStorageDirectory() + "/acmelocation";
    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the synchronized writeLog.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
    private static Date logDate = new Date();
    private static StringBuilder logBuilder = new StringBuilder();

    @SuppressLint({"NewApi"})
    public static long elapsedNanos() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return SystemClock.elapsedRealtimeNanos();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // Millisecond resolution scaled to nanoseconds: 1500 ms becomes 1500000000.
        return SystemClock.elapsedRealtime() * timeFactor;
    }

    public static void debug(String msg) {
        if(debugEnabled) {
            Log.d("acmelocation", msg);
            writeLog("d", "acmelocation", msg);
        }

    }

    public static void info(String msg) {
        Log.i("acmelocation", msg);
        writeLog("i", "acmelocation", msg);
    }

    public static void warn(String msg) {
        Log.w("acmelocation", msg);
        writeLog("w", "acmelocation", msg);
    }

    public static void error(String msg) {
        Log.e("acmelocation", msg);
        writeLog("e", "acmelocation", msg);
    }

    /**
     * Synchronized because logStream, logDate, logBuilder and dateFormat are shared static state.
     */
    private static synchronized void writeLog(String type, String tag, String msg) {
        if(debugEnabled) {
            try {
                logDate.setTime(System.currentTimeMillis());
                String time = dateFormat.format(logDate);
                if(logStream == null) {
                    File dir = new File(logDir);
                    if(!dir.exists()) {
                        // mkdir creates only the last directory level and its result is not
                        // checked; a failure surfaces when the stream is opened.
                        dir.mkdir();
                    }

                    // The file is named after the time of the first message written to this stream
                    // and opened in append mode.
                    logStream = new PrintStream(new FileOutputStream(new File(logDir, time + ".txt"), true));
                }

                logBuilder.setLength(0);
                logBuilder.append(time).append(" ").append(type).append("[").append(tag).append("]").append(msg);
                String log1 = logBuilder.toString();
                logStream.println(log1);
                logStream.flush();
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                    if(logStream != null) {
                        logStream.close();
                        // Dropping the stream makes the next message open a fresh file.
                        logStream = null;
                    }
                } catch (Exception closeEx) {
                    ;
                }
            }

        }
    }
}

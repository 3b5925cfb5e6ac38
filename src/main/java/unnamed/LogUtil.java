/*
 * Wrappers around android.util.Log that write error and debug lines only while
 * GlobalConfig.debugEnabled is true; otherwise every call does nothing.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
	public static void logError(String tag, String msg) {
		if (GlobalConfig.debugEnabled)
		Log.e(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		if (GlobalConfig.debugEnabled)
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg, Exception e) {
		if (GlobalConfig.debugEnabled)
		Log.e(tag, msg, e);
	}

	public static void logError(String tag, String msg, Throwable e) {
		if (GlobalConfig.debugEnabled)
			Log.e(tag, msg, e);
	}
}

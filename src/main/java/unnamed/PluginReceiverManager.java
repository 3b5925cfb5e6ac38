/*
 * Keeps static plugin state: a package receiver that can be unregistered once, and a name map
 * searched by value.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.charge.plugin.utils.PackageReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class PluginReceiverManager {

	private static HashMap<String, WeakReference<Object>> weakCache = new HashMap();
	private static HashMap<String, String> pluginNames = new HashMap();
	private static PackageReceiver packageReceiver = null;

	public static void unregisterPluginReceiver(Context context) {
		// Clearing the field makes a second call do nothing.
		if(packageReceiver != null) {
			context.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}

	}

	public static String findKeyByValue(String value) {
		Iterator<String> iterator = pluginNames.keySet().iterator();

		while(iterator.hasNext()) {
			String key = iterator.next();

			try {
				// Returns the first match in HashMap order. A null value throws on every entry and
				// is caught each time, so it gives an empty string.
				if(value.equals(pluginNames.get(key))) {
					return key;
				}
			} catch (Throwable e) {
				continue;
			}
		}

		return "";
	}
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last cell info string the host saved (lac, cell id and type for the weather query), kept in
 * the preferences so it outlives the process.
 */
public class CellCache {
    private static boolean updated = false;

    private static SharedPreferences prefs() {
        return SecurityAppManager.getAppContext().getSharedPreferences("cell_info_cache", Context.MODE_PRIVATE);
    }

    public static String get() {
        return prefs().getString("cell_info", null);
    }

    public static void save(String info) {
        prefs().edit().putString("cell_info", info).apply();
        updated = true;
    }

    /** Whether a value was saved since the process started. */
    public static boolean isUpdated() {
        return updated;
    }
}

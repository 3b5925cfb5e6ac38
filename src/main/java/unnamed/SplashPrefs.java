/*
 * Opens a private SharedPreferences file named "splash_v2_" plus type, e.g. "splash_v2_foo"; a
 * null context returns null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SplashPrefs {
    public static SharedPreferences getSplashPrefs(Context context, String type) {
        return (context != null) ? context.getSharedPreferences(String.format("splash_v2_%s", type), 0) : null;
    }
}

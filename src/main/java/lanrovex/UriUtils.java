package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralerio.droidplugin.core.UriRedirector;

/** URI helpers for intents that leave a clone (ChooserActivity). */
public final class UriUtils {

    /** The file path of a file: URI; null for any other URI. */
    public static String toFilePath(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Points the intent's data, clip data and URI extras at what the clone's paths and providers
     * map to (UriRedirector walks the extras too).
     */
    public static void fixIntentUris(int userId, Context context, Intent intent) {
        UriRedirector.redirectIntentUris(intent);
    }
}

/*
 * Loads the charge screen's typefaces from bundled assets and returns null instead of throwing
 * when a font can't be loaded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    /**
     * Tries the bundled asset first, then the system Roboto-Thin file, then gives up with null.
     */
    public static Typeface loadMonoThinFont(Context context) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "androidclockmono-thin-chargescreen.ttf");
            if (typeface != null) {
                return typeface;
            }
        }
        catch (Throwable throwable) {}
        // Fall back to the system font when the bundled one is unavailable.
        try {
            typeface = Typeface.createFromFile("/system/fonts/Roboto-Thin.ttf");
            if (typeface != null) {
                return typeface;
            }
        }
        catch (Throwable throwable2) {}
        return null;
    }

    /**
     * Has no fallback: a missing or unreadable asset yields null.
     */
    public static Typeface loadUtsaahFont(Context context) {
        try {
            final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "utsaah-chargescreen.ttf");
            if (typeface != null) {
                return typeface;
            }
        }
        catch (Throwable t) {
            return null;
        }
        return null;
    }
}

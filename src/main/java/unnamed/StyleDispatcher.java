/*
 * Builds a fresh native ad item for the requested style and starts its request at once, binding it
 * to the given container and callback.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.config.ADStyle;

class StyleDispatcher implements AdStyleLoader {
    @Override
    public void load(Context context, ADStyle style, ViewGroup container, AdLoadCallback callback) {
        // Always uses the regular source; loadStyle with true selects the new-user one.
        loadStyle(context, style, container, callback, false);
    }

    public void loadStyle(Context context, ADStyle style, ViewGroup container, AdLoadCallback callback, boolean isNewUser) {
        switch (style) {
            case STYLE_ICON:
                new GdtNativeIconAd(context, container, callback, isNewUser).request();
                break;
            case STYLE_SPLASH:
                new GdtNativeSplashAd(context, container, callback, isNewUser).request();
                break;
            case STYLE_BANNER:
                new GdtNativeBannerAd(context, container, callback, isNewUser).request();
                break;
            case STYLE_GRID:
                new GdtNativeGridAd(context, container, callback, isNewUser).request();
                break;
            // Any other style starts nothing and never calls the callback.
            default:
                break;
        }
    }
}

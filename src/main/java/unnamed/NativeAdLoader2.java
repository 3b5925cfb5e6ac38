/*
 * Loads an icon-style native ad into a container through an AdLoaderFactory loader and passes some
 * of its events on to an AdCallback.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

public class NativeAdLoader2 {

    @SuppressWarnings("ConstantConditions")
    public static void showIconAd(Context context, final ViewGroup container, final AdCallback callback) {
        // Nothing is loaded and the callback never fires while RuntimeFlag is off.
        if (!RuntimeFlag.isEnabled()) {
            return;
        }
        // A load reports success, and a click and a close both call onAdClosed. Failure, delay and
        // exposure never reach the callback.
        AdLoaderFactory.create(MSSource.GDT_NATIVE).load(context, ADStyle.STYLE_ICON, container, new AdLoadCallback() {
            @Override
            public void onAdClicked() {
                callback.onAdClosed();
            }

            @Override
            public void onAdDelayed(long millis) {

            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdLoaded() {
                callback.onAdResult(true);
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }
        });
    }
}

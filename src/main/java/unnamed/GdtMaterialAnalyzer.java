package unnamed;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.InputStream;
import java.net.URL;

/**
 * Checks that a fetched native ad's material (its image, else its icon) can be downloaded and
 * decoded before the ad is cached. The answer comes on the main thread.
 */
class GdtMaterialAnalyzer {
    private final AnalysisListener listener;

    GdtMaterialAnalyzer(AnalysisListener listener) {
        this.listener = listener;
    }

    void load(final Object data) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean ok = analyze(data);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onLoadSuccessfully();
                        } else {
                            listener.onLoadWithErrors();
                        }
                    }
                });
            }
        });
    }

    private static boolean analyze(Object data) {
        if (!(data instanceof NativeADDataRef)) {
            return false;
        }
        NativeADDataRef ad = (NativeADDataRef) data;
        String url = !TextUtils.isEmpty(ad.getImgUrl()) ? ad.getImgUrl() : ad.getIconUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in) != null;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils2.closeQuietly(in);
        }
    }

    interface AnalysisListener {
        void onLoadSuccessfully();

        void onLoadWithErrors();
    }
}

package unnamed;

import com.qihoo.msadsdk.comm.source.MSSource;

/**
 * Contract for a splash ad view that reports whether it is usable. Its listener receives dismiss,
 * no-ad, load, show and countdown events.
 */
public interface SplashView2 {

    interface SplashListener {

        void onAdDismiss();

        void onNoAd(int code);

        void onAdLoaded(MSSource msSource);

        void onAdShow();

        void onCountdown(long l);
    }

    boolean isLoaded();

}

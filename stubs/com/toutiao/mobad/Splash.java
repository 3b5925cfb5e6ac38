// Stand-in for the Toutiao ad SDK (com.toutiao.mobad.Splash): a splash ad shown in the given
// container. The ad service is not rebuilt: loadAd answers "no ad" (onAdFailed) on the main thread.
package com.toutiao.mobad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class Splash {

    public static class AdSplash {
        private AdSplashListener listener;

        public AdSplash(String posId, Activity activity, ViewGroup container, Object options) {
        }

        public void setAdListener(AdSplashListener listener) {
            this.listener = listener;
        }

        public void loadAd() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("no ad");
                    }
                }
            });
        }
    }

    public interface AdSplashListener {
        default void onAdFailed(String reason) {
        }
    }
}

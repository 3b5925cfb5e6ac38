// Stand-in for the Baidu ad SDK (com.baidu.mobads.SplashAd): a splash ad shown in the given
// container. The ad service is not rebuilt: it answers "no ad" (onAdFailed) on the main thread.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String posId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}

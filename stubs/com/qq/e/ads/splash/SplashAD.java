// Stand-in for the GDT ad SDK (com.qq.e.ads.splash.SplashAD): a splash ad shown in the given
// container. The ad service is not rebuilt: it answers "no ad" (onNoAD) on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId, final SplashADListener listener, int fetchDelay) {
        this(activity, container, skipView, appId, posId, listener);
    }

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId, final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(501, "no ad"));
            }
        });
    }
}

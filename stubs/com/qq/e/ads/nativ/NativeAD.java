// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ.NativeAD): requests native ads. The ad
// service is not rebuilt: every request answers "no ad" (onNoAD) on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;

import java.util.List;

public class NativeAD {
    /** The error code GDT gives when it has no ad to fill. */
    public static final int NO_AD = 501;

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }

    public void setBrowserType(BrowserType type) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int code);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, int code);

        default void onADExposure(NativeADDataRef ref) {
        }

        default void onADClicked(NativeADDataRef ref) {
        }
    }
}

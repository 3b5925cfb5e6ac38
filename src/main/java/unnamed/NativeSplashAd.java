package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/**
 * The GDT native splash of SplashViewFactory (GDT_NATIVE, or NEW_USER when isNewUser): requests
 * one native ad for the position and shows its image in the container, reporting to the splash
 * listener.
 */
class NativeSplashAd implements NativeAD.NativeAdListener {
    private final ViewGroup container;
    private final SplashView2.SplashListener listener;
    private final MSSource source;

    NativeSplashAd(Context context, ViewGroup container, View skipView, String appId, String posId,
                   SplashView2.SplashListener listener, int priority) {
        this(context, container, skipView, appId, posId, listener, priority, false);
    }

    NativeSplashAd(Context context, ViewGroup container, View skipView, String appId, String posId,
                   SplashView2.SplashListener listener, int priority, boolean isNewUser) {
        this.container = container;
        this.listener = listener;
        this.source = isNewUser ? MSSource.NEW_USER : MSSource.GDT_NATIVE;
        NativeAD nativeAD = new NativeAD(context, appId, posId, this);
        nativeAD.loadAD(1);
        nativeAD.setBrowserType(BrowserType.Default);
        nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list == null || list.isEmpty() || list.get(0) == null) {
            listener.onNoAd(-1);
            return;
        }
        final NativeADDataRef ad = list.get(0);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new AQuery(imageView).image(ad.getImgUrl(), false, true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClicked(v);
            }
        });
        ad.onExposured(container);
        listener.onAdLoaded(source);
        listener.onAdShow();
    }

    @Override
    public void onNoAD(int code) {
        listener.onNoAd(code);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef ref) {
    }

    @Override
    public void onADError(NativeADDataRef ref, int code) {
        listener.onNoAd(code);
    }
}

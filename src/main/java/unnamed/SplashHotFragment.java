/*
 * Shows a splash ad with an image, a detail area and a countdown skip button, leaving presentation
 * and navigation to a SplashPresenterImpl built from this view and the given countdown listener.
 * onViewCreated wires the clicks, starts the skip button's countdown with the ad's skip title and
 * duration, has the presenter present the ad and marks it shown with SplashManager. Taps on the
 * image or the detail view report an ad click, and the skip button moves on and marks the skip.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.qihoo.magic.splash.ad.view.SplashSkipBtn;
import com.qihoo.magicmutiple.R;

/**
 * The lint check is suppressed because state lives in constructor arguments; if the framework
 * re-creates the fragment with the no-argument constructor, that constructor throws.
 */
@SuppressLint("ValidFragment")
public class SplashHotFragment extends BaseFragment implements View.OnClickListener, SplashView{

    private final SplashPresenter presenter;

    private ImageView splashImage;
    private View detailView;
    private SplashSkipBtn skipButton;
    private final AdReportData adInfo;

    /**
     * Always throws; the two-argument constructor must be used instead.
     */
    public SplashHotFragment() {
        throw new IllegalArgumentException("call SplashPageFragmentHot(,,) instead.");
    }

    /**
     * The presenter exists from construction, but setImage and setSkipVisible use views that are
     * only assigned in onViewCreated, so they must not run before it.
     */
    public SplashHotFragment(SplashCountdownListener splashManager, AdReportData splashSdkAdInfo) {
        adInfo = splashSdkAdInfo;
        presenter = new SplashPresenterImpl(this, splashManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_splash_hot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        splashImage = (ImageView) view.findViewById(R.id.splash_img);
        splashImage.setOnClickListener(this);
        detailView = view.findViewById(R.id.splash_detail);
        detailView.setOnClickListener(this);
        skipButton = (SplashSkipBtn) view.findViewById(R.id.splash_skip_btn);
        // The countdown runs for the ad's duration; the listener callbacks do nothing, so the
        // countdown's end takes no action here.
        skipButton.startCountdown(adInfo.skipTitle, Color.parseColor("#00000000"), Color.parseColor("#4d000000"),
                Color.parseColor("#ff46bb1d"), adInfo.duration, new AccelerateDecelerateInterpolator(),
                new AnimatedProgressDrawable.ProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLevel(int i) {
            }

            @Override
            public void onEnd() {
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on first, then records the skip for this ad.
                presenter.jumpToNext();
                SplashManager.getInstance().markSkip(adInfo);
            }
        });
        // The ad is presented before it is marked as shown.
        presenter.presentSplash(adInfo);

        SplashManager.getInstance().markShown(adInfo);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void setSkipVisible(boolean visible) {
        // The countdown animation is stopped whether the button is shown or hidden.
        skipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        skipButton.stopAnimation();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored, leaving whatever image the layout already shows.
        if (bitmap != null) {
            splashImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // The skip button has its own listener, so only the image and detail view are handled
        // here.
        if (v == detailView || v == splashImage) {
            presenter.onAdClicked(adInfo);
        }
    }
}

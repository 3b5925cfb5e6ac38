/*
 * Shows the splash screen and hands ad loading to a SplashAdController driven by this fragment's
 * AdListener. The background comes from a saved file if it decodes, else the layout default. The
 * listener handles four outcomes: no ad enters main after 1.5 s, and a loaded ad reveals the
 * bottom bar and logs a persisted A/B bucket. The first countdown tick starts the skip countdown
 * once on the main thread, and dismissal calls finishSplash. Navigation uses the two-phase
 * readyToJump flag shared with onShowing and onHiding.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.qihoo.magic.splash.AppEnterActivity;
import com.qihoo.magic.splash.ad.view.SplashSkipBtn;
import com.qihoo.magicmutiple.R;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.newssdk.EmbedListActivity;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SplashFragment.class.getSimpleName();
    private View rootView;
    private SplashSkipBtn skipButton;
    private Button noAdTopButton, noAdBottomButton;
    private View bottomBar;
    private RelativeLayout splashBackground;
    private SplashAdController.AdListener adListener;
    /**
     * Ensures the skip countdown starts at most once; it is checked both before posting and inside
     * the main-thread runnable.
     */
    private final AtomicBoolean adShown = new AtomicBoolean(false);
    /**
     * This is a two-phase flag: the first finishSplash call only arms it, and a later call
     * navigates.
     */
    public boolean readyToJump = false;

    @Override
    public void loadContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        initViews();
        return rootView;
    }
    private void initAdListener() {
        if (adListener == null) {
            adListener = new SplashAdController.AdListener() {
                @Override
                public void onNoAd(int errorCode) {
                    if (Environment2.debug) {
                        Log.d(TAG, "on No AD");
                    }
                    // With no ad, the opt-out buttons are hidden before leaving.
                    noAdTopButton.setVisibility(View.GONE);
                    noAdBottomButton.setVisibility(View.GONE);
                    // Entering main waits 1500 ms and is skipped if the activity is gone or
                    // finishing.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            AppEnterActivity mainActivity = (AppEnterActivity) activity;
                            if (mainActivity != null && !mainActivity.isFinishing()) {
                                mainActivity.enterMain();
                            }
                        }
                    }, 1500);
                }

                @Override
                public void onAdLoaded(MSSource source) {
                    if (Environment2.debug) {
                        Log.d(TAG, "onAdPresent");
                    }
                    boolean isAdIsExist = AdUtils.isAdAvailable();
                    if (isAdIsExist) {
                        // -1 means no bucket yet. nextInt(2) picks 0 or 1 and stores it, so later
                        // launches reuse the same bucket.
                        int index = Pref.getDefaultSharedPreferences().getInt("key_random_number", -1);
                        if (index == -1) {
                            index = new Random().nextInt(2);
                            Pref.getDefaultSharedPreferences().edit().putInt("key_random_number", index).apply();
                        }
                        // An even bucket logs the top-button impression, and an odd one the other
                        // button's.
                        if (index % 2 == 0) {
                            StatReporter.reportEventForPackage("magicmultipleno_ad_top_button_pv");
                        } else {
                            StatReporter.reportEventForPackage("magicmultipleno_ad_button_pv");
                        }
                        // Showing the bottom bar and hiding the default background lets the ad
                        // show through.
                        bottomBar.setVisibility(View.VISIBLE);
                        if (splashBackground != null) {
                            splashBackground.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onCountdown(final long msUntilFinish) {
                    // 开屏广告显示倒计时，单位：ms
                    if (!adShown.get()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!adShown.get()) {
                                    showSkipCountdown(msUntilFinish);
                                    adShown.set(true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdDismiss() {
                    if (Environment2.debug) {
                        Log.d(TAG, "on AD dismissed");
                    }
                    finishSplash();
                }
            };
        }
    }
    private void initViews() {
        View splashBottom = rootView.findViewById(R.id.flash_bottom);
        splashBackground = (RelativeLayout) rootView.findViewById(R.id.rl_splash_bg);

        BitmapDrawable drawable = null;
        // Decode errors or a null bitmap leave drawable null, so the default background stays
        // visible.
        File bgFile = new File(getActivity().getFilesDir(), "flash_bg.jpg");
        if (bgFile.exists()) {
            try {
                Bitmap bmp = BitmapFactory.decodeFile(bgFile.getPath());
                drawable = (bmp != null ? new BitmapDrawable(getActivity().getResources(), bmp) : null);
            } catch (Exception ignored) {

            }
        }
        if (drawable != null) {
            splashBackground.setVisibility(View.GONE);
            splashBottom.setBackgroundDrawable(drawable);
        } else {
            splashBackground.setVisibility(View.VISIBLE);
        }

        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.splash_container);
        skipButton = (SplashSkipBtn) rootView.findViewById(R.id.skip_view);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        noAdTopButton = (Button) rootView.findViewById(R.id.no_ad_top_btn);
        noAdBottomButton = (Button) rootView.findViewById(R.id.no_ad_bottom_btn);
        noAdTopButton.setOnClickListener(this);
        noAdBottomButton.setOnClickListener(this);

        // The returned value is discarded here.
        VersionUtils.isVersionUnchanged();

        initAdListener();
        // The controller is built with the container, skip button and listener, and no reference
        // is kept here.
        new SplashAdController(getActivity(), container, skipButton, adListener, 0);

        StatReporter.reportCustomEvent("magicmultiplesplash_ad_request");

        skipButton.hookClickListener("splash_avatar_ad_skip");
    }
    private void showSkipCountdown(long msUntilFinish) {
        // The posted runnable may run after detach, when getResources would throw.
        if (!isAdded()) {
            return;
        }

        String seconds = getResources().getString(R.string.ad_skip);
        // The three colors are ARGB hex; #7fffffff is white at about half opacity (0x7f = 127 of
        // 255).
        skipButton.startCountdown(seconds,
                Color.parseColor("#7fffffff"), Color.parseColor("#4d000000"), Color.parseColor("#fffb5b22"),
                msUntilFinish, new AccelerateDecelerateInterpolator(), new AnimatedProgressDrawable.ProgressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLevel(int level) {
                    }

                    @Override
                    public void onEnd() {
                    }
                });

        skipButton.stopAnimation();
    }
    private void finishSplash() {
        // Trace 1: onShowing clears the flag, onAdDismiss arms it, then onHiding calls back here
        // and enters main. Trace 2: onHiding arms it first, then onAdDismiss enters main.
        if (readyToJump) {
            // Navigation is skipped if the fragment is detached or its activity is finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ((AppEnterActivity) getActivity()).enterMain();
        } else {
            readyToJump = true;
        }
    }
    @Override
    public void onShowing() {
        readyToJump = false;
        super.onShowing();
    }

    @Override
    public void onHiding() {
        super.onHiding();
        // When already armed, hiding completes the jump; otherwise hiding arms the flag for the
        // next finishSplash.
        if (readyToJump) {
            finishSplash();
        }
        readyToJump = true;
    }

    @Override
    public void onClick(View v) {
        // Both buttons open EmbedListActivity the same way and store set_no_ad_service as false;
        // they differ only in the click event they report.
        switch (v.getId()) {
            case R.id.no_ad_top_btn:
                Intent intent = new Intent(getActivity(), EmbedListActivity.class);
                intent.putExtra("com.qihoo.magic.from_set", false);
                startActivity(intent);
                Pref.getDefaultSharedPreferences().edit().putBoolean("set_no_ad_service", false).apply();
                StatReporter.reportEventForPackage("magicmultipleno_ad_top_bottom_button_click");
                break;
            case R.id.no_ad_bottom_btn:
                Intent intent1 = new Intent(getActivity(), EmbedListActivity.class);
                intent1.putExtra("com.qihoo.magic.from_set", false);
                startActivity(intent1);
                Pref.getDefaultSharedPreferences().edit().putBoolean("set_no_ad_service", false).apply();
                StatReporter.reportEventForPackage("magicmultipleno_ad_bottom_button_click");
                break;
            default:
                break;
        }
    }
}

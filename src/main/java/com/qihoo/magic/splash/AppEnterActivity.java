/*
 * Launch entry point that chooses what to show before the main screen. After a signature check, it
 * shows a swipeable guide pager or, when no guide is needed, asks SplashManager for a splash. With
 * one, it shows a hot splash fragment and schedules message 0 after the splash's duration. Without
 * one, it shows a plain splash fragment when several flags allow it and the account is not paid,
 * or it goes straight to MainActivity. Message 0 ends the splash by showing GuideFragment or
 * entering main. currentFragment and fullscreen are shared across these steps, so no fragment type
 * is added twice and fullscreen is cleared before leaving.
 */
package com.qihoo.magic.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.magic.MainActivity;
import com.qihoo.magic.view.PageIndexView;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdReportData;
import unnamed.BaseFragment;
import unnamed.DebugLog;
import unnamed.Environment2;
import unnamed.FeatureFlags;
import unnamed.GuideFragment;
import unnamed.GuidePrefs;
import unnamed.InjectConfig;
import unnamed.LaunchGuideFragment;
import unnamed.MessageCallback;
import unnamed.RuntimeFlag;
import unnamed.SignatureUtil;
import unnamed.SplashCountdownListener;
import unnamed.SplashFragment;
import unnamed.SplashHotFragment;
import unnamed.SplashManager;
import unnamed.WeakHandlers;

public class AppEnterActivity extends FragmentActivity implements MessageCallback {
    private WeakHandlers.WeakCallbackHandler<AppEnterActivity> messageHandler;
    private BaseFragment currentFragment;
    private boolean fullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed check finishes and ends the process, so nothing below runs.
        if (!SignatureUtil.verifyVpnKey(getPackageName(), this)) {
            finish();
            System.exit(0);
        }

        // Created before any path that can post message 0; the removeMessages calls in enterMain
        // and onDestroy rely on it.
        messageHandler = new WeakHandlers.WeakCallbackHandler<>(this);
        if (GuidePrefs.isGuideNeeded()) {
            showSplashPager();
        } else {
            checkSplashAd();
        }
    }

    private void showSplashPager() {
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_splash_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.splash_pager);
        final PageIndexView indexView = (PageIndexView) findViewById(R.id.pager_index);
        final List<Fragment> fragments = new ArrayList<>(4);
        fragments.add(new LaunchGuideFragment());
        // The page count is set while the list holds only the first fragment, so the indicator
        // counts 1 page while the pager holds 2. Example: selecting position 0 shows the indicator
        // at index 0, and position 1 hides it.
        indexView.setPageCnt(fragments.size());
        fragments.add(new GuideFragment());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) fragments.get(position)).loadContent();
                if (position < indexView.getPageCnt()) {
                    indexView.setVisibility(View.VISIBLE);
                    indexView.setCurPageIndex(position);
                } else {
                    indexView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreen = true;
    }

    private void checkSplashAd() {
        // A null result means no splash is available.
        AdReportData rpt = SplashManager.getInstance().getOneSplash(903);
        if (Environment2.debug) {
            DebugLog.d("AppEnterActivity", "%s显示闪屏%s.", rpt == null ? "不" : "", rpt == null ? "" : rpt.appId);
        }
        boolean paidAccount = Pref.getSharedPreferences(null).getBoolean("paid_account", false);
        if (null == rpt) {
            // All four conditions must hold for the plain splash. If any one fails, the user goes
            // directly to MainActivity.
            if (InjectConfig.getInstance().isEnabled() && FeatureFlags.isEnabled(2)
                    && RuntimeFlag.isEnabled() && !paidAccount) {
                showSplashFragment();
            } else {
                enterMain();
            }
        } else {
            showHotSplash(rpt, new SplashCountdownListener() {
                @Override
                public void onTimeout(long duration) {
                    if (!isFinishing() && null != messageHandler) {
                        // Posted from the fragment's countdown. It does not remove a pending
                        // message 0 first, so whichever fires first ends the splash.
                        messageHandler.sendEmptyMessageDelayed(0, duration);
                    }
                }
            });
            if (!isFinishing() && null != messageHandler) {
                // Clearing first leaves only this timer pending, so the splash closes rpt.duration
                // milliseconds from now unless the countdown fires earlier.
                messageHandler.removeMessages(0);
                messageHandler.sendEmptyMessageDelayed(0, rpt.duration);
            }
        }
    }

    private void showSplashFragment() {
        // Guard against adding a fragment of the same type twice.
        if (null == currentFragment || !(currentFragment instanceof SplashFragment)) {
            currentFragment = new SplashFragment();
            currentFragment.showIn(getSupportFragmentManager(), "Splash");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
    }

    private void showHotSplash(AdReportData rpt, SplashCountdownListener listener) {
        if (!isFinishing() && null != rpt && (null == currentFragment ||
                !(currentFragment instanceof SplashHotFragment))) {
            currentFragment = new SplashHotFragment(listener, rpt);
            currentFragment.showIn(getSupportFragmentManager(), "SplashPageHot");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
    }

    private void onSplashTimeout() {
        // After any splash, the guide fragment appears instead of main when GuidePrefs reports the
        // guide version missing.
        if (GuidePrefs.isGuideVersionMissing()) {
            showGuideFragment();
        } else {
            enterMain();
        }
    }

    private void showGuideFragment() {
        if (!isFinishing() && (null == currentFragment || !(currentFragment instanceof GuideFragment))) {
            currentFragment = new GuideFragment();
            currentFragment.showIn(getSupportFragmentManager(), "MainGuide");
        }
    }

    public final void enterMain() {
        // The isFinishing guard makes later calls, such as a second message 0, do nothing once the
        // first call has started MainActivity.
        if (!isFinishing()) {
            messageHandler.removeMessages(0);
            // fullscreen records whether any path set the flag, so the flag is cleared only when
            // it was set.
            if (fullscreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullscreen = false;
            }
            startActivity(new Intent(AppEnterActivity.this, MainActivity.class));
            // No transition animation between the splash and main screens.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        // 0 is the only message that the splash timers post.
        case 0:
            onSplashTimeout();
            break;
        }
    }

    @Override
    protected void onPause() {
        if (null != currentFragment) {
            currentFragment.onShowing();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("AppEnterActivity", "re0");
        super.onResume();
        if (null != currentFragment) {
            currentFragment.onHiding();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so onSplashTimeout cannot run after destruction.
        if (null != messageHandler) {
            messageHandler.removeMessages(0);
        }
        super.onDestroy();
    }
}

/*
 * A ViewPager holding a left page in every case, plus center and right pages only when
 * SecurityAppManager's check mode is 1 or 4. Every constructor builds the pages, opens item 1 and
 * attaches ChargePageListener. That listener reacts to page selection: it reports statistics,
 * notifies the home-key handler on the left page and starts a news request on the right page.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import unnamed.ChargePagerAdapter;
import unnamed.ChargeScreenSettings;
import unnamed.CenterScreenView;
import unnamed.CenterScreenView2;
import unnamed.LeftView;
import unnamed.Logger4;
import unnamed.RightView;
import unnamed.ScreenRegistry;
import unnamed.SecurityAppManager;
import unnamed.StatisticsReporter;

public class ChargeViewPager extends ViewPager {
    private static final String TAG = ChargeViewPager.class.getSimpleName();

    private LeftView leftView;
    private CenterScreenView centerView;
    private RightView rightView;

    private boolean initialized = false;

    public ChargeViewPager(Context context) {
        super(context);
        setupPages();
    }

    public ChargeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPages();
    }

    public void setupPages() {
        ArrayList<View> lists = new ArrayList<View>();
        leftView = new LeftView(getContext());
        leftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Center and right are created together or not at all, so the list holds either one page
        // or three.
        if (SecurityAppManager.getCheckMode() == 1 || SecurityAppManager.getCheckMode() == 4){
            centerView = new CenterScreenView2(getContext());
            centerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            rightView = new RightView(getContext());
            rightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (leftView != null){
            lists.add(leftView);
        }
        if (centerView != null){
            lists.add(centerView);
        }
        if (rightView != null){
            lists.add(rightView);
        }

        setAdapter(new ChargePagerAdapter(lists));
        // With three pages this opens the center page.
        setCurrentItem(1);
        setOnPageChangeListener(new ChargePageListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // An IllegalArgumentException from ViewPager's own touch handling is dropped, and the
            // event is reported as not consumed.
            result = super.onTouchEvent(event);
        }
        catch (IllegalArgumentException e) {
        }
        return result;
    }



    class ChargePageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 1){
                if (rightView != null && centerView != null){
                    Logger4.logDebug(TAG, "arg0 == " + position);
                    Logger4.logDebug(TAG, "arg1 == " + positionOffset);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The news-entry statistic is sent on pages 1 and 2, but only when the news setting is
            // 1.
            if ((position == 1 || position== 2) && ChargeScreenSettings.getSettingNews(getContext()) == 1) {
                StatisticsReporter.reportString("chargescreen_enter_news");
            }

            if (position == 0) {
                Logger4.logDebug(TAG, "arg0 == 0");
                // The home-key notification runs 200 ms after page 0 is selected, posted through
                // the pager.
                ChargeViewPager.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenRegistry.notifyHomeKey();
                    }
                }, 200L);
            }
            else if (position == 2) {
                Logger4.logDebug(TAG, "arg0 == 2");
                // Page 2 exists only when all three pages were built, so rightView and centerView
                // are set here. The news request, the center view's flag and event 103 happen only
                // when no request is already running.
                rightView.setAlpha(1.0f);
                if (!rightView.isRequesting()) {
                    rightView.requestNews();
                    centerView.setRightScreen(true);
                    StatisticsReporter.reportEvent(103, 1);
                }
            }
        }
    }
}

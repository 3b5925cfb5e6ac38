/*
 * Turns a ListView into a news feed list with pull-to-refresh at the top and automatic next-page
 * loading at the bottom. A header holds a hidden block that the list's negative top margin keeps
 * above the screen. Drag gestures change the header's top padding and move a small state machine
 * (NONE, PULL, RELEASE, REFRESHING and others) that updates the tip text and icon animation.
 * Releasing past a threshold calls OnRefreshListener, and the host ends the refresh with
 * refreshFinish or refreshFinishAndShowTip. Scrolling near the end, or stopping on the footer,
 * calls OnLoadNextPageListener until loadFinish clears the loading flag. Scroll speed also pauses
 * or resumes ImageLoader, and portal scenes can add a return-home gesture.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.report.NewsReporter;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LogX;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The list registers itself as its own scroll listener in init, so outside code that needs scroll
 * callbacks must use setOnInterceptScrollListener, which receives every callback before the list's
 * own handling.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "RefreshListView";

    /**
     * Usual flow of mHeaderState: NONE goes to PULL on a downward drag at the top, PULL goes to
     * RELEASE once the padding reaches mHeaderStateChangeOffset, RELEASE goes to REFRESHING on
     * lift, and REFRESHING goes to REFRESH_FINISH through refreshFinish and then back to NONE.
     */
    private static final int NONE = 0;// 正常状态
    private static final int PULL = 1;// 提示下拉状态
    private static final int RELEASE = 2;// 提示释放状态
    private static final int REFRESHING = 3;// 刷新状态
    private static final int REFRESH_FINISH = 4;// 刷新完成状态
    private static final int HEADER_BOTTOM = 5;// 刷新底部状态
    private static final int REFRESHING_SHOW_TIP = 6;// 显示提示
    private static final int RETURN_HOME = 7;// 返回首页
    /**
     * Values passed to loadFinish; only LOAD_FAIL changes the footer, and any value clears the
     * loading flag.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;
    private int mHeaderState;
    /**
     * Drag distance converted into header padding: raw pixels divided by half the screen density.
     * For example, at density 3 a 300 px drag gives 300 / 1.5 = 200 px of padding, and at density
     * 2 the ratio is 1:1.
     */
    private int mDy;
    /**
     * Baseline for drag distance; set on ACTION_DOWN and reset when a drag state begins, so mDy
     * starts at zero in the new state.
     */
    private float mDownY;
    private float mLastY;
    private float mNowY;
    private int mRefreshViewHeight;
    private ViewGroup mRefeshView;
    /**
     * Set by setHeaderHeight; when mRefreshFinishReturn is false, refreshFinish collapses the
     * header only if the current top margin equals this value.
     */
    private int mRefreshFinishHeight;// 下拉刷新headerView完成后到正常位置的高度
    private OnRefreshListener mRefreshListener;
    private OnLoadNextPageListener mLoadNextPageListener;
    private View mFooter;
    private TextView mLoadTip;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    /**
     * While either flag is true, neither ifNeedLoad nor onScrollStateChanged starts another page
     * load.
     */
    private boolean isLoading = false;
    private boolean isLoadFull = false;
    private float mDensity;

    private ViewGroup mHeader;
    private ViewGroup mHeaderHide;
    private ViewGroup mHeaderShow;// 添加布局
    private ViewGroup mHeaderWeather;// 添加天气布局
    private TextView mRefreshTip;
    private ImageView mIconLoading;
    private CricleDrawable1 mOuterCircle;
    /**
     * Sum of first visible plus visible count at the last automatic load, so the same scroll
     * position cannot trigger a second load.
     */
    private int mLastLoadPosition;

    private ViewGroup mRefreshIconPart;
    private ReturnToHomeView mReturnToHomeView;

    /**
     * Heights of the below-refresh views plus the refresh view; padding at which PULL becomes
     * RELEASE, and the padding the header rests at while refreshing after a release.
     */
    private int mHeaderStateChangeOffset;
    /**
     * Measured height of the hidden header block; the list's top margin is set to its negative to
     * hide the block, and in return-home mode pulling this far enters RETURN_HOME.
     */
    private int mHeaderHideHeight;

    private boolean isRefreshing;
    boolean mRefreshFlag = false;
    /**
     * When false, refreshFinish leaves the header open unless the top margin equals
     * mRefreshFinishHeight.
     */
    boolean mRefreshFinishReturn = true;// 刷新完成后，是否立即回弹
    private ImageView mLoadingProgress;

    /**
     * Views inserted into the hidden block above (index 0) and below the refresh view; their
     * measured heights feed the offsets and margins computed below.
     */
    private List<ViewGroup> mUpRefreshViews = new ArrayList<ViewGroup>();
    private List<ViewGroup> mBelowRefreshViews = new ArrayList<ViewGroup>();
    /**
     * True when the pull began with the padding at mBelowHeight, so the drag is added to that
     * resting padding rather than starting from zero.
     */
    private boolean showBottomHeaderPull = false;
    /**
     * Total height of the below-refresh views; a resting padding at which those views stay visible
     * under the list's top.
     */
    private int mBelowHeight;
    /**
     * Refresh view height plus below-views height; subtracted in setHeaderPaddingTop to get how
     * far the circle drawable has been pulled.
     */
    private int mHeaderHideBelowHeight;
    /**
     * Guards onAttachedToWindow so its header setup runs only on the first attach.
     */
    private boolean mAttachedToWindow = false;
    private boolean mInPortal;
    private RelativeLayout mWrapperRefresh;// 自定义刷新layoutcontainer
    /**
     * Last scroll state; onScroll pauses image loading only while this is SCROLL_STATE_FLING.
     */
    private int mScrollState;
    private OnInterceptScrollListener mInterceptScrollListener;
    private ImageView mHomeFloat;
    /**
     * True when cloud settings supply frame bitmaps for the refresh icon; then the icon plays a
     * frame animation instead of rotating.
     */
    private boolean mUseringCutomRefreshIcon;
    /**
     * Header padding, 36dp in pixels, that keeps the "new articles" tip visible after
     * refreshFinishAndShowTip.
     */
    private int mTipUpdateNumHeight;
    private SceneCommData mSceneCommData;
    private String mChannel;

    /**
     * Sample point for the items-per-second estimate in onScroll; updated only when the first
     * visible item has changed.
     */
    private int previousFirstVisibleItem = 0;
    private long previousTime = 0;
    private double speed = 0;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        if (CloudDisplayControl.userCustomRefreshLoadingBitmap && CloudDisplayControl.refreshBitmap != null && CloudDisplayControl.refreshBitmap.size() > 0) {
            mUseringCutomRefreshIcon = true;
        }
        mDensity = DensityUtil.getScreenDensity(getContext());

        mTipUpdateNumHeight = DensityUtil.dip2px(getContext(), 36);

        initHeaderView();
        // Measured before attachment; onAttachedToWindow measures again after any return-home view
        // is added.
        mHeaderHideHeight = measureView(mHeaderHide);
        addHeaderView(mHeader);

        initFooterView();
        addFooterView(mFooter);

        setOnScrollListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A larger friction than the system default makes flings stop sooner.
            setFriction(ViewConfiguration.getScrollFriction() * 1.2f);
        }
    }

    /**
     * 刷新接口
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Makes the hidden block visible, since refreshFinishAndShowTip can leave it INVISIBLE.
        mHeaderHide.setVisibility(View.VISIBLE);
        mRefreshListener = listener;
    }

    /**
     * 加载下一页接口
     *
     * @param listener
     */
    public void setOnLoadNextPageListener(OnLoadNextPageListener listener) {
        mLoadNextPageListener = listener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener listener) {
        mInterceptScrollListener = listener;
    }

    public void refreshFinish() {
        // REFRESH_FINISH shows the finish text and stops the icon animation through
        // refreshHeaderViewByState before the header is collapsed.
        isRefreshing = false;
        mHeaderState = REFRESH_FINISH;
        refreshHeaderViewByState();

        Handler handler = new Handler(Looper.getMainLooper());
        // ObjectAnimator needs API 11, so older systems set the padding directly without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Posted to the main looper so it runs after the current message and can be called
            // from any thread; the padding animates to 0 over 300 ms and the state returns to
            // NONE. If the state is not reset, it stays REFRESH_FINISH, in which actionMove
            // consumes every move.
            handler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (mRefreshFinishReturn) {
                        animHeaderPadding(mHeader.getPaddingTop(), 0, 300);
                        mHeaderState = NONE;
                    } else {
                        if (getMarginTop() == mRefreshFinishHeight) {
                            animHeaderPadding(mHeader.getPaddingTop(), 0, 300);
                            mHeaderState = NONE;
                        }
                    }
                }
            }, 0);
        } else {
            setHeaderPaddingTop(0);
            mHeaderHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新完成后，显示多少篇新内容
     */
    public void refreshFinishAndShowTip() {
        // REFRESHING_SHOW_TIP makes onInterceptTouchEvent take every touch and actionMove consume
        // moves until the host calls refreshFinish; refreshHeaderViewByState leaves the text and
        // icon as they were for this state.
        mHeaderState = REFRESHING_SHOW_TIP;
        refreshHeaderViewByState();
        setSelection(0);
        setHeaderPaddingTop(mTipUpdateNumHeight);
        mHeaderHide.setVisibility(View.INVISIBLE);
    }

    public void loadFinish(int state) {
        // Cleared for any state value, so a load listener can start another load on the next
        // trigger.
        isLoading = false;

        if (LOAD_FAIL == state) {
            // On failure, and only when the footer is attached, the tip switches to the no-more
            // text and the spinner stops; after one second the list scrolls up by the footer
            // height in 200 ms, and the scroll bar stays hidden until the next idle state in
            // onScrollStateChanged.
            if (mFooter != null && mFooter.getParent() != null) {

                mLoadTip.setText(R.string.news_portal_title_bar_foot_text_no_more);
                mLoadingProgress.clearAnimation();
                mLoadingProgress.setVisibility(View.GONE);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVerticalScrollBarEnabled(false);
                        smoothScrollBy(-getFooterViewHeight(), 200);
                    }
                }, 1000);
            }
        }
    }

    /**
     * 可不可以下啦刷新
     *
     * @param enableRefresh
     */
    public void setPullRefreshEnable(boolean enableRefresh) {
        mEnableRefresh = enableRefresh;
        // Disabling removes the refresh view from the header and shifts the list so the
        // below-refresh views stay showing; passing true only sets the flag.
        if (!enableRefresh) {
            mHeader.removeView(mRefeshView);
            setMarginTop(mBelowHeight);
        }
    }

    /**
     * 可不可以加在下一页
     *
     * @param enableLoadMore
     */
    public void setPullLoadEnable(boolean enableLoadMore) {
        mEnableLoadMore = enableLoadMore;
        if (!enableLoadMore) {
            if (mFooter != null) {
                removeFooterView(mFooter);
            }
        } else if (enableLoadMore) {
            // initFooterView inflates only when no footer exists, and the parent check keeps the
            // same footer from being added twice.
            initFooterView();
            if (mFooter.getParent() == null) {
                addFooterView(mFooter);
            }
        }
    }

    public boolean isRrefreshing() {
        return isRefreshing;
    }

    public void hideFooter() {
        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
    }

    public int getFooterViewHeight() {
        // Returns 0 before the footer has been laid out.
        return mFooter == null ? 0 : mFooter.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAttachedToWindow) {
            return;
        }
        // Set before the edit-mode check, so layout previews also skip the header setup.
        mAttachedToWindow = true;
        if (isInEditMode()) {
            return;
        }
        // The return-home view is inserted only here, so setReportData must be called before the
        // first attach for the return-home gesture to exist.
        if (inReturnHomeMode()) {
            addHeaderUpRefresh(mReturnToHomeView);
        }
        compuateHeaderStateChangeOffset();
        mHeaderHideHeight = compuateHeaderHideHeight();
        // Hides the whole hidden block above the list's top with a negative margin, with no extra
        // header padding.
        setMarginTop(-mHeaderHideHeight);
        setHeaderPaddingTop(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DEBUG) {
            Log.d("RefreshListView1", "onInterceptTouchEvent");
        }
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Recorded here because the intercept path always sees ACTION_DOWN; actionMove
                // measures every drag from this value.
                mDownY = ev.getRawY();
            }
            // While refreshing or showing the tip, every gesture is taken from child views so
            // onTouchEvent controls the header.
            if (mHeaderState == REFRESHING || mHeaderState == REFRESHING_SHOW_TIP) {
                return true;
            }
            // Any Throwable from the intercept path is swallowed and the event is not intercepted.
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            // no ops
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DEBUG) {
            Log.d("RefreshListView1", "onTouchEvent");
        }
        // Clears negative scrollY left by overscroll, so drags are measured only through header
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int scrollY = getScrollY();
            if (scrollY < 0) {
                setScrollY(0);
            }
        }
        try {
            boolean abortMove = false;
            // Only UP and MOVE are handled; when a handler consumes the event the ListView does
            // not scroll, and any exception reports the event as unhandled.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    abortMove = actionUp(ev);
                    if (abortMove) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    abortMove = actionMove(ev);
                    if (abortMove) {
                        return true;
                    }
                    break;
            }

            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean actionMove(MotionEvent ev) {
        boolean consumeEvent = false;

        if (DEBUG) {
            Log.d("RefreshListView", "top=" + getChildAt(0).getTop());
        }
        // With refresh disabled nothing is consumed and the ListView scrolls normally.
        if (mEnableRefresh) {
            mNowY = ev.getRawY();
            mLastY = mNowY;
            float dy = mNowY - mDownY;

            mDy = (int) (dy / (mDensity * 0.5));
            int paddingTop = mHeader.getPaddingTop();
            // Logged on every move, not only in debug builds.
            Log.d("paddingtop", "paddingtop=" + paddingTop + ";mdy=" + mDy);
            switch (mHeaderState) {
                case NONE:
                    // A pull starts only on a downward drag while the header, child 0, sits
                    // exactly at the top; mDownY is reset so padding grows from the current
                    // position, and the starting padding (0 or mBelowHeight) decides
                    // showBottomHeaderPull.
                    if (dy > 0
                            && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                        mDownY = ev.getRawY();
                        mHeaderState = PULL;
                        mHeaderHide.setVisibility(View.VISIBLE);
                        refreshHeaderViewByState();
                        if (paddingTop == 0) {
                            showBottomHeaderPull = false;
                        } else if (paddingTop == mBelowHeight) {
                            showBottomHeaderPull = true;
                        }
                    } else if (dy < 0 && getFirstVisiblePosition() == 0 && mHeader.getPaddingTop() == mBelowHeight && mBelowHeight != 0) {
                        mDownY = ev.getRawY();
                        mHeaderState = HEADER_BOTTOM;
                        mHeaderHide.setVisibility(View.VISIBLE);
                        consumeEvent = true;
                    }
                    break;
                case HEADER_BOTTOM:
                    // Padding follows mBelowHeight plus the drag; once that reaches 0, for example
                    // 120 + (-150) = -30, the header collapses and a synthetic ACTION_DOWN fed to
                    // the parent's intercept logic restarts ListView tracking from here, so the
                    // same drag goes on to scroll the list.
                    if (mDy + mBelowHeight <= 0) {
                        setHeaderPaddingTop(0);
                        mHeaderState = NONE;
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.onInterceptTouchEvent(ev);
                        ev.setAction(MotionEvent.ACTION_MOVE);
                    } else {
                        setHeaderPaddingTop(mDy + mBelowHeight);
                        consumeEvent = true;
                    }
                    break;
                case PULL:
                    // The threshold check uses the padding from the previous move, so the state
                    // changes one move after the offset is crossed.
                    if (paddingTop >= mHeaderStateChangeOffset) {
                        mHeaderState = RELEASE;
                        refreshHeaderViewByState();
                    }
                    if (showBottomHeaderPull) {
                        setHeaderPaddingTop(mDy + mBelowHeight);
                    } else {
                        setHeaderPaddingTop(mDy);
                    }
                    consumeEvent = true;
                    break;
                case RELEASE:
                    if (DEBUG) {
                        Log.d(TAG, "RELEASE");
                    }
                    // Below the offset the state falls back to PULL; past the full hidden height
                    // in return-home mode it enters RETURN_HOME and starts the home animation.
                    if (paddingTop < mHeaderStateChangeOffset) {
                        mHeaderState = PULL;
                    } else if (inReturnHomeMode() && paddingTop >= mHeaderHideHeight) {
                        mHeaderState = RETURN_HOME;
                        animatHome();
                    }
                    refreshHeaderViewByState();
                    if (showBottomHeaderPull) {
                        setHeaderPaddingTop(mDy + mBelowHeight);
                    } else {
                        setHeaderPaddingTop(mDy);
                    }
                    consumeEvent = true;
                    break;
                case RETURN_HOME:
                    if (DEBUG) {
                        Log.d(TAG, "RETURN_HOME");
                    }
                    // Dragging back under the hidden height returns to RELEASE and reverses the
                    // home animation.
                    if (paddingTop < mHeaderHideHeight) {
                        mHeaderState = RELEASE;
                        animHomeRevert();
                    }
                    refreshHeaderViewByState();
                    if (showBottomHeaderPull) {
                        setHeaderPaddingTop(mDy + mBelowHeight);
                    } else {
                        setHeaderPaddingTop(mDy);
                    }
                    consumeEvent = true;
                    break;
                case REFRESHING:
                    // During a refresh the header rests at mBelowHeight plus the refresh view
                    // height, and the drag is added to that. For example, with below 0, refresh
                    // view 150 and mDy -200 the sum is -50, so the header collapses to 0 and
                    // ListView tracking restarts from this event.
                    if (mDy + mBelowHeight + mRefeshView.getHeight() <= 0) {
                        if (paddingTop != 0) {
                            setHeaderPaddingTop(0);
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            super.onInterceptTouchEvent(ev);
                            ev.setAction(MotionEvent.ACTION_MOVE);
                        }
                    } else {
                        setHeaderPaddingTop(mDy + mBelowHeight + mRefeshView.getHeight());
                        consumeEvent = true;
                    }
                    break;
                case REFRESH_FINISH:
                // Moves are consumed so the list cannot scroll while these states last.
                case REFRESHING_SHOW_TIP:
                    consumeEvent = true;
                    break;
            }
        }
        return consumeEvent;
    }

    private boolean inReturnHomeMode() {
        // Return-home needs scene data that both supports it and marks a portal page.
        return null != mSceneCommData && mSceneCommData.supportReturnHome && mSceneCommData.isPortal;
    }

    private void animatHome() {
        // The floating icon is created once, inside the refresh wrapper, at the padding position
        // reported by the return-home view, so it appears to lift out of that view.
        if (mHomeFloat == null) {
            mHomeFloat = new ImageView(getContext());
            mHomeFloat.setImageResource(R.drawable.newssdk_icon_return_home);
            mWrapperRefresh.addView(mHomeFloat);
        }
        mHomeFloat.setPadding(mReturnToHomeView.getHomeLeft(), mReturnToHomeView.getHomeTop(), 0, 0);
        mHomeFloat.setVisibility(View.VISIBLE);
        mReturnToHomeView.setVisibility(View.INVISIBLE);
        // The float slides 53dp down while the refresh icon area fades out over the same 600 ms.
        TranslateAnimation slideAnim = new TranslateAnimation(0, 0, 0, DensityUtil.dip2px(getContext(), 53));
        slideAnim.setFillAfter(true);
        slideAnim.setDuration(600);
        mHomeFloat.startAnimation(slideAnim);

        AlphaAnimation disappearAnim = new AlphaAnimation(1.0f, 0.0f);
        disappearAnim.setDuration(600);
        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end only if the header is still pulled open; if the user already
                // let go, actionUp has restored visibility.
                if (mHeader.getPaddingTop() > 0) {
                    mRefreshIconPart.setVisibility(View.INVISIBLE);
                }
            }
        });
        mRefreshIconPart.startAnimation(disappearAnim);
    }

    /**
     * Reverses animatHome; mHomeFloat is already created because RETURN_HOME is entered only
     * through animatHome.
     */
    private void animHomeRevert() {
        TranslateAnimation slideAnim = new TranslateAnimation(0, 0, DensityUtil.dip2px(getContext(), 53), 0);
        slideAnim.setFillAfter(true);
        slideAnim.setDuration(600);
        mHomeFloat.startAnimation(slideAnim);
        AlphaAnimation disappearAnim = new AlphaAnimation(0f, 1.0f);
        disappearAnim.setDuration(600);
        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The original return-home view, refresh icon area and hidden float are restored
                // only after the reverse animation ends.
                mReturnToHomeView.setVisibility(View.VISIBLE);
                mHomeFloat.setVisibility(View.GONE);
                mRefreshIconPart.setVisibility(View.VISIBLE);
            }
        });
        mRefreshIconPart.startAnimation(disappearAnim);
    }

    @SuppressLint("NewApi")
    private boolean actionUp(MotionEvent ev) {
        boolean consumeEvent = false;
        switch (mHeaderState) {
            case NONE:
                break;
            case PULL:
                mHeaderState = NONE;
                refreshHeaderViewByState();
                // Letting go during a pull snaps to mBelowHeight when the padding passed a third
                // of it, else to 0. For example, with mBelowHeight 90 and padding 40, 40 > 30, so
                // the header settles at 90.
                if (mBelowHeight > 0 && mHeader.getPaddingTop() > mBelowHeight / 3) {
                    animHeaderPadding(mHeader.getPaddingTop(), mBelowHeight, 200);
                } else {
                    animHeaderPadding(mHeader.getPaddingTop(), 0, 200);
                }
                break;
            case HEADER_BOTTOM:
                mHeaderState = NONE;
                // A move beyond touch slop collapses the below views; a smaller move counts as a
                // tap and restores mBelowHeight. The event is consumed either way.
                if (Math.abs((int) ev.getRawY() - mDownY) > ViewConfiguration.getTouchSlop()) {
                    animHeaderPadding(mHeader.getPaddingTop(), 0, 200);
                } else {
                    animHeaderPadding(mHeader.getPaddingTop(), mBelowHeight, 200);
                }
                consumeEvent = true;
                break;
            case RELEASE:
                // The state becomes REFRESHING even without a listener, but isRefreshing and the
                // icon animation start only when a listener exists; the padding animates to the
                // offset so the refresh view stays visible.
                mHeaderState = REFRESHING;
                animHeaderPadding(mHeader.getPaddingTop(), mHeaderStateChangeOffset, 200);
                refreshHeaderViewByState();
                NewsReporter.reportManualRefresh();
                if (mRefreshListener != null) {
                    isRefreshing = true;
                    mRefreshListener.onRefresh(false);
                    if (mUseringCutomRefreshIcon) {
                        Drawable d = mIconLoading.getDrawable();
                        if (d instanceof AnimationDrawable) {
                            ((AnimationDrawable) d).start();
                        } else {
                            mIconLoading.startAnimation(createHeaderAnimation());
                        }
                    } else {
                        mIconLoading.startAnimation(createHeaderAnimation());
                    }
                    // The user-pull report is sent only when both scene data and a non-empty
                    // channel were set through setReportData.
                    if (mSceneCommData != null && !TextUtils.isEmpty(mChannel)) {
                        if (DEBUG) {
                            LogX.logDebug(TAG, "__RELEASE " + mChannel);
                            LogX.logDebug(TAG, "__RELEASE " + mSceneCommData.scene);
                            LogX.logDebug(TAG, "__RELEASE " + mSceneCommData.subscene);
                        }
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_userpull", "&channel=" + mChannel);

                    } else {
                        if (DEBUG) {
                            LogX.logDebug(TAG, "__RELEASE ERROR");
                        }
                    }
                }
                break;
            case REFRESHING:
                // Lifting after pulling a refreshing header past its resting height snaps it back
                // to that height.
                if (mHeader.getPaddingTop() >= mBelowHeight + mRefeshView.getHeight()) {
                    setHeaderPaddingTop(mBelowHeight + mRefeshView.getHeight());
                }
                break;
            case REFRESHING_SHOW_TIP:
                break;
            case RETURN_HOME:
                // Clears both animations and restores the normal header before the SDK's
                // return-home callback receives the scene and subscene.
                mHomeFloat.clearAnimation();
                mRefreshIconPart.clearAnimation();
                mHeaderState = NONE;
                mRefreshIconPart.setVisibility(View.VISIBLE);
                mHomeFloat.setVisibility(View.GONE);
                mReturnToHomeView.setVisibility(View.VISIBLE);
                setHeaderPaddingTop(0);
                if (null != NewsSDK.getReturnHomeInterface() && null != mSceneCommData) {
                    NewsSDK.getReturnHomeInterface().onReturnHome(mSceneCommData.scene, mSceneCommData.subscene);
                }
                break;

        }
        return consumeEvent;
    }

    private void animHeaderPadding(int startValue, int endValue, int duration) {
        // ObjectAnimator finds setHeaderPaddingTop by the property name "headerPaddingTop", so
        // that method must stay public with that name and an int parameter.
        ObjectAnimator.ofInt(this, "headerPaddingTop", new int[]{startValue, endValue}).setDuration(duration).start();
    }

    public void manualRefresh(boolean manual) {
        // Does nothing while a refresh is running; otherwise opens the entire hidden block and, if
        // a listener exists, forwards the manual flag to it.
        if (!isRefreshing) {
            mHeaderState = REFRESHING;
            setHeaderPaddingTop(mHeaderHideHeight);
            mHeaderHide.setVisibility(View.VISIBLE);
            refreshHeaderViewByState();
            if (mRefreshListener != null) {
                isRefreshing = true;
                mRefreshListener.onRefresh(manual);
                if (mUseringCutomRefreshIcon) {
                    Drawable d = mIconLoading.getDrawable();
                    if (d instanceof AnimationDrawable) {
                        ((AnimationDrawable) d).start();
                    } else {
                        mIconLoading.startAnimation(createHeaderAnimation());
                    }
                } else {
                    mIconLoading.startAnimation(createHeaderAnimation());
                }
            }
        }
    }

    private void refreshHeaderViewByState() {
        // Only the tip text changes, except REFRESH_FINISH, which also stops the icon: the frame
        // animation when a custom icon is used, otherwise the rotation.
        switch (mHeaderState) {
            case NONE:
                mRefreshTip.setText(R.string.pull_to_refresh);
                break;
            case PULL:
                mRefreshTip.setText(R.string.pull_to_refresh);
                break;
            case RELEASE:
                mRefreshTip.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                mRefreshTip.setText(R.string.refreshing);
                break;
            case REFRESH_FINISH:
                mRefreshTip.setText(R.string.refresh_finish);
                if (mUseringCutomRefreshIcon) {
                    Drawable d = mIconLoading.getDrawable();
                    ((AnimationDrawable) d).stop();
                } else {
                    mIconLoading.clearAnimation();
                }
                break;
            case REFRESHING_SHOW_TIP:
                break;
            case RETURN_HOME:
                mRefreshTip.setText(R.string.return_to_home);
                break;
        }
    }

    public void setHeaderHeight(int height) {
        // mRefreshFinishHeight is the negative hidden height plus the given height plus 36dp. For
        // example, with a hidden height of 300, height 100 and 36dp = 72 px at density 2, the
        // result is -300 + 100 + 72 = -128.
        mHeaderHideHeight = measureView(mHeaderHide);
        mRefreshFinishHeight = -mHeaderHideHeight + height + DensityUtil.dip2px(getContext(), 36);
    }

    public void setHeaderPaddingTop(int num) {
        // Also sets the circle's pull height to padding plus circle height minus
        // mHeaderHideBelowHeight. For example, with 200, a 60 px circle and padding 150, the pull
        // height is 10. A padding of 0 makes the hidden block visible again.
        mHeader.setPadding(0, num, 0, 0);
        mOuterCircle.setPullHeight(-mHeaderHideBelowHeight + num + mOuterCircle.getHeight());
        if (num == 0) {
            mHeaderHide.setVisibility(View.VISIBLE);
        }
    }

    public void setMarginTop(int num) {
        // The cast requires the parent to supply MarginLayoutParams; when no params exist yet, new
        // full-size params carry the margin.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (null == params) {
            params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = num;
            setLayoutParams(params);
        } else {
            params.topMargin = num;
        }
        requestLayout();
    }

    private int getMarginTop() {
        // Returns 0 when no layout params are set.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (null != params) {
            return params.topMargin;
        } else {
            return 0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The outside listener sees every callback before speed tracking and load checks run.
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        /*
         * get listview scroll speed
         */
        long currentTime = System.currentTimeMillis();
        // Speed is sampled only after more than 100 ms and only when the first visible item
        // changed. For example, 6 items in 200 ms gives 6 * 1000 / 200 = 30 items per second,
        // which pauses ImageLoader during a fling; a slower speed or any other scroll state
        // resumes it.
        long timeToScrollOneElement = currentTime - previousTime;
        if (timeToScrollOneElement > 100) {
            if (firstVisibleItem != previousFirstVisibleItem) {
                int scrollSpeed = (int) (Math.abs(firstVisibleItem - previousFirstVisibleItem) * 1000L / timeToScrollOneElement);
                previousTime = currentTime;
                previousFirstVisibleItem = firstVisibleItem;
                if (DEBUG) {
                    Log.d(TAG, "Speed: " + scrollSpeed + " elements/second");
                }

                if (scrollSpeed > 10 && mScrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                    if (DEBUG) {
                        Log.d("loaderstate", "scrollpause");
                    }
                } else {
                    ImageLoader.getInstance().resume();
                    if (DEBUG) {
                        Log.d("loaderstate", "scrollresume");
                    }
                }
            }
        }
        // Runs on every scroll callback, including ones that skip the speed sample.
        ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);
        if (DEBUG) {
            Log.d("getSelectedItem", "" + getSelectedItem());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScrollStateChanged(view, state);
        }
        // Resumes image loading whenever a fling ends or has not started, even if onScroll paused
        // it.
        if (state != SCROLL_STATE_FLING) {
            ImageLoader.getInstance().resume();
            if (DEBUG) {
                Log.d("loaderstate", "resume");
            }
        }
        if (DEBUG) {
            Log.d(TAG, "scrollState:" + state);
        }
        mScrollState = state;
        if (!mEnableLoadMore) {
            return;
        }
        if (isLoading || isLoadFull) {
            return;
        }
        // Restores the scroll bar that loadFinish hid for its footer scroll.
        if (state == SCROLL_STATE_IDLE) {
            setVerticalScrollBarEnabled(true);
        }
        try {
            // Settling with the footer as the last visible row starts a load; exceptions from the
            // position lookup are ignored.
            if (mFooter != null && state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getPositionForView(mFooter)) {
                isLoading = true;
                onLoad();
            }
        } catch (Exception e) {
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    private void ifNeedLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mEnableLoadMore) {
            return;
        }
        if (isLoading || isLoadFull) {
            return;
        }
        // Loads when exactly two rows remain below the visible ones; counts include header and
        // footer. For example, first 10, visible 8 and total 20 match because 10 + 8 + 2 = 20, and
        // mLastLoadPosition becomes 18 so the same position will not load again.
        if (firstVisibleItem + visibleItemCount + 2 == totalItemCount && totalItemCount != 0) {
            if (firstVisibleItem + visibleItemCount != mLastLoadPosition) {
                mLastLoadPosition = firstVisibleItem + visibleItemCount;
                isLoading = true;
                onLoad();
            }
        }
    }

    /**
     * Callers set isLoading first; this recreates the footer if needed, shows the spinner and
     * loading text, then asks the listener for the next page.
     */
    private void onLoad() {
        if (mFooter == null) {
            initFooterView();
            addFooterView(mFooter);
        }
        mFooter.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.startAnimation(createHeaderAnimation());
        if (mLoadNextPageListener != null) {
            mLoadNextPageListener.onLoadNextPage();
        }
    }

    /**
     * Measures the hidden block at its current content, so it changes whenever views are added to
     * it.
     */
    private int compuateHeaderHideHeight() {
        int height = measureView(mHeaderHide);

        return height;
    }

    /**
     * Recomputed from scratch, so it always equals the below-views heights plus the refresh view
     * height.
     */
    private void compuateHeaderStateChangeOffset() {
        mHeaderStateChangeOffset = 0;
        if (mBelowRefreshViews != null) {
            for (ViewGroup vg : mBelowRefreshViews) {
                mHeaderStateChangeOffset = mHeaderStateChangeOffset + measureView(vg);
            }
        }
        mHeaderStateChangeOffset += measureView(mRefeshView);
    }

    /**
     * Height of the up views plus the refresh view; moveToHeaderBottom hides exactly these,
     * leaving the below views visible.
     */
    private int compuateHeaderBottom() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        height += measureView(mRefeshView);
        return height;
    }

    private int compuateBelowViewsHeight() {
        int height = 0;
        if (mBelowRefreshViews != null) {
            for (ViewGroup vg : mBelowRefreshViews) {
                height += measureView(vg);
            }
        }
        return height;
    }

    private int compuateUpViewsHeight() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        return height;
    }

    /**
     * The extra pixel keeps the margin one pixel past the up views when moveToHeaderTop hides
     * them.
     */
    private int compuateHeaderTop() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        return height + 1;
    }

    /**
     * 获得view的高度
     *
     * @param child
     * @return
     */
    @SuppressWarnings("deprecation")
    private int measureView(View child) {
        // Measures a view that may not be laid out yet: width is measured unconstrained, and
        // height is exact for a positive layout height, else unconstrained. A null view counts as
        // height 0.
        if (null == child) {
            return 0;
        }
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
        return child.getMeasuredHeight();
    }

    private Animation createHeaderAnimation() {
        // One full turn per second around the view's center, repeating forever with constant
        // speed; used for both the header icon and the footer spinner.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        return animation;
    }

    public AnimationDrawable getFrameAnimation(List<Bitmap> bitmaps) {
        // Returns null for a null or empty list; null bitmaps are skipped, and each remaining
        // frame shows for 100 ms in a loop.
        if (bitmaps == null || bitmaps.size() < 1) {
            return null;
        }
        AnimationDrawable animDrawable = new AnimationDrawable();
        for (Bitmap bm : bitmaps) {
            if (bm != null) {
                animDrawable.addFrame(new BitmapDrawable(bm), 100);
            }
        }
        animDrawable.setOneShot(false);
        return animDrawable;
    }

    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return mLoadNextPageListener;
    }

    /**
     * 刷新接口,下啦刷新
     */
    public interface OnRefreshListener {
        /**
         * @param manually 是否是手动刷新
         */
        void onRefresh(boolean manually);
    }

    /**
     * 加载下一页接口
     */
    public interface OnLoadNextPageListener {
        void onLoadNextPage();
    }

    public interface OnInterceptScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int state);
    }

    private void initHeaderView() {
        mReturnToHomeView = new ReturnToHomeView(getContext());
        // A throwaway ListView is passed as parent only so the root gets list-suited layout
        // params; it is not attached.
        mHeader = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_header, new ListView(getContext()), false);
        mHeaderHide = (ViewGroup) mHeader.findViewById(R.id.ll_header_hide);
        mHeaderShow = (ViewGroup) mHeader.findViewById(R.id.ll_header_show);// 自定义添加布局
        mHeaderWeather = (ViewGroup) mHeader.findViewById(R.id.ll_header_weather);// 天气布局

        mRefeshView = (ViewGroup) mHeader.findViewById(R.id.rl_listview_header);
        mIconLoading = (ImageView) mHeader.findViewById(R.id.common_loading_icon);
        mOuterCircle = (CricleDrawable1) mHeader.findViewById(R.id.cricle_listview_refresh);
        mRefreshTip = (TextView) mHeader.findViewById(R.id.tv_listview_refresh_tip);
        mWrapperRefresh = (RelativeLayout) mHeader.findViewById(R.id.rl_refresh_wrapper);
        mRefreshViewHeight = measureView(mRefeshView);
        mRefreshIconPart = (ViewGroup) mHeader.findViewById(R.id.relative_listview_refresh);

        if (mUseringCutomRefreshIcon) {
            AnimationDrawable animDraw = getFrameAnimation(CloudDisplayControl.refreshBitmap);
            if (animDraw != null) {
                mIconLoading.setImageDrawable(animDraw);
                ViewGroup.LayoutParams lp = mIconLoading.getLayoutParams();

                // The custom icon's size is the first bitmap's pixel size times half the density,
                // with only the height capped at 120dp. For example, a 200 px tall bitmap at
                // density 3 becomes 300 px, and the outer circle is hidden.
                float screenRate = getResources().getDisplayMetrics().density / 2;

                lp.width = (int) (CloudDisplayControl.refreshBitmap.get(0).getWidth() * screenRate);
                lp.height = (int) (CloudDisplayControl.refreshBitmap.get(0).getHeight() * screenRate);
                lp.height = lp.height > DensityUtil.dip2px(getContext(), 120) ? DensityUtil.dip2px(getContext(), 120) : lp.height;
                mIconLoading.setLayoutParams(lp);
                mOuterCircle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在刷新视图上方添加一个view
     */
    public void addHeaderUpRefresh(ViewGroup vg) {
        // Inserted at index 0 so it sits above the refresh view; only the hidden height is
        // recomputed, and the margin is set on first attach or by moveToBottom.
        if (vg != null) {
            ViewGroup.LayoutParams lp = vg.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            mHeaderHide.addView(vg, 0, lp);
            mUpRefreshViews.add(vg);
            mHeaderHideHeight = compuateHeaderHideHeight();
        }
    }

    public void addHeaderBelowRefresh(ViewGroup vg) {
        if (vg != null) {
            ViewGroup.LayoutParams lp = vg.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Appended below the refresh view; all offsets are recomputed and the margin is reset,
            // so the whole hidden block is hidden again.
            mHeaderHide.addView(vg, lp);
            mBelowRefreshViews.add(vg);
            compuateHeaderStateChangeOffset();
            mHeaderHideHeight = compuateHeaderHideHeight();
            mBelowHeight = compuateBelowViewsHeight();
            mHeaderHideBelowHeight = measureView(mRefeshView) + compuateBelowViewsHeight();
            setMarginTop(-mHeaderHideHeight);
        }
    }

    public void addHeaderAndShow(View v) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Goes into the always-visible header area, outside the hidden block, so it does not
            // change any pull offsets.
            mHeaderShow.addView(v);
        }
    }

    //移除所有的header view
    public void removeHeaderAllViews() {
        mHeaderShow.removeAllViews();
    }

    public boolean hasAddHeaderView() {
        return mHeaderShow.getChildCount() > 0;
    }

    public void addHeaderWeatherAndShow(View v) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            mHeaderWeather.addView(v);
        }
    }

    public void removeHeaderWeatherAllViews() {
        mHeaderWeather.removeAllViews();
    }

    public boolean hasAddHeaderWeatherView() {
        return mHeaderWeather.getChildCount() > 0;
    }

    /**
     * Each moveTo method only changes the top margin: it hides the whole hidden block, the up
     * views plus refresh view, only the up views plus one pixel, or nothing.
     */
    public void moveToBottom() {
        setMarginTop(-compuateHeaderHideHeight());
    }

    public void moveToHeaderBottom() {
        setMarginTop(-compuateHeaderBottom());
    }

    public void moveToHeaderTop() {
        setMarginTop(-compuateHeaderTop());
    }

    public void moveToTop() {
        setMarginTop(0);
    }

    private void initFooterView() {
        if (mFooter == null) {
            // Inflated once with no parent; later calls reuse the same footer and its tip and
            // spinner views.
            mFooter = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            mLoadTip = (TextView) mFooter.findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter.findViewById(R.id.iv_loading_progress);
        }
    }

    public void setReportData(final SceneCommData sceneCommData, final String channel) {
        // Scene data enables user-pull reports and return-home mode; it must be set before the
        // first attach for return-home to be added.
        mSceneCommData = sceneCommData;
        mChannel = channel;
    }

    /**
     * 触发手动加载更多
     */
    public void manualLoadMore() {
        // Skips the enable and already-loading checks that the automatic triggers apply.
        isLoading = true;
        onLoad();
    }
}

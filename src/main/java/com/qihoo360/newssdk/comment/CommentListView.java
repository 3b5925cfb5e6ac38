/*
 * A ListView with a pull-down header and an automatic load-more footer. On attach the view's top
 * margin is set to minus the measured header height, so the header sits above the visible area.
 * Dragging down changes the header's top padding, and onTouchEvent, through actionMove and
 * actionUp, moves a state field from NONE through PULL and RELEASE to REFRESHING; releasing past
 * the header height calls OnRefreshListener.onRefresh. The caller later calls refreshFinish to
 * animate the padding back. Loading the next page starts from the scroll callbacks, either when
 * two rows remain or when the footer is the last visible row at idle. It sets isLoading, and only
 * loadFinish clears it.
 */
package com.qihoo360.newssdk.comment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class CommentListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "RefreshListView";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private RelativeLayout mHeader;// 头部局
    private View mFooter;// 尾部

    private int mHeaderHeight;// headerview的高度
    /**
     * 36dp in pixels, used as the header padding by refreshFinishAndShowTip.
     */
    private int mTipUpdateNumHeight;

    private static final int NONE = 0;// 正常状态
    private static final int PULL = 1;// 提示下拉状态
    private static final int RELEASE = 2;// 提示释放状态
    private static final int REFRESHING = 3;// 刷新状态
    private static final int REFRESH_FINISH = 4;// 完成刷新

    /**
     * Holds one of NONE, PULL, RELEASE, REFRESHING or REFRESH_FINISH; actionMove and actionUp
     * branch on it.
     */
    private int mHeaderState;

    private int mScrollState;// 滑动状态
    /**
     * The first-plus-visible sum at the last automatic load, so one scroll position starts at most
     * one load.
     */
    private int mLastLoadPosition;// 最后加载时的位置
    /**
     * Set only by setHeaderHeight; refreshFinish compares the top margin with it.
     */
    private int mRefreshFinishHeight;// 刷新完成后的位移

    private boolean mEnableRefresh = true;// 是否可下拉刷新
    private boolean mEnableLoadMore = true;// 是否可上拉加载
    private boolean isRefreshing;// 是否正在下拉刷新中
    /**
     * Set before onLoad runs and cleared only by loadFinish, so the caller must call loadFinish or
     * no further page loads start.
     */
    private boolean isLoading = false;// 是否加载中
    private boolean isLoadFull = false;// 是否加载全部

    private float mDensity;// 屏幕密度

    /**
     * Raw Y of the press, reset when a pull starts so the header padding grows from 0.
     */
    private float mDownY;
    private float mNowY;

    private float mLastY;

    private ImageView mLoadingProgress;
    private TextView mLoadTip;
    private TextView mRefreshTip;

    private OnRefreshListener mRefreshListener;// 刷新回调
    private OnLoadNextPageListener mLoadNextPageListener;// 加载更多回调

    private OnInterceptScrollListener mInterceptScrollListener;// 接口滑动监听回调

    public CommentListView(Context context) {
        super(context);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        mDensity = DensityUtil.getScreenDensity(getContext());
        mTipUpdateNumHeight = DensityUtil.dip2px(getContext(), 36);
        initHeaderView();
        // Measured by hand because the header is not laid out yet; onAttachedToWindow needs this
        // height to hide it.
        mHeaderHeight = measureView(mHeader);
        addHeaderView(mHeader);
        initFooterView();
        addFooterView(mFooter);
        // PauseOnScrollListener is given this view as its delegate, so onScroll and
        // onScrollStateChanged below still run.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A higher friction shortens flings; setFriction exists only from Honeycomb on.
            setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        // Giving a refresh listener makes the header visible again if it was hidden.
        mHeader.setVisibility(View.VISIBLE);
        mRefreshListener = listener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener listener) {
        mLoadNextPageListener = listener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener listener) {
        mInterceptScrollListener = listener;
    }

    /**
     * Called by the owner once the onRefresh work is done.
     */
    public void refreshFinish() {
        isRefreshing = false;
        mHeaderState = REFRESH_FINISH;
        refreshHeaderViewByState();
        Handler handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Posted with zero delay on the main looper, so the check and the animation run on a
            // later pass of the main loop, after the current call returns.
            handler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // With mRefreshFinishReturn at its default true the margin check is never
                    // reached; the padding animates from its current value to 0 over 300 ms, and
                    // only then does the state return to NONE.
                    if (mRefreshFinishReturn || getMarginTop() == mRefreshFinishHeight) {
                        final ObjectAnimator animator = ObjectAnimator.ofInt(CommentListView.this, "headerPaddingTop", new
                                int[]{mHeader.getPaddingTop(), 0});
                        animator.setDuration(300).start();
                        mHeaderState = NONE;
                    }
                }
            }, 0);
        } else {
            // Without ObjectAnimator the padding is reset at once; the state stays REFRESH_FINISH
            // here.
            setHeaderPaddingTop(0);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves a blank band the height of the tip above the rows with the header content hidden; a
     * later setHeaderPaddingTop(0) shows the header again.
     */
    public void refreshFinishAndShowTip() {
        refreshHeaderViewByState();
        setHeaderPaddingTop(mTipUpdateNumHeight);
        mHeader.setVisibility(View.INVISIBLE);
    }

    public void loadFinish(int loadState) {
        isLoading = false;
        // On a failed load with the footer still attached, the list scrolls up by the footer's
        // height plus 2 px after 200 ms. The idle check in onScrollStateChanged fires only while
        // the footer is the last visible row, so this stops it from firing again straight away.
        if (LOAD_FAIL == loadState && mFooter != null && mFooter.getParent() != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    smoothScrollBy(-getFooterViewHeight() - 2, 200);
                }
            }, 200);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
        if (!mEnableRefresh) {
            // With the header gone and its height zeroed, onAttachedToWindow sets a zero top
            // margin.
            removeHeaderView(mHeader);
            mHeaderHeight = 0;
        }
    }

    /**
     * Disabling removes the footer. Enabling inflates it only if it does not exist yet and adds it
     * only when detached. Then the wrapped BaseAdapter is notified so the rows are rebuilt around
     * the changed footer.
     */
    public void setPullLoadEnable(boolean enable) {
        try {
            mEnableLoadMore = enable;
            if (!mEnableLoadMore && mFooter != null) {
                removeFooterView(mFooter);
            } else {
                initFooterView();
                if (mFooter.getParent() == null) {
                    addFooterView(mFooter);
                }
            }
            ListAdapter listAdapter = getAdapter();
            // Once headers or footers are added, getAdapter returns a HeaderViewListAdapter
            // wrapper, so the real adapter is unwrapped first.
            if (listAdapter instanceof HeaderViewListAdapter) {
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }
            final BaseAdapter arrayAdapter = listAdapter instanceof BaseAdapter ? (BaseAdapter) listAdapter : null;
            if (arrayAdapter != null) {
                arrayAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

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

    /**
     * Returns 0 before the footer has been laid out, since getHeight is still 0 then.
     */
    public int getFooterViewHeight() {
        if (mFooter == null) {
            return 0;
        } else {
            return mFooter.getHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Shifts the whole list up by the header's height so the header starts out of sight.
            setMarginTop(-mHeaderHeight);
            setHeaderPaddingTop(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The down Y is taken here because intercept sees every down, even one a child row
                // goes on to handle.
                mDownY = ev.getRawY();
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True once the pull logic has consumed part of the current gesture; reset on each down.
     */
    private boolean handled = false;
    private int mDy;
    boolean mRefreshFinishReturn = true;

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getScrollY() < 0) {
                // Clamps an overscroll above the top back to 0 on ICS and later.
                setScrollY(0);
            }
        }
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handled = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (actionUp(ev)) {
                        if (!handled) {
                            // The first consumed event is sent to the ListView as CANCEL so it
                            // drops its own scroll and press tracking. Later events in the gesture
                            // do not reach it.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        handled = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (actionMove(ev)) {
                        if (!handled) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        handled = true;
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception t) {
            return false;
        }
    }

    private boolean actionMove(MotionEvent ev) {
        if (!mEnableRefresh) {
            return false;
        }
        mLastY = mNowY;
        mNowY = ev.getRawY();

        float distance = mNowY - mDownY;
        // The finger distance is divided by half the density. At density 3 a 300 px drag gives 300
        // / 1.5 = 200 px of header padding.
        mDy = (int) (distance / (mDensity * 0.5));

        // Despite the name this is the header's top padding, not the view's margin.
        int marginTop = mHeader.getPaddingTop();
        if (DEBUG) {
            Log.d(TAG, "mNowY=" + mNowY + ",mDownY=" + mDownY + ",distance=" + distance + ",mDensity = " + mDensity +
                  ",dy= " + mDy + ",marginTop=" + marginTop);
        }
        switch (mHeaderState) {
            case NONE:
                if (marginTop == 0 && distance > 0) {
                    // A pull starts only when the padding is 0, the drag goes down and the first
                    // row sits flush at the top. The start Y is reset so the padding grows from 0.
                    if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                        mDownY = ev.getRawY();
                        mHeaderState = PULL;
                        refreshHeaderViewByState();
                    }
                }
                break;
            case PULL:// 下拉状态
                if (DEBUG) {
                    Log.d(TAG, "PULL");
                }
                // Once the padding reaches the header height the state flips to RELEASE, and it
                // falls back to PULL below it; both return true so the list does not scroll
                // meanwhile.
                if (marginTop >= mHeaderHeight) {
                    mHeaderState = RELEASE;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case RELEASE:// 释放状态
                if (DEBUG) {
                    Log.d(TAG, "RELEASE");
                }
                if (marginTop < mHeaderHeight) {
                    mHeaderState = PULL;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case REFRESHING:
            case REFRESH_FINISH:
                // During or after a refresh the header starts at full height and follows the drag;
                // with a 150 px header and a dy of -50 the padding is 100.
                if (mDy >= -mHeaderHeight) {
                    setHeaderPaddingTop(mHeaderHeight + mDy);
                    return true;
                } else {
                    // Dragging up past the header's height hands the gesture back to the list
                    // once, as a fresh down, so it scrolls normally; mRefreshFlag stops repeats
                    // until the next up.
                    if (!mRefreshFlag) {
                        // 作为按下事件重新交给列表处理
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(ev);
                        mRefreshFlag = true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    boolean mRefreshFlag = false;

    @SuppressLint("NewApi")
    private boolean actionUp(MotionEvent event) {
        // Read only for the debug log.
        int marginTop = getMarginTop();
        switch (mHeaderState) {
            case PULL:
                // Let go before the threshold: the header collapses and nothing refreshes.
                mHeaderState = NONE;
                refreshHeaderViewByState();
                setHeaderPaddingTop(0);
                break;
            case RELEASE:
                // Let go past the threshold: the header is held at full height and onRefresh
                // fires; isRefreshing is set only when a listener exists.
                mHeaderState = REFRESHING;
                setHeaderPaddingTop(mHeaderHeight);
                refreshHeaderViewByState();
                if (mRefreshListener != null) {
                    isRefreshing = true;
                    mRefreshListener.onRefresh();
                }
                break;
            case REFRESHING:
            case REFRESH_FINISH:
                mRefreshFlag = false;
                if (DEBUG) {
                    Log.d(TAG, "action up:" + marginTop + ":" + (-mHeaderHeight));
                }
                // The animation runs from the full header height rather than the current padding,
                // and the state returns to NONE.
                if (mHeader.getPaddingTop() != 0) {
                    // ObjectAnimator needs Honeycomb, so older releases reset the padding
                    // directly.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        setHeaderPaddingTop(0);
                    } else {
                        // ObjectAnimator finds setHeaderPaddingTop by reflection from the name
                        // "headerPaddingTop". Renaming that setter breaks this animation.
                        ObjectAnimator.ofInt(this, "headerPaddingTop", new int[]{mHeaderHeight, 0}).setDuration(300)
                                                                                                    .start();
                    }
                }
                mHeaderState = NONE;
                return true;
        }
        return false;
    }

    /**
     * Runs the same steps as a release past the threshold. It does nothing while a refresh is
     * under way.
     */
    public void manualRefresh() {
        if (!isRefreshing) {
            mHeaderState = REFRESHING;
            setHeaderPaddingTop(mHeaderHeight);
            refreshHeaderViewByState();
            if (mRefreshListener != null) {
                isRefreshing = true;
                mRefreshListener.onRefresh();
            }
        }
    }

    public void manualLoadNext() {
        if (!isLoading) {
            final ListAdapter adapter = getAdapter();
            final int count = adapter.getCount();
            // Jumps to the last adapter position, footer included, so the scroll callbacks can
            // start a load.
            setSelection(count - 1);
        }
    }

    private void refreshHeaderViewByState() {
        switch (mHeaderState) {
            case NONE:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case PULL:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case RELEASE:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case REFRESHING:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case REFRESH_FINISH:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
        }
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = measureView(mHeader);
        // The header is measured again first. For example, a 150 px header, a height of 400 and
        // 36dp as 108 px give -150 + 400 + 108 = 358.
        mRefreshFinishHeight = -mHeaderHeight + height + DensityUtil.dip2px(getContext(), 36);
    }

    /**
     * Public and named so that ObjectAnimator can call it through the property "headerPaddingTop".
     * A top of 0 also makes the header visible again after refreshFinishAndShowTip hid it.
     */
    public void setHeaderPaddingTop(int top) {
        mHeader.setPadding(0, top, 0, 0);
        if (top == 0) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    public void setMarginTop(int top) {
        // The cast expects the parent to supply MarginLayoutParams; when no params exist yet,
        // match-parent ones are made.
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        if (mlp == null) {
            mlp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mlp.topMargin = top;
            setLayoutParams(mlp);
        } else {
            mlp.topMargin = top;
        }
        requestLayout();
    }

    private int getMarginTop() {
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        if (mlp != null) {
            return mlp.topMargin;
        }
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The owner's scroll listener is called before the load check.
        ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (DEBUG) {
            Log.d(TAG, "scrollState:" + scrollState);
        }
        mScrollState = scrollState;

        if (!mEnableLoadMore) {
            return;
        }

        // 滑动停止且最后可见的是尾部时，调用加载更多
        if (!isLoading && !isLoadFull) {
            try {
                // Loads once the scroll settles with the footer as the last visible row.
                if (mFooter != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE && view
                        .getLastVisiblePosition() == view.getPositionForView(mFooter)) {
                    isLoading = true;
                    onLoad();
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * 加载更多完成态
     */
    public static final int LOAD_SUCCESS = 1;

    /**
     * 加载更多失败状态
     */
    public static final int LOAD_FAIL = 2;

    public int getScrollState() {
        return mScrollState;
    }

    private void ifNeedLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mEnableLoadMore) {
            return;
        }

        // Fires when the shown rows plus two equal the total, which counts the header and footer.
        // For example, first 10 and visible 8 with a total of 20 triggers a load and stores 18, so
        // that same position cannot trigger another.
        if (!isLoading && !isLoadFull && firstVisibleItem + visibleItemCount + 2 == totalItemCount && totalItemCount
                                                                                                     != 0 && firstVisibleItem + visibleItemCount != mLastLoadPosition) {
            mLastLoadPosition = firstVisibleItem + visibleItemCount;
            isLoading = true;
            onLoad();
        }
    }

    /**
     * Adds the footer again if it is missing, shows the loading text and spinner, then asks the
     * listener for the next page.
     */
    private void onLoad() {
        if (mFooter == null) {
            initFooterView();
            addFooterView(mFooter);
        }

        mFooter.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.startAnimation(createHeaderAnimation());
        if (mLoadNextPageListener != null) {
            mLoadNextPageListener.onLoadNextPage();
        }
    }

    /**
     * The width spec comes from the params' width with no parent size. The height is exact for a
     * fixed positive height and unspecified otherwise, so wrap_content yields the view's natural
     * height.
     */
    private int measureView(View child) {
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
        // Spins once every 1.5 s around the view's center, repeating until cleared.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1500);
        ra.setRepeatMode(Animation.RESTART);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setInterpolator(new LinearInterpolator());
        return ra;
    }

    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return mLoadNextPageListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadNextPageListener {
        void onLoadNextPage();
    }

    public interface OnInterceptScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    private void initHeaderView() {
        // A throwaway ListView is passed as the parent only so the inflated root gets list layout
        // params; it is not attached.
        mHeader = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_commentlistview_header, new ListView(getContext()), false);
        mRefreshTip = (TextView) mHeader.findViewById(R.id.tv_commentlistview_refresh_tip);
    }

    private void initFooterView() {
        // Inflates the footer only once; later calls keep the existing footer and its views.
        if (mFooter == null) {
            mFooter = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            mLoadTip = (TextView) mFooter.findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter.findViewById(R.id.iv_loading_progress);
        }
    }

}

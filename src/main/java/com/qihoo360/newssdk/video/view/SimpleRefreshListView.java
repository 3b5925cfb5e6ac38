/*
 * ListView with pull-to-refresh and next-page loading. The list moves itself up by the header's
 * height through its own top margin, so the header starts hidden, and a drag at the top reveals it
 * by growing its top padding. Touch moves drive the header through PULL, RELEASE and REFRESHING,
 * and refreshFinish animates it back to NONE. A page load starts two rows before the end or when
 * the footer is the last visible row at rest, and isLoading blocks further loads until loadFinish.
 */
package com.qihoo360.newssdk.video.view;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.CricleDrawable1;
import com.qihoo360.newssdk.utils.DensityUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class SimpleRefreshListView extends ListView implements AbsListView.OnScrollListener {
  private static final String TAG = "RefreshListView";
  private static final boolean DEBUG = NewsSDK.isDebug();

  /**
   * Passing LOAD_SUCCESS to loadFinish only clears the loading flag; the footer is left as it is.
   */
  public static final int LOAD_SUCCESS = 1;// 加载成功
  public static final int LOAD_FAIL = 2;// 加载失败
  /**
   * Last state from onScrollStateChanged; footer loading at rest compares it with
   * SCROLL_STATE_IDLE.
   */
  private int mScrollState;

  /**
   * Screen Y where the current drag is measured from: set on ACTION_DOWN and reset when a pull
   * begins.
   */
  private float mDownY;
  private float mLastY;
  private float mNowY;
  /**
   * True from the start of a refresh callback until refreshFinish; manualRefresh is ignored while
   * it is set.
   */
  private boolean isRefreshing;

  private ViewGroup mHeader;
  private View mFooter;
  private TextView mRefreshTip;
  private TextView mLoadTip;

  /**
   * Set to 36dp in init; refreshFinishAndShowTip holds the header padding at this value.
   */
  private int mTipUpdateNumHeight;  //获取到数据后提示UI布局的高度
  /**
   * Computed by setHeaderHeight; refreshFinish animates the header back when the list's top margin
   * equals this value.
   */
  private int mRefreshFinishHeight; //获取到数据后提示UI布局的高度
  private ImageView mIconLoading;
  private ImageView mLoadingProgress;
  private CricleDrawable1 mOuterCircle;

  private float mDensity;
  /**
   * Drag distance divided by half the screen density, applied directly as header padding.
   */
  private int mDy;

  private OnRefreshListener mRefreshListener;
  private OnLoadNextPageListener mLoadNextPageListener;
  private OnInterceptScrollListener mInterceptScrollListener;

  /**
   * Threshold between PULL and RELEASE, and the negative top margin that hides the header; it is
   * zero after pull refresh is disabled.
   */
  private int mHeaderHeight;

  private boolean mEnableRefresh = true;
  private boolean mEnableLoadMore = true;

  // 正在加载
  private boolean isLoading = false;

  // 加载是否以及全部
  private boolean isLoadFull = false;

  // 头部状态
  private static final int NONE = 0;
  /**
   * The header states move NONE to PULL to RELEASE to REFRESHING to REFRESH_FINISH and back to
   * NONE; PULL and RELEASE can switch back and forth during one drag.
   */
  private static final int PULL = 1;
  private static final int RELEASE = 2;
  private static final int REFRESHING = 3;

  //数据获取完成
  private static final int REFRESH_FINISH=4;

  // 记录上次触发加载时的位置，防止重复加载
  private int mLastLoadPosition;

  // header state
  private int mHeaderState;

  public interface OnRefreshListener {
    public void onRefresh();
  }

  public interface OnLoadNextPageListener {
    public void onLoadNextPage();
  }

  /**
   * Receives every scroll callback before this list runs its own paging checks.
   */
  public interface OnInterceptScrollListener {
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount);

    public void onScrollStateChanged(AbsListView view, int scrollState);
  }

  public SimpleRefreshListView(Context context) {
    super(context);
    init();
  }

  public SimpleRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SimpleRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The header is measured before it is added, so mHeaderHeight is known before onAttachedToWindow
   * applies the negative margin.
   */
  @SuppressLint("NewApi")
  private void init() {
    mDensity = DensityUtil.getScreenDensity(getContext());
    mTipUpdateNumHeight=DensityUtil.dip2px(getContext(), 36);

    initHeaderView();
    mHeaderHeight = measureView(mHeader);
    addHeaderView(mHeader);

    initFooterView();
    addFooterView(mFooter);

    // The image-loader listener pauses loading while scrolling and flinging and forwards callbacks
    // to this list, so paging depends on it staying the scroll listener.
    PauseOnScrollListener listener = new PauseOnScrollListener(
        ImageLoader.getInstance(), true, true, this);
    setOnScrollListener(listener);

    // A friction 1.5 times the default makes flings stop sooner.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      this.setFriction(ViewConfiguration.getScrollFriction()
          * 1.5f);
    }
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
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
   * REFRESH_FINISH shows the finished text and stops the icon spin. The reset is posted to the
   * main looper, and ObjectAnimator applies "headerPaddingTop" through setHeaderPaddingTop, from
   * the current padding down to 0 over 300ms.
   */
  public void refreshFinish() {
    isRefreshing = false;
    mHeaderState = REFRESH_FINISH;
    refreshHeaderViewByState();

    Handler handler = new Handler(Looper.getMainLooper());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      handler.postDelayed(new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
          if(mRefreshFinishReturn || getMarginTop()==mRefreshFinishHeight){
            ObjectAnimator oa = ObjectAnimator.ofInt(SimpleRefreshListView.this, "headerPaddingTop", mHeader.getPaddingTop(), 0);
            oa.setDuration(300);
            oa.start();
            // The state returns to NONE at once rather than when the animation ends, so a drag
            // during those 300ms goes through the NONE branch.
            mHeaderState = NONE;
          }
        }
      },0);
    } else {
      setHeaderPaddingTop(0);
      mHeader.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Renders the tip text for the current state without changing it, and leaves an empty 36dp strip
   * above the first row; a later setHeaderPaddingTop(0) makes the header visible again.
   */
  public void refreshFinishAndShowTip(){
    refreshHeaderViewByState();
    setHeaderPaddingTop(mTipUpdateNumHeight);
    mHeader.setVisibility(View.INVISIBLE);
  }

  /**
   * Pixel height of the first child, recorded whenever position 0 is visible; the scroll metrics
   * count it in place of 100 units.
   */
  private int subScrollHeight=0;

  /**
   * The scrollbar counts each row as 100 units whatever its pixel height, plus the header's pixels
   * and an overscroll share, and falls back to ListView's value on any exception.
   */
  @Override
  protected int computeVerticalScrollOffset() {
    int offsetInt=0;
    try{
      int topPosition=this.getFirstVisiblePosition();
      if (0!=this.getChildCount()) {
        if (topPosition >= 1) {
          View childView = this.getChildAt(0);
          int top = childView.getTop();
          int height = childView.getHeight();
          if(height>0) {
            // Example: position 3, child top -50, height 200, subScrollHeight 400, scrollY 0 gives
            // 300 - 100 + 400 + 25 = 625.
            int stopStart = topPosition * 100 - 100 + subScrollHeight - (100 * top / height)
                + (int) (((float) getScrollY() / (float)getHeight()) * (float)getCount() * 100);
            offsetInt = Math.max(stopStart, 0);

          }
        } else {
          View childView = this.getChildAt(0);
          int top = childView.getTop();
          int height = childView.getHeight();
          if(height>0) {
            // At position 0 the offset is the pixels scrolled off the first child plus the
            // overscroll term.
            int stopStart = -top + (int)(((float) getScrollY() / getHeight()) * getCount() * 100);
            offsetInt = Math.max(stopStart, 0);
          }
        }
      }


    }catch(Exception e){
      return super.computeVerticalScrollOffset();
    }
    return offsetInt;
  }

  @Override
  protected int computeVerticalScrollRange() {
    int ph=0;
    try{
      if (this.getFirstVisiblePosition() == 0) {
        // With no children, getChildAt(0) is null, and the resulting exception sends the method to
        // the ListView fallback.
        subScrollHeight =  this.getChildAt(0).getHeight();
      }

      int totalItemCount=this.getCount();
      // Example: 10 rows with subScrollHeight 400 give 900 + 400 = 1300 units.
      int allHeight = (totalItemCount - 1) * 100;
      allHeight = Math.max(allHeight+subScrollHeight,0);
      if(this.getScrollY()!=0) {
        int iHeight = (int) (((float) getScrollY() / (float) getHeight()) * (float) getCount() * 100);
        allHeight += Math.abs(iHeight);
      }
      ph=  allHeight;
    }catch(Exception e){
      ph= super.computeVerticalScrollRange();
    }
    return ph;
    }

  /**
   * Visible rows times 100, minus the parts of the first and last rows that lie outside the list.
   */
  @Override
  protected int computeVerticalScrollExtent() {
    int count=0;
    try{
    int vh=0;

    int childCount = getChildCount();
    if(childCount>0) {
      // Example: 5 children, first top -50 and height 200 give 500 - 25 = 475; a last child with
      // bottom 1100 and height 200 in a 1000px list then gives 475 - 50 = 425.
      int firstPosition = childCount*100;

      View childView = getChildAt(0);
      int top = childView.getTop();
      int height = childView.getHeight();


      if(height>0) {
        int firstHeight = 100 * top / height;
        firstPosition += firstHeight;
      }

      View lastView = getChildAt(childCount-1);
      if(childCount>1) {
        int bottom = lastView.getBottom();
        int lastHeight = lastView.getHeight();
        if (lastHeight>0){
          int endHeight = 100 * (bottom - getHeight()) / lastHeight;
          firstPosition -= endHeight;
        }
      }
      vh = (int) ((float) firstPosition);
      count=vh;
    }

    }catch(Exception e){
      return super.computeVerticalScrollExtent();
    }
    return count;
  }

  // 记录按下位置，拦截判断交给父类
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Raw Y is in screen coordinates, so the drag distance does not depend on where the list
          // itself sits.
          mDownY = ev.getRawY();
          break;

        default:
          break;
      }
      return super.onInterceptTouchEvent(ev);
    } catch (Throwable t) {
    }
    return false;
  }

  @SuppressLint("NewApi")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // On API 14 and above any scroll above the top is cleared before the event is handled.
      if (this.getScrollY() < 0) {
        this.setScrollY(0);
      }
    }

    try {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
          // When a helper consumes the event, ListView never sees it, so it does not scroll or
          // click during a pull; an exception is swallowed and reported as unhandled.
          if (actionUp(ev)) {
            return true;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          boolean prevent = actionMove(ev);
          if (prevent) {
            return true;
          }
          break;
        default:
          break;
      }
      return super.onTouchEvent(ev);
    } catch (Exception e) {
    }
    return false;

  }

  /**
   * 手指滑动的时候，此时判断是下拉还是上拉
   * 
   * @param ev
   * @return 返回父类行为
   */
  private boolean actionMove(MotionEvent ev) {
    if (mEnableRefresh) {
      mLastY = mNowY;
      mNowY = ev.getRawY();
      float distance = mNowY - mDownY;
      // Example: a 100px drag gives mDy 100 at density 2 and 66 at density 3.
      mDy = (int)(distance / (mDensity * 0.5));
      int marginTop = mHeader.getPaddingTop();
      if (DEBUG) {
        Log.d(TAG, "mNowY=" + mNowY + ",mDownY=" + mDownY
            + ",distance=" + distance + ",mDensity = " + mDensity
            + ",dy= " + mDy + ",marginTop=" + marginTop);
      }
      switch (mHeaderState) {
        case NONE:
          // A pull starts only with the header unpadded, a downward drag and the first row flush
          // with the top; mDownY is reset so that padding grows from 0 instead of jumping.
          if (marginTop == 0 && distance > 0 && getFirstVisiblePosition() == 0
              && getChildAt(0).getTop() == 0) {
            mDownY = ev.getRawY();
            mHeaderState = PULL;
            refreshHeaderViewByState();
          }
          break;
        case PULL:
          if (DEBUG) {
            Log.d(TAG, "PULL");
          }
          // marginTop is the padding before this move's update, so the PULL and RELEASE switch
          // lags one event behind the finger.
          if (marginTop >= mHeaderHeight) {
            mHeaderState = RELEASE;
            refreshHeaderViewByState();
          }
          setHeaderPaddingTop(mDy);
          return true;
        case RELEASE:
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
          // During a refresh the header follows the finger from its full height. Once it is
          // dragged up past that height, one synthetic ACTION_DOWN, guarded by mRefreshFlag, lets
          // ListView start normal scrolling from this point.
          if (mDy >= -mHeaderHeight) {
            setHeaderPaddingTop(mHeaderHeight + mDy);
            return true;
          }
          else if (!mRefreshFlag) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            super.onTouchEvent(ev);
            mRefreshFlag = true;
          }
          break;
        default:
          break;
      }
    }
    return false;
  }

  // 手指抬起
  @SuppressLint("NewApi")
  private boolean actionUp(MotionEvent ev) {
    int marginTop = getMarginTop();
    switch (mHeaderState) {
      case NONE:
        break;
      // Released below the threshold: the header collapses with no refresh.
      case PULL:
        mHeaderState = NONE;
        refreshHeaderViewByState();
        setHeaderPaddingTop(0);
        break;
      // Released past the threshold: the header stays at full height, and the icon spin,
      // isRefreshing and the synchronous onRefresh call happen only when a listener is set.
      case RELEASE:
        mHeaderState = REFRESHING;
        setHeaderPaddingTop(mHeaderHeight);
        refreshHeaderViewByState();
        if (mRefreshListener != null) {
          isRefreshing = true;
          mIconLoading.startAnimation(createHeaderAnimation());
          mRefreshListener.onRefresh();
        }
        break;
      // Releasing during a refresh state snaps the padding to 0 (animated from full height on API
      // 11 and above), returns to NONE and consumes the up event; mRefreshFlag is cleared so the
      // next drag can send its synthetic down again.
      case REFRESHING:
      case REFRESH_FINISH:
        mRefreshFlag = false;
        if (DEBUG) {
          Log.d(TAG, "action up:" + marginTop + ":" + (-mHeaderHeight));
        }
        if (mHeader.getPaddingTop() != 0) {
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            setHeaderPaddingTop(0);
          } else {
            ObjectAnimator oa = ObjectAnimator.ofInt(this, "headerPaddingTop", mHeaderHeight, 0);
            oa.setDuration(300);
            oa.start();
          }
        }
        mHeaderState = NONE;
        return true;
      default:
        break;
    }
    return false;
  }

  /**
   * Same steps as a RELEASE lift, without any drag.
   */
  public void manualRefresh() {
    if (!isRefreshing) {
      // 设置刷新状态以及位置
      mHeaderState = REFRESHING;
      setHeaderPaddingTop(mHeaderHeight);
      refreshHeaderViewByState();
      // 开始刷新
      if (mRefreshListener != null) {
        isRefreshing = true;
        mIconLoading.startAnimation(createHeaderAnimation());
        mRefreshListener.onRefresh();
      }
    }
  }

  /**
   * REFRESH_FINISH also clears the spin that was started on the loading icon.
   */
  private void refreshHeaderViewByState() {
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
        mIconLoading.clearAnimation();
        break;
      default:
        break;
    }
  }

  public void setHeaderHeight(int height) {
    mHeaderHeight = measureView(mHeader);

      // Example: header 60, height 100 and 36dp at density 2 (72px) give 112.
      mRefreshFinishHeight= -mHeaderHeight+height+ DensityUtil.dip2px(getContext(), 36);
  }

  /**
   * ObjectAnimator finds this setter by the property name "headerPaddingTop", so renaming it
   * breaks both animations. Example pull height: header 60, top 30, circle height 40 give 10.
   */
  public void setHeaderPaddingTop(int top) {
    mHeader.setPadding(0, top, 0, 0);
    mOuterCircle.setPullHeight(-mHeaderHeight + top + mOuterCircle.getHeight());

    if (top == 0) {
      mHeader.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Moves the whole list. Existing layout params must be MarginLayoutParams or the cast throws,
   * and without params match-parent ones are created.
   */
  public void setMarginTop(int marginTop) {

    mOuterCircle.setPullHeight(mOuterCircle.getHeight() + marginTop);
              ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
              if (lp == null) {
                lp = new MarginLayoutParams(-1, -1);
                lp.topMargin = marginTop;
                this.setLayoutParams(lp);
              } else {
                lp.topMargin = marginTop;
              }

    requestLayout();
  }

  private int getMarginTop() {
    MarginLayoutParams layoutParams = (MarginLayoutParams) this
        .getLayoutParams();
    return layoutParams != null ? layoutParams.topMargin : 0;
  }

  /**
   * Measures a detached view: a positive fixed height is used exactly, and otherwise the height is
   * unspecified so the content decides.
   */
  private int measureView(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
          MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0,
          MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
    return child.getMeasuredHeight();
  }

  private void initHeaderView() {
    // The throwaway ListView parent lets the layout root get list layout params without being
    // attached.
    mHeader = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(
        R.layout.newssdk_layout_listview_header,
        new ListView(this.getContext()), false);
    mIconLoading = (ImageView) mHeader
        .findViewById(R.id.common_loading_icon);
    mOuterCircle = (CricleDrawable1) mHeader
        .findViewById(R.id.cricle_listview_refresh);
    mRefreshTip = (TextView) mHeader
        .findViewById(R.id.tv_listview_refresh_tip);
  }

  private void initFooterView() {
    // The footer is inflated at most once, and later calls reuse it.
    if (mFooter == null) {
      mFooter = LayoutInflater.from(this.getContext()).inflate(
          R.layout.newssdk_layout_listview_footer, null);
      mLoadTip = (TextView) mFooter
          .findViewById(R.id.tv_listview_load_tip);
      mLoadingProgress = (ImageView) mFooter
          .findViewById(R.id.iv_loading_progress);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!isInEditMode()) {
      // Hides the header above the list's top edge; this needs mHeaderHeight from init.
      setMarginTop(-mHeaderHeight);
      setHeaderPaddingTop(0);
    }
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    if (mInterceptScrollListener != null) {
      mInterceptScrollListener.onScroll(absListView, firstVisibleItem,
          visibleItemCount, totalItemCount);
    }
    ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    // 转发
    if (mInterceptScrollListener != null) {
      mInterceptScrollListener.onScrollStateChanged(absListView,
          scrollState);
    }
    if (DEBUG) {
      Log.d(TAG, "scrollState:" + scrollState);
    }

    mScrollState = scrollState;
    // 加载下一页
    if (mEnableLoadMore && !isLoading && !isLoadFull) {

      try
      {
        // At rest, loading starts when the footer is the last visible row, which covers an end
        // reached without the preload equality matching.
        if (mFooter != null && mScrollState == SCROLL_STATE_IDLE) {
          // Any exception abandons this attempt without setting isLoading.
          if (absListView.getLastVisiblePosition() == absListView.getPositionForView(mFooter)) {
            isLoading = true;
            onLoad();
          }
        }
      }catch (Exception e){
        return;
      }


    }
  }

  public int getScrollState() {
    return mScrollState;
  }

  private void ifNeedLoad(int firstVisibleItem, int visibleItemCount,
                     int totalItemCount) {
    // 预加载：接近列表底部时自动加载下一页
    if (mEnableLoadMore) {
      if (!isLoading && !isLoadFull) {
        // Example: first 5, visible 8, total 15 matches. mLastLoadPosition becomes 13 and stops a
        // second load at the same position; the totals include header and footer.
        if (firstVisibleItem + visibleItemCount + 2 == totalItemCount) {
          if (totalItemCount != 0
              && firstVisibleItem + visibleItemCount != mLastLoadPosition) {
            mLastLoadPosition = firstVisibleItem + visibleItemCount;
            isLoading = true;
            onLoad();
          }
        }
      }
    }
  }

  /**
   * Callers set isLoading first; it stays true until loadFinish.
   */
  private void onLoad() {
    if (mFooter == null) {
      initFooterView();
      addFooterView(mFooter);
    }
    mFooter.setVisibility(VISIBLE);
    mLoadTip.setText(R.string.loading_more);
    mLoadingProgress.startAnimation(createHeaderAnimation());
    if (mLoadNextPageListener != null) {
      mLoadNextPageListener.onLoadNextPage();
    }
  }

  public boolean isRrefreshing() {
    return isRefreshing;
  }

  /**
   * A new animation on each call: one full turn about the center every 1500ms, repeated forever at
   * a linear rate. The refresh icon and the footer spinner both use it.
   */
  private Animation createHeaderAnimation() {
    RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(1500);
    rotateAnimation.setRepeatMode(Animation.RESTART);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    return rotateAnimation;
  }

  public OnRefreshListener getOnRefreshListener() {
    return mRefreshListener;
  }

  public OnLoadNextPageListener getOnLoadNextPageListener() {
    return mLoadNextPageListener;
  }

  /**
   * 加载完成
   * 
   * @param result
   */
  public void loadFinish(int result) {
    // Every result clears isLoading, and only LOAD_FAIL changes the footer.
    isLoading = false;
    // 手动隐藏加载更多
    if (LOAD_FAIL == result) {
      if (mFooter != null && mFooter.getParent() != null) {
        // The footer is hidden when the list is at its top and more than one footer height is free
        // below it; otherwise it is shown. In both cases, after 200ms the list scrolls back by the
        // footer height plus 2px.
        if (mFooter.getBottom() < getBottom()-getPaddingBottom() - mFooter.getHeight() && getFirstVisiblePosition()==0
            && getChildAt(0) != null && getChildAt(0).getTop() >= 0) {
          // 直接隐藏
          hideFooter();
        } else {
          if (mFooter.getVisibility() != VISIBLE) {
            // 否则，显示
            mFooter.setVisibility(VISIBLE);
          }
        }
        postDelayed(new Runnable() {
          public void run() {
            // 向上滑过footer的高度
            smoothScrollBy(-getFooterViewHeight() - 2, 200);
          }
        }, 200);
      }
    }
  }

  /**
   * Disabling removes the header and clears its height and margin, so the list is no longer
   * shifted; enabling only sets the flag and does not restore the header.
   */
  public void setPullRefreshEnable(boolean enable) {
    mEnableRefresh = enable;
    if (!enable) {
      removeHeaderView(mHeader);
      mHeaderHeight = 0;
      setMarginTop(0);
    }
  }

  public void setPullLoadEnable(boolean enable) {
    this.mEnableLoadMore = enable;
    if (!enable && (mFooter != null)) {
      removeFooterView(mFooter);
    }
    else if(enable){
      initFooterView();
      // A footer scrolled off screen also has no parent, so it is removed before being added to
      // avoid a second entry.
      if(mFooter.getParent() == null) {
        removeFooterView(mFooter);
        addFooterView(mFooter);
      }
    }
  }

  /**
   * GONE keeps the footer in the list, so a later onLoad can show it again.
   */
  public void hideFooter() {
    if (mFooter != null) {
      mFooter.setVisibility(View.GONE);
    }
  }

  public int getFooterViewHeight() {
    return mFooter == null ? 0 : mFooter.getHeight();
  }

  /**
   * Allows only one synthetic ACTION_DOWN per drag during a refresh; it is reset on ACTION_UP.
   */
  private boolean mRefreshFlag=false;
  /**
   * While true, refreshFinish animates the header back whatever the top margin is.
   */
  boolean mRefreshFinishReturn=true;
}

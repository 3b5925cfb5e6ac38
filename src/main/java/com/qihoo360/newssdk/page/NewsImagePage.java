/*
 * A full-screen image gallery activity that pages through pictures in one of four modes, chosen by
 * initData from the launch intent: a news template, an H5 gallery (with or without descriptions),
 * a related-image template, or a plain list of URLs. The static start methods pack a Bundle for
 * ActionJump. onCreate wraps the inflated layout in a DragDownLayout, then runs initView and
 * initData. News and related-image modes fetch the gallery JSON on an AsyncTask, build a
 * SliderAdapter, load the comment count, report page views, and later append a recommendation page
 * through mHandler. LoopHandler drives two repeating timers that add reading time only while
 * mActivityStatus marks the page as resumed.
 */
package com.qihoo360.newssdk.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.TimeCalcSecMana;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.pref.DefaultPref;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragDownLayout;
import com.qihoo360.newssdk.ui.photowall.DragUpDownLayout.OnLocationChangeListener;
import com.qihoo360.newssdk.ui.photowall.ImageOperationDialog;
import com.qihoo360.newssdk.ui.photowall.ImageWallItemView;
import com.qihoo360.newssdk.ui.photowall.NewsImageInfo;
import com.qihoo360.newssdk.ui.photowall.NewsImageInfo.ImageSingleData;
import com.qihoo360.newssdk.ui.photowall.PhotoViewAttacher.OnPhotoTapListener;
import com.qihoo360.newssdk.ui.photowall.SliderAdapter;
import com.qihoo360.newssdk.ui.photowall.SliderViewPager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.MultiListContainer;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for pager page changes, item taps, long presses and vertical
 * drags on images, the save button, and the WeakHandler callback, so all of these land on methods
 * of this one object.
 */
public class NewsImagePage extends Activity implements OnPageChangeListener, OnClickListener,
        OnLongClickListener, ThemeChangeInterface, OnLocationChangeListener, OnPhotoTapListener,
        WeakHandler.IWeakHandleMsg {
    /**
     * Only gates the debug log in onResume.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = NewsImagePage.class.getSimpleName();
    /**
     * Bundle keys shared by the start methods and initData, which checks them in a fixed order
     * (template, related image, image info, simple list), so the first match wins.
     */
    private static final String EXTRA_KEY_RELATEIMAGE = "extra_key_relateimage";
    private static final String EXTRA_KEY_IMAGEINFO = "extra_key_imagedetail";
    private static final String EXTRA_KEY_SIMPLETYPE = "extra_key_simpletype";
    private static final String EXTRA_SUBKEY_THUMB = "extra_key_subthumb";
    private static final String EXTRA_SUBKEY_POSITION = "extra_key_subposoiton";
    /**
     * The what code that carries the recommendation list from the RequestManager callback into
     * handleMsg through mHandler.
     */
    private static final int MSG_RECOMMEND = 241;
    /**
     * Holds the description text and the comment bar; it is faded out and in together with the
     * title bar on photo taps.
     */
    private View mBottomContainer;
    private TextView descriptionV;
    private TextView h5PageNumV;
    private SliderViewPager viewPager;
    private ViewGroup contentV;
    private CommonTitleBar mTitleBar;
    private NetErrorView mNetErrorView;
    private SliderAdapter adapter;
    private InfoPageCommentBar mCommentBar;
    private DragDownLayout mDragDownRoot;
    private View mAlphaBg;
    /**
     * Raw X of the touch that started a swipe; 0 means not yet set, so a MOVE without a seen DOWN
     * adopts its own X, and UP resets it.
     */
    private int mDownX;
    /**
     * A float so that 2.5 can mark the H5 mode with descriptions; every check compares against the
     * exact values 1, 2, 2.5, 3 and 4, and 0 means no mode was set.
     */
    private float loadType; // 1.新闻模板 2.H5类图集(2.5带描述)
                            // 3.相关图集
                            // 4.简洁图集
    private View mH5TipContainer;
    /**
     * The one-time drag-down hint shown on the recommendation page; the next touch on the pager
     * removes it.
     */
    private View guidView;
    private AsyncTask<String, Integer, NewsImageInfo> infoTask;
    private AsyncTask<String, Integer, File> imageDownTask;
    private NewsImageInfo mImageWallData;
    /**
     * Set before loadRecommendImage is called, so the recommendation request is made at most once
     * after initView.
     */
    private boolean hasRequestEmbed;
    /**
     * The last non-empty recommendation list; the end page uses it to report each item's page view
     * once.
     */
    private List<TemplateBase> mRecommend;
    private VelocityTracker mVelocityTracker;
    private AsyncTask<String, Integer, Integer> commentCountTask;
    private Handler mHandler;
    /**
     * Fling thresholds from ViewConfiguration, used on ACTION_UP to tell a swipe-to-exit fling
     * from a slow drag.
     */
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private SceneCommData sceneCommData;
    /**
     * Created only in modes 1 and 3 with a non-empty rawUrl; when null, handleReadTimer and the
     * TimeCalcSecMana finish call in onDestroy skip it.
     */
    private TimeCalcSecMana.TimeSecData timeData;
    /**
     * Stored by the fetch task before the request goes out, so the error view's retry repeats the
     * same request; retryDetailApi already carries the u parameter.
     */
    private String retryRawUrl;
    private String retryDetailApi;
    /**
     * Divisor in setAlpha, which turns drag distance into background opacity.
     */
    private int screenHeight;
    // 0 初始 1 创建 2 暂停 3 恢复 4 销毁
    private int mActivityStatus = 0;
    /**
     * Final and created with the instance; it keeps only a weak reference to the activity.
     */
    private final LoopHandler mLoopHandler = new LoopHandler(this);
    /**
     * The user's chosen bar visibility from photo taps; onPageSelected uses it to restore the bars
     * after the end page forced them visible.
     */
    private boolean showingTitleBar = true;
    /**
     * Defaults to an empty TemplateNews, so doShare and the reports can read scene fields even in
     * modes 2 and 4, where no template is supplied.
     */
    private TemplateBase mTemplate = new TemplateNews();
    /**
     * -1000 means the top has not been captured yet; onLocationChange records the real layout top
     * on the first drag event, and onFinishScroll resets it.
     */
    private int titleTop = -1000;
    private int bottombarTop = -1000;
    /**
     * One flag per image, indexed by zero-based page, appended by initPvReport once a fetch
     * succeeds; reportEachPv reads and sets it.
     */
    private List<Boolean> isPvReported = new ArrayList<Boolean>();

    /**
     * Modes 2 and 2.5: the gallery JSON comes in ready-made and initData parses it with
     * NewsImageInfo.create, so no network fetch is needed.
     */
    public static void startPageWithImageDetail(Context context, String imageJson,
            String commonSceneData) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY_IMAGEINFO, imageJson);
        extras.putString("extra_key_scene_comm_data", commonSceneData);
        ActionJump.actionJumpImagePage(context, extras);
    }

    /**
     * relateImage must be non-null, since it is serialized here; initData rebuilds it with
     * TemplateRelateImage.createFromJsonString.
     */
    public static void startPageWithRelateImage(Context context, TemplateRelateImage relateImage) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY_RELATEIMAGE, relateImage.toJsonString());
        extras.putString("extra_key_scene_comm_data", relateImage.getSceneCommData()
                .toJsonString());
        ActionJump.actionJumpImagePage(context, extras);
    }

    /**
     * Mode 4. A null imageUrls becomes an empty list, so the simple-type key is still present. An
     * index of 0 or less is not stored, because getInt in initData falls back to 0.
     */
    public static void startPageSimpleType(Context context, ArrayList<String> thumbUrls,
            ArrayList<String> imageUrls, int initIndex) {
        Bundle extras = new Bundle();
        ArrayList<String> data = imageUrls;
        if (data == null) {
            data = new ArrayList<String>();
        }
        // Stored as a Serializable ArrayList and read back in initData with getStringArrayList.
        extras.putSerializable(EXTRA_KEY_SIMPLETYPE, data);
        if (thumbUrls != null && thumbUrls.size() > 0) {
            extras.putSerializable(EXTRA_SUBKEY_THUMB, thumbUrls);
        }
        if (initIndex > 0) {
            extras.putInt(EXTRA_SUBKEY_POSITION, initIndex);
        }
        ActionJump.actionJumpImagePage(context, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the timers started at the end of onCreate see a defined status.
        mActivityStatus = 1;

        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        // Lock-screen and fullscreen flags are OR-ed into the window attributes before
        // setContentView, only when GlobalControlManager enables them for this scene and subscene.
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams window =
                    getWindow().getAttributes();
            window.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            window.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams window =
                    getWindow().getAttributes();
            window.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // Any failure in setting the pixel format is swallowed so the page still opens.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
        } catch (Exception e) {
        }
        contentV = (ViewGroup) View.inflate(this, R.layout.newssdk_page_news_imagelist, null);
        // DragDownLayout hosts the whole content so a vertical drag can close the page. Dragging
        // stays disabled until the recommendation page is reached.
        mDragDownRoot = new DragDownLayout(this);
        mDragDownRoot.addView(contentV);
        setContentView(mDragDownRoot);
        mMinimumVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
        // initView must run before initData, because initData reads and toggles the views it looks
        // up.
        initView();
        initData();
        // Starts the two LoopHandler chains: message 0 every 10 seconds and message 1 every 2
        // minutes.
        mLoopHandler.sendEmptyMessageDelayed(0, LoopHandler.LOOP_CHECK_TIME);
        mLoopHandler.sendEmptyMessageDelayed(1, LoopHandler.LOOP_CHECK_READ_TIME);

        // Runs after initData because timeData is created there and may still be null.
        TimeCalcSecMana.addCalc(timeData);
    }

    @Override
    protected void onPause() {
        mActivityStatus = 2;
        // Stops the 2-minute read timer; the 10-second timer keeps firing, but handleTimer ignores
        // it because the status is no longer 3.
        if (mLoopHandler != null && mLoopHandler.hasMessages(1)) {
            mLoopHandler.removeMessages(1);
        }

        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop removes the same read-timer message as onPause, in case it was re-posted in
        // between.
        if (mLoopHandler != null && mLoopHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
            mLoopHandler.removeMessages(LoopHandler.MSG_ON_READ_TIMER);
        }

        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onStop();
    }

    @Override
    protected void onResume() {
        mActivityStatus = 3;
        try {
            if (mCommentBar != null) {
                // The comment page may have stored a higher count in NewsStatusPersistence; the
                // bar only moves up, never down.
                if (mImageWallData != null) {
                    int localCommentNum =
                            NewsStatusPersistence.getCommentNum(mImageWallData.wapurl);
                    if (localCommentNum > mCommentBar.getCommentNum()) {
                        mCommentBar.setCommentNum(localCommentNum);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Log.d(TAG, "onResume");
        }
        // Re-arms the read timer only if it is absent, so resumeCalc runs once per pause instead
        // of stacking.
        if (mLoopHandler != null && !mLoopHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
            mLoopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_READ_TIMER,
                    LoopHandler.LOOP_CHECK_READ_TIME);
            TimeCalcSecMana.resumeCalc(timeData);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mActivityStatus = 4;
        // Cancels all three async tasks so none of their onPostExecute methods touches a destroyed
        // activity.
        Tools.checkTaskAndCancle(true, infoTask, commentCountTask, imageDownTask);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (sceneCommData != null) {
            // The 2 here matches the 2 passed to TimeCalcManager.addSecond in handleTimer.
            TimeCalcManager.finish(sceneCommData, 2);
        }
        if (sceneCommData != null && timeData != null) {
            TimeCalcSecMana.finish(sceneCommData, timeData);
        }
        super.onDestroy();
    }

    private void initView() {
        screenHeight = DensityUtil.getScreenHeight(this);
        // The root drag listener only reacts when a scroll ends with the back animation, and then
        // closes the page.
        mDragDownRoot.setChangeListener(new OnLocationChangeListener() {

            @Override
            public void onLocationChange(int offsetY, int scrollHegiht) {

            }

            @Override
            public void onFinishScroll(boolean isBackAnimation) {
                if (isBackAnimation) {
                    finish();
                }
            }
        });
        mDragDownRoot.setDragEnable(false);
        mAlphaBg = findViewById(R.id.news_image_alphabg);
        mTitleBar = (CommonTitleBar) findViewById(R.id.news_image_title_bar);
        // The title bar gets a fixed gallery background color instead of its theme color.
        mTitleBar.getRootView().setBackgroundColor(
                getResources().getColor(R.color.news_img_titlebg));
        mTitleBar.showRightButton(true);
        mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
        mTitleBar.hideDividerView();
        mTitleBar.getCenterTextView().setTextSize(17f);
        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_ic_imginfo_back));
        mTitleBar.getLeftButtonView().setBackgroundDrawable(
                getResources()
                        .getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        mTitleBar.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare("detail_top");
            }
        });

        descriptionV = (TextView) findViewById(R.id.news_image_description);
        h5PageNumV = (TextView) findViewById(R.id.news_image_h5pageNum);
        findViewById(R.id.news_image_h5save).setOnClickListener(this);
        mBottomContainer = findViewById(R.id.news_image_containerbar);
        mH5TipContainer = findViewById(R.id.news_image_h5tipcontainer);

        initCommentBar();

        viewPager = (SliderViewPager) findViewById(R.id.news_image_pager);
        // Keeps two pages on each side of the current one alive, so swiping nearby images does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // Implements swipe-right-to-exit on the first page by scrolling the window's decor view.
        // For example, a DOWN at x=100 and a MOVE to x=250 give dX=150, so the decor scrolls to
        // -150 and the whole page shifts right. Every event is still forwarded to the pager by
        // hand at the end.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                // Any touch on the pager dismisses the drag-down hint.
                if (guidView != null) {
                    contentV.removeView(guidView);
                    guidView = null;
                }
                mVelocityTracker.addMovement(e);
                int x = (int) e.getRawX();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (viewPager.getCurrentItem() == 0) {
                            if (mDownX == 0) {
                                mDownX = x;
                            }
                            int dX = x - mDownX;
                            // Only rightward drags move the window; a leftward drag falls through
                            // so the pager can page forward.
                            if (dX > 0) {
                                View decorView = NewsImagePage.this
                                        .getWindow().getDecorView();
                                if (decorView != null) {
                                    ((ViewGroup) decorView)
                                            .setScrollX(-dX);
                                    return true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        View decorView = NewsImagePage.this.getWindow()
                                .getDecorView();
                        if (viewPager.getCurrentItem() == 0
                                && mVelocityTracker != null
                                && decorView != null) {
                            // Velocity is in pixels per second, capped at the system maximum.
                            // Pointer 0 is the first finger.
                            mVelocityTracker.computeCurrentVelocity(1000,
                                    mMaximumVelocity);
                            int xVelocity = (int) mVelocityTracker.getXVelocity(0);
                            // A fast rightward fling slides the page out to -screenWidth;
                            // setViewPagerTransX then finishes the activity when that exact value
                            // is reached.
                            if (Math.abs(xVelocity) > mMinimumVelocity
                                    && ((e.getRawX() - mDownX) > 0)) {
                                ObjectAnimator
                                        .ofInt(NewsImagePage.this,
                                                "viewPagerTransX",
                                                ((ViewGroup) decorView)
                                                        .getScrollX(),
                                                -DensityUtil
                                                        .getScreenWidth(NewsImagePage.this))
                                        .setDuration(300).start();
                                return true;
                            } else if (Math.abs(((ViewGroup) decorView)
                                    .getScrollX()) > (DensityUtil
                                    .getScreenWidth(NewsImagePage.this) / 3)) {
                                ObjectAnimator
                                        .ofInt(NewsImagePage.this,
                                                "viewPagerTransX",
                                                ((ViewGroup) decorView)
                                                        .getScrollX(),
                                                -DensityUtil
                                                        .getScreenWidth(NewsImagePage.this))
                                        .setDuration(300).start();
                            } else {
                                // Otherwise the page springs back to scroll 0 and stays open.
                                ObjectAnimator
                                        .ofInt(NewsImagePage.this,
                                                "viewPagerTransX",
                                                ((ViewGroup) decorView)
                                                        .getScrollX(), 0)
                                        .setDuration(300).start();
                            }
                        }
                        // Cleared for every UP, including on later pages, so the next gesture
                        // starts fresh.
                        mDownX = 0;
                        break;
                    default:
                        break;
                }
                // Because this listener consumes the events, the pager gets them only through this
                // direct call.
                return viewPager.onTouchEvent(e);
            }
        });
        hasRequestEmbed = false;
        // Routes the recommendation result into handleMsg while holding the activity weakly.
        mHandler = new WeakHandler(this);
        mNetErrorView = (NetErrorView) findViewById(R.id.news_image_neterror);
        mNetErrorView.setContentGravity(Gravity.CENTER);
        mNetErrorView.setStyle(true);
        // Retry checks connectivity first, then repeats the last fetch using the values that
        // loadImageDetalByUrl stored.
        mNetErrorView.setOnRetryClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtil.isConnected(NewsImagePage.this)) {
                    Toast.makeText(
                            NewsImagePage.this,
                            NewsImagePage.this.getResources().getString(
                                    R.string.net_no_connect_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadImageDetalByUrl(retryRawUrl, retryDetailApi);
            }
        });
    }

    /**
     * The setter that ObjectAnimator calls through the property name "viewPagerTransX"; renaming
     * it breaks the swipe animations. It finishes the activity when x equals exactly -screenWidth,
     * the end value of the exit animators.
     */
    public void setViewPagerTransX(int x) {
        View decorView = NewsImagePage.this.getWindow().getDecorView();
        if (decorView != null) {
            ((ViewGroup) decorView).setScrollX(x);
        }
        if (x == -DensityUtil.getScreenWidth(this)) {
            finish();
        }
    }

    /**
     * Both the comment button and the input field open CommentInfoPage for the gallery's wapurl
     * and rptid. The boolean is true from the input field, and from the button only when the count
     * is zero. Nothing opens before the gallery data exists.
     */
    private void initCommentBar() {
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.news_image_commentbar);
        mCommentBar.setStyle(true);
        mCommentBar.setCommentBtnClickL(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageWallData != null) {
                    CommentInfoPage.launch(NewsImagePage.this,
                            1, null,
                            mImageWallData.wapurl, mImageWallData.rptid,
                            mCommentBar.getCommentNum() == 0, sceneCommData);
                }
            }
        });
        mCommentBar.setInputOnclick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageWallData != null) {
                    CommentInfoPage.launch(NewsImagePage.this,
                            1, null,
                            mImageWallData.wapurl, mImageWallData.rptid, true, sceneCommData);
                }
            }
        });
        mCommentBar.setOnShareClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare("detail_bottom");
            }
        });
        // The bar is hidden when the SDK reports no login support.
        if (!NewsSDK.isSupportLogin()) {
            mCommentBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decides loadType from the intent and fills in the data or starts a fetch, then sets bar
     * visibility for the chosen mode. Any exception in the whole sequence is swallowed, leaving
     * whatever state was reached so far.
     */
    private void initData() {
        String rawUrl = null;
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            TemplateNews templateNews = (TemplateNews) ActivityParamUtil.getTemplateWithIntent(intent);
            if (templateNews != null) {
                String detatlApi = null;
                // Mode 1 takes the raw URL and optional detail API from the news template and
                // fetches asynchronously; the adapter is created once the data arrives.
                loadType = 1f;
                rawUrl = templateNews.rawurl;
                detatlApi = templateNews.detail_api;
                mTemplate = templateNews;
                viewPager.setOnPageChangeListener(NewsImagePage.this);
                loadImageDetalByUrl(rawUrl, detatlApi);
            } else if (extras.containsKey(EXTRA_KEY_RELATEIMAGE)) {
                String relateImageJson = extras.getString(EXTRA_KEY_RELATEIMAGE);
                String detatlApi = null;
                if (!TextUtils.isEmpty(relateImageJson)) {
                    TemplateRelateImage relateImage =
                            TemplateRelateImage.createFromJsonString(relateImageJson);
                    mTemplate = relateImage;
                    // If parsing fails, loadType stays 0 and rawUrl stays null, so the fetch below
                    // does nothing and no visibility branch applies.
                    if (relateImage != null) {
                        rawUrl = relateImage.url;
                        detatlApi = relateImage.detail_api;
                        loadType = 3f;
                    }
                }
                viewPager.setOnPageChangeListener(NewsImagePage.this);
                loadImageDetalByUrl(rawUrl, detatlApi);
            } else if (extras.containsKey(EXTRA_KEY_IMAGEINFO)) {
                try {
                    String detailJson = extras.getString(EXTRA_KEY_IMAGEINFO);
                    JSONObject rootObj = new JSONObject(detailJson);
                    mImageWallData = NewsImageInfo.create(rootObj);
                    // descEnable picks mode 2.5, which shows a description for every page.
                    if (mImageWallData.descEnable) {
                        loadType = 2.5f;
                    } else {
                        loadType = 2f;
                    }
                } catch (Throwable e) {
                }
                // If the JSON failed to parse, the method returns before the visibility block, so
                // the layout stays as inflated.
                if (mImageWallData == null) {
                    return;
                }

                adapter = new SliderAdapter(NewsImagePage.this,
                        mImageWallData);
                adapter.setOnItemTapListener(this);
                adapter.setOnItemLongClickListener(null);
                adapter.setChangeListener(this);

                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(NewsImagePage.this);
                // The pager jumps to the starting index only when it lies within [0, count);
                // otherwise the counter shows page 1 and the pager stays on page 0.
                if (mImageWallData.index >= 0
                        && mImageWallData.index < adapter.getCount()) {
                    viewPager.setCurrentItem(mImageWallData.index);
                    setPageNum(mImageWallData.index);

                    if (loadType == 2.5f) {
                        setDescrption(mImageWallData, mImageWallData.index);
                    }
                } else {
                    setPageNum(0);
                }
            } else if (extras.containsKey(EXTRA_KEY_SIMPLETYPE)) {
                loadType = 4f;

                ArrayList<String> imageUrls = extras
                        .getStringArrayList(EXTRA_KEY_SIMPLETYPE);
                ArrayList<String> imageThumb = extras
                        .getStringArrayList(EXTRA_SUBKEY_THUMB);
                if (imageUrls != null) {
                    mImageWallData = new NewsImageInfo();
                    mImageWallData.imageList = new ArrayList<ImageSingleData>();
                    int i = 0;
                    while (i < imageUrls.size()) {
                        ImageSingleData img = new ImageSingleData();
                        img.url = imageUrls.get(i);
                        // Thumbnails pair with images by position; a shorter or missing thumbnail
                        // list leaves the remaining thumbUrl fields unset.
                        if (imageThumb != null && (i >= 0) && (i < imageThumb.size())) {
                            img.thumbUrl = imageThumb.get(i);
                        }
                        mImageWallData.imageList.add(img);
                        i++;
                    }
                    // Falls back to 0 when the start method did not store a position.
                    mImageWallData.index = extras.getInt(EXTRA_SUBKEY_POSITION);

                    adapter = new SliderAdapter(NewsImagePage.this,
                            mImageWallData);
                    adapter.setOnItemTapListener(this);
                    adapter.setOnItemLongClickListener(this);
                    adapter.setChangeListener(this);

                    viewPager.setAdapter(adapter);
                    // Index 0 takes the else branch, which gives the same result as jumping to
                    // page 0.
                    if (mImageWallData.index > 0
                            && mImageWallData.index < adapter.getCount()) {
                        viewPager.setCurrentItem(mImageWallData.index);
                        setPageNum(mImageWallData.index);
                    } else {
                        setPageNum(0);
                    }
                }
            }

            // Per-mode layout: H5 modes show the page counter and save tip with no title or
            // comment bar, news and related modes show full bars, and the simple mode hides both
            // bars.
            if (loadType == 2f) {
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.GONE);
                mCommentBar.setVisibility(View.GONE);
                mH5TipContainer.setVisibility(View.VISIBLE);
            } else if (loadType == 2.5) {
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.VISIBLE);
                mCommentBar.setVisibility(View.GONE);
                mH5TipContainer.setVisibility(View.VISIBLE);
            } else if (loadType == 1f || loadType == 3f) {
                mTitleBar.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.VISIBLE);
                mCommentBar.setVisibility(View.VISIBLE);
                mH5TipContainer.setVisibility(View.GONE);
            } else if (loadType == 4f) {
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.GONE);
            }

            // Reading time is tracked only for the fetched modes, keyed by the raw URL.
            if ((loadType == 1f || loadType == 3f) && !TextUtils.isEmpty(rawUrl)) {
                timeData = new TimeCalcSecMana.TimeSecData(2, rawUrl, 0);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Adds one unreported flag per image; it must run before reportEachPv(1) reads index 0.
     */
    private void initPvReport() {
        if (mImageWallData != null && mImageWallData.imageList != null) {
            for (int i = 0; i < mImageWallData.imageList.size(); i++) {
                isPvReported.add(false);
            }
        }
    }

    /**
     * Does nothing when rawUrl is null, and cancels any fetch still running. Without a detail_api
     * it builds the default endpoint with f=json, sign set to the app key, url set to the
     * UTF-8-encoded raw URL, and u set to the device mid. Otherwise it only replaces the u
     * parameter in detail_api.
     */
    private void loadImageDetalByUrl(final String rawUrl, final String detailApi) {
        if (rawUrl != null) {
            Tools.checkTaskAndCancle(true, infoTask);
            infoTask = new AsyncTask<String, Integer, NewsImageInfo>() {
                @Override
                protected NewsImageInfo doInBackground(String... params) {
                    NewsImageInfo imageInfo = null;
                    try {
                        String detailApiNew = detailApi;
                        if (TextUtils.isEmpty(detailApi)) {
                            StringBuilder urlSb = new StringBuilder();
                            urlSb.append(SdkConst.getNewsImageDetailUrl())
                                    .append("?").append("f=json")
                                    .append("&sign=").append(NewsSDK.getAppKey())
                                    .append("&url=").append(URLEncoder.encode(rawUrl, "UTF-8"))
                                    .append("&u=").append(NewsSDK.getMid());

                            detailApiNew = urlSb.toString();
                        } else {
                            detailApiNew = HttpUtil.replaceParams(detailApi, "u", NewsSDK.getMid());
                        }

                        retryRawUrl = rawUrl;
                        retryDetailApi = detailApiNew;

                        // A network, encoding or JSON failure is caught, and the task returns
                        // null, which onPostExecute turns into the error view.
                        final String response = HttpUtil.getContentByGet(detailApiNew, false);
                        final JSONObject rootObj = new JSONObject(response);
                        imageInfo = NewsImageInfo.create(rootObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return imageInfo;
                }

                @Override
                protected void onPreExecute() {
                    // Hides a previous error view while a retry is in progress.
                    mNetErrorView.setVisibility(View.GONE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(NewsImageInfo imageInfo) {
                    if (imageInfo != null) {
                        mNetErrorView.setVisibility(View.GONE);
                        mImageWallData = imageInfo;

                        // Each successful fetch builds a new adapter and replaces the pager's
                        // previous one.
                        adapter = new SliderAdapter(NewsImagePage.this,
                                imageInfo);
                        adapter.setOnItemTapListener(NewsImagePage.this);
                        // The long-press menu is attached unless the mode is 2.
                        if (loadType != 2) {
                            adapter.setOnItemLongClickListener(NewsImagePage.this);
                        }
                        adapter.setChangeListener(NewsImagePage.this);

                        viewPager.setAdapter(adapter);

                        // Shows the first page's description right after the new adapter resets
                        // the pager to page 0.
                        setDescrption(mImageWallData, 0);

                        LikeData likeData = new LikeData(mImageWallData.title,
                                mImageWallData.wapurl);
                        // The comment bar and comment count are keyed by wapurl and rptid from the
                        // fetched data, so they can only start at this point.
                        mCommentBar.startInitData(mImageWallData.wapurl, mImageWallData.rptid,
                                likeData);
                        loadCommentNum(mImageWallData.wapurl,
                                mImageWallData.rptid);

                        // The flags must be appended before the first page's view is reported with
                        // its 1-based position.
                        initPvReport();
                        reportEachPv(1);
                    } else {
                        mNetErrorView.setVisibility(View.VISIBLE);
                    }

                    super.onPostExecute(imageInfo);
                }

            };
            infoTask.execute("");
        }
    }

    /**
     * Outside mode 2.5, prefixes the description with a counter. For index 2 of 10 images, num is
     * "3/10  ", startPos is 2 and endPos is 5, so "10 " is drawn at 12dip. It then estimates the
     * text height as text width × line height ÷ available width; if that reaches 200dip minus
     * padding and one line, the view becomes scrollable.
     */
    private void setDescrption(NewsImageInfo mImageWallData, int index) {
        try {
            if (mImageWallData != null && mImageWallData.imageList != null) {
                SpannableString ss = new SpannableString("");
                if (loadType != 2.5) {
                    String num = "" + (index + 1) + "/" + mImageWallData.imageList.size() + "  ";
                    int startPos = num.indexOf("/") + 1;
                    int endPos = num.length() - 1;
                    String contentString = num + mImageWallData.imageList.get(index).desc;;
                    ss = new SpannableString(contentString);
                    int dip12 = DensityUtil.dip2px(getApplicationContext(), 12);
                    ss.setSpan(new AbsoluteSizeSpan(dip12), startPos, endPos,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String contentString = mImageWallData.imageList.get(index).desc;
                    ss = new SpannableString(contentString);
                }
                // Scrolling is reset to none first, so a short description is not left scrollable
                // from the previous page.
                descriptionV.setMovementMethod(null);
                Paint mPaint = descriptionV.getPaint();
                if (mPaint != null) {
                    String textS = ss.toString();
                    Rect mBounds = new Rect();
                    mPaint.getTextBounds(textS, 0, textS.length(), mBounds);
                    if (!mBounds.isEmpty()) {
                        int textMaxWidth = DensityUtil.getScreenWidth(NewsImagePage.this)
                                - DensityUtil.dip2px(NewsImagePage.this, 24);
                        int lineHeight = descriptionV.getLineHeight();
                        int descriptionMaxHeight = DensityUtil.dip2px(NewsImagePage.this, 200)
                                - descriptionV.getPaddingTop() - descriptionV.getPaddingBottom()
                                - lineHeight;
                        // For example, 3000px of text at a 50px line height with 1000px available
                        // estimates 150px of height, which is compared with the 200dip budget.
                        if (((mBounds.width() * lineHeight) / textMaxWidth) >= descriptionMaxHeight) {
                            descriptionV.setMovementMethod(ScrollingMovementMethod.getInstance());
                        }
                    }
                }
                descriptionV.setText(ss);
                // Returns to the top, since the same TextView may have been scrolled on an earlier
                // page.
                descriptionV.scrollTo(0, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the H5 counter. For index 2 of 10 the text is "3/10", and the span from 2 to 4 draws
     * "10" at 12dip. mImageWallData must already be set.
     */
    private void setPageNum(int index) {
        String h5PageNum = (index + 1) + "/" + mImageWallData.imageList.size();
        SpannableString ss = new SpannableString(h5PageNum);
        int startPos = h5PageNum.indexOf("/") + 1;
        int endPos = h5PageNum.length();
        int dip12 = DensityUtil.dip2px(getApplicationContext(), 12);
        ss.setSpan(new AbsoluteSizeSpan(dip12), startPos, endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        h5PageNumV.setText(ss);
    }

    /**
     * Takes the larger of the server count and the locally persisted count, then stores that value
     * back locally. Any earlier count request is cancelled first.
     */
    private void loadCommentNum(final String pageUrl, final String rptid) {
        Tools.checkTaskAndCancle(true, commentCountTask);
        commentCountTask = new AsyncTask<String, Integer, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                int commentNum = 0;
                int result = CommentsHelper.getCommentNum(NewsImagePage.this, pageUrl, rptid);
                commentNum = Math.max(result, NewsStatusPersistence.getCommentNum(pageUrl));
                return commentNum;
            }

            @Override
            protected void onPostExecute(Integer commentNumTmp) {
                try {
                    mCommentBar.setCommentNum(commentNumTmp);
                    NewsStatusPersistence.setCommentNum(pageUrl, commentNumTmp);
                } catch (Exception e) {

                }

                super.onPostExecute(commentNumTmp);
            }

        };
        commentCountTask.execute("");
    }

    /**
     * One AlphaAnimation instance fades both bars. showingTitleBar records the hidden state so
     * page changes keep it.
     */
    private void hideDescirption() {
        mBottomContainer.clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(300);
        mBottomContainer.startAnimation(aa);
        mBottomContainer.setVisibility(View.GONE);

        mTitleBar.startAnimation(aa);
        mTitleBar.setVisibility(View.GONE);
        showingTitleBar = false;
    }

    /**
     * The reverse of hideDescirption: it also makes the description text visible, and records the
     * shown state.
     */
    private void showDescirption() {
        mBottomContainer.clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
        aa.setDuration(300);
        mBottomContainer.startAnimation(aa);
        mBottomContainer.setVisibility(View.VISIBLE);
        descriptionV.setVisibility(View.VISIBLE);

        mTitleBar.startAnimation(aa);
        mTitleBar.setVisibility(View.VISIBLE);
        showingTitleBar = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A null item view is treated as the recommendation end page. That page enables drag-down
     * dismissal, forces the bars visible with a fixed title, shows the one-time hint, and reports
     * page views. Regular pages disable dragging and, in modes 1 and 3, restore the bars from
     * showingTitleBar.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            ImageWallItemView itemView = adapter.getItemView(position);
            if (itemView != null) {
                mDragDownRoot.setDragEnable(false);
                // In modes 1 and 3 the description comes from the selected item view's data, and
                // the title text is cleared after the end page may have set it.
                if (loadType == 1f || loadType == 3f) {
                    setDescrption(itemView.getNewsItemData(), position);
                    mTitleBar.setSolidTextView("");
                    int temp = 0;
                    temp += mBottomContainer.getVisibility() == View.VISIBLE ? 1
                            : 0;
                    temp += mTitleBar.getVisibility() == View.VISIBLE ? 1 : 0;
                    temp += showingTitleBar ? 1 : 0;
                    if (temp != 0 || temp != 3) {
                        if (showingTitleBar) {
                            mBottomContainer.setVisibility(View.VISIBLE);
                            descriptionV.setVisibility(View.VISIBLE);
                            mTitleBar.setVisibility(View.VISIBLE);
                            showingTitleBar = true;

                            mTitleBar.setSolidTextView("");
                            mTitleBar.showRightButton(true);
                            mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
                        } else {
                            mBottomContainer.setVisibility(View.GONE);
                            mTitleBar.setVisibility(View.GONE);
                            showingTitleBar = false;
                        }
                    }

                    // Because count−4 is greater than count−5, the inner clause holds whenever
                    // position ≥ count−4. The request therefore fires once, on the first page
                    // change at or beyond count−4 other than page 0; with a count of 10 that is
                    // position 6.
                    if (!hasRequestEmbed
                            && position >= adapter.getCount() - 4
                            && position > 0
                            && ((position >= adapter.getCount() / 2 || position >= adapter
                                    .getCount() - 5) && position > 0)) {
                        hasRequestEmbed = true;
                        loadRecommendImage();
                    }
                    // Converted to 1-based, as reportEachPv expects.
                    reportEachPv(position + 1);
                } else if (loadType == 2.5) {
                    setPageNum(position);
                    setDescrption(itemView.getNewsItemData(), position);
                } else {
                    setPageNum(position);
                }
            } else {
                mDragDownRoot.setDragEnable(true);
                mTitleBar.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.GONE);
                mTitleBar.setSolidTextView(getResources().getString(R.string.news_imagerecommend));
                mTitleBar.setTitleSolidTextViewColor(getResources().getColor(R.color.white));
                mTitleBar.showRightButton(false);
                // The hint is shown once ever: the preference flag is written before the view is
                // added.
                if (!DefaultPref.getBoolean(this, "image_guided", false)) {
                    DefaultPref.setBoolean(this, "image_guided", true);
                    guidView = View.inflate(this, R.layout.newssdk_tip_dragdown, null);
                    int height = DensityUtil.dip2px(this, 190);
                    guidView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
                    contentV.addView(guidView);
                    AnimationSet animSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                            R.anim.newssdk_imgguide_in);
                    guidView.startAnimation(animSet);
                }

                // report relate image pv
                ReportManager.reportNewsPvUrlByTem(this, mTemplate, "relate",
                        ReportMessageMaker.recommendPicsExtraPv());
                if (mRecommend != null && mRecommend.size() > 0) {
                    for (TemplateBase relateImageTemplate : mRecommend) {
                        if (!relateImageTemplate.pv_reported) {
                            ReportManager.reportNewsPvUrlByTem(this, relateImageTemplate,
                                    "relate",
                                    "", ((TemplateRelateImage) relateImageTemplate).url,
                                    ReportMessageMaker.recommendPicsExtra());
                            relateImageTemplate.pv_reported = true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * In modes 1 and 3 a tap toggles both bars, based on the title bar's current visibility; in
     * the other modes a tap closes the gallery.
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (loadType == 1f || loadType == 3f) {
            if (mTitleBar.getVisibility() == View.VISIBLE) {
                hideDescirption();
            } else {
                showDescirption();
            }

        } else {
            finish();
        }
    }

    /**
     * Needs a non-empty relateUrl. The listener forwards the result list, which may be empty or
     * null, to mHandler as MSG_RECOMMEND.
     */
    private void loadRecommendImage() {
        if (mImageWallData != null && !TextUtils.isEmpty(mImageWallData.relateUrl)) {
            RequestManager.requestRelateImage(this, mImageWallData.relateUrl,
                    new RequestManager.Listener() {
                        @Override
                        public void onResponse(RequestBase req,
                                List<TemplateBase> datas, int errCode) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_RECOMMEND;
                            msg.obj = datas;
                            mHandler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Wraps the recommendation grid in a ScrollView and hands it to the adapter as the end page.
     * The top padding equals the title bar height so the first row is not hidden under the bar,
     * and the bottom padding leaves 46dip for the bottom bar.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            if (msg.what == MSG_RECOMMEND) {
                List<TemplateBase> data = (List<TemplateBase>) msg.obj;
                if (data != null && data.size() > 0) {
                    mRecommend = data;
                    // 加入推荐区
                    MultiListContainer mListContainer = new MultiListContainer(this, data, 2, DensityUtil.dip2px(this, 4));
                    ScrollView sv = new ScrollView(this);
                    sv.addView(mListContainer);
                    sv.setVerticalScrollBarEnabled(false);
                    sv.setPadding(0, mTitleBar.getHeight(), 0, DensityUtil.dip2px(this, 46));
                    if (mListContainer != null) {
                        adapter.setEndSubView(sv);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the H5 save button is handled here. Without a network connection it shows a toast;
     * otherwise it saves the current page's image and reports a pic_save click.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.news_image_h5save) {
                if (!NetUtil.isConnected(this)) {
                    Toast.makeText(this, getString(R.string.video_error_net),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                int index = viewPager.getCurrentItem();
                if (mImageWallData != null) {
                    String imageUrl = mImageWallData.imageList.get(index).url;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        downloadImage(imageUrl);
                        ReportManager.reportNewsNormalClickBySceneCo(this, sceneCommData, "pic_save", "t_detail", SdkConst.getNewsCommonRuntimeReportUrl(), imageUrl,"");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * BitmapUtil.saveImage runs off the main thread. The toast and the media-store update happen
     * only when the returned file exists.
     */
    private void downloadImage(final String imageUrl) {
        Tools.checkTaskAndCancle(true, imageDownTask);
        imageDownTask = new AsyncTask<String, Integer, File>() {

            @Override
            protected File doInBackground(String... params) {
                return BitmapUtil.saveImage(imageUrl);
            }

            @Override
            protected void onPostExecute(File result) {
                try {
                    if (result != null && result.exists()) {
                        Toast.makeText(NewsImagePage.this,
                                "已保存至sd卡360/images文件夹下",
                                Toast.LENGTH_SHORT).show();
                        Tools.notifyMediaStoreUpdate(NewsImagePage.this,
                                result.getAbsolutePath(), result.getName());
                    }
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }
        };
        imageDownTask.execute("");
    }

    /**
     * Builds share data from the gallery: the title and share URL, plus the first image's URL and
     * description, which are left unset if the list is empty. Scene fields are copied from
     * mTemplate, and source only when it is a TemplateNews. The popup is anchored on the title
     * bar.
     */
    private void doShare(String sharePosition) {
        try {
            if (mImageWallData != null) {
                ShareNewsData shareData = new ShareNewsData();

                shareData.title = mImageWallData.title;
                shareData.share_url = mImageWallData.shareUrl;
                shareData.url = mImageWallData.shareUrl;

                shareData.type = "tuji";
                try {
                    shareData.first_image_url = mImageWallData.imageList.get(0).url;
                    shareData.content = mImageWallData.imageList.get(0).desc;
                } catch (Throwable e) {

                }

                shareData.reportData = new ReportData();
                shareData.reportData.scene = mTemplate.scene;
                shareData.reportData.subscene = mTemplate.subscene;
                shareData.reportData.referScene = mTemplate.referScene;
                shareData.reportData.referSubscene = mTemplate.referSubscene;
                shareData.reportData.rootScene = mTemplate.rootScene;
                shareData.reportData.rootSubscene = mTemplate.rootSubscene;
                shareData.reportData.stype = mTemplate.stype;

                if (mTemplate instanceof TemplateNews) {
                    shareData.reportData.source = ((TemplateNews) mTemplate).source;
                }

                shareData.reportData.handleUrl = shareData.url;
                shareData.sharePosition = sharePosition;

                SharePopupWindow mSharePopupWindow = SharePopupWindow.create(this, mTitleBar, null,
                        false);
                mSharePopupWindow.show(shareData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called while an image is dragged vertically. It pushes the title bar up and the bottom bar
     * down by |offsetY| from their captured tops and fades the background. With offsetY=200 and
     * titleTop=0, the title is laid out at -200.
     */
    @Override
    public void onLocationChange(int offsetY, int scrollHegiht) {
        if (titleTop < 0) {
            titleTop = mTitleBar.getTop();
        }
        setDragFrame(mTitleBar, titleTop, offsetY, true);
        if (bottombarTop < 0) {
            bottombarTop = mBottomContainer.getTop();
        }
        setDragFrame(mBottomContainer, bottombarTop, offsetY, false);
        setAlpha(mAlphaBg, offsetY, scrollHegiht);
    }

    /**
     * Resetting the sentinels makes the next drag recapture the tops. When the drag does not
     * dismiss the page, requestLayout moves the bars back to their normal layout positions and the
     * background returns to full opacity.
     */
    @Override
    public void onFinishScroll(boolean isBackAnimation) {
        bottombarTop = -1000;
        titleTop = -1000;
        if (isBackAnimation) {
            mAlphaBg.setAlpha(0f);
            finish();
        } else {
            mTitleBar.requestLayout();
            mBottomContainer.requestLayout();
            mH5TipContainer.requestLayout();
            setAlpha(mAlphaBg, 0, 0);
        }
    }

    /**
     * Calls layout() directly, which bypasses the layout params; the next layout pass puts the
     * view back where its params say.
     */
    private void setDragFrame(View targetView, int startTop, int offsetY,
            boolean isTitleBar) {
        int vertical = 0;
        if (isTitleBar) {
            vertical = -Math.abs(offsetY);
        } else {
            vertical = Math.abs(offsetY);
        }
        int top = vertical + startTop;
        int bottom = targetView.getHeight() + top;
        targetView.layout(targetView.getLeft(), top, targetView.getRight(),
                bottom);
    }

    /**
     * Opacity falls linearly with drag distance: with screenHeight 2000 and offsetY 200 it is 1 −
     * 200/2000 = 0.9, and it reaches 0 at a full screen height.
     */
    private void setAlpha(View alphaObj, int offsetY, int scrollHegiht) {
        Float fraction = 1 - Math.abs(offsetY) * 1f / screenHeight;
        alphaObj.setAlpha(fraction);
    }

    /**
     * The pressed view's tag, if any, is used as the image URL for the save dialog; with no tag
     * the dialog receives null. Returning true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        Object obj = v.getTag();
        String url = null;
        if (obj != null) {
            url = obj.toString();
        }
        ImageOperationDialog mDialog = new ImageOperationDialog(this);
        mDialog.setImageUrlToDown(url);
        mDialog.setSceneCommData(sceneCommData);
        mDialog.show();
        return true;
    }

    @Override
    public void onThemeChanged(int mode, int preMode) {

    }

    /**
     * position is 1-based. A report is sent only in modes 1 and 3, when wapurl is non-empty and
     * the flag at position−1 is still false; setting the flag afterwards means each image is
     * reported at most once.
     */
    private void reportEachPv(int position) {
        if ((loadType == 1f || loadType == 3f) && (mImageWallData != null) && (!TextUtils.isEmpty(mImageWallData.wapurl)) && (!isPvReported.get(position - 1))) {
            if (mImageWallData.imageList != null && mImageWallData.imageList.size() > 0) {
                ReportManager.reportNewsNormalClickByTem(this, mTemplate, "p_count", "p_detail",
                        SdkConst.getNewsCommonRuntimeReportUrl(), mImageWallData.wapurl, ReportMessageMaker.picReportExtra(position, mImageWallData.imageList.size()));
                isPvReported.set(position - 1, true);
            }
        }
    }

    /**
     * Static, with a weak reference, so pending delayed messages do not hold the activity. Each
     * message removes any duplicate of its own kind and then re-posts itself, which keeps one
     * chain per message type.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_TIMER = 0;
        public static final int MSG_ON_READ_TIMER = 1;
        /**
         * 10 seconds for the scene timer and 2 minutes for the reading timer.
         */
        public static final int LOOP_CHECK_TIME = 10 * 1000;
        public static final int LOOP_CHECK_READ_TIME = 2 * 60 * 1000;
        private final WeakReference<NewsImagePage> outer;

        public LoopHandler(NewsImagePage outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsImagePage ng = outer.get();
            if (ng != null) {
                switch (msg.what) {
                    case MSG_ON_TIMER: {
                        removeMessages(MSG_ON_TIMER);
                        ng.handleTimer();
                        sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                        break;
                    }
                    case MSG_ON_READ_TIMER: {
                        removeMessages(MSG_ON_READ_TIMER);
                        ng.handleReadTimer();
                        sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds 10 seconds per tick, matching LOOP_CHECK_TIME, and only while the page is resumed.
     */
    private void handleTimer() {
        if (sceneCommData != null && mActivityStatus == 3) {
            TimeCalcManager.addSecond(sceneCommData, 2, 10);
        }
    }

    private void handleReadTimer() {
        if (sceneCommData != null && timeData != null && mActivityStatus == 3) {
            // Reports one full interval per tick: 120000 ms ÷ 1000 gives 120 seconds.
            timeData.readTime = (int) (LoopHandler.LOOP_CHECK_READ_TIME / DateUtils.SECOND_IN_MILLIS);
            TimeCalcSecMana.addTime(sceneCommData, timeData);
        }
    }

}

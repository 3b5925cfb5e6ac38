/*
 * Presents a scrollable detail page for the one app carried by the template in the launching
 * Intent, and drives that app's download button. onCreate reads the template and scene data
 * (initData), builds the views (initView), then loadAppInfo fetches the detail JSON on a
 * background task. A successful parse fills mApp, refreshUI fills the page sections, and three
 * follow-up loads start: weighted comments followed by regular comments in sequence, the score in
 * parallel, and recommended apps, which come back through mHandler as MSG_RECOMMEND. Download
 * progress arrives through the DownloadSyncInterface callbacks; each writes a status number into
 * the current item and calls refreshDownloadView, which redraws the button through updateStatus.
 * The scroll listener ties the rest together: it shifts the thumbnail strip, toggles the title,
 * runs view updates held back during a scroll, and reports impressions of the recommendations once
 * they come into view.
 */
package com.qihoo360.newssdk.apull.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentAdapter;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentData;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentJsonParser;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.page.app.utils.HttpDataRequest;
import com.qihoo360.newssdk.apull.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoScoreView;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoTagView;
import com.qihoo360.newssdk.apull.page.app.view.CommonScrollView;
import com.qihoo360.newssdk.apull.page.app.view.HorizontalImageView;
import com.qihoo360.newssdk.apull.page.app.view.WrapContentListView;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.ApullMultiListContainer;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.report.NewsReporter;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every control on the page and receives download callbacks,
 * global-control and theme notifications, and the messages posted to mHandler (delivered to
 * handleMsg).
 */
public class AppDetailActivity extends Activity implements View.OnClickListener, DownloadSyncInterface,
        GlobalControlInterface, ThemeChangeInterface, WeakHandler.IWeakHandleMsg {

    /**
     * Caps both the weighted-comment request and the number of rows built for the comment list; it
     * is also the row limit buildCommentAdapterList fills up to.
     */
    private static final int MAX_WEIGHT_COMMENT_SIZE = 3;

    /**
     * errno value in the detail response that makes parseAppInfo show a "no app info" toast and
     * close the page, instead of showing the retry view.
     */
    private final static String APPINFO_NO_PKG_INFO = "1002";

    /**
     * Line limit of the collapsed brief text; the brief starts collapsed and clicking its
     * container toggles back to this value.
     */
    private final static int DETAIL_MIN_COUNT = 3;

    /**
     * Line limit of the expanded brief text; Integer.MAX_VALUE lets the TextView show every line.
     */
    private final static int DETAIL_MAX_COUNT = Integer.MAX_VALUE;

    /**
     * Trimmed length above which the brief gets an expand/collapse toggle; a brief of 72
     * characters or fewer shows no toggle.
     */
    private final static int DETAIL_INFO_MAX_COUNT = 72;

    /**
     * Message.what for the recommendation list that the request listener hands to mHandler;
     * handleMsg ignores every other value.
     */
    private final static int MSG_RECOMMEND = 241;

    /**
     * Number of empty placeholder entries the thumbnail strip gets before real screenshot URLs are
     * loaded.
     */
    private final static int SCROLL_IMAGE_INIT_SIZE = 4;

    /**
     * Upper bound on thumbnails shown and on click-through image URLs taken from the
     * network-specific list.
     */
    private static final int MAX_THUM_SHOW = 6;

    /**
     * Minimum gap in milliseconds between two accepted clicks, checked by isClickTooFast.
     */
    private final static int mClickInterval = 500;

    private final boolean DEBUG = NewsSDK.isDebug();

    private final String TAG = "AppDetailActivity";

    /**
     * Whether the brief text is currently expanded; read and flipped by the click listener that
     * setBreifInfoView installs.
     */
    private boolean isExpanded = false;

    /**
     * Detail data parsed from the server response; it stays null until the first successful parse,
     * and most loaders and view setters return early while it is null.
     */
    private ApkDetailResInfo mApp;

    private TemplateBase mTemplateBase;

    /**
     * Weighted comments from loadWeightCommentData; buildCommentAdapterList places them ahead of
     * regular comments.
     */
    private List<AppCommentData> mWeightComments = new ArrayList<AppCommentData>();

    /**
     * Regular comments; loadCommentData replaces this list with each parsed response.
     */
    private List<AppCommentData> mComments = new ArrayList<AppCommentData>();

    /**
     * Rows handed to the comment adapter, rebuilt from scratch by buildCommentAdapterList on every
     * updateCommentView.
     */
    private List<AppCommentData> mCommentAdapterList;

    /**
     * View updates produced while the page is scrolling; onScrollStateChanged posts them once the
     * scroll stops, so the comment and score sections do not change layout under a moving finger.
     */
    private List<Runnable> mPendingRunnables = new ArrayList<Runnable>();

    private AppInfoScoreView.ScoreData mScoreData;

    private CommonTitleBar mTitleView;

    private View mThumbContainer;

    private HorizontalImageView mThumbView;

    private ImageView mIconView;

    private TextView mNameView;

    private View mAppBaseInfoView;

    private TextView mSizeView;

    private TextView mDownloadCountView;

    private WrapContentListView mCommentListView;

    private AppInfoTagView mTagsView;

    private TextView mUpdateTimeAndCorpView; // 更新时间 + 开发商

    private TextView mVersionNameView; // 版本

    private View mHeaderDivider;

    private View mAlphaView;

    private View mTranslucentMask;

    /**
     * Top of the title bar's text, measured once by the layout listener in initTitleView.
     */
    private int mTitleNameTop;

    /**
     * Vertical position of the app name inside the scrolling content: the sum of the tops of the
     * base-info container, the name container and the name view.
     */
    private int mBasicNameTop;

    /**
     * Scroll offset at which the title bar starts showing the app name; for instance a name at 348
     * px and a title text top of 20 px give 328 px of scroll.
     */
    private int mShowTitleNameLength;

    /**
     * Darkened random color set by buildToolbarColor and used as the thumbnail area background.
     */
    private int mColor;

    private View mLoadingView;

    private View mRetryView;

    private AppDetailTextProgressBar mAppProgress;

    private ImageView mCancelBtn;

    private ImageView mPauseResumeBtn;

    private LinearLayout mRecommendAppsLinearLayout;

    private View mTagsTitleLayout;

    private View mVersionTitleLayout;

    private View mPackageContainer;

    private CommonScrollView mainInfoScrollView;

    /**
     * True between a scroll state other than 0 and the next 0; while true, updateCommentView and
     * parseScoreData queue their runnables in mPendingRunnables instead of posting them.
     */
    private boolean mIsScroll;

    private SceneCommData sceneCommData;

    /**
     * Exactly one item/template pair is filled by initData, matching the template type:
     * apullAdItem with templateApullApp, or apullMvItem with templateApullMv; the other pair stays
     * null.
     */
    private ApullAppItem apullAdItem;

    private TemplateApullApp templateApullApp;

    private ApullMvItem apullMvItem;

    private TemplateApullMv templateApullMv;

    // 主题ID
    private int mThemeId;

    private AppInfoScoreView mScoreView;

    private AsyncTask<String, Integer, JSONObject> loadTask;

    private AsyncTask<String, Integer, JSONArray> weightCommentTask;

    private AsyncTask<String, Integer, JSONObject> commentTask;

    private AsyncTask<String, Integer, JSONObject> scoreTask;

    /**
     * True from onPreExecute of the detail load until its onPostExecute; netObserver checks it so
     * a reconnect does not start a second load while one is running.
     */
    private AtomicBoolean isLoadingAppInfo = new AtomicBoolean(false);

    /**
     * Set when the last detail load gave no response or no usable data; netObserver retries only
     * while this is true.
     */
    private AtomicBoolean isLoadFailure = new AtomicBoolean(false);

    private Handler uiHandler = new Handler();

    private long mLastClick = 0;

    /**
     * Set once impressions for the recommendation list have been reported, so later scroll events
     * skip the check in checkRecommendReported.
     */
    private boolean recommendReported;

    /**
     * WeakHandler created in initView; the recommendation request listener sends MSG_RECOMMEND
     * through it so the list is handled in handleMsg.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the activity to close; the rest of onCreate still runs, with
        // mTemplateBase null when initData failed.
        if (!initData())
            finish();

        // 全局强制置顶显示
        if (sceneCommData != null
                && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            // The window flags are changed on the attributes object directly, before the content
            // view is set, so they are in place when the window is shown.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // 全局强制APP全屏显示
        if (sceneCommData != null
                && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // The page layout is wrapped in a DragRightDownLayout, so a completed drag gesture closes
        // the activity through onScrollFinish.
        View pageLayout = View.inflate(this, R.layout.newssdk_activity_appdetail_page, null);

        DragRightDownLayout dr = new DragRightDownLayout(this);
        dr.addView(pageLayout);
        dr.setDragEnable(true, false);
        dr.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean isfinish) {
                if (isfinish) {
                    finish();
                }
            }
        });

        // initView needs the content view in place, since it finds every child view by id.
        setContentView(dr);

        initView();

        // Starts the detail request only after initView, because the task's callbacks touch
        // mLoadingView, mRetryView and the section views.
        loadAppInfo(mTemplateBase);

        // Registers for download callbacks; onDestroy unregisters, so callbacks only arrive while
        // the activity exists.
        DownloadSatusManager.register(this);

        // Global-control changes are subscribed by the template's uniqueid, so only settings for
        // this item reach forceShowFullscreenNotify and the other notify methods; without scene
        // data the theme falls back to initTheme(0, 0).
        if (sceneCommData != null && templateApullApp != null) {
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene,
                    templateApullApp.uniqueid, this);
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        } else if (sceneCommData != null && templateApullMv != null) {
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene,
                    templateApullMv.uniqueid, this);
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);
        } else {
            initTheme(0, 0);
        }

        // 增加主题变化监听
        if (sceneCommData != null) {
            // The theme listener is keyed by this activity's hash code, which keeps registrations
            // of separate detail pages apart.
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.rootScene,
                    sceneCommData.rootSubscene, hashCode() + "", this);
        }

    }

    /**
     * Looks up the theme for the root scene and shows the translucent mask only for theme id 3,
     * filled with 0x80000000 (black at half alpha); any other id leaves the mask hidden.
     * onThemeChanged calls it again to follow later theme switches.
     */
    private void initTheme(int rootScene, int rootSubscene) {
        mThemeId = ThemeManager.getThemeIdWithScene(rootScene, rootSubscene);
        mTranslucentMask.setVisibility(View.GONE);

        if (mThemeId == 3) {
            mTranslucentMask.setVisibility(View.VISIBLE);
            mTranslucentMask.setBackgroundColor(0x80000000);
        }

    }

    /**
     * Reads scene data and the template from the Intent and picks the first entry of the
     * template's app_list or mv_list as the item this page shows; it returns false only when no
     * template could be read, and an empty list leaves the item null, which loadAppInfo later
     * treats as an error.
     */
    private boolean initData() {
        Intent intent = getIntent();
        this.sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(intent);
        this.mTemplateBase = ApullActivityParamUtil.getTemplateWithIntent(intent);
        if (mTemplateBase instanceof TemplateApullApp) {
            templateApullApp = (TemplateApullApp) mTemplateBase;
            if (templateApullApp != null && templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                apullAdItem = templateApullApp.app_list.get(0);
            }

        } else if (mTemplateBase instanceof TemplateApullMv) {
            templateApullMv = (TemplateApullMv) mTemplateBase;
            if (templateApullMv != null && templateApullMv.mv_list != null && templateApullMv.mv_list.size() > 0) {
                apullMvItem = templateApullMv.mv_list.get(0);
            }
        }
        return (mTemplateBase != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity receiver is registered only while the page is in the foreground;
        // onPause removes it.
        addCallBacks();
        // Redraws the button on return to the page, since the download may have moved on while
        // another screen was in front.
        refreshDownloadView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeCallBacks();
    }

    /**
     * Listens for connectivity broadcasts so that a failed detail load is retried once the network
     * returns; a registration error is printed and ignored.
     */
    private void addCallBacks() {
        try {
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(netObserver, netFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCallBacks() {
        if (netObserver != null) {
            unregisterReceiver(netObserver);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Pending AsyncTasks are cancelled with cancel(true); a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no result handler touches the views of a
            // destroyed page.
            uiHandler.removeCallbacksAndMessages(null);
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
            }
            if (weightCommentTask != null && weightCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
                weightCommentTask.cancel(true);
            }
            if (commentTask != null && commentTask.getStatus() != AsyncTask.Status.FINISHED) {
                commentTask.cancel(true);
            }
            if (scoreTask != null && scoreTask.getStatus() != AsyncTask.Status.FINISHED) {
                scoreTask.cancel(true);
            }
        } catch (Exception e) {
        }
        // Unregisters from download callbacks before the superclass tears the activity down.
        DownloadSatusManager.unregister(this);
        super.onDestroy();
    }

    /**
     * The init methods run in this order because initStatusBar paints mThumbContainer, which
     * initThumbView looks up first, and initBasicInfoView reads mTemplateBase set by initData.
     */
    private void initView() {
        mainInfoScrollView = (CommonScrollView) findViewById(R.id.app_info_body_view);
        mainInfoScrollView.setSmoothScrollingEnabled(true);
        initTitleView();
        initThumbView();
        initStatusBar();
        initBasicInfoView();
        initCommentView();
        initTagsView();
        initVersionView();
        initDownloadView();
        initLoadingAndRetryView();

        // 半透明蒙版
        mTranslucentMask = findViewById(R.id.app_detail_translucentmask);
        // 推荐列表
        mRecommendAppsLinearLayout = (LinearLayout) findViewById(R.id.app_info_body_layout_recommend_apps);
        // Created after the views exist, because handleMsg adds the recommendation container to
        // mRecommendAppsLinearLayout.
        mHandler = new WeakHandler(this);
    }

    private void initLoadingAndRetryView() {
        mLoadingView = findViewById(R.id.loading);
        mRetryView = findViewById(R.id.common_retry_layout);
        mRetryView.setVisibility(View.GONE);
        // Both views share onClick; only the retry layout has a branch there, which reloads the
        // detail data.
        mLoadingView.setOnClickListener(this);
        mRetryView.setOnClickListener(this);
    }

    private void initDownloadView() {
        mAppProgress = (AppDetailTextProgressBar) this.findViewById(R.id.appinfo_progressbtn);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
        mAppProgress.setTextDimen(getResources().getDimensionPixelSize(R.dimen.download_text_size));
        // Two drawables are built: a rounded solid background for the button and a progress
        // drawable on top of it; setProgressDrawableStatus later replaces the progress drawable
        // for install and open states.
        Drawable solidDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0, getResources()
                .getColor(R.color.apull_common_font_color_5), false);
        mAppProgress.setBackgroundDrawable(solidDrawable);
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 10), 0, getResources()
                .getColor(R.color.progress_white), true);
        mAppProgress.setProgressDrawable(progressDrawable);
        mCancelBtn = (ImageView) this.findViewById(R.id.appinfo_canceldown);
        mPauseResumeBtn = (ImageView) this.findViewById(R.id.appinfo_pausebtn);

        mAppProgress.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPauseResumeBtn.setOnClickListener(this);
    }

    private void initTitleView() {
        mTitleView = (CommonTitleBar) this.findViewById(R.id.title_bar);
        mTitleView.setLeftButtonOnClickListener(this);
        mTitleView.hideDividerView();
        mTitleView.showRightButton(false);
        mTitleView.getLeftButtonView().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        mTitleView.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_light));
        mAlphaView = this.findViewById(R.id.alpha_view);
        mHeaderDivider = this.findViewById(R.id.header_divider);
        ((View) mTitleView.getLeftTextView().getParent()).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        mTitleNameTop = mTitleView.getLeftTextView().getTop();
                        // Scroll distance at which the app name reaches the title bar. It relies
                        // on mBasicNameTop having been measured by the layout listener in
                        // initBasicInfoView. That listener is registered later, so it computes
                        // this value again once mBasicNameTop is measured. Each listener removes
                        // itself after its first run, so the measurement happens once.
                        mShowTitleNameLength = mBasicNameTop - mTitleNameTop;
                        mTitleView.showLeftTextView(false);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            ((View) mTitleView.getLeftTextView().getParent()).getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            ((View) mTitleView.getLeftTextView().getParent()).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        // Both scroll callbacks use this view; onScroll receives the current vertical offset t.
        CommonScrollView mScrollView = (CommonScrollView) this.findViewById(R.id.app_info_body_view);

        mScrollView.setOnScrollListener(new CommonScrollView.ScrollListener() {
            @Override
            public void onScroll(int t) {
                // On every scroll step the thumbnail strip moves, the title is checked against
                // mShowTitleNameLength, and the recommendation impressions are checked.
                scrollSlotView(t);
                refreshTitleView(t);
                checkRecommendReported(t);
            }

            @Override
            public void onScrollStateChanged(int rollState) {
                // 0: 滚动停止
                if (rollState == 0) {
                    // State 0 means scrolling has stopped; every queued update is then posted to
                    // run on the next frame.
                    mIsScroll = false;
                    for (Runnable pendingRunnable : mPendingRunnables) {
                        mScrollView.post(pendingRunnable);
                    }
                } else {
                    mIsScroll = true;
                }
            }
        });

        // Starts with the title background fully transparent; refreshTitleView fades it in once
        // the app name scrolls under the title bar.
        alphaTitleView(0.0f, 0.0f);
    }

    /**
     * Applies the alpha as a zero-length animation with fillAfter, so the view jumps to the end
     * value and stays there without a timed fade.
     */
    private void alphaTitleView(float start, float end) {
        if (mAlphaView != null) {
            AlphaAnimation alpha = new AlphaAnimation(start, end);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            mAlphaView.startAnimation(alpha);
        }
    }

    private void initThumbView() {
        mThumbContainer = findViewById(R.id.thumb_view_container);
        mThumbView = (HorizontalImageView) findViewById(R.id.thumb_view);
        ArrayList<String> thumbList = new ArrayList<String>();
        // Fills the strip with four empty URLs so it has its full layout before setScrollImageView
        // supplies real screenshots.
        while (thumbList.size() < SCROLL_IMAGE_INIT_SIZE) {
            thumbList.add("");
        }
        mThumbView.setData(thumbList, thumbList, sceneCommData);
    }

    private void initStatusBar() {
        try {
            // mColor is set inside buildColor by buildToolbarColor; any exception only leaves the
            // default background.
            buildColor();
            mThumbContainer.setBackgroundColor(mColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a color from a random factor and the current time: index is 0 to 10, r = index * hour
     * + 16, g = 16 + minute * 2, b = 16 + second * 4. Each part is at least 16, so it always takes
     * two hex digits, and the maxima are 246, 134 and 252, all below 256.
     */
    private int buildColor() {
        int index = (int) (11 * Math.random());

        Calendar rightNow = Calendar.getInstance();
        // Example: index 5 at hour 10, minute 30, second 59 gives r = 66 (0x42), g = 76 (0x4c) and
        // b = 252 (0xfc), so strColor is "424cfc".
        int r = index * rightNow.get(Calendar.HOUR_OF_DAY) + 16;
        int g = 16 + rightNow.get(Calendar.MINUTE) * 2;
        int b = 16 + rightNow.get(Calendar.SECOND) * 4;

        String strR = Integer.toHexString(r);
        String strG = Integer.toHexString(g);
        String strB = Integer.toHexString(b);

        String strColor = strR + strG + strB;

        // Passes the raw parts on so buildToolbarColor can derive the darker mColor from the same
        // values.
        buildToolbarColor(r, g, b);

        return Color.parseColor("#" + strColor);
    }

    /**
     * Scales each part to 40 percent and builds a six-digit hex color, with each part's digits
     * appended after the previous part's in strG and strB. From r 66, g 76, b 252 the parts become
     * 26 (0x1a), 30 (0x1e) and 100 (0x64), so mColor is #1a1e64.
     */
    private void buildToolbarColor(int r, int g, int b) {
        r = (int) (r * 0.4);
        g = (int) (g * 0.4);
        b = (int) (b * 0.4);

        String strR = "";
        String strG = "";
        String strB = "";
        // 不足两位时补0
        if (r < 0x10) {
            strR = "0" + Integer.toHexString(r);
        } else {
            strR = Integer.toHexString(r);
        }

        // Scaled parts can drop below 16 (16 * 0.4 = 6), so a leading zero keeps every part at two
        // digits; without it the string would be shorter than six digits and parse to a different
        // color.
        if (g < 0x10) {
            strG = strR + "0" + Integer.toHexString(g);
        } else {
            strG = strR + Integer.toHexString(g);
        }

        if (b < 0x10) {
            strB = strG + "0" + Integer.toHexString(b);
        } else {
            strB = strG + Integer.toHexString(b);
        }

        // A six-digit string parses to a fully opaque color.
        mColor = Color.parseColor("#" + strB);
    }

    /**
     * Finds the name and info views and measures where the app name sits in the scrolling content
     * once layout has happened; it then fills the views from the template item, since mApp is
     * still null at this point.
     */
    private void initBasicInfoView() {
        mIconView = (ImageView) findViewById(R.id.app_icon);
        mNameView = (TextView) findViewById(R.id.app_title);
        View nameViewContainer = findViewById(R.id.app_title_container);
        mSizeView = (TextView) findViewById(R.id.app_size);
        mDownloadCountView = (TextView) findViewById(R.id.download_count);
        mAppBaseInfoView = findViewById(R.id.app_info_base_container);
        mAppBaseInfoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Tops are relative to each parent, so the three are added; example: container
                // 300, name container 40, name 8 give 348.
                mBasicNameTop = mAppBaseInfoView.getTop() + nameViewContainer.getTop() + mNameView.getTop();
                mShowTitleNameLength = mBasicNameTop - mTitleNameTop;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mAppBaseInfoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mAppBaseInfoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        setBasicInfoView(mTemplateBase);
    }

    private void initCommentView() {
        // The score view is the list header, so the score and the comment rows scroll together
        // inside the comment list.
        mScoreView = new AppInfoScoreView(this);
        mCommentListView = (WrapContentListView) findViewById(R.id.comment_list);
        mCommentListView.setDividerHeight(0);
        mCommentListView.addHeaderView(mScoreView);

        // 初始屏蔽评论
        findViewById(R.id.app_info_comment_container).setVisibility(View.GONE);
    }

    private void initTagsView() {
        mTagsTitleLayout = findViewById(R.id.tag_layout_title);
        mTagsView = (AppInfoTagView) findViewById(R.id.appinfotagView);
    }

    private void initVersionView() {
        mVersionTitleLayout = findViewById(R.id.item_group_img_title_ll);
        mUpdateTimeAndCorpView = (TextView) findViewById(R.id.version_info1);
        mVersionNameView = (TextView) findViewById(R.id.version_info2);

        // 默认隐藏
        mVersionTitleLayout.setVisibility(View.GONE);
        mUpdateTimeAndCorpView.setVisibility(View.GONE);
        mVersionNameView.setVisibility(View.GONE);
    }

    /**
     * 刷新状态
     */
    private void refreshDownloadView() {
        // Before the detail data is parsed the button stays as laid out; the first redraw happens
        // in the detail task's onPostExecute.
        if (mApp != null) {
            updateStatus(mTemplateBase);
        }
    }

    /**
     * Maps the current item's status to the button text, progress value and the visibility of the
     * pause and cancel buttons. The callbacks below set 1 (onDownload, onDownloadResumed), 3
     * (onProgressUpdate), 4 (onDownloadPaused), 5 (onDownloadCanceled), 7 (onDownloadFailed), 8
     * (onDownloadFinished), 9 (onStartInstallApk), 10 (onInstallingApk), 11 (onApkInstallFailed)
     * and 12 (onApkInstalled); an unknown status leaves the views unchanged.
     */
    protected void updateStatus(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            if (mAppProgress == null || apullAdItem == null) {
                return;
            }
            // 设置按钮文本
            switch (apullAdItem.status) {
            // The button label comes from the item's own button_text, filled in by
            // ApullTextPatchUtil with button_text_patch, and falls back to the default download
            // string when button_text is empty.
            case 1:
                if (!TextUtils.isEmpty(apullAdItem.button_text)) {
                    mAppProgress
                            .setText(ApullTextPatchUtil.getFormatText(this, apullAdItem.button_text,
                                    apullAdItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                }

                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_pause), 0);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            // Progress is shown as "<n>%" with the bar at n; for example progress 42 shows "42%"
            // with the bar at 42.
            case 3:
                mAppProgress.setText(apullAdItem.progress + "%", apullAdItem.progress);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            // The pause button is selected only in this state, which makes onPauseResumeBtnClicked
            // resume instead of pause.
            case 4:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_resume), apullAdItem.progress);
                mPauseResumeBtn.setSelected(true);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_start_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            // 5, 6 and 7 show the same idle button as 1, so a cancelled or failed download can be
            // started again.
            case 5:
            case 6:
            case 7:
                if (!TextUtils.isEmpty(apullAdItem.button_text)) {
                    mAppProgress
                            .setText(ApullTextPatchUtil.getFormatText(this, apullAdItem.button_text,
                                    apullAdItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                }

                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            // Unlike 9 to 12, this case leaves the pause and cancel buttons and the progress
            // drawable as they were.
            case 8:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullAdItem.progress);
                break;
            case 9:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullAdItem.progress);
                setProgressDrawableStatus();
                break;
            case 10:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_installing), apullAdItem.progress);
                setProgressDrawableStatus();
                break;
            case 11:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullAdItem.progress);
                setProgressDrawableStatus();
                break;
            case 12:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_open), apullAdItem.progress);
                setProgressDrawableStatus();
                break;
            default:
                break;
            }
        } else if (template instanceof TemplateApullMv) {
            if (mAppProgress == null || apullMvItem == null) {
                return;
            }
            // 设置按钮文本
            switch (apullMvItem.status) {
            case 1:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_pause), 0);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                mPauseResumeBtn.setSelected(false);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pause_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case 4:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_resume), apullMvItem.progress);
                mPauseResumeBtn.setSelected(true);
                mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_start_n);
                mPauseResumeBtn.setEnabled(true);
                mPauseResumeBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
            case 7:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_immediately), 0);
                mPauseResumeBtn.setVisibility(View.INVISIBLE);
                mCancelBtn.setVisibility(View.INVISIBLE);
                break;
            case 8:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                break;
            case 9:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                setProgressDrawableStatus();
                break;
            case 10:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                setProgressDrawableStatus();
                break;
            case 11:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                setProgressDrawableStatus();
                break;
            case 12:
                mAppProgress.setText(getResources().getString(R.string.newssdk_app_download_open), apullMvItem.progress);
                setProgressDrawableStatus();
                break;
            default:
                break;
            }

        }

    }

    /**
     * Replaces the progress drawable with a full-width fixed solid color and hides pause and
     * cancel; it is used for the install and open states.
     */
    private void setProgressDrawableStatus() {
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(this, DensityUtil.dip2px(this, 50), 0,
                Color.parseColor("#eb9e18"), false);
        mAppProgress.setProgressDrawable(progressDrawable);
        mPauseResumeBtn.setVisibility(View.INVISIBLE);
        mCancelBtn.setVisibility(View.INVISIBLE);
    }

    private void refreshTitleView(int t) {
        // The visibility checks make each branch run only on a crossing of the threshold, so the
        // icon swap and the fade happen once per crossing rather than on every scroll step.
        if (t >= mShowTitleNameLength && mTitleView.getLeftTextView().getVisibility() == View.GONE) {
            mTitleView.showLeftTextView(true);
            mHeaderDivider.setVisibility(View.VISIBLE);
            mTitleView.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back));
            alphaTitleView(0.0f, 1.0f);
        } else if (t < mShowTitleNameLength && mTitleView.getLeftTextView().getVisibility() == View.VISIBLE) {
            mTitleView.showLeftTextView(false);
            mHeaderDivider.setVisibility(View.GONE);
            mTitleView.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_light));
            alphaTitleView(1.0f, 0.0f);
            // The second call ends in the same transparent state as the first, replacing it at
            // once because both have zero duration.
            alphaTitleView(0.0f, 0.0f);
        }
    }

    /**
     * Moves the thumbnail content at half the scroll speed: at t = 200 the strip scrolls to -100,
     * so while the page moves up 200 px the images inside move only 100 px.
     */
    private void scrollSlotView(int t) {
        int sv = -t / 2;
        mThumbContainer.scrollTo(0, sv);
    }

    private void setBreifInfoView() {
        // Does nothing without a brief, leaving the brief views as laid out.
        if (mApp == null || TextUtils.isEmpty(mApp.brief)) {
            return;
        }
        final TextView detailInfo = (TextView) findViewById(R.id.detail_info);
        final TextView detailInfoTx = (TextView) findViewById(R.id.item_text_action);
        String tmp = mApp.brief.trim();

        detailInfo.setVisibility(View.VISIBLE);
        detailInfo.setText(mApp.brief);
        // Always starts collapsed, even on a later refresh, while isExpanded keeps its previous
        // value.
        detailInfo.setMaxLines(DETAIL_MIN_COUNT);

        // The length check uses the trimmed text while the view shows the untrimmed brief; a
        // 73-character brief gets the toggle.
        if (tmp.length() > DETAIL_INFO_MAX_COUNT) {
            detailInfoTx.setVisibility(View.VISIBLE);

            // The whole brief container is the click target; each click switches between 3 lines
            // and unlimited lines and swaps the toggle text.
            findViewById(R.id.app_info_brief_container).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isExpanded) {
                        isExpanded = false;
                        detailInfo.setMaxLines(DETAIL_MIN_COUNT);
                        detailInfoTx.setText(getResources().getString(R.string.text_down_action));
                    } else {
                        isExpanded = true;
                        detailInfo.setMaxLines(DETAIL_MAX_COUNT);
                        detailInfoTx.setText(getResources().getString(R.string.text_up_action));
                    }

                }
            });

        } else {
            detailInfoTx.setVisibility(View.GONE);
        }
    }

    private void setTagsView() {
        // With no tags the whole tag section is hidden; otherwise the title and tag view are shown
        // and filled from listTag and apkType.
        if (mApp == null || TextUtils.isEmpty(mApp.listTag)) {
            // 默认屏蔽了
            findViewById(R.id.app_info_tags_container).setVisibility(View.GONE);
            return;
        }
        mTagsTitleLayout.setVisibility(View.VISIBLE);
        mTagsView.setVisibility(View.VISIBLE);

        mTagsView.setChildViewAndData(mApp.listTag, mApp.apkType);

    }

    private void setVersionView() {
        if (mApp != null) {
            mVersionTitleLayout.setVisibility(View.VISIBLE);
            mUpdateTimeAndCorpView.setVisibility(View.VISIBLE);
            mVersionNameView.setVisibility(View.VISIBLE);
            // An update time that does not parse becomes an empty string, so the label is shown
            // with nothing after it.
            String formatUpdateTime = getFormatDate(mApp.updateTime);

            String updateTimeStr = getString(R.string.update_time) + formatUpdateTime;
            String corpStr = getString(R.string.corporation) + mApp.corp;
            String versionName = getString(R.string.app_info_version_text) + mApp.versionName;
            mUpdateTimeAndCorpView.setText(updateTimeStr + "\n" + corpStr);
            mVersionNameView.setText(versionName);

        }
    }

    /**
     * Reduces a "yyyy-MM-dd HH:mm:ss" timestamp to its "yyyy-MM-dd" part; a value in any other
     * form makes parse throw ParseException, and the method returns "".
     */
    private static String getFormatDate(String updateTime) {
        String forDate = "";
        SimpleDateFormat simDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat simDate2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            forDate = simDate2.format(simDate1.parse(updateTime));
        } catch (ParseException e) {
        }
        return forDate;
    }

    /**
     * Builds the detail URL from the item's package name and runs the request on an AsyncTask.
     * Without an item the page shows a toast and finishes; an empty package name leaves url empty,
     * and appendAllSegment is still applied to it. The retry view and netObserver also call this
     * to load again.
     */
    private void loadAppInfo(TemplateBase template) {
        String url = "";
        if (template instanceof TemplateApullApp) {
            if (apullAdItem != null) {
                String pkgName = apullAdItem.pkgname;
                if (!TextUtils.isEmpty(pkgName)) {
                    url = AppUrlUtils.getAppInfoUrlByPName(pkgName);
                }
            } else {
                Toast.makeText(this, getString(R.string.app_info_package_or_id_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (template instanceof TemplateApullMv) {
            if (apullMvItem != null) {
                String pkgName = apullMvItem.package_name;
                if (!TextUtils.isEmpty(pkgName)) {
                    url = AppUrlUtils.getAppInfoUrlByPName(pkgName);
                }
            } else {
                Toast.makeText(this, getString(R.string.app_info_package_or_id_empty), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // The new task replaces loadTask, so onDestroy cancels the most recent load only.
        loadTask = new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return HttpDataRequest.getJSONObjectByGet(params[0]);
            }

            @Override
            protected void onPreExecute() {
                // Shows the spinner, hides the retry view and marks a load as running before the
                // request starts.
                mLoadingView.setVisibility(View.VISIBLE);
                mRetryView.setVisibility(View.GONE);
                isLoadingAppInfo.set(true);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A non-null response can still hold no usable data; success is judged by mApp
                // after parsing, not by the response alone.
                if (result != null) {
                    mLoadingView.setVisibility(View.GONE);
                    parseAppInfo(result);
                    isLoadingAppInfo.set(false);
                    refreshDownloadView();
                    // The follow-up loads all need mApp.serverId or the item's names, so they
                    // start only after a successful parse.
                    if (mApp != null) {
                        mRetryView.setVisibility(View.GONE);
                        isLoadFailure.set(false);
                        loadWeightCommentData();
                        loadCommentScoreData();
                        loadRecommendApp(mTemplateBase);
                    } else {
                        mRetryView.setVisibility(View.VISIBLE);
                        isLoadFailure.set(true);
                    }
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    mRetryView.setVisibility(View.VISIBLE);
                    isLoadingAppInfo.set(false);
                    isLoadFailure.set(true);
                }
                super.onPostExecute(result);
            }
        };
        // The URL reaches doInBackground as params[0]; appendAllSegment adds the common query
        // parts to it.
        loadTask.execute(new String[] { AppUrlUtils.appendAllSegment(url) });

    }

    /**
     * Accepts the response only when errno is "0" and data is a non-empty array; every entry is
     * parsed but only the first is used. errno "1002" closes the page, and any other errno leaves
     * mApp unchanged, which on a first load means the retry view is shown.
     */
    private void parseAppInfo(JSONObject object) {
        String errno = object.optString("errno");
        JSONArray data = object.optJSONArray("data");

        if ("0".equals(errno) && data != null && data.length() > 0) {
            List<ApkDetailResInfo> apkList = new ArrayList<ApkDetailResInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                ApkDetailResInfo apkDownload = new ApkDetailResInfo();
                apkDownload.parse(item);
                apkList.add(apkDownload);
            }
            // Detail sections are drawn here, before the caller redraws the download button.
            if (apkList.size() > 0) {
                mApp = apkList.get(0);
                refreshUI();
            }
        } else if (TextUtils.equals(APPINFO_NO_PKG_INFO, errno)) {
            Toast.makeText(this, R.string.text_no_app_info, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Requests weighted comments for mApp.serverId, limited to MAX_WEIGHT_COMMENT_SIZE, and always
     * goes on to loadCommentData, with or without a response, so regular comments load only after
     * this request ends.
     */
    private void loadWeightCommentData() {
        final String url;
        if (mApp != null) {
            url = AppUrlUtils.getWeightCommentsUrl(mApp.serverId, "0", MAX_WEIGHT_COMMENT_SIZE);
        } else {
            return;
        }
        weightCommentTask = new AsyncTask<String, Integer, JSONArray>() {
            @Override
            protected JSONArray doInBackground(String... params) {
                return HttpDataRequest.getJSONArrayByGet(url);
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                // parseWeightList is given mWeightComments as the list to write into, with the
                // app's name.
                if (result != null) {
                    AppCommentJsonParser.parseWeightList(mApp.resName, result, mWeightComments);
                    loadCommentData();
                } else {
                    loadCommentData();
                }
                super.onPostExecute(result);
            }
        };
        weightCommentTask.execute(new String[] { "" });

    }

    /**
     * Requests regular comments after the weighted ones and rebuilds the comment list from both; a
     * null response or a parse exception leaves the comment section unchanged.
     */
    private void loadCommentData() {
        final String url;
        if (mApp != null) {
            url = AppUrlUtils.getCommentsUrl(mApp.serverId, 0, 0, MAX_WEIGHT_COMMENT_SIZE);
        } else {
            return;
        }
        commentTask = new AsyncTask<String, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                return HttpDataRequest.getJSONObjectByGet(AppUrlUtils.appendAllSegment(url));
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    try {
                        // Both branches of the size check call updateCommentView, so any parsed
                        // response rebuilds the list.
                        mComments = AppCommentJsonParser.parseCommList(mApp.resName, result);
                        if (mWeightComments.size() >= MAX_WEIGHT_COMMENT_SIZE) {
                            updateCommentView();
                        } else {
                            updateCommentView();
                        }
                    } catch (Exception e) {
                    }
                }
                super.onPostExecute(result);
            }
        };
        commentTask.execute(new String[] { "" });
    }

    /**
     * Rebuilds the adapter rows, attaches a new adapter, and reveals the comment container either
     * now or, while scrolling, when the scroll stops.
     */
    private void updateCommentView() {
        buildCommentAdapterList();
        final AppCommentAdapter adapter = new AppCommentAdapter(this, sceneCommData);
        adapter.setAppId(mApp.serverId);
        adapter.setCommentAdapterList(mCommentAdapterList);
        mCommentListView.setAdapter(adapter);
        final View commentContainer = findViewById(R.id.app_info_comment_container);

        Runnable refreshCommentView = new Runnable() {
            @Override
            public void run() {
                commentContainer.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        };

        // Posting defers the change to the next frame; during a scroll the runnable waits in
        // mPendingRunnables.
        if (!mIsScroll) {
            commentContainer.post(refreshCommentView);
        } else {
            mPendingRunnables.add(refreshCommentView);
        }
    }

    /**
     * Weighted comments come first, then regular comments fill up to MAX_WEIGHT_COMMENT_SIZE rows.
     * Example: one weighted and five regular comments give the weighted one plus the first two
     * regular ones not already in the list. With three or more weighted comments no regular
     * comment is added.
     */
    private void buildCommentAdapterList() {
        mCommentAdapterList = new ArrayList<AppCommentData>();
        for (AppCommentData weightComment : mWeightComments) {
            weightComment.setAdapterType(0);
            mCommentAdapterList.add(weightComment);
        }

        if (mCommentAdapterList.size() < MAX_WEIGHT_COMMENT_SIZE) {
            for (AppCommentData comment : mComments) {
                // contains relies on AppCommentData equality, so a regular comment equal to a
                // weighted one is skipped and does not use up a row.
                if (!mCommentAdapterList.contains(comment)) {
                    comment.setAdapterType(0);
                    mCommentAdapterList.add(comment);
                    if (mCommentAdapterList.size() == MAX_WEIGHT_COMMENT_SIZE) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests the score for mApp.serverId in parallel with the comment chain; a null response
     * hides the score header.
     */
    private void loadCommentScoreData() {
        final String url;
        if (mApp != null) {
            url = AppUrlUtils.getScoreUrl(mApp.serverId, "0");
        } else {
            return;
        }

        scoreTask = new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return HttpDataRequest.getJSONObjectByGet(AppUrlUtils.appendAllSegment(url));
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    parseScoreData(result);
                } else {
                    mScoreView.hideScoreView();
                }
                super.onPostExecute(result);
            }
        };
        scoreTask.execute(new String[] { "" });
    }

    /**
     * Builds the request payload for recommended apps (rt "3", URL-encoded app name and package)
     * and asks ApullRequestManager for a list. An encoding or null-field exception is swallowed,
     * leaving a partial payload. The response is handed to mHandler so the list is built in
     * handleMsg.
     */
    private void loadRecommendApp(TemplateBase template) {
        JSONObject mDataobj = null;
        mDataobj = new JSONObject();
        if (template instanceof TemplateApullApp) {
            try {
                JsonHelper.putStringJo(mDataobj, "rt", "3");
                JsonHelper.putStringJo(mDataobj, "content",
                        URLEncoder.encode(apullAdItem.app_name, "UTF-8"));
                JsonHelper.putStringJo(mDataobj, "package",
                        URLEncoder.encode(apullAdItem.pkgname, "UTF-8"));
            } catch (Exception e) {
            }
        } else if (template instanceof TemplateApullMv) {
            try {
                JsonHelper.putStringJo(mDataobj, "rt", "3");
                JsonHelper.putStringJo(mDataobj, "content",
                        URLEncoder.encode(apullMvItem.app_name, "UTF-8"));
                JsonHelper.putStringJo(mDataobj, "package",
                        URLEncoder.encode(apullMvItem.package_name, "UTF-8"));
            } catch (Exception e) {
            }
        }

        // A new SceneCommData copies the refer, root and stype values from this page's scene data
        // but uses the app-info page's scene and subscene; this.sceneCommData must be non-null
        // here.
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = NewsSDK.getAppInfoPageScene();
        sceneCommData.subscene = NewsSDK.getAppInfoPageSubscene();
        sceneCommData.referScene = this.sceneCommData.referScene;
        sceneCommData.referSubscene = this.sceneCommData.referSubscene;
        sceneCommData.rootScene = this.sceneCommData.rootScene;
        sceneCommData.rootSubscene = this.sceneCommData.rootSubscene;
        sceneCommData.stype = this.sceneCommData.stype;
        // 请求推荐app列表
        ApullRequestManager.requestApull(this, sceneCommData, 0, "", 0, 2,
                mDataobj, new ApullRequestManager.Listener() {
                    @Override
                    public void onResponse(ApullRequestBase apullRequestBase, List<TemplateBase> data, int sceneScore) {
                        // The listener only packages the list into a MSG_RECOMMEND message; all
                        // view work happens when mHandler delivers it.
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_RECOMMEND;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    }
                });

    }

    /**
     * total starts at -1 so that a response the parser cannot read counts as "no score"; only a
     * total above 0 shows the score header, and zero or below hides it.
     */
    private void parseScoreData(JSONObject object) {
        mScoreData = new AppInfoScoreView.ScoreData();
        mScoreData.total = -1;
        AppCommentJsonParser.parseScore(object, mScoreData);

        // The header is updated and the comment container revealed in one runnable, deferred like
        // the comment rows while the page scrolls.
        if (mScoreData.total > 0) {
            final View commentContainer = findViewById(R.id.app_info_comment_container);

            Runnable updateScoreRunnable = new Runnable() {
                @Override
                public void run() {
                    mScoreView.updateData(mScoreData);
                    commentContainer.setVisibility(View.VISIBLE);
                }
            };
            if (!mIsScroll) {
                commentContainer.post(updateScoreRunnable);
            } else {
                mPendingRunnables.add(updateScoreRunnable);
            }
        } else {
            mScoreView.hideScoreView();
        }
    }

    /**
     * Fills every detail section from mApp; it is called only after a successful parse.
     */
    private void refreshUI() {
        if (mApp != null) {
            setBasicInfoView(mTemplateBase);
            setScrollImageView();
            setBreifInfoView();
            setTagsView();
            setVersionView();
        }
    }

    /**
     * Prefers thrumbSmall over thumb, splits on "|", skips empty pieces, pieces not starting with
     * "http" and repeats, and stops at six. Example: four pieces where the second repeats the
     * first and the third lacks the prefix leave two thumbnails.
     */
    private void setScrollImageView() {
        if (mApp == null || (TextUtils.isEmpty(mApp.thumb) && TextUtils.isEmpty(mApp.thrumbSmall))) {
            return;
        }
        String thum = TextUtils.isEmpty(mApp.thrumbSmall) ? mApp.thumb : mApp.thrumbSmall;
        String[] thumbList = thum.split("\\|");
        ArrayList<String> thumbs = new ArrayList<String>();
        for (String item : thumbList) {
            if (TextUtils.isEmpty(item) || !item.startsWith("http") || thumbs.contains(item)) {
                continue;
            }

            thumbs.add(item);
            if (thumbs.size() >= MAX_THUM_SHOW) {
                break;
            }
        }

        // With no valid piece the placeholder strip from initThumbView stays.
        if (thumbs.size() > 0) {
            ArrayList<String> clickImages = getClickImageUrls(thumbs);
            mThumbView.setData(thumbs, clickImages, sceneCommData);
        }
    }

    /**
     * Picks the larger click-through images by connection type: type 4 takes thrumb_wifi, 1 takes
     * thrumb_2g, 2 and 3 take thrumb_3g. Any other type, an empty string or an empty split result
     * returns the thumbnail list itself, so clicks open the thumbnails.
     */
    private ArrayList<String> getClickImageUrls(ArrayList<String> thumbs) {
        ArrayList<String> clickImages = new ArrayList<String>();

        String networkUrls = "";
        int type = NetUtil.getConnectionType(this);
        // 按网络类型选取大图地址
        switch (type) {
        case 4:
            networkUrls = mApp.thrumb_wifi;
            break;
        case 1:
            networkUrls = mApp.thrumb_2g;
            break;
        case 2:
        case 3:
            networkUrls = mApp.thrumb_3g;
            break;
        }

        // Splitting an empty string gives one empty element, not zero, so an empty string returns
        // the thumbnails before splitting.
        if (TextUtils.isEmpty(networkUrls)) {
            return thumbs;
        }
        String[] cruxUrls = networkUrls.split("\\|");
        if (cruxUrls.length == 0) {
            return thumbs;
        }

        // At most six entries are copied, and empty pieces are kept; this list can be longer or
        // shorter than the thumbnail list.
        int len = Math.min(cruxUrls.length, MAX_THUM_SHOW);
        for (int i = 0; i < len; i++) {
            clickImages.add(cruxUrls[i]);
        }
        return clickImages.size() > 0 ? clickImages : thumbs;
    }

    /**
     * Fills icon, name, size, download count and the title text. Before detail data exists the
     * item's fields are used; once mApp is set, mApp is used only when there is no item, so with
     * both present the values set from the item stay. A null sceneCommData throws inside the try
     * and the rest of the views stay unset.
     */
    private void setBasicInfoView(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            try {
                if (mApp != null) {
                    if (apullAdItem == null) {
                        if (!TextUtils.isEmpty(mApp.logoUrl_160)) {
                            ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl_160, mIconView,
                                    ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                        } else {
                            ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl, mIconView,
                                    ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                        }
                        mNameView.setText(mApp.resName);
                        mSizeView.setText(mApp.formatResSize);
                        mDownloadCountView.setText(String.format(getString(R.string.ten_thousand_times_download),
                                mApp.fromatDownloadCount));
                        mTitleView.getLeftTextView().setText(mApp.resName);
                    }
                } else if (apullAdItem != null) {
                    ImageLoaderWrapper.getInstance().displayImage(apullAdItem.image_url, mIconView,
                            ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                    mNameView.setText(apullAdItem.app_name);

                    if (mSizeView != null && apullAdItem.size != 0) {
                        // Bytes become megabytes with two decimals, then trailing zeros and a bare
                        // dot are stripped: 1,572,864 bytes gives "1.50", then "1.5"; 10,485,760
                        // bytes gives "10.00", then "10". A size of 0 leaves the size view
                        // unchanged.
                        String mSize = String.format("%.2f", apullAdItem.size / 1024f / 1024f);
                        // The dot check keeps zeros of a whole number from being stripped;
                        // String.format uses the default locale, so where the decimal separator is
                        // not a dot both decimals stay.
                        if (mSize.indexOf(".") > 0) {
                            mSize = mSize.replaceAll("0+?$", "");
                            mSize = mSize.replaceAll("[.]$", "");
                        }
                        mSizeView.setText(String.format(getResources().getString(R.string.app_size), mSize));
                    }
                    // A non-empty download_desc is appended to the formatted number; otherwise the
                    // number goes into the "ten thousand downloads" string.
                    String downloadCount = ConventUtil.getNumber(this, apullAdItem.download);
                    if (!TextUtils.isEmpty(apullAdItem.download_desc)) {
                        downloadCount += apullAdItem.download_desc;
                    } else {
                        downloadCount = String.format(getString(R.string.ten_thousand_times_download), downloadCount);
                    }
                    mDownloadCountView.setText(downloadCount);
                    mTitleView.getLeftTextView().setText(apullAdItem.app_name);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (template instanceof TemplateApullMv) {
            try {
                if (mApp != null) {
                    if (apullMvItem == null) {
                        if (!TextUtils.isEmpty(mApp.logoUrl_160)) {
                            ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl_160, mIconView,
                                    ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                        } else {
                            ImageLoaderWrapper.getInstance().displayImage(mApp.logoUrl, mIconView,
                                    ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                        }
                        mNameView.setText(mApp.resName);
                        mSizeView.setText(mApp.formatResSize);
                        mDownloadCountView.setText(String.format(getString(R.string.ten_thousand_times_download),
                                mApp.fromatDownloadCount));
                        mTitleView.getLeftTextView().setText(mApp.resName);
                    }
                } else if (apullMvItem != null) {
                    ImageLoaderWrapper.getInstance().displayImage(apullMvItem.adm._native.logo, mIconView,
                            ImageDownloaderConfig.getDefaultLargeIconOptions(this), sceneCommData.rootScene, sceneCommData.rootSubscene);
                    mNameView.setText(apullMvItem.app_name);

                    if (mSizeView != null && apullMvItem.package_size != 0) {
                        String mSize = String.format("%.2f", apullMvItem.package_size / 1024f / 1024f);
                        if (mSize.indexOf(".") > 0) {
                            mSize = mSize.replaceAll("0+?$", "");
                            mSize = mSize.replaceAll("[.]$", "");
                        }
                        mSizeView.setText(String.format(getResources().getString(R.string.app_size), mSize));
                    }
                    mTitleView.getLeftTextView().setText(apullMvItem.app_name);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onCancelBtnClicked() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onCancelBtnClicked");
        }
        cancelDownloadApp(mTemplateBase);
    }

    /**
     * Decides what the main button does from the item's status. An installed package with
     * filter_type 0 is first forced to 12, so it opens instead of downloading. Statuses 1, 4, 5,
     * 6, 7, 8, 9 and 11 start a download with the network prompt, 2 and 3 pause, 12 opens the app,
     * and 10 or any other value does nothing.
     */
    private void onStartBtnClicked(TemplateBase template) {
        if (template instanceof TemplateApullApp) {

            if (DEBUG) {
                Log.d(TAG, "onStartBtnClicked status:" + apullAdItem.status);
            }
            if (!TextUtils.isEmpty(apullAdItem.pkgname) && PackageUtil.isPkgInstalled(this, apullAdItem.pkgname)
                    && apullAdItem.filter_type == 0) {
                apullAdItem.status = 12;
            }
            if ((apullAdItem.status == 1)
                    || (apullAdItem.status == 4)
                    || (apullAdItem.status == 5)
                    || (apullAdItem.status == 7)
                    || (apullAdItem.status == 8)
                    || (apullAdItem.status == 9)
                    || (apullAdItem.status == 6)
                    || (apullAdItem.status == 11)) {
                startDownloadAppWithTips();
            } else if (apullAdItem.status == 3
                    || apullAdItem.status == 2) {
                pauseDownloadApp(mTemplateBase);
            } else if (apullAdItem.status == 12) {
                openApp(mTemplateBase);
            }
        } else if (template instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "onStartBtnClicked status:" + apullMvItem.status);
            }
            if (!TextUtils.isEmpty(apullMvItem.package_name) && PackageUtil.isPkgInstalled(this, apullMvItem.package_name)
                    && apullMvItem.filter_type == 0) {
                apullMvItem.status = 12;
            }
            if ((apullMvItem.status == 1)
                    || (apullMvItem.status == 4)
                    || (apullMvItem.status == 5)
                    || (apullMvItem.status == 7)
                    || (apullMvItem.status == 8)
                    || (apullMvItem.status == 9)
                    || (apullMvItem.status == 6)
                    || (apullMvItem.status == 11)) {
                startDownloadAppWithTips();
            } else if (apullMvItem.status == 3
                    || apullMvItem.status == 2) {
                pauseDownloadApp(mTemplateBase);
            } else if (apullMvItem.status == 12) {
                openApp(mTemplateBase);
            }
        }


    }

    /**
     * The pause button is selected only in status 4, so an unselected button pauses and a selected
     * one resumes; this resume goes straight to startDownloadApp without the mobile-data prompt.
     * The pending icon and disabled state last until the next status callback, whose redraw
     * re-enables the button in statuses 2, 3 and 4.
     */
    private void onPauseResumeBtnClicked() {
        if (DEBUG) {
            Log.d(TAG, "onPauseResumeBtnClicked");
        }

        if (!mPauseResumeBtn.isSelected()) {
            pauseDownloadApp(mTemplateBase);
            mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            mPauseResumeBtn.setEnabled(false);
        } else {
            startDownloadApp(mTemplateBase);
            mPauseResumeBtn.setImageResource(R.drawable.newssdk_appdetail_sw_pending);
            mPauseResumeBtn.setEnabled(false);

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A rejected click returns before any view is looked at, including the back button.
            if (isClickTooFast()) {
                return;
            }

            // mLoadingView also routes here but has no branch, so clicks on it only count toward
            // the click interval.
            int vid = v.getId();
            if (vid == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (vid == R.id.appinfo_progressbtn) {
                onStartBtnClicked(mTemplateBase);
            } else if (vid == R.id.appinfo_canceldown) {
                onCancelBtnClicked();
            } else if (vid == R.id.appinfo_pausebtn) {
                onPauseResumeBtnClicked();
            } else if (vid == R.id.common_retry_layout) {
                loadAppInfo(mTemplateBase);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a connection only a toast is shown. On a non-wifi connection a popup asks first and
     * the download starts only on OK; on wifi it starts at once. After starting, the page scrolls
     * toward the recommendations.
     */
    private void startDownloadAppWithTips() {
        if (DEBUG) {
            Log.d(TAG, "startDownloadAppWithTips");
        }
        if (NetUtil.isConnected(this)) {
            if (!NetUtil.isWifiConnected(this)) {
                String tipsTitleStr = getString(R.string.tips_title);
                String tipsBodyStr = getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow window = new ApullAlertDialogPopupWindow(this, tipsTitleStr, tipsBodyStr,
                        new ApullAlertDialogPopupWindow.AlertListener() {

                            @Override
                            public void onClickOk() {
                                startDownloadApp(mTemplateBase);
                                scrollInfoToRecommend();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                try {
                    // Showing the popup can throw if the window is no longer attached; the error
                    // is swallowed and nothing starts.
                    window.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }

            } else {
                startDownloadApp(mTemplateBase);
                scrollInfoToRecommend();
            }

        } else {
            Toast.makeText(this, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the download through ApullDownloadUtil and shows a toast with the app name. For app
     * templates the click reports are sent once per template, guarded by click_reported and
     * written back with TemplateCacheUtil.refresh; for Mv templates the click and begin-download
     * reports are sent on every start.
     */
    private void startDownloadApp(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "startDownloadApp");
            }
            if (!templateApullApp.click_reported) {
                templateApullApp.click_reported = true;
                TemplateCacheUtil.refresh(templateApullApp);
                ApullReportManager.reportApullSspAppClick(this, templateApullApp);
                ApullReportManager.reportApullDjAppClick(this, templateApullApp);
                ApullReportManager.reportApullWifiDjAppClick(this, templateApullApp);
            }
            ApullDownloadUtil.startDownloadApp(this, templateApullApp, apullAdItem);
            // reportResult codes in this class: 1 on start, 2 on pause, 3 on cancel, 4 on download
            // finished, 5 on failure, 6 on install, 7 on open; they are sent for app templates
            // only.
            NewsReporter.reportResult(1, apullAdItem.pkgname);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_start_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        } else if (template instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "startDownloadApp");
            }
            ApullReportManager.reportApullSspMvClick(this, templateApullMv);
            ApullReportManager.reportApullMvBeginDownload(this, templateApullMv);
            ApullDownloadUtil.startDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Pauses through ApullDownloadUtil and reports the pause at most once per template through
     * paused_reported; the button changes only when onDownloadPaused arrives.
     */
    private void pauseDownloadApp(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "pauseDownloadApp");
            }
            if (!templateApullApp.paused_reported) {
                templateApullApp.paused_reported = true;
                ApullReportManager.reportApullSspAppPaused(this, templateApullApp);
            }

            NewsReporter.reportResult(2, apullAdItem.pkgname);
            ApullDownloadUtil.pauseDownloadApp(this, templateApullApp, apullAdItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_pause_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        } else if (template instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "pauseDownloadApp");
            }
            if (!templateApullMv.paused_reported) {
                templateApullMv.paused_reported = true;
                ApullReportManager.reportApullSspMvPaused(this, templateApullMv);
            }
            ApullDownloadUtil.pauseDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Cancels through ApullDownloadUtil and reports the cancel at most once per template through
     * canceled_reported; the button resets when onDownloadCanceled arrives.
     */
    private void cancelDownloadApp(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "cancelDownloadApp");
            }
            if (!templateApullApp.canceled_reported) {
                templateApullApp.canceled_reported = true;
                ApullReportManager.reportApullSspAppCanceled(this, templateApullApp);
            }
            ApullDownloadUtil.cancelDownloadApp(this, templateApullApp, apullAdItem);

            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading, apullAdItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        } else if (template instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "cancelDownloadApp");
            }
            if (!templateApullMv.canceled_reported) {
                templateApullMv.canceled_reported = true;
                ApullReportManager.reportApullSspMvCanceled(this, templateApullMv);
            }
            ApullDownloadUtil.cancelDownloadApp(this, templateApullMv, apullMvItem);
            try {
                Toast.makeText(this,
                        getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reports the open at most once per template, then for app templates lets
     * ApullCmdHandle.applyCmd handle ad_extra_info first; only when it returns false is the
     * package launched directly.
     */
    protected void openApp(TemplateBase template) {
        if (template instanceof TemplateApullApp) {
            if (DEBUG) {
                Log.d(TAG, "openApp");
            }
            if (!templateApullApp.opened_reported) {
                templateApullApp.opened_reported = true;
                ApullReportManager.reportApullSspAppOpened(this, templateApullApp);
            }
            NewsReporter.reportResult(7, apullAdItem.pkgname);
            if (!ApullCmdHandle.applyCmd(this, apullAdItem.ad_extra_info, templateApullApp, apullAdItem)) {
                try {
                    Intent intent = new Intent();
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // activity; the exception from setFlags is then caught and nothing opens.
                    intent = this.getPackageManager().getLaunchIntentForPackage(apullAdItem.pkgname);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else if (template instanceof TemplateApullMv) {
            if (DEBUG) {
                Log.d(TAG, "openApp");
            }
            if (!templateApullMv.opened_reported) {
                templateApullMv.opened_reported = true;
                ApullReportManager.reportApullSspMvOpened(this, templateApullMv);
            }
            try {
                Intent intent = new Intent();
                intent = this.getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Every download callback follows the same pattern: ignore empty or foreign download ids by
     * comparing with the template's downloadid, write the new status into the item, then redraw
     * the button. This one sets status 1, the idle download state.
     */
    @Override
    public void onDownload(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 1;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownload downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 1;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownload downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 3 and stores the progress, so each update redraws the button with the new
     * percentage.
     */
    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 3;
                apullAdItem.progress = progress;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 3;
                apullMvItem.progress = progress;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 8; for app templates it also sends reportResult code 4.
     */
    @Override
    public void onDownloadFinished(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 8;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
                }
                NewsReporter.reportResult(4, apullAdItem.pkgname);
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 8;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 7, which the button shows as idle so the download can be started again; for app
     * templates it sends reportResult code 5. The error code is not used.
     */
    @Override
    public void onDownloadFailed(String downloadid, int error) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 7;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
                }
                NewsReporter.reportResult(5, apullAdItem.pkgname);
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 7;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 4, the only status in which the pause button is selected.
     */
    @Override
    public void onDownloadPaused(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 4;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 4;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 1, the same value onDownload uses; onProgressUpdate then moves the item to 3.
     */
    @Override
    public void onDownloadResumed(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 1;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 1;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 5, shown as idle; for app templates it sends reportResult code 3.
     */
    @Override
    public void onDownloadCanceled(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 5;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
                }
                NewsReporter.reportResult(3, apullAdItem.pkgname);
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 5;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
                }
            }
        }

    }

    /**
     * Sets status 9, which swaps in the install-state drawable and hides pause and cancel.
     */
    @Override
    public void onStartInstallApk(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 9;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 9;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
                }
            }
        }
    }

    /**
     * Sets status 10; onStartBtnClicked does nothing in this state.
     */
    @Override
    public void onInstallingApk(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 10;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 10;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
                }
            }
        }
    }

    /**
     * Sets status 12, so the next click on the button opens the app; for app templates it sends
     * reportResult code 6.
     */
    @Override
    public void onApkInstalled(String downloadid, int os) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 12;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
                }
                NewsReporter.reportResult(6, apullAdItem.pkgname);
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 12;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
                }
            }
        }
    }

    /**
     * Sets status 11, which onStartBtnClicked treats as startable again.
     */
    @Override
    public void onApkInstallFailed(String downloadid) {
        if (mTemplateBase instanceof TemplateApullApp) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
                apullAdItem.status = 11;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
                }
            }
        } else if (mTemplateBase instanceof TemplateApullMv) {
            if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullMv.downloadid)) {
                apullMvItem.status = 11;
                refreshDownloadView();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean isForceHide) {
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean isForceJump) {
    }

    @Override
    public void forceShowOnTopNotify(boolean isForce) {
    }

    /**
     * Applies or removes fullscreen at runtime; unlike onCreate, setAttributes is called so the
     * change reaches the live window, and FLAG_LAYOUT_NO_LIMITS is toggled together with it.
     */
    @Override
    public void forceShowFullscreenNotify(boolean isForce) {
        if (isForce) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Scrolls so the recommendation block comes into view. It does nothing when the block is
     * hidden, or when its bottom in content coordinates is already above the current scroll offset.
     * Screen coordinates are converted to the scroll view's content coordinates first.
     */
    private void scrollInfoToRecommend() {
        if (mRecommendAppsLinearLayout == null || mRecommendAppsLinearLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        int[] location = new int[2];
        mRecommendAppsLinearLayout.getLocationOnScreen(location);
        int[] scrollLocation = new int[2];
        mainInfoScrollView.getLocationOnScreen(scrollLocation);
        int mAppRecommendHeight = mRecommendAppsLinearLayout.getHeight();
        int scrollY = mainInfoScrollView.getScrollY();
        // Converts the block's screen position to content coordinates. Example: block at screen y
        // 900, scroll view at 100, scrollY 200 give contentTop 1000.
        int contentTop = location[1] - scrollLocation[1] + scrollY;
        if (contentTop + mAppRecommendHeight <= scrollY) {
            return;
        }

        // With contentTop 1000 and a height of 400 the target offset is 1400, the block's bottom
        // edge in content coordinates.
        mainInfoScrollView.smoothScrollTo(0, contentTop + mAppRecommendHeight);
    }

    /**
     * Runs on every scroll step until the impressions have been reported. t + the scroll view's
     * height is the content y of the viewport's bottom edge: t 300 with height 1200 gives 1500, so
     * a block whose top is 1600 is not yet reached.
     */
    private void checkRecommendReported(int t) {
        int scrollY = t;
        int lowestEndY = (scrollY + mainInfoScrollView.getHeight());
        if (recommendReported || lowestEndY < mRecommendAppsLinearLayout.getTop()) {
            return;
        }
        // The tag set in handleMsg identifies the container; until the recommendation response has
        // added it, the method returns without setting recommendReported, so later scrolls check
        // again.
        View container = mRecommendAppsLinearLayout.findViewWithTag("ApullMultiListContainer");
        if (container == null || !(container instanceof ApullMultiListContainer)) {
            return;
        }

        List<TemplateBase> datas = ((ApullMultiListContainer) container).getData();
        // Each template not yet reported gets the impression report for its type and is marked
        // pv_reported, so a template that is reported elsewhere is not reported twice.
        if (datas != null) {
            for (TemplateBase data : datas) {

                if (data != null && !data.pv_reported) {
                    if (data instanceof TemplateApullApp) {
                        ApullReportManager.reportApullSspAppPv(this, (TemplateApullApp) data);
                        ApullReportManager.reportApullDjAppPv(this, (TemplateApullApp) data);
                        ApullReportManager.reportApullWifiDjAppPv(this, (TemplateApullApp) data);
                    } else if (data instanceof TemplateApullMv) {
                        ApullReportManager.reportApullSspMvPv(this, (TemplateApullMv) data);
                        ApullReportManager.reportApullMvPv(this, (TemplateApullMv) data);
                    } else if (data instanceof TemplateApullNews) {
                        ApullReportManager.reportApullSspNewsPv(this, (TemplateApullNews) data);
                        ApullReportManager.reportApullNewsPv(this, (TemplateApullNews) data);
                    } else if (data instanceof TemplateApullActivity) {
                        ApullReportManager.reportApullSspActivityPv(this, (TemplateApullActivity) data);

                    } else if (data instanceof TemplateApullTongCheng) {
                        ApullReportManager.reportApullSspTongChengPv(this, (TemplateApullTongCheng) data);
                    } else if (data instanceof TemplateMvSdk) {
                        ApullSdkReportManager.reportMvSdkPv(this, (TemplateMvSdk) data);
                    } else if (data instanceof TemplateGdt) {
                        ApullSdkReportManager.reportGdtPv(this, (TemplateGdt) data);
                    } else if (data instanceof TemplateAdx) {
                        ApullSdkReportManager.reportAdxPv(this, (TemplateAdx) data);
                    } else if (data instanceof TemplateApullInmobi) {
                        ApullReportManager.reportInmobiPv(this, (TemplateApullInmobi) data);
                    }

                    data.pv_reported = true;
                }
            }
            // Set only after a non-null data list was walked; from then on this check is skipped.
            recommendReported = true;
        }

    }

    /**
     * Accepts a click only if at least 500 ms have passed since the last accepted click; rejected
     * clicks do not move mLastClick. Example: clicks at 1000, 1300 and 1600 ms accept the first
     * and third.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

    /**
     * Handles the recommendation list: it drops app templates whose first app has the same package
     * as this page's item, then adds a container with the rest to the recommendation layout and
     * shows it. Any exception leaves the layout unchanged.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
            case MSG_RECOMMEND:
                List<TemplateBase> mBackata = (List<TemplateBase>) msg.obj;
                // correctCheck runs on the raw list before filtering; a null list then skips both
                // blocks below.
                ContainerFactory.correctCheck(mBackata);
                if (mBackata != null && mBackata.size() > 0) {
                    // The iterator is used so that matching templates can be removed while walking
                    // the list; a template whose app_list is null or empty is kept.
                    for (Iterator iterator = mBackata.iterator(); iterator.hasNext();) {
                        TemplateBase item = (TemplateBase) iterator.next();

                        if (item == null)
                            continue;

                        if (item instanceof TemplateApullApp) {
                            TemplateApullApp temp = (TemplateApullApp) item;
                            if (temp.app_list == null || temp.app_list.size() <= 0) {
                                continue;
                            }
                            ApullAppItem appItem = temp.app_list.get(0);
                            if (mTemplateBase instanceof TemplateApullApp) {
                                if (!TextUtils.isEmpty(appItem.pkgname) && appItem.pkgname.equals(apullAdItem.pkgname)) {
                                    iterator.remove();
                                }
                            } else if (mTemplateBase instanceof TemplateApullMv) {
                                if (!TextUtils.isEmpty(appItem.pkgname)
                                        && appItem.pkgname.equals(apullMvItem.package_name)) {
                                    iterator.remove();
                                }
                            }

                        }
                    }
                }
                // An empty list after filtering leaves the recommendation layout hidden, so
                // scrollInfoToRecommend and the impression check stay inactive.
                if (mBackata != null && mBackata.size() > 0) {
                    ApullMultiListContainer container = new ApullMultiListContainer(this, mBackata, 3,
                            DensityUtil.dip2px(this, 4));
                    container.setPadding(0, 0, 0, 0);
                    mRecommendAppsLinearLayout.setVisibility(View.VISIBLE);
                    if (container != null && mRecommendAppsLinearLayout != null) {
                        // checkRecommendReported finds the container by this tag.
                        container.setTag("ApullMultiListContainer");
                        mRecommendAppsLinearLayout.addView(container);
                    }
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloading the comments here needs the detail data, so it is skipped until mApp is loaded.
     * updateCommentView dereferences mApp.
     */
    @Override
    public void enableNoImageModeNotify(boolean enableNoImageMode) {
        setScrollImageView();
        if (mApp != null) {
            updateCommentView();
        }
        setBasicInfoView(mTemplateBase);
    };

    /**
     * The rootScene arguments are not used; the theme is read again from this page's own scene
     * data.
     */
    @Override
    public void onThemeChanged(int rootScene, int rootSubscene) {
        if (sceneCommData != null)
            initTheme(sceneCommData.rootScene, sceneCommData.rootSubscene);

    }

    /**
     * Retries a failed detail load when a connectivity broadcast reports that a network is
     * present.
     */
    private BroadcastReceiver netObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // EXTRA_NO_CONNECTIVITY is true only when no network is left, so a missing extra
            // counts as connected.
            boolean isConnectChanged = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!isConnectChanged) { // network connected
                // Reloads only after a failure and while no load is running, so repeated
                // broadcasts do not start parallel requests.
                if (isLoadFailure.get() && !isLoadingAppInfo.get()) {
                    loadAppInfo(mTemplateBase);
                }
            }
        }
    };
}

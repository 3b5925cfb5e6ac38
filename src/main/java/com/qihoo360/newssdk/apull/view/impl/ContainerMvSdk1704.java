/*
 * Binds a TemplateMvSdk ad into a feed card that shows a title, a description, a cover image, an
 * app download/open button and an inline, muted video player. initView inflates the layout and
 * registers the card for download status callbacks. updateView then binds a template, fixes up its
 * install status, renders text, theme and image, and tears down any video left from the previous
 * template. Download callbacks rewrite templateMvSdk.status and redraw the button through
 * mHandler. Player callbacks, taps and a scroll listener all drive one shared state,
 * mCurrentStatus, and player events are turned into handler messages that handleMsg dispatches.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadStatusManager;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.engine.navvideo.NativeVideoAd;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.DownloadUtil;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.Na;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.ContainerBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONObject;

/**
 * Both download status interfaces are implemented, but initView registers the card with only one
 * of the two managers. Which one depends on NewsSDK.isSupportCustomMvadDownload, so only one
 * family of the callbacks below fires for a given setup.
 */
public class ContainerMvSdk1704 extends ContainerBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener, TabControlInterface, WeakHandler.IWeakHandleMsg {
    private static final String TAG = "ContainerMvSdk1704";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Carries handleMsg messages for the video (start, progress, completion, error) and the
     * runnables posted by updateTextInUi. stop clears everything pending on it.
     */
    private WeakHandler mHandler;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress;
    /**
     * Records whether the last render used the install-phase button styling (status 9 to 12).
     * updateText uses it to notice when the status leaves that range.
     */
    private boolean mInstallLook;
    /**
     * Uptime in milliseconds of the last click that isClickTooFast let through.
     */
    private long mLastClick;
    private FrameLayout mVideoContainer;
    private VideoView mVideoPlayer;
    private View mStartBtn;
    /**
     * Built on the first mobile-network prompt and reused afterwards, so the OK and cancel
     * listeners from that first call stay attached.
     */
    private DialogPopupWindow netPopupWindow;
    private TemplateMvSdk templateMvSdk;
    /**
     * Set once the user accepts playback on a non-Wi-Fi network. Later play requests skip the
     * prompt, and the scroll listener may then resume playback off Wi-Fi.
     */
    private boolean hasTipNotWifi;
    /**
     * Created lazily by reportVideoEvent and cleared in updateView, so each bound template gets
     * its own report wrapper.
     */
    private NativeVideoAd nativeVAdReport;
    private View mReplayContainer;
    private View mLoadingV;
    /**
     * Player position in milliseconds seen by the previous checkProgress poll. It is -1 right
     * after prepare or replay, and getCurrentPosition falls back to it when the player reports 0.
     */
    private int lastPlayPosition;
    /**
     * Video state: -1 stopped, 0 idle after a bind or a failed start, 1 playing or starting, 2
     * paused, 3 completed. isPlaying, the scroll listener and checkProgress all read it.
     */
    private int mCurrentStatus;
    /**
     * True while the user has paused by tapping. In that state the scroll listener will not
     * auto-resume, and the play button resumes instead of restarting.
     */
    private boolean isPauseByUser;
    /**
     * The four message codes handled in handleMsg. They only need to differ from each other.
     */
    private final int MSG_COMPLETION = 241;
    private final int MSG_PROGRESS = 242;
    private final int MSG_VIDEOSTART = 243;
    private final int MSG_ERROR = 244;
    private ViewGroup mRoot;
    /**
     * Global visible rect of the nearest scrolling ancestor. It is captured once in
     * registerScrollListener and used as the viewport for pausing and resuming on scroll.
     */
    private Rect mSideRect = new Rect();
    /**
     * Reused buffer for the video container's window location, so no array is allocated on each
     * scroll event.
     */
    private int[] mSrcLocation = new int[2];
    /**
     * Minimum gap in milliseconds between accepted clicks in isClickTooFast.
     */
    private long mClickInterval = 500L;
    public ContainerMvSdk1704(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerMvSdk1704(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1704(Context context, TemplateBase template) {
        super(context, template);
    }

    /**
     * Must run before updateView, because every view field used later is assigned here. The
     * WeakHandler is also created here, which must happen before any download callback posts a
     * redraw.
     */
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_mvsdk_1704, this);
        mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_1704);
        mTitle = (TextView) findViewById(R.id.mvsdk_title_1704);
        mDesc = (TextView) findViewById(R.id.mvsdk_desc_1704);
        mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_1704);
        mType = (TextView) findViewById(R.id.mvsdk_type_1704);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_1704);
        mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_1704);
        this.mLoadingV = this.findViewById(R.id.news_loading_1704);
        this.mStartBtn = this.findViewById(R.id.news_videoad_playbtn_1704);
        this.mStartBtn.setOnClickListener(this);
        this.mReplayContainer = this.findViewById(R.id.news_videoad_replaycontainer_1704);
        this.findViewById(R.id.news_videoad_lookinfo_1704).setOnClickListener(this);
        this.findViewById(R.id.news_videoad_replay_1704).setOnClickListener(this);
        this.mVideoContainer = (FrameLayout) this.findViewById(R.id.news_videoad_container_1704);
        this.mVideoContainer.setOnClickListener(this);
        mHandler = new WeakHandler(this);
        // Registration follows the same flag that startDownloadApp, pauseDownloadApp and
        // cancelDownloadApp use to pick a download path.
        if (NewsSDK.isSupportCustomMvadDownload())
            DownloadSatusManager.register((DownloadSyncInterface) this);
        else MvDownloadStatusManager.register((MvDownloadSyncInterface) this);
    }

    @Override
    protected void onAttachedToWindow() {
        // The scroll listener is attached on every attach, because a recycled card may end up
        // under a different scrolling parent.
        registerScrollListener();
        super.onAttachedToWindow();
    }

    public void updateView(TemplateBase t) {
        // Rebinding the same template object returns early, so its status is not rechecked and any
        // video that is playing keeps playing.
        if (t == null || !(t instanceof TemplateMvSdk) || t == templateMvSdk) {
            return;
        }
        setVisibility(View.VISIBLE);
        templateMvSdk = (TemplateMvSdk) t;
        // actionType 1 marks an app-download ad. Only those ads show the progress button, and only
        // for them is the status checked against the installed packages.
        if (templateMvSdk.actionType == 1) {
            mAppProgress.setVisibility(View.VISIBLE);

            // Aligns the stored status with the device. Status 3 with the package already
            // installed becomes 12 (open). Status 12 with the package removed becomes 1 (download
            // again).
            if (!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 12;
            }

            if (templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg)
                    && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 1;
            }
        } else {
            mAppProgress.setVisibility(View.GONE);
        }

        // Theme runs before text because updateText overrides the progress drawable and text color
        // for statuses 9 to 12. Reversed, the theme would wipe that install styling.
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();
        Object nativeAd = templateMvSdk.getNativeAd();
        if (nativeAd != null) {
            Na.create(nativeAd).onNaAdShowed(this, 1);
        }
        // The video is stopped before nativeVAdReport is cleared. A stop event for a player that
        // is still running therefore goes through the existing report wrapper, and the next
        // template's first event builds a new one.
        stop();
        reset();
        nativeVAdReport = null;
        mCurrentStatus = 0;
        // App ads hide the look-info link, since their button handles the action. Other ads show
        // it so the user can open the landing page.
        View lookinfo = this.findViewById(R.id.news_videoad_lookinfo_1704);
        if (lookinfo != null && templateMvSdk.actionType == 1) {
            lookinfo.setVisibility(View.GONE);
        } else if (lookinfo != null) {
            lookinfo.setVisibility(View.VISIBLE);
        }
    }

    public TemplateBase getTemplate() {
        return templateMvSdk;
    }

    /**
     * Posts updateText through mHandler instead of running it inside the download callback.
     */
    private void updateTextInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    private void updateText() {
        if (mTitle != null && !TextUtils.isEmpty(templateMvSdk.title)) {
            mTitle.setText(templateMvSdk.title);
        }
        if (mDesc != null && !TextUtils.isEmpty(templateMvSdk.desc)) {
            mDesc.setText(templateMvSdk.desc);
        }
        // Uses a negative vertical padding of 0.5dp, which tightens the tag text inside its
        // rounded background.
        if (mType != null) {
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (mAppProgress != null) {
            // Statuses 9 to 12 replace the progress drawable and text color, so they are tracked
            // as a group.
            boolean installLook = templateMvSdk.status >= 9 && templateMvSdk.status <= 12;
            // Leaving the install range restores the theme styling. For example, going from 12
            // back to 1 after an uninstall would otherwise keep the install-phase drawable on a
            // plain download button.
            if (mInstallLook && !installLook) {
                updateThemeColor();
            }
            mInstallLook = installLook;
            // Statuses 1, 5, 6 and 7 show the download label with an empty bar. Status 2 shows
            // "0%". Status 3 shows the percentage, so progress 42 gives "42%" with the bar at 42.
            // Status 4 shows the resume label and status 8 the install label. Any other value
            // leaves the previous text in place.
            switch (templateMvSdk.status) {
                case 1:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress.setText(templateMvSdk.progress + "%", templateMvSdk.progress);
                    break;
                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), templateMvSdk.progress);
                    break;
                case 5:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);
                    Drawable installingBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(installingBg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), templateMvSdk.progress);
                    Drawable installedBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(installedBg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);
                    Drawable failBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(failBg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), templateMvSdk.progress);
                    Drawable openBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(openBg);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;

            }
        }
    }

    /**
     * With an empty contentimg the view keeps whatever image it last showed. onImageEnableChange
     * simply calls this again to re-request the image.
     */
    private void updateImage() {
        if (mLargeImage != null && !TextUtils.isEmpty(templateMvSdk.contentimg)) {
            ImageLoaderWrapper.getInstance().displayImage(templateMvSdk.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                    getTemplate().rootScene, getTemplate().rootSubscene);
        }
    }

    /**
     * Non-app ads make the whole card open the landing page. App ads clear that listener so taps
     * act only through the button, the video and the ignore view.
     */
    private void addClickListener() {
        if (mRoot != null && templateMvSdk.actionType != 1) {
            mRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToInfo();
                }
            });
        } else if (mRoot != null) {
            mRoot.setOnClickListener(null);
        }
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // The ignore view is made visible first and then hidden if the template forces it.
            // This is needed because a recycled card may still carry the hidden state from an
            // earlier template.
            if (templateMvSdk.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerMvSdk1704.this, mIngoreBtn, templateMvSdk, ContainerMvSdk1704.this);
                }
            });
        }
        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps within mClickInterval of the last accepted click are dropped, so a
                    // quick double tap does not start and then pause a download.
                    if (!isClickTooFast()) {
                        Na na = Na.create(templateMvSdk.getNativeAd());
                        // Only an onActionCall with exactly two arguments is acted on, and only
                        // action code 1 with non-null data. That case updates the template's
                        // download info and then runs handleAppClick. Every other call on the
                        // proxy returns null.
                        InvocationHandler h = new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                String methodName = method.getName();
                                if (!TextUtils.isEmpty(methodName) && methodName.equals("onActionCall")) {
                                    if (args != null && args.length == 2) {
                                        int actionCode = ((Integer) args[0]).intValue();
                                        JSONObject actionData = (JSONObject) args[1];
                                        if (DEBUG) {
                                            Log.d(TAG, "app onClick arg0:" + actionCode + " arg1:" + actionData);
                                        }

                                        if (actionCode == 1 && actionData != null) {
                                            templateMvSdk.updateDownloadInfo(actionData);
                                            handleAppClick();
                                        }
                                    }
                                }
                                return null;
                            }
                        };
                        // The proxy uses the class loader of the callback interface, so the
                        // interface type it implements resolves against that same loader.
                        Object callback = Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, h);
                        na.onNaAdClick(null, ContainerMvSdk1704.this, 1, callback);
                    }
                }
            });
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a long press that offers the cancel dialog is consumed, so no click follows it.
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * First restores default colors and drawables, then overrides them with the scene's theme
     * color when that value is non-zero. Because it always starts from the defaults, calling it
     * again undoes any install-phase styling.
     */
    private void updateThemeColor() {
        int appAdThemeColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable textBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(textBg);
        Drawable progressBg = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressBg);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if (appAdThemeColor != 0) {
            mAppProgress.setTextColor(appAdThemeColor);
            Drawable textBgTheme = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdThemeColor, 0, false);
            mAppProgress.setBackgroundDrawable(textBgTheme);
            Drawable progressBgTheme = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdThemeColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progressBgTheme);
        }

        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (appAdThemeColor != 0) {
            mType.setTextColor(appAdThemeColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), appAdThemeColor, 0, false));
        }

        // mDesc takes the theme title color and mTitle the second-level color, each with its own
        // fixed default when the theme returns 0.
        int titleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (titleColor != 0) {
            mDesc.setTextColor(titleColor);
        }
        int secordLevelColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (secordLevelColor != 0) {
            mTitle.setTextColor(secordLevelColor);
        }

    }

    /**
     * Stops and resets the video. mCurrentStatus becomes -1 when a player existed, and the scroll
     * listener ignores that state, so playback returns only when the user taps play again.
     * onResume does nothing.
     */
    public void onPause() {
        stop();
        reset();
    }

    public void onResume() {
    }

    /**
     * Any exception during teardown is swallowed, so destroy never throws from this card.
     */
    public void onDestroy() {
        try {
            stop();
            reset();
        } catch (Exception e) {
        }
    }

    /**
     * Losing focus tears the video down the same way as onPause. Gaining focus does nothing.
     */
    public void onFocus(boolean isFocus) {
        if (!isFocus) {
            stop();
            reset();
        }
    }

    public void onThemeChanged() {
        updateThemeColor();
    }

    public void onImageEnableChange(boolean isEnable) {
        updateImage();
    }

    /**
     * Removing the scroll listener also stops and resets the video, so a detached card never keeps
     * a player running.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterScrollListener();
        super.onDetachedFromWindow();
    }

    /**
     * The ignore is reported with the categories the user picked, before the ignore action is
     * applied.
     */
    @Override
    public void onIgnoreClick(List<String> classify) {
        ApullSdkReportManager.reportMvSdkIgnore(getContext(), templateMvSdk, classify);
        ApullActionJump.actionIngore(templateMvSdk);
    }

    /**
     * Acts only when md5, app name, package and path are all non-empty; otherwise it just logs.
     * After the installed check, statuses 1, 4 to 9 and 11 start a download, 2 and 3 pause it, and
     * 12 opens the app. Status 10 does nothing.
     */
    private void handleAppClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        if (!TextUtils.isEmpty(templateMvSdk.app_md5) && !TextUtils.isEmpty(templateMvSdk.app_name)
                && !TextUtils.isEmpty(templateMvSdk.app_pkg)
                && !TextUtils.isEmpty(templateMvSdk.path)) {
            if (!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 12;
            }

            if (templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg)
                    && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 1;
            }
            if (templateMvSdk.status == 1 || templateMvSdk.status == 4
                    || templateMvSdk.status == 5 || templateMvSdk.status == 6
                    || templateMvSdk.status == 7 || templateMvSdk.status == 8 || templateMvSdk.status == 9 || templateMvSdk.status == 11) {
                startDownloadAppWithTips();
            } else if (templateMvSdk.status == 2 || templateMvSdk.status == 3) {
                pauseDownloadApp();
            } else if (templateMvSdk.status == 12) {
                openApp();
            }
        } else {
            Log.e(TAG, "handleAppClick args wrong");
        }
    }

    /**
     * Only statuses 2, 3, 4 and 7 offer the cancel dialog and return true. Every other case
     * returns false, so the long press is not consumed.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (!TextUtils.isEmpty(templateMvSdk.app_md5) && !TextUtils.isEmpty(templateMvSdk.app_name)
                && !TextUtils.isEmpty(templateMvSdk.app_pkg)
                && !TextUtils.isEmpty(templateMvSdk.path)) {
            if (templateMvSdk.status == 2 || templateMvSdk.status == 3 || templateMvSdk.status == 4
                    || templateMvSdk.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String body = (getContext().getString(R.string.tips_body_cancel_download, templateMvSdk.app_name));
                ApullAlertDialogPopupWindow alertWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                    @Override
                    public void onClickOk() {
                        cancelDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });

                try {
                    // If the dialog cannot be shown, the exception is swallowed and the press
                    // still counts as consumed.
                    alertWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }
                return true;
            }
        } else {
            Log.e(TAG, "handleAppLongClick args wrong");
        }
        return false;
    }

    /**
     * With no network the user gets a toast. On a connected non-Wi-Fi network a confirmation
     * dialog is shown and the download starts only on OK. On Wi-Fi the download starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = (getContext().getString(R.string.tips_body_start_download));
                ApullAlertDialogPopupWindow alertWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                try {
                    alertWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable t) {
                }

            } else {
                startDownloadApp();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The click is reported before the download starts. The download path is chosen by the same
     * flag that decided which status interface initView registered.
     */
    private void startDownloadApp() {
        ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateMvSdk);
        } else
            DownloadUtil.startDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        try {
            String notice = getContext().getResources().getString(R.string.newssdk_app_start_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), notice, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }

    }

    /**
     * The pause request and its toast follow the same two-path choice as startDownloadApp.
     */
    private void pauseDownloadApp() {
        ApullSdkReportManager.reportMvSdkPaused(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), templateMvSdk);
        } else DownloadUtil.pauseDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        try {
            String notice = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), notice, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Reached only through OK in the long-press dialog. The status then changes when a cancel
     * callback arrives, not here.
     */
    private void cancelDownloadApp() {
        ApullSdkReportManager.reportMvSdkCanceled(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), templateMvSdk);
        } else
            DownloadUtil.cancelDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        try {
            String notice = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), notice, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }

    }

    /**
     * Only the custom-download branch calls DownloadUtil.onApkActived before launching. If the
     * package has no launch intent, setFlags throws on the null intent, the catch swallows it, and
     * nothing opens.
     */
    protected void openApp() {
        ApullSdkReportManager.reportMvSdkOpened(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                DownloadUtil.onApkActived(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
                Intent it = new Intent();
                PackageManager packageManager = getContext().getPackageManager();
                it = packageManager.getLaunchIntentForPackage(templateMvSdk.app_pkg);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(it);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent it = new Intent();
                PackageManager packageManager = getContext().getPackageManager();
                it = packageManager.getLaunchIntentForPackage(templateMvSdk.app_pkg);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(it);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The DownloadSyncInterface callbacks match on templateMvSdk.downloadid. Events for other
     * downloads are ignored, so every registered card can receive every event.
     */
    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }
            DownloadUtil.onDownloadStarted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

    }

    /**
     * Progress always forces status 3, so a pause or cancel that lands before a late progress
     * event is shown as downloading until the next event arrives.
     */
    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 3;
            templateMvSdk.progress = progress;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid + " progress:" + progress);
            }
            DownloadUtil.onDownloadProgress(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, progress);
        }

    }

    /**
     * Status 8 offers install. Both the forwarding to DownloadUtil and the downloaded report
     * happen only for this matching download.
     */
    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
            DownloadUtil.onDownloadCompleted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
            ApullSdkReportManager.reportMvSdkDownloaded(getContext(), templateMvSdk);
        }
    }

    /**
     * Status 7 renders the download label again. The failure reason is passed on with an empty
     * message.
     */
    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
            DownloadUtil.onDownloadError(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, reason, "");
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Status 5 renders as a fresh download button, and a later click starts over.
     */
    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    /**
     * Status 12 switches the button to open. The install type from the callback is stored on the
     * template before the redraw.
     */
    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 12;
            templateMvSdk.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
            DownloadUtil.onApkInstalled(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
            ApullSdkReportManager.reportMvSdkInstalled(getContext(), templateMvSdk);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * The MvDownloadSyncInterface callbacks match on templateMvSdk.key instead of downloadid and
     * set the same status values. Unlike the other family, they forward nothing to DownloadUtil.
     */
    @Override
    public void onApkDownloadStart(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadStart key:" + key);
            }
        }
    }

    /**
     * Status 3 with the reported percentage, which updateText turns into the bar position and its
     * label.
     */
    @Override
    public void onApkDownloadProgress(String key, int progress) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 3;
            templateMvSdk.progress = progress;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
            }
        }
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadPaused key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadFailed(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadFailed key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadContinued key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCompleted key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCanceled key:" + key);
            }
        }
    }

    /**
     * The package name passed in is not used, since the match on key alone decides the status.
     */
    @Override
    public void onApkInstallCompleted(String key, String packageName) {
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 12;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallCompleted key:" + key);
            }
        }
    }

    /**
     * Debounces clicks. With the last accepted click at 1000 ms, a click at 1300 gives 300 < 500,
     * so it is too fast and mLastClick stays 1000. A click at 1600 is accepted and stored.
     * Rejected clicks never extend the window.
     */
    private boolean isClickTooFast() {
        boolean is = false;
        long currTimestamp = SystemClock.uptimeMillis();
        if (Math.abs(currTimestamp - mLastClick) < mClickInterval) {
            is = true;
        } else {
            mLastClick = currTimestamp;
        }
        return is;
    }

    /**
     * Routes the player-area clicks set in initView. Root, ignore and button taps use the
     * listeners from addClickListener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.news_videoad_playbtn_1704) {
            // Resumes only a player the user paused. Any other state starts fresh through the
            // network check.
            if (mVideoPlayer != null && isPauseByUser) {
                isPauseByUser = false;
                resumePlay();
            } else {
                playWithNetCheck();
            }
        } else if (id == R.id.news_videoad_container_1704) {
            // On app ads, tapping the video toggles play and pause, and shows the play button
            // while paused. On other ads the tap opens the landing page instead.
            if (templateMvSdk.actionType == 1) {
                if (mVideoPlayer != null) {
                    if (isPlaying()) {
                        isPauseByUser = true;
                        pause();
                        mStartBtn.setVisibility(View.VISIBLE);
                    } else {
                        isPauseByUser = false;
                        resumePlay();
                    }
                } else {
                    isPauseByUser = false;
                    playWithNetCheck();
                }
            } else {
                jumpToInfo();
            }
        } else if (id == R.id.news_videoad_replay_1704) {
            replay();
        } else if (id == R.id.news_videoad_lookinfo_1704) {
            jumpToInfo();
        }
    }

    /**
     * Debounced by the same timestamp as the app button, so a tap on one blocks the other for 500
     * ms. The click is reported before the callback answers. Only action code 0 with non-null data
     * opens the web page at templateMvSdk.path.
     */
    private void jumpToInfo() {
        if (!isClickTooFast()) {
            ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);
            Na na = Na.create(templateMvSdk.getNativeAd());
            InvocationHandler h = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String methodName = method.getName();
                    if (!TextUtils.isEmpty(methodName) && methodName.equals("onActionCall")) {
                        if (args != null && args.length == 2) {
                            int actionCode = ((Integer) args[0]).intValue();
                            JSONObject actionData = (JSONObject) args[1];
                            if (DEBUG) {
                                Log.d(TAG, "root onClick arg0:" + actionCode + " arg1:" + actionData);
                            }

                            if (actionCode == 0 && actionData != null) {
                                templateMvSdk.updateJumpInfo(actionData);
                                ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), templateMvSdk.path, templateMvSdk);
                            }
                        }
                    }
                    return null;
                }
            };
            Object callback = Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, h);
            na.onNaAdClick(null, this, 1, callback);
        }
    }

    /**
     * Auto pauses and resumes by visibility. It skips stopped, completed and user-paused states.
     * With a viewport of 200 to 1800 and a container height of 400, a bottom edge of 1900 or 250
     * (below 300) pauses, while 1000 resumes, but only on Wi-Fi or after the user has accepted
     * mobile data.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mCurrentStatus == -1 || mCurrentStatus == 3 || isPauseByUser) {
                return;
            }
            mVideoContainer.getLocationInWindow(mSrcLocation);
            int bottom = mSrcLocation[1] + mVideoContainer.getHeight();
            if ((bottom > mSideRect.bottom) || (bottom < mSideRect.top + mVideoContainer.getHeight() / 4)) {
                pause();
            } else {
                if (NetUtil.isWifiConnected(getContext()) || hasTipNotWifi) {
                    resumePlay();
                }
            }
        }
    };

    /**
     * Walks up to the first ScrollView or AbsListView ancestor. Without one, no listener is added
     * and scrolling never pauses the video. The viewport rect is captured only at this moment.
     */
    private void registerScrollListener() {
        Logger.d(TAG, "registerScrollListener");
        ViewParent p = null;
        boolean find = false;
        for (p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView) {
                find = true;
                break;
            }
        }
        if (find) {
            View parentView = (View) p;
            parentView.getGlobalVisibleRect(mSideRect);
            // Removing before adding keeps one registration even when the card is attached again
            // without a detach.
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        Logger.d(TAG, "unregisterScrollListener");
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        stop();
        reset();
    }

    /**
     * With no connection a toast is shown. On a non-Wi-Fi network the user is prompted unless they
     * already accepted, and otherwise playback starts directly.
     */
    private void playWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.apull_video_error_net),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
            // OK starts playback and remembers the consent. Cancel only restores the cover state.
            tipNotWIFIAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPlay();
                    hasTipNotWifi = true;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
        } else {
            doPlay();
        }
    }

    /**
     * Creates the VideoView on first use, with this card as its completion, error and prepared
     * listener, and fills the container with it. mCurrentStatus is set to 1 before the player is
     * prepared, so taps and the scroll listener treat buffering as playing.
     */
    private void doPlay() {
        if (!NetUtil.isConnected(getContext())) {
            return;
        }
        try {
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoView(getContext());
                mVideoPlayer.setOnCompletionListener(this);
                mVideoPlayer.setOnErrorListener(this);
                mVideoPlayer.setOnPreparedListener(this);
                mVideoPlayer.setZOrderMediaOverlay(true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mVideoContainer.addView(mVideoPlayer, lp);
            }
            if (!isPlaying()) {
                mCurrentStatus = 1;
                isPauseByUser = false;
                Uri uri = Uri.parse(templateMvSdk.video);
                mVideoPlayer.setVideoURI(uri);
                mVideoPlayer.start();
                mVideoContainer.setVisibility(View.VISIBLE);
                mReplayContainer.setVisibility(View.GONE);
                mStartBtn.setVisibility(View.GONE);
                mLoadingV.setVisibility(View.VISIBLE);
                // Registers the card for view and tab status sync under the template's scene,
                // subscene and uniqueid. Those syncs are what deliver onFocus and onTabSelected,
                // which stop the video.
                ViewStatusSync.register(this.templateMvSdk.scene, this.templateMvSdk.subscene, this.templateMvSdk.uniqueid, this);
                TabStatusSync.register(this.templateMvSdk.scene, this.templateMvSdk.subscene, this.templateMvSdk.uniqueid, this);
                Logger.d(TAG, "video start");
                this.reportVideoEvent(81, 0);
            }
        } catch (Throwable t) {
            mCurrentStatus = 0;
            Toast.makeText(getContext(), "视频走丢了。。。", Toast.LENGTH_SHORT).show();
            if (DEBUG) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Reads the card's own state, not the player, so a start request counts as playing before the
     * first frame.
     */
    private boolean isPlaying() {
        return mCurrentStatus == 1;
    }

    /**
     * Does nothing without a player or while already playing. Otherwise it restarts the player and
     * reports the resume with the current position.
     */
    private void resumePlay() {
        if (mVideoPlayer != null && !isPlaying()) {
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mStartBtn.setVisibility(View.GONE);
            this.reportVideoEvent(83, this.getCurrentPosition());
            Logger.d(TAG, "video pause");
        }
    }

    /**
     * Only a playing player can be paused, and the pause is reported with its position at that
     * moment.
     */
    private void pause() {
        if (mVideoPlayer != null && isPlaying()) {
            mCurrentStatus = 2;
            mVideoPlayer.pause();
            this.reportVideoEvent(82, this.getCurrentPosition());
            Logger.d(TAG, "video pause");
        }
    }

    /**
     * The stop event is reported while the player still exists, so its position can be read. The
     * player is then released and dropped, so the next play builds a new VideoView, and all
     * pending handler messages are cleared.
     */
    private void stop() {
        if (mVideoPlayer != null) {
            this.reportVideoEvent(84, this.getCurrentPosition());
            mCurrentStatus = -1;
            mVideoPlayer.stopPlayback();
            mVideoContainer.setVisibility(View.INVISIBLE);
            mVideoContainer.removeAllViews();
            mVideoPlayer = null;
            mHandler.removeCallbacksAndMessages(null);
            Logger.d(TAG, "video stop");
        }
    }

    /**
     * Restarts from the beginning and marks the state as playing. lastPlayPosition is set to -1 so
     * the first progress poll is not seen as a stall. With no player, only the replay overlay is
     * hidden.
     */
    private void replay() {
        if (mVideoPlayer != null) {
            lastPlayPosition = -1;
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mVideoPlayer.seekTo(0);
        }
        mReplayContainer.setVisibility(View.GONE);
    }

    /**
     * Restores the cover, the play button and hidden overlays, but leaves mCurrentStatus and
     * mVideoPlayer as they are. That is why most callers run stop first.
     */
    private void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
        mStartBtn.setVisibility(View.VISIBLE);
        mLoadingV.setVisibility(View.GONE);
        mLargeImage.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.GONE);
        isPauseByUser = false;
    }

    /**
     * Shows the replay overlay and marks the state as completed, which stops scroll-driven
     * resumes. The completion event reports the duration, or the last known position when the
     * duration is 0.
     */
    private void setCompletion() {
        mReplayContainer.setVisibility(View.VISIBLE);
        mLoadingV.setVisibility(View.GONE);
        mCurrentStatus = 3;
        int backUrl = 0;
        if (mVideoPlayer != null) {
            backUrl = mVideoPlayer.getDuration();
        }
        this.reportVideoEvent(85, backUrl == 0 ? this.getCurrentPosition() : backUrl);
    }

    /**
     * Polls every 500 ms while the position is within the duration. If two polls while playing
     * read the same position, say 3000 and 3000, the loading view appears, and it hides again at
     * 3500. Paused polls skip this check, so a pause is not shown as a stall.
     */
    private void checkProgress() {
        int position = mVideoPlayer.getCurrentPosition();
        if (position <= mVideoPlayer.getDuration()) {
            // Any pending poll is removed before the next one is queued, so calling this from both
            // start paths still leaves a single polling chain.
            mHandler.removeMessages(MSG_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500L);
        }
        if (mCurrentStatus != 2) {
            if (lastPlayPosition == position && mCurrentStatus == 1) {
                mLoadingV.setVisibility(View.VISIBLE);
            } else if (mLoadingV.getVisibility() == View.VISIBLE && lastPlayPosition > 0) {
                mLoadingV.setVisibility(View.GONE);
            }
            lastPlayPosition = position;
        }
    }

    /**
     * Can run from both the render-start info event and the MSG_VIDEOSTART poll. It hides the
     * loading view and the cover, then starts the progress polling.
     */
    private void onVideoStart() {
        mLoadingV.setVisibility(View.GONE);
        mLargeImage.setVisibility(View.GONE);
        checkProgress();
    }

    /**
     * Returns at once when no template is bound. The dialog is created with a uniqueid-based key
     * and anchored on the cover image. Failures while showing it are swallowed.
     */
    private void tipNotWIFIAction(View.OnClickListener okListener,
                                  View.OnClickListener cancleListener) {
        if (templateMvSdk == null) {
            return;
        }
        if (netPopupWindow == null) {
            String msg = getResources().getString(R.string.apull_video_wifinet_tip);

            String uniqID = "APULL_ACTION_DIALOG_NET:" + templateMvSdk.uniqueid;
            netPopupWindow = new DialogPopupWindow(getContext(), null, msg, uniqID);
            String okStr = getResources().getString(R.string.apull_video_btn_ok);
            String cancleStr = getResources().getString(R.string.apull_video_btn_cancel);
            netPopupWindow.setPopupBtnText(okStr, cancleStr);
            netPopupWindow.setPopupTitleVisibility(View.GONE);
            netPopupWindow.setPopupCertainClickL(okListener);
            netPopupWindow.setPopupCancelClickL(cancleListener);
        }
        try {
            netPopupWindow.showAtLocation(mLargeImage, Gravity.CENTER, 0, 0);
        } catch (Throwable t) {
        }
    }

    /**
     * Returning true marks the error as handled, so the completion listener is not called.
     * MSG_ERROR then stops and resets the player on the handler.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.sendEmptyMessage(MSG_ERROR);
        return true;
    }

    /**
     * The ad video plays muted. Both a render-start info listener and MSG_VIDEOSTART polling are
     * set up to detect the first frame. lastPlayPosition starts at -1 so the first progress check
     * is not seen as a stall.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setVolume(0, 0);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onVideoStart();
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });
            mHandler.sendEmptyMessage(MSG_VIDEOSTART);
        }
        lastPlayPosition = -1;
        mHandler.sendEmptyMessage(MSG_VIDEOSTART);
    }

    /**
     * Pending progress polls are cleared before completion is posted, so none run after the video
     * has ended.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_COMPLETION);
    }

    /**
     * Switching tabs stops and resets the video, and any exception is swallowed.
     */
    public void onTabSelected(int index, String from) {
        try {
            stop();
            reset();
        } catch (Throwable t) {
        }
    }

    /**
     * Runs the message work on the handler. For MSG_VIDEOSTART, a position still at 0 re-queues
     * the check every 200 ms until playback has moved, and then onVideoStart runs once.
     */
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_COMPLETION:
                setCompletion();
                break;
            case MSG_PROGRESS:
                checkProgress();
                break;
            case MSG_VIDEOSTART:
                if (mVideoPlayer.getCurrentPosition() > 0) {
                    onVideoStart();
                    mHandler.removeMessages(MSG_VIDEOSTART);
                } else {
                    mHandler.removeMessages(MSG_VIDEOSTART);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEOSTART, 200L);
                }
                break;
            case MSG_ERROR:
                stop();
                reset();
                break;
        }
    }

    /**
     * The report wrapper is created on first use from the current template's native ad and then
     * kept. Binding a new template clears it, so the next event uses that template's ad.
     */
    private void reportVideoEvent(int eventType, int time) {
        if (this.nativeVAdReport == null) {
            this.nativeVAdReport = NativeVideoAd.create(this.templateMvSdk.getNativeAd());
        }
        this.nativeVAdReport.onVideoChanged(eventType, time);
    }

    /**
     * Returns the player's position when it is non-zero. Otherwise it falls back to
     * lastPlayPosition, which can be -1 right after prepare or replay, or 0 when no player exists.
     */
    private int getCurrentPosition() {
        int backUrl = 0;
        if (mVideoPlayer != null) {
            backUrl = mVideoPlayer.getCurrentPosition();
        }
        return backUrl == 0 ? this.lastPlayPosition : backUrl;
    }
}

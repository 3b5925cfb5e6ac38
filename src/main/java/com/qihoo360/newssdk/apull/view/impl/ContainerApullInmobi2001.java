/*
 * Renders one feed card for an Inmobi video ad: a poster image, title, source and ad label, with a
 * VideoView created on demand inside the card's video container. updateView binds a
 * TemplateApullInmobi and resets the card. While attached, a scroll listener on the nearest
 * ScrollView or AbsListView ancestor starts, resumes or pauses muted playback as the container
 * enters or leaves view. MediaPlayer callbacks become WeakHandler messages, and handleMsg runs the
 * error, completion, start-detection and 500 ms progress loops on that handler. mCurrentStatus is
 * the state every path reads and writes, and tracking URLs for impressions, clicks and play
 * milestones go through ReportManager, deduplicated by flags stored on the template.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.page.NewsVideoAdPage;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the ignore-popup listener and as a focus and tab control target; it registers
 * itself with ViewStatusSync and TabStatusSync when playback starts, so focus loss and tab
 * switches can stop the video.
 */
public class ContainerApullInmobi2001 extends ContainerBase implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        ApullAlertIgnorePopupWindow.IgnoreListener, TabControlInterface, WeakHandler.IWeakHandleMsg {
    private final static boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerApullInmobi2001";

    /**
     * Playback states held in mCurrentStatus. STOP is set only by stop() when a player existed,
     * and both STOP and COMPLETE make the scroll listener do nothing until something sets IDLE
     * again (updateView, a doPlay failure, an error, or detaching while content is shown) or
     * replay sets PLAYING.
     */
    private static final int STATUS_STOP = -1;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PLAYING = 1;
    private static final int STATUS_PAUSE = 2;
    private static final int STATUS_COMPLETE = 3;

    private ViewGroup mRoot;
    private ViewGroup mContentGroup;
    protected ImageView mImageA;
    private VideoView mVideoPlayer;
    private FrameLayout mVideoContainer;
    private View mReplayContainer;
    private View mStartBtn;
    private View mLoadingV;
    private TextView mTitle;
    protected TextView mSource;
    protected TextView mNewsType;
    protected TextView mLookInfoV;

    protected View mIngoreBtn;
    private WeakHandler mHandler;
    /**
     * Global visible bounds of the scrolling ancestor, captured once in registerScrollListener;
     * the scroll listener compares the video container's position against it.
     */
    private Rect mSideRect;

    /**
     * Defaults picked from the template: the linear ad supplies the video URL and play tracking,
     * the companion ad the poster and its click tracking.
     */
    private TemplateApullInmobi.InmobiItem mInmobiItem;
    private TemplateApullInmobi.CompanionAd mCompanionAd;
    private TemplateApullInmobi.LinearAd mLinearAd;
    /**
     * The bound template; updateView compares against it by reference to skip rebinding the same
     * data.
     */
    protected TemplateApullInmobi mTemplateApullInmobi;

    /**
     * Picked in updateView by screen density from the linear ad's media files; doPlay parses it
     * into the Uri for each fresh start.
     */
    private String videoUrl;
    /**
     * Position seen on the previous progress tick; -1 means no tick yet, so the first check after
     * prepare or replay can never look like a stall.
     */
    private int lastPlayPosition;

    /**
     * Handler message codes; they all share mHandler, and stop() clears every pending one at once.
     */
    private final int MSG_COMPLETION = 241;
    private final int MSG_PROGRESS = 242;
    private final int MSG_VIDEOSTART = 243;
    private final int MSG_ERROR = 244;

    private long mLastClick;
    /**
     * Minimum gap in milliseconds between accepted clicks, used by isClickTooFast.
     */
    private long mClickInterval = 500;

    private int mCurrentStatus;
    /**
     * Set once the user confirms playing over a non-Wi-Fi network; after that, both the scroll
     * listener and playWithNetCheck play without asking again. Reset to false on each new binding.
     */
    private boolean hasTipNotWifi;
    /**
     * Created lazily on the first non-Wi-Fi prompt and then reused, so the button listeners
     * attached at creation stay in effect for every later prompt.
     */
    private DialogPopupWindow netPopupWindow;

    public ContainerApullInmobi2001(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullInmobi2001(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullInmobi2001(Context context, TemplateBase base) {
        super(context, base);
    }

    /**
     * Builds the view tree once: a click-catching FrameLayout root holding the inflated 2001
     * layout, with click listeners on the poster, play button, replay button, info label and
     * ignore button. The rect and handler are created here because later callbacks use them
     * without null checks.
     */
    @Override
    public void initView(TemplateBase base) {
        mRoot = new FrameLayout(getContext());
        addView(mRoot);
        mRoot.setOnClickListener(this);
        mContentGroup = (ViewGroup) inflate(getContext(), R.layout.newssdk_container_apull_news_2001, mRoot);
        mTitle = (TextView) findViewById(R.id.news_title_2001);
        mSource = (TextView) findViewById(R.id.apull_news_source_2001);
        mNewsType = (TextView) findViewById(R.id.apull_news_type_2001);
        mLookInfoV = (TextView) findViewById(R.id.news_videoad_lookinfo_2001);
        mLookInfoV.setOnClickListener(this);
        mIngoreBtn = findViewById(R.id.apull_news_ignore_2001);
        mIngoreBtn.setOnClickListener(this);
        mImageA = (ImageView) findViewById(R.id.news_image_2001A);
        mImageA.setOnClickListener(this);
        mLoadingV = findViewById(R.id.news_loading_2001);
        mStartBtn = findViewById(R.id.news_videoad_playbtn_2001);
        mStartBtn.setOnClickListener(this);
        mReplayContainer = findViewById(R.id.news_videoad_replaycontainer_2001);
        findViewById(R.id.news_videoad_replay_2001).setOnClickListener(this);
        mVideoContainer = (FrameLayout) findViewById(R.id.news_videoad_container_2001);

        mSideRect = new Rect();
        mHandler = new WeakHandler(this);
    }

    @Override
    public void updateView(final TemplateBase base) {
        if (base != null && base instanceof TemplateApullInmobi) {
            // The same template instance is already bound: returning keeps the current playback
            // and report state untouched.
            if (mTemplateApullInmobi == base) {
                return;
            }
            setVisibility(View.VISIBLE);
            mTemplateApullInmobi = (TemplateApullInmobi) base;
            if (mTemplateApullInmobi != null) {
                mInmobiItem = mTemplateApullInmobi.getDefaultInmobiItem();
                mCompanionAd = mTemplateApullInmobi.getDefaultCompanionAd();
                mLinearAd = mTemplateApullInmobi.getDefaultLinearAd();
                // Without a linear ad, a companion ad or a poster URL there is nothing to show or
                // play, so the player is released and the content hidden, while the container
                // itself stays visible.
                if (mLinearAd == null || mCompanionAd == null || TextUtils.isEmpty(mCompanionAd.resource_url)) {
                    stop();
                    reset();
                    mContentGroup.setVisibility(View.GONE);
                } else {
                    mContentGroup.setVisibility(View.VISIBLE);
                    updateImage();
                    if (mTemplateApullInmobi.forceHideIgnoreButton) {
                        mIngoreBtn.setVisibility(View.INVISIBLE);
                    } else {
                        mIngoreBtn.setVisibility(View.VISIBLE);
                    }
                    mTitle.setText(mInmobiItem.title);
                    if (mSource != null) {
                        mSource.setVisibility(View.VISIBLE);
                        mSource.setText(mTemplateApullInmobi.source);
                    }
                    if (mNewsType != null) {
                        mNewsType.setVisibility(View.VISIBLE);
                        mNewsType.setText("广告");
                        mNewsType.setPadding(DensityUtil.dip2px(getContext(), 3), 0,
                                DensityUtil.dip2px(getContext(), 3), 0);
                    }

                    updateBold();
                    updateTheme();
                    // The URL is resolved before stop/reset so that any later doPlay uses this
                    // template's media; the stop/reset pair drops a player left from a previous
                    // binding.
                    videoUrl = mLinearAd.getMediaFileByDensity(getContext()).video_url;
                    stop();
                    reset();
                    // With p_type 0 the scroll listener starts playback by itself, so on Wi-Fi the
                    // play button is hidden from the start.
                    if (mTemplateApullInmobi.p_type == 0 && NetUtil.isWifiConnected(getContext())) {
                        mStartBtn.setVisibility(View.GONE);
                    }
                    // Set after stop(), which may have left STOP, so the scroll listener becomes
                    // active for this binding.
                    mCurrentStatus = STATUS_IDLE;
                    hasTipNotWifi = false;
                    // Impressions are sent at most once per template, through the flag checked in
                    // reportPv.
                    reportPv();
                }
            }
        }
    }

    /**
     * Loads the companion poster into mImageA; also called again through onImageEnableChange.
     */
    private void updateImage() {
        if (mCompanionAd != null && mImageA != null) {
            ImageLoaderWrapper.getInstance().displayImage(mCompanionAd.resource_url, mImageA,
                    ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mTemplateApullInmobi.type),
                    mTemplateApullInmobi.rootScene, mTemplateApullInmobi.rootSubscene);
        }
    }

    /**
     * Applies or clears fake bold on source, ad label and title from the item's isBold flag;
     * relies on updateView having bound a non-null item.
     */
    private void updateBold() {
        if (mInmobiItem.isBold) {
            mSource.getPaint().setFakeBoldText(true);
            mNewsType.getPaint().setFakeBoldText(true);
            mTitle.getPaint().setFakeBoldText(true);
        } else {
            mSource.getPaint().setFakeBoldText(false);
            mNewsType.getPaint().setFakeBoldText(false);
            mTitle.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Detaching unregisters the scroll listener, which also stops the player and resets the card.
     */
    @Override
    protected void onDetachedFromWindow() {
        reportPlayTime();
        unregisterScrollListener();
        super.onDetachedFromWindow();
    }

    /**
     * Registration walks the parent chain, which is in place once the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        registerScrollListener();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped.
        if (!isClickTooFast()) {
            int vId = v.getId();
            if (vId == R.id.news_videoad_replay_2001) {
                replay();
            } else if (vId == R.id.news_image_2001A) {
                // Poster tap opens the full ad page at the current play position, or 0 with no
                // player, and reports companion click tracking.
                int playPosition = mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
                NewsVideoAdPage.startNewsVideoAdPage(getContext(), mTemplateApullInmobi.getSceneCommData(),
                        mTemplateApullInmobi, playPosition);
                reportThumbClicks();
            } else if (v == mRoot || v == mVideoPlayer || vId == R.id.news_videoad_lookinfo_2001
                    || vId == R.id.news_videoad_playbtn_2001) {
                // Taps on the card, the video, the info label or the play button open the same
                // page but report the linear ad's click tracking instead.
                int playPosition = mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
                NewsVideoAdPage.startNewsVideoAdPage(getContext(), mTemplateApullInmobi.getSceneCommData(),
                        mTemplateApullInmobi, playPosition);
                reportVideoClicks();
            } else if (vId == R.id.apull_news_ignore_2001) {
                // Shows the ignore-reason popup; the chosen reasons come back through
                // onIgnoreClick.
                ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), this, mIngoreBtn, mTemplateApullInmobi,
                        this);
            }
        }
    }

    /**
     * Pausing the host stops rather than pauses: the player is released and the poster shown
     * again.
     */
    @Override
    public void onPause() {
        stop();
        reset();
    }

    @Override
    public void onResume() {
    }

    /**
     * Teardown errors are swallowed so destroy never throws to the caller.
     */
    @Override
    public void onDestroy() {
        try {
            reportPlayTime();
            stop();
            reset();
        } catch (Exception exception) {
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateApullInmobi;
    }

    /**
     * Only focus loss is handled; regaining focus leaves playback to the scroll listener.
     */
    @Override
    public void onFocus(boolean isFocus) {
        if (!isFocus) {
            stop();
            reset();
        }
    }

    /**
     * Example: an accepted click at 1000 ms, then one at 1300 ms is rejected (300 < 500) and one
     * at 1600 ms is accepted (600 since 1000). mLastClick moves only on accepted clicks, so
     * rejected taps do not extend the window.
     */
    private boolean isClickTooFast() {
        boolean value = false;
        long curTime = SystemClock.uptimeMillis();
        if (Math.abs(curTime - mLastClick) < mClickInterval) {
            value = true;
        } else {
            mLastClick = curTime;
        }
        return value;
    }

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // After stop or completion, scrolling must not restart the video; replay or a rebind
            // changes the state first.
            if (mCurrentStatus == STATUS_COMPLETE || mCurrentStatus == STATUS_STOP) {
                return;
            }
            mVideoContainer.getLocationInWindow(mSrcLocation);
            // bottom is the container's lower edge in window coordinates. Example with height 400
            // and mSideRect top 100, bottom 1800: a bottom of 250 counts as visible (250 >= 100 +
            // 400/4 = 200), while 150 or 1900 fall outside and pause.
            int bottom = mSrcLocation[1] + mVideoContainer.getHeight();
            // 视频底部在可视区域内，且露出超过四分之一
            if (bottom <= mSideRect.bottom
                    && bottom >= (mSideRect.top + mVideoContainer.getHeight() / 4)) {
                // 可见
                if (NetUtil.isWifiConnected(getContext()) || hasTipNotWifi) {
                    // Reached on Wi-Fi or after the mobile-data prompt was accepted. Without a
                    // player only p_type 0 starts playback; an existing player, paused when
                    // scrolled out, is resumed.
                    if (mVideoPlayer == null) {
                        if (mTemplateApullInmobi.p_type == 0) {
                            // 自动播放
                            doPlay();
                        }
                    } else {
                        resumePlay();
                    }
                }
            } else {
                // 不可见
                pause();
            }
        }
    };

    /**
     * Reused buffer for getLocationInWindow; declared after the listener, which reads it only when
     * a scroll happens after construction.
     */
    private int[] mSrcLocation = new int[2];

    /**
     * Walks up from the parent to the first ScrollView or AbsListView; without one no listener is
     * added, so the card never autoplays or auto-pauses.
     */
    private void registerScrollListener() {
        Logger.d(TAG, "registerScrollListener");
        boolean find = false;
        ViewParent view;
        for (view = getParent(); view != null; view = view.getParent()) {
            if (view instanceof ScrollView) {
                find = true;
                break;
            } else if (view instanceof AbsListView) {
                find = true;
                break;
            }
        }
        // The ancestor's visible rect is captured once here; removing before adding keeps a
        // repeated attach from registering the listener twice.
        if (find) {
            ((View) view).getGlobalVisibleRect(mSideRect);
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Besides removing the listener, releases the player; the status returns to IDLE only when
     * content is shown, otherwise it is left as it was.
     */
    private void unregisterScrollListener() {
        Logger.d(TAG, "unregisterScrollListener");
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        stop();
        reset();
        if (mContentGroup.getVisibility() == View.VISIBLE) {
            mCurrentStatus = STATUS_IDLE;
        }
    }

    /**
     * Entry point for a user-driven start. With no network a toast is shown; on mobile data
     * without prior consent the dialog asks first; otherwise playback starts at once.
     */
    public void playWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            String notice = getResources().getString(R.string.apull_video_error_net);
            Toast.makeText(getContext(), notice, Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
            // OK plays and records consent; cancel just restores the poster.
            tipNotWIFIAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPlay();
                    hasTipNotWifi = true;
                }
            }, new View.OnClickListener() {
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
     * Does nothing without a network. The VideoView is created on first play, fills the container,
     * is placed on the media overlay layer, and creativeView is reported at each creation, subject
     * to the once-per-template bits.
     */
    private void doPlay() {
        if (NetUtil.isConnected(getContext())) {
            try {
                if (mVideoPlayer == null) {
                    mVideoPlayer = new VideoView(getContext());
                    mVideoPlayer.setOnCompletionListener(this);
                    mVideoPlayer.setOnErrorListener(this);
                    mVideoPlayer.setOnPreparedListener(this);
                    mVideoPlayer.setZOrderMediaOverlay(true);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    mVideoContainer.addView(mVideoPlayer, params);

                    reportVideoPlayEvents("creativeView");
                }
                // When already PLAYING this is a no-op, so repeated scroll callbacks do not
                // restart the stream.
                if (!isPlaying()) {
                    mCurrentStatus = STATUS_PLAYING;
                    Uri uri = Uri.parse(videoUrl);
                    mVideoPlayer.setVideoURI(uri);
                    mVideoPlayer.start();
                    mVideoContainer.setVisibility(View.VISIBLE);
                    mReplayContainer.setVisibility(View.GONE);
                    mStartBtn.setVisibility(View.GONE);
                    // Registration lets focus and tab sync reach onFocus and onTabSelected for
                    // this scene, subscene and unique id.
                    ViewStatusSync.register(mTemplateApullInmobi.scene, mTemplateApullInmobi.subscene,
                            mTemplateApullInmobi.uniqueid, this);
                    TabStatusSync.register(mTemplateApullInmobi.scene, mTemplateApullInmobi.subscene,
                            mTemplateApullInmobi.uniqueid, this);
                    Logger.d(TAG, "video start");
                    reportVideoPlayEvents("start");
                }
            } catch (Throwable e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
                // Any failure while creating or starting the player tears it down and returns to
                // IDLE, so a later scroll can try again.
                stop();
                reset();
                mCurrentStatus = STATUS_IDLE;
            }
        }
    }

    /**
     * Based only on mCurrentStatus, not on the VideoView's own state.
     */
    private boolean isPlaying() {
        return mCurrentStatus == STATUS_PLAYING;
    }

    /**
     * Resumes a paused player in place without reloading the URI.
     */
    private void resumePlay() {
        if (mVideoPlayer != null && !isPlaying()) {
            mCurrentStatus = STATUS_PLAYING;
            mVideoPlayer.start();
            Logger.d(TAG, "video resumePlay");
            reportVideoPlayEvents("resume");
        }
    }

    /**
     * Only PLAYING moves to PAUSE, so a pause event is reported once per actual pause.
     */
    private void pause() {
        if (mVideoPlayer != null && isPlaying()) {
            mCurrentStatus = STATUS_PAUSE;
            mVideoPlayer.pause();
            Logger.d(TAG, "video pause");
            reportVideoPlayEvents("pause");
        }
    }

    /**
     * Full release: the VideoView is stopped, removed and dropped, and all pending handler
     * messages are cleared so no progress or start tick runs after the player is gone. With no
     * player it does nothing, leaving mCurrentStatus as it was.
     */
    private void stop() {
        if (mVideoPlayer != null) {
            mCurrentStatus = STATUS_STOP;
            mVideoPlayer.stopPlayback();
            mVideoContainer.setVisibility(View.INVISIBLE);
            mVideoContainer.removeAllViews();
            mVideoPlayer = null;
            mHandler.removeCallbacksAndMessages(null);
            Logger.d(TAG, "video stop");
        }
    }

    /**
     * Replays the finished video from the start in the same player. lastPlayPosition is -1 so the
     * first tick is not taken as a stall; the progress loop is restarted because onCompletion
     * cleared it; start is reported again, which re-arms the quartile and complete events.
     */
    private void replay() {
        if (mVideoPlayer != null) {
            lastPlayPosition = -1;
            mCurrentStatus = STATUS_PLAYING;
            mVideoPlayer.start();
            mVideoPlayer.seekTo(0);
            mHandler.sendEmptyMessage(MSG_PROGRESS);

            reportVideoPlayEvents("start");
        }
        mReplayContainer.setVisibility(View.GONE);
    }

    /**
     * Restores the idle look: poster and play button shown, loading, video and replay overlays
     * hidden. It stops playback but keeps the VideoView, so callers pair it with stop() to release
     * it.
     */
    private void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
        mStartBtn.setVisibility(View.VISIBLE);
        mLoadingV.setVisibility(View.GONE);
        mImageA.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the replay overlay and recolors the info label with the completion color; the player
     * is kept so replay can reuse it.
     */
    private void setCompletion() {
        mReplayContainer.setVisibility(View.VISIBLE);
        mLoadingV.setVisibility(View.GONE);
        mCurrentStatus = STATUS_COMPLETE;
        int textColor = getResources().getColor(R.color.video_ad_complete_text);
        mLookInfoV.setTextColor(textColor);
        mLookInfoV.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), textColor, 0, false));
        if (mVideoPlayer != null) {
            reportPlayTime();
        }
    }

    private void reportPlayTime() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handling is deferred to the handler. Returning true marks the error as handled, so the
        // MediaPlayer does not go on to call the completion listener.
        mHandler.sendEmptyMessage(MSG_ERROR);
        return true;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
        // Release the player, go back to IDLE so scrolling can retry, and show a network tip
        // instead of the generic one when offline.
        case MSG_ERROR:
            stop();
            reset();
            mCurrentStatus = STATUS_IDLE;
            String tip = getResources().getString(R.string.videoad_error);
            if (!NetUtil.isConnected(getContext())) {
                tip = getResources().getString(R.string.net_no_connect_tips);
            }
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
            break;
        // Shows the replay overlay and sends the complete event, once per template.
        case MSG_COMPLETION:
            setCompletion();

            reportVideoPlayEvents("complete");
            break;
        case MSG_PROGRESS:
            checkProgress();
            break;
        // Polls every 200 ms until the position passes 0, then treats playback as started; this
        // backs up the rendering-start info callback.
        case MSG_VIDEOSTART:
            if (mVideoPlayer.getCurrentPosition() > 0) {
                onVideoStart();
                mHandler.removeMessages(MSG_VIDEOSTART);
            } else {
                mHandler.removeMessages(MSG_VIDEOSTART);
                mHandler.sendEmptyMessageDelayed(MSG_VIDEOSTART, 200);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the progress and start polls before posting completion, so no late tick sends
        // quartiles or shows the loading view after the end.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_COMPLETION);
    }

    /**
     * Mutes the ad, hooks rendering start to onVideoStart and starts the 200 ms start poll;
     * lastPlayPosition is reset so stall detection starts fresh.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setVolume(0, 0);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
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
            // With a non-null player MSG_VIDEOSTART is queued twice (here and below); its handling
            // removes queued copies before rescheduling, so the poll does not multiply.
            mHandler.sendEmptyMessage(MSG_VIDEOSTART);
        }
        lastPlayPosition = -1;
        mHandler.sendEmptyMessage(MSG_VIDEOSTART);
    }

    /**
     * Runs every 500 ms and reschedules itself while position <= duration. It shows the loading
     * view when the position has not moved since the last PLAYING tick, hides it once it moves,
     * and sends quartile events.
     */
    private void checkProgress() {
        int currentPosition = mVideoPlayer.getCurrentPosition();
        int duration = mVideoPlayer.getDuration();
        if (currentPosition <= duration) {
            mHandler.removeMessages(MSG_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
        }
        if (mCurrentStatus != STATUS_PAUSE) {
            // Example: two ticks at 3000 while PLAYING mean a stall and show the loading view; a
            // later 3500 hides it because lastPlayPosition 3000 > 0.
            if (lastPlayPosition == currentPosition && mCurrentStatus == STATUS_PLAYING) {
                mLoadingV.setVisibility(View.VISIBLE);
            } else if (mLoadingV.getVisibility() == View.VISIBLE && lastPlayPosition > 0) {
                mLoadingV.setVisibility(View.GONE);
            }
            lastPlayPosition = currentPosition;

            // duration > 0 guards the division. Only the highest quartile crossed is checked per
            // tick: with a 10000 ms duration, position 6000 gives 0.6 and sends midPoint;
            // firstQuartile is sent by an earlier tick that fell between 0.25 and 0.5.
            if (duration > 0) {
                float percent = ((float) currentPosition * 1) / duration;
                if (percent >= 3f / 4) {
                    reportVideoPlayEvents("thirdQuartile");
                } else if (percent >= 1f / 2) {
                    reportVideoPlayEvents("midPoint");
                } else if (percent >= 1f / 4) {
                    reportVideoPlayEvents("firstQuartile");
                }
            }
        }
    }

    /**
     * Can run several times (from the info callback and from the start poll); each call hides the
     * loading view and poster again and re-enters checkProgress, which removes the pending
     * progress message before posting a new one.
     */
    private void onVideoStart() {
        mLoadingV.setVisibility(View.GONE);
        mImageA.setVisibility(View.GONE);
        checkProgress();
    }

    /**
     * Needs a bound template for the dialog id; errors from showing the popup are swallowed.
     */
    private void tipNotWIFIAction(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        if (mTemplateApullInmobi == null) {
            return;
        }
        if (netPopupWindow == null) {
            String tipText = getResources().getString(R.string.apull_video_wifinet_tip);
            // The dialog id is tied to the template's uniqueid.
            String dialogid = "APULL_ACTION_DIALOG_NET:" + mTemplateApullInmobi.uniqueid;
            netPopupWindow = new DialogPopupWindow(getContext(), null, tipText, dialogid);
            String sureText = getResources().getString(R.string.apull_video_btn_ok);
            String cancelText = getResources().getString(R.string.apull_video_btn_cancel);
            netPopupWindow.setPopupBtnText(sureText, cancelText);
            netPopupWindow.setPopupTitleVisibility(View.GONE);

            netPopupWindow.setPopupCertainClickL(okListener);
            netPopupWindow.setPopupCancelClickL(cancelListener);
        }
        try {
            netPopupWindow.showAtLocation(mImageA, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {

        }
    }

    @Override
    public void onThemeChanged() {
        updateTheme();
    }

    /**
     * Reapplies title and source styling for sceneTheme. A theme ad color of 0 falls back to the
     * common font color, which is then used for the text and background drawables of both the ad
     * label and the info label.
     */
    private void updateTheme() {
        ApullContainerNewsUtil.updateTitle(mInmobiItem.title, mTitle, mInmobiItem.text_style,
                ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mSource, sceneTheme);
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (color == 0) {
            color = getContext().getResources().getColor(R.color.apull_common_font_color_4);
        }
        mNewsType.setTextColor(color);
        mNewsType.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));

        mLookInfoV.setTextColor(color);
        mLookInfoV.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));
    }

    /**
     * Reloads the poster when image display is toggled.
     */
    @Override
    public void onImageEnableChange(boolean enbale) {
        updateImage();

    }

    /**
     * Reports the chosen reasons, then runs the ignore action on the template.
     */
    @Override
    public void onIgnoreClick(List<String> reasons) {
        ApullReportManager.reportApullSspNewsIgnore(getContext(), mTemplateApullInmobi, reasons);
        ApullActionJump.actionIngore(mTemplateApullInmobi);
    }

    /**
     * Any tab selection stops playback, whichever tab is chosen; errors are swallowed.
     */
    @Override
    public void onTabSelected(int tabIndex, String tabID) {
        try {
            reportPlayTime();
            stop();
            reset();
        } catch (Throwable throwable) {

        }
    }

    /**
     * isImbPVReported lives on the template, so rebinding the same data in another container does
     * not resend impressions.
     */
    private void reportPv() {
        if (!mTemplateApullInmobi.isImbPVReported) {
            mTemplateApullInmobi.isImbPVReported = true;
            ReportManager.reportInmobiEvents(mInmobiItem.impressions);
        }
    }

    /**
     * Video-area click: generic click report plus the linear ad's click tracking URLs.
     */
    private void reportVideoClicks() {
        ApullReportManager.reportInmobiClick(getContext(), mTemplateApullInmobi);
        if (mLinearAd != null) {
            ReportManager.reportInmobiEvents(mLinearAd.click_tracking);
        }
    }

    /**
     * Poster click: generic click report plus the companion ad's click tracking URLs.
     */
    private void reportThumbClicks() {
        ApullReportManager.reportInmobiClick(getContext(), mTemplateApullInmobi);
        if (mCompanionAd != null) {
            ReportManager.reportInmobiEvents(mCompanionAd.click_tracking);
        }
    }

    /**
     * Sends the tracking URL for a named play milestone. Each known name maps to a bit value in
     * lab; the URL is sent only when none of those bits are already set in the template's
     * videoReportStatus, and the bits are then set. Names with no mapping, such as resume and
     * pause, keep lab 0 and are sent every time. Nothing happens when tracking_events is null, and
     * exceptions are swallowed.
     */
    private void reportVideoPlayEvents(String eventName) {
        if (mLinearAd != null) {
            HashMap<String, String> tracking_events = mLinearAd.tracking_events;
            try {
                if (tracking_events != null) {
                    int lab = 0;
                    if ("creativeView".equals(eventName)) {
                        lab = 100000;
                    } else if ("start".equals(eventName)) {
                        lab = 0x1000;
                        // Clears the start, firstQuartile, midPoint, thirdQuartile and complete
                        // bits (0x1000, 0x200, 0x40, 0x8, 0x1) from the stored status, so start
                        // itself is sent on every call and a replay reports the later milestones
                        // again.
                        mTemplateApullInmobi.videoReportStatus &= 0x1adb0;
                    } else if ("firstQuartile".equals(eventName)) {
                        lab = 0x200;
                    } else if ("midPoint".equals(eventName)) {
                        lab = 0x40;
                    } else if ("thirdQuartile".equals(eventName)) {
                        lab = 0x8;
                    } else if ("complete".equals(eventName)) {
                        lab = 0x1;
                    }
                    // Any overlap with lab counts as already reported.
                    boolean q = (mTemplateApullInmobi.videoReportStatus & lab) > 0;
                    mTemplateApullInmobi.videoReportStatus |= lab;
                    if (!q) {
                        String url = mLinearAd.tracking_events.get(eventName);
                        if (!TextUtils.isEmpty(url)) {
                            List<String> list = new ArrayList<String>(1);
                            list.add(url);
                            ReportManager.reportInmobiEvents(list);
                        }
                    }
                }
            } catch (Exception exception) {

            }
        }
    }
}

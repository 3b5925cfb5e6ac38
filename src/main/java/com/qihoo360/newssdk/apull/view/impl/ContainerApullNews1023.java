/*
 * A feed card binds the first news item of a TemplateApullNews: thumbnail, title, source, type
 * label and ignore button, plus an inline muted video ad whose URL and play mode come from the
 * item's extension JSON. When the card is attached under a ScrollView or AbsListView, each scroll
 * event checks whether the video area sits inside that ancestor's visible rectangle. Inside it,
 * the video starts automatically when pType is 0, or resumes if a player exists; outside it, the
 * video pauses. MediaPlayer callbacks post messages to a WeakHandler, and handleMsg drives the
 * start detection, the 500 ms progress polling, completion and error resets. The shared
 * mCurrentStatus field gates every step, and per-template flags make click, autoplay and play-time
 * reports fire once.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Color;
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
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.model.impl.news.NewsThumbImage;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own media, click, ignore-popup, tab-lifecycle and weak-handler listener, so every
 * callback reads and writes the same player, status and view fields below.
 */
public class ContainerApullNews1023 extends ContainerBase implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        ApullAlertIgnorePopupWindow.IgnoreListener, TabControlInterface, WeakHandler.IWeakHandleMsg {

    private static final String TAG = "ContainerApullNews1023";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private TextView mTitle;
    protected TextView mSource;
    protected TextView mNewsType;
    protected View mIngoreBtn;
    protected ImageView mImageA;
    private View mLoadingV;
    private View mStartBtn;
    private View mReplayContainer;
    private TextView mLookInfo;
    private FrameLayout mVideoContainer;
    protected TemplateApullNews mTemplateApullNews;
    protected ApullNewsItem mApullNewsItem;
    private ViewGroup mRoot;
    private VideoView mVideoPlayer;

    /**
     * Distinct message codes dispatched in handleMsg; MSG_PROGRESS drives the 500 ms polling chain
     * and MSG_VIDEOSTART the 200 ms start polling.
     */
    private final int MSG_COMPLETION = 241;
    private final int MSG_PROGRESS = 242;
    private final int MSG_VIDEOSTART = 243;
    private final int MSG_ERROR = 244;
    /**
     * Created in initView with this container as receiver; stop() asks it to drop all queued
     * messages and callbacks.
     */
    private WeakHandler mHandler;
    /**
     * Both are reset and re-parsed on every new template; the scroll listener starts a video by
     * itself only when pType is 0.
     */
    private String videoUrl;
    private int pType;
    /**
     * Also holds -1 after stop(); onResume and onFocus turn -1 back into 0, and the scroll
     * listener does nothing while it is -1 or 3.
     */
    private int mCurrentStatus; // 0等待播放、1播放、2暂停、3播放完
    /**
     * Last polled position in ms, or -1 right after prepare or replay; checkProgress uses it to
     * detect stalls, and reportPlayTime falls back to it when the live position reads 0.
     */
    private int lastPlayPosition;
    /**
     * Becomes true once the user confirms the mobile-data dialog, which lets scroll events play
     * off Wi-Fi; updateView clears it for each new template.
     */
    private boolean hasTipNotWifi;
    /**
     * Built lazily on first need and then reused, so it keeps the confirm and cancel listeners
     * given on that first call.
     */
    private DialogPopupWindow netPopupWindow;
    /**
     * Time of the last accepted click, in uptime ms; clicks within mClickInterval (500 ms) of it
     * are dropped.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    public ContainerApullNews1023(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullNews1023(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullNews1023(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Because a root is passed, inflate returns this container itself, so a click on mRoot is
        // a click anywhere on the card not taken by a child.
        mRoot = (ViewGroup) inflate(getContext(), R.layout.newssdk_container_apull_news_1023, this);
        mRoot.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.news_title_30);
        mSource = (TextView) findViewById(R.id.apull_news_source_1023);

        mNewsType = (TextView) findViewById(R.id.apull_news_type_1023);

        mIngoreBtn = findViewById(R.id.apull_news_ignore_1023);
        mIngoreBtn.setOnClickListener(this);

        mImageA = (ImageView) findViewById(R.id.news_image_30A);
        mImageA.setOnClickListener(this);

        mLoadingV = findViewById(R.id.news_loading_30);
        mStartBtn = findViewById(R.id.news_videoad_playbtn);
        mStartBtn.setOnClickListener(this);
        mReplayContainer = findViewById(R.id.news_videoad_replaycontainer);

        mLookInfo = (TextView) findViewById(R.id.news_videoad_lookinfo_1023);
        mLookInfo.setOnClickListener(this);

        findViewById(R.id.news_videoad_replay).setOnClickListener(this);
        mVideoContainer = (FrameLayout) findViewById(R.id.news_videoad_container_30);

        // Filled in registerScrollListener with the visible rectangle of the scrolling ancestor.
        mSideRect = new Rect();

        mHandler = new WeakHandler(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        // A non-matching template is ignored, and rebinding the same instance returns early so a
        // running video is left alone.
        if (template == null || !(template instanceof TemplateApullNews)) {
            return;
        }

        if (mTemplateApullNews == template) {
            return;
        }

        setVisibility(VISIBLE);

        mTemplateApullNews = (TemplateApullNews) template;

        // With an empty or missing news list the method returns after storing the template, before
        // any view is touched.
        if (mTemplateApullNews != null && mTemplateApullNews.news_list != null
                && mTemplateApullNews.news_list.size() != 0) {
            mApullNewsItem = mTemplateApullNews.news_list.get(0);
        } else {
            return;
        }

        if (mApullNewsItem == null) {
            return;
        }

        updateImage();

        if (mTemplateApullNews.forceHideIgnoreButton) {
            mIngoreBtn.setVisibility(INVISIBLE);
        } else {
            mIngoreBtn.setVisibility(VISIBLE);
        }

        mTitle.setText(mApullNewsItem.title);

        if (mSource != null) {
            if (mApullNewsItem.media == null || TextUtils.isEmpty(mApullNewsItem.media.source)) {
                mSource.setVisibility(GONE);
            } else {
                mSource.setVisibility(VISIBLE);
                mSource.setText(mApullNewsItem.media.source);
            }
        }

        if (mNewsType != null) {
            if (!TextUtils.isEmpty(mApullNewsItem.news_type)) {
                mNewsType.setVisibility(VISIBLE);
                mNewsType.setText(mApullNewsItem.news_type);
                // The negative half-dp top and bottom padding tightens the label vertically, while
                // 3 dp pads each side.
                mNewsType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f),
                        DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));

            } else {
                mNewsType.setVisibility(GONE);
            }
        }

        updateBold();
        updateTheme();

        // 解析视频数据
        videoUrl = null;
        pType = 0;
        // A missing videoad_ext object makes vidObj null, and the resulting exception is
        // swallowed, leaving videoUrl null and pType 0.
        if (!TextUtils.isEmpty(mApullNewsItem.extension)) {
            try {
                JSONObject extObj = new JSONObject(mApullNewsItem.extension);
                JSONObject vidObj = extObj.optJSONObject("videoad_ext");
                videoUrl = vidObj.optString("video_url");
                pType = vidObj.optInt("pType"); // 0 自动播放 其它点击播放
            } catch (Exception e) {
            }
        }

        // Tears down any old player, then puts the poster and start button back before the new
        // item's mode is applied.
        stop();
        reset();

        // Only autoplay on Wi-Fi hides the start button that reset() just showed; otherwise it
        // stays visible.
        if (pType == 0 && NetUtil.isWifiConnected(getContext())) { // 自动播放
            mStartBtn.setVisibility(GONE);
        }

        // stop() may have left -1 here; 0 lets the next scroll event start playback.
        mCurrentStatus = 0; // 等待播放
        hasTipNotWifi = false;
    }

    private void updateImage() {
        // Only the first thumbnail is loaded; with none, the ImageView keeps whatever bitmap it
        // already showed.
        if (mApullNewsItem.thumb_image == null || mApullNewsItem.thumb_image.size() < 1) {
            return;
        }
        NewsThumbImage imageA = mApullNewsItem.thumb_image.get(0);
        ImageLoaderWrapper.getInstance().displayImage(imageA.url, mImageA,
                ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mTemplateApullNews.type),
                mTemplateApullNews.rootScene, mTemplateApullNews.rootSubscene);
    }

    /**
     * Sets or clears fake bold on all three text views every time, because the container is
     * rebound to different items.
     */
    private void updateBold() {
        if (mApullNewsItem.isBold) {
            mSource.getPaint().setFakeBoldText(true);
            mNewsType.getPaint().setFakeBoldText(true);
            mTitle.getPaint().setFakeBoldText(true);
        } else {
            mSource.getPaint().setFakeBoldText(false);
            mNewsType.getPaint().setFakeBoldText(false);
            mTitle.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reports before unregistering, since unregisterScrollListener calls stop(), which nulls
        // the player whose position reportPlayTime reads.
        reportPlayTime();
        unregisterScrollListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent chain is in place once attached, so the scrollable-ancestor search can find a
        // ScrollView or AbsListView.
        registerScrollListener();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // The debounce runs first, so a fast second tap cannot open the page twice or repeat the
        // ignore popup.
        if (isClickTooFast()) {
            return;
        }

        int id = v.getId();
        // Replay only restarts the inline video; the card area, thumbnail, look-info and play
        // button all open the full video page.
        if (id == R.id.news_videoad_replay) {
            replay();
        } else if (v == mRoot || id == R.id.news_image_30A || id == R.id.news_videoad_lookinfo_1023
                || id == R.id.news_videoad_playbtn) {
            // 点击上报
            if (!mTemplateApullNews.click_reported) {
                mTemplateApullNews.click_reported = true;
                ApullReportManager.reportApullSspNewsClick(getContext(), mTemplateApullNews);
                ApullReportManager.reportApullNewsClick(getContext(), mTemplateApullNews);
            }

            // Current position in ms, or 0 without a player, so the full page can continue from
            // where the card was.
            int playTime = mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
            NewsVideoAdPage.startNewsVideoAdPage(getContext(), mTemplateApullNews.getSceneCommData(),
                    mTemplateApullNews, playTime);
        } else if (id == R.id.apull_news_ignore_1023) {
            ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), this, mIngoreBtn, mTemplateApullNews, this);
        }
    }

    @Override
    public void onPause() {
        // Leaves status at -1 (when a player existed) until onResume or onFocus restores 0.
        stop();
        reset();
    }

    @Override
    public void onResume() {
        // Does not restart playback; the next scroll event decides whether to play.
        if (mCurrentStatus == -1) {
            mCurrentStatus = 0;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Reports before stopping for the same reason as onDetachedFromWindow; any exception
            // during teardown is swallowed.
            reportPlayTime();
            stop();
            reset();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back key.
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateApullNews;
    }

    @Override
    public void onFocus(boolean isVisibleToUser) {
        // Losing visibility tears the video down; regaining it only re-arms the scroll logic.
        if (!isVisibleToUser) {
            stop();
            reset();
        } else if (mCurrentStatus == -1) {
            mCurrentStatus = 0;
        }
    }

    private boolean isClickTooFast() {
        long currentTime = SystemClock.uptimeMillis();
        long interval = currentTime - mLastClick;
        // mLastClick moves only on accepted clicks; with taps at 1000, 1300 and 1600 ms, 1300 is
        // dropped (300 < 500) and 1600 passes (600).
        boolean isFast = Math.abs(interval) < mClickInterval;
        if (!isFast) {
            mLastClick = currentTime;
        }
        return isFast;
    }

    // 自动播放 start 注册滚动事件，判断view是否在可播放区域。
    private Rect mSideRect;
    /**
     * Reused buffer for getLocationInWindow so each scroll event allocates nothing.
     */
    private int[] mSrcLocation = new int[2];
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Status -1 is set only by stop() and 3 only by setCompletion(); in both cases
            // scrolling must neither pause nor restart playback, so a stopped or finished video
            // stays put until updateView, onResume, onFocus or a click resets it.
            if (mCurrentStatus == -1 || mCurrentStatus == 3) {
                return;
            }
            // bottomY is the window y of the video area's bottom edge, compared against the
            // ancestor's visible rectangle.
            mVideoContainer.getLocationInWindow(mSrcLocation);
            int bottomY = mSrcLocation[1] + mVideoContainer.getHeight();
            // Pauses when the bottom edge is below the visible area or less than a quarter of the
            // height shows at the top; with top 100, bottom 1800 and height 400, a bottomY of 2000
            // or 180 pauses and 900 plays.
            if (bottomY > mSideRect.bottom || bottomY < mSideRect.top + mVideoContainer.getHeight() / 4) {
                pause();
            } else {
                // Off Wi-Fi, scrolling plays only after the user accepted the mobile-data dialog.
                if (NetUtil.isWifiConnected(getContext()) || hasTipNotWifi) {
                    if (mVideoPlayer == null) { // 没开始播放走自动播放逻辑。
                        if (pType == 0) { // 自动播放
                            // playAuto_reported is a per-template flag, so the autoplay dot is
                            // sent once per item.
                            if (!mTemplateApullNews.playAuto_reported) {
                                mTemplateApullNews.playAuto_reported = true;
                                ApullReportManager.reportApullSspNewsAd(getContext(), mTemplateApullNews,
                                        ApullReportManager.REPORTDOT.ADPLAYAUTO, null);
                            }
                            doPlay();
                        }
                    } else if (mVideoPlayer != null) { // 正在播放走resume
                        resumePlay();
                    }
                }
            }
        }
    };

    /**
     * Without a ScrollView or AbsListView ancestor no listener is added, so such a card never
     * autoplays; the visible rectangle is captured once here.
     */
    private void registerScrollListener() {
        Logger.d(TAG, "registerScrollListener");
        boolean canScroll = false;
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof ScrollView || p instanceof AbsListView) {
                canScroll = true;
                break;
            }
            p = p.getParent();
        }
        if (canScroll) {
            ((View) p).getGlobalVisibleRect(mSideRect);
            // Removing before adding keeps repeated attaches from registering the listener twice.
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        Logger.d(TAG, "unregisterScrollListener");
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Detaching therefore always tears down the player as well as the listener.
        stop();
    }

    /**
     * With no network it only shows a toast; on mobile data without prior consent it asks first,
     * playing on confirm and resetting to the poster on cancel; otherwise it plays directly.
     */
    public void playWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.apull_video_error_net), Toast.LENGTH_SHORT)
                    .show();
        } else if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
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

    private void doPlay() {
        // Without a connection nothing happens, and status and views stay as they were.
        if (!NetUtil.isConnected(getContext())) {
            return;
        }

        try {
            // The VideoView is created lazily and fills the container, centered; stop() removes
            // and nulls it, so the next call builds a fresh one.
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoView(getContext());
                mVideoPlayer.setOnCompletionListener(ContainerApullNews1023.this);
                mVideoPlayer.setOnErrorListener(ContainerApullNews1023.this);
                mVideoPlayer.setOnPreparedListener(ContainerApullNews1023.this);
                mVideoPlayer.setZOrderMediaOverlay(true);

                FrameLayout.LayoutParams layParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layParam.gravity = Gravity.CENTER;
                mVideoContainer.addView(mVideoPlayer, layParam);
            }

            // Skips a player already marked playing; otherwise the URI is set and playback starts
            // from the beginning.
            if (!isPlaying()) {
                mCurrentStatus = 1;

                Uri parse = Uri.parse(videoUrl);
                mVideoPlayer.setVideoURI(parse);
                mVideoPlayer.start();

                mVideoContainer.setVisibility(VISIBLE);
                mReplayContainer.setVisibility(GONE);
                mStartBtn.setVisibility(GONE);
                // Registers this container with the view and tab status registries, keyed by the
                // template's scene, subscene and uniqueid.
                ViewStatusSync.register(mTemplateApullNews.scene, mTemplateApullNews.subscene,
                        mTemplateApullNews.uniqueid, ContainerApullNews1023.this);
                TabStatusSync.register(mTemplateApullNews.scene, mTemplateApullNews.subscene,
                        mTemplateApullNews.uniqueid, ContainerApullNews1023.this);

                Logger.d(TAG, "video start");
            }
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            stop();
            reset();
        }
    }

    private boolean isPlaying() {
        return mCurrentStatus == 1;
    }

    private void resumePlay() {
        if (mVideoPlayer != null && !isPlaying()) {
            // Status is set before start() so the scroll listener sees the player as playing.
            mCurrentStatus = 1;

            mVideoPlayer.start();
            Logger.d(TAG, "video pause");
        }
    }

    private void pause() {
        // Acts only on a playing video, so repeated out-of-view scroll events do nothing after the
        // first pause.
        if (mVideoPlayer != null && isPlaying()) {
            mCurrentStatus = 2;
            mVideoPlayer.pause();
            Logger.d(TAG, "video pause");
        }
    }

    private void stop() {
        if (mVideoPlayer != null) {
            // -1 is set only when a player existed; removing the view and nulling the field makes
            // the next doPlay build a new player.
            mCurrentStatus = -1;
            mVideoPlayer.stopPlayback();
            mVideoContainer.setVisibility(INVISIBLE);
            mVideoContainer.removeAllViews();
            mVideoPlayer = null;
            mHandler.removeCallbacksAndMessages(null);
            Logger.d(TAG, "video stop");
        }
    }

    private void replay() {
        if (mVideoPlayer != null) {
            // -1 tells checkProgress and reportPlayTime that no position has been seen since the
            // restart; with no player, only the replay overlay is hidden.
            lastPlayPosition = -1;
            mCurrentStatus = 1;
            mVideoPlayer.start();
            mVideoPlayer.seekTo(0);
        }
        mReplayContainer.setVisibility(GONE);
    }

    /**
     * Restores the poster, start button and hidden video area, but leaves mCurrentStatus and the
     * player field unchanged, so callers pair it with stop().
     */
    private void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
        mStartBtn.setVisibility(VISIBLE);
        mLoadingV.setVisibility(GONE);
        mImageA.setVisibility(VISIBLE);

        mVideoContainer.setVisibility(INVISIBLE);
        mReplayContainer.setVisibility(GONE);
    }

    // 播放完毕
    private void setCompletion() {
        // Status 3 keeps scroll events from restarting the finished video; the play time is
        // reported only while a player exists.
        mReplayContainer.setVisibility(VISIBLE);
        mLoadingV.setVisibility(GONE);
        mCurrentStatus = 3;
        if (mVideoPlayer != null) {
            reportPlayTime();
        }

        // The completion colour stays on the look-info button until the next updateTheme call.
        int color = getResources().getColor(R.color.video_ad_complete_text);
        mLookInfo.setTextColor(color);
        mLookInfo.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));
    }

    private void reportPlayTime() {
        // ptime_reported is per template, so only the first detach, destroy, tab switch or
        // completion sends the play time.
        if (mTemplateApullNews.ptime_reported) {
            return;
        }

        mTemplateApullNews.ptime_reported = true;
        JSONObject reportExtra = null;
        try {
            // Value in ms; when the live position is 0, for instance with no player, the last
            // polled position is sent instead, which can be -1 right after prepare or replay.
            int playTime = mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
            playTime = playTime == 0 ? lastPlayPosition : playTime;
            reportExtra = new JSONObject();
            reportExtra.put("playTime", playTime);
        } catch (JSONException e) {
        }

        ApullReportManager.reportApullSspNewsAd(getContext(), mTemplateApullNews,
                ApullReportManager.REPORTDOT.ADPLAYTIME, reportExtra);
    }

    // OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion;
        // the UI reset runs through the handler.
        mHandler.sendEmptyMessage(MSG_ERROR);
        return true;
    }

    @Override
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
            case MSG_VIDEOSTART: {
                // Polls every 200 ms until the position moves past 0, then treats the video as
                // visibly started; removing pending copies first keeps a single poll chain.
                if (mVideoPlayer.getCurrentPosition() > 0) {
                    onVideoStart();
                    mHandler.removeMessages(MSG_VIDEOSTART);
                } else {
                    mHandler.removeMessages(MSG_VIDEOSTART);
                    mHandler.sendEmptyMessageDelayed(MSG_VIDEOSTART, 200);
                }
                break;
            }
            case MSG_ERROR:
                reset();
                break;
        }
    }

    // OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Drops pending progress and start polls so none run after the video ends.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_COMPLETION);
    }

    // onPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // The inline video always plays muted.
            mp.setVolume(0, 0);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // When the first frame renders, onVideoStart runs 100 ms later, which may come
                    // before the position polling notices the start.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onVideoStart();
                            }
                        }, 100);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // MSG_VIDEOSTART can be sent twice here, but handleMsg removes pending copies before
            // rescheduling, so the two collapse into one chain.
            mHandler.sendEmptyMessage(MSG_VIDEOSTART);
        }

        // -1 keeps the first progress poll from matching a stale position and showing the spinner.
        lastPlayPosition = -1;
        mHandler.sendEmptyMessage(MSG_VIDEOSTART);
    }

    private void checkProgress() {
        int playTime = mVideoPlayer.getCurrentPosition();
        // Reschedules itself every 500 ms while the position is within the duration; removing
        // first keeps one chain even when onVideoStart runs twice.
        if (playTime <= mVideoPlayer.getDuration()) {
            mHandler.removeMessages(MSG_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
        }

        // While paused, neither the spinner nor lastPlayPosition changes. Positions 3000 then 3000
        // while playing show the spinner; a later 3500 hides it because the last value, 3000, is
        // above 0.
        if (mCurrentStatus != 2) {
            if (lastPlayPosition == playTime && mCurrentStatus == 1) {
                mLoadingV.setVisibility(VISIBLE);
            } else if (mLoadingV.getVisibility() == VISIBLE && lastPlayPosition > 0) {
                mLoadingV.setVisibility(GONE);
            }
            lastPlayPosition = playTime;
        }
    }

    private void onVideoStart() {
        // Hides the poster only once frames are showing, then starts progress polling.
        mLoadingV.setVisibility(GONE);
        mImageA.setVisibility(GONE);
        checkProgress();
    }

    // 点击播放 start
    private void tipNotWIFIAction(OnClickListener certainL, OnClickListener cancelL) {
        // The dialog is built once per container; its tag includes the template's uniqueid, and a
        // failure to show it is swallowed.
        if (mTemplateApullNews != null) {
            if (netPopupWindow == null) {
                String message = getResources().getString(R.string.apull_video_wifinet_tip);
                String pageTag = "APULL_ACTION_DIALOG_NET:" + mTemplateApullNews.uniqueid;
                netPopupWindow = new DialogPopupWindow(getContext(), null, message, pageTag);
                String postbtn = getResources().getString(R.string.apull_video_btn_ok);
                String canclebtn = getResources().getString(R.string.apull_video_btn_cancel);
                netPopupWindow.setPopupBtnText(postbtn, canclebtn);
                netPopupWindow.setPopupTitleVisibility(GONE);
                netPopupWindow.setPopupCertainClickL(certainL);
                netPopupWindow.setPopupCancelClickL(cancelL);
            }
            try {
                netPopupWindow.showAtLocation(mImageA, Gravity.CENTER, 0, 0);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the scene theme colours without rebinding data.
        updateTheme();
    }

    private void updateTheme() {
        ApullContainerNewsUtil.updateTitle(mApullNewsItem, getContext(), mTitle,
                ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ApullContainerNewsUtil.updateDisplayTextColor(getContext(), mSource, sceneTheme);

        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        // A transparent theme colour falls back to the SDK's default font colour; the label and
        // look-info button share the result.
        if (color == Color.TRANSPARENT) {
            color = getContext().getResources().getColor(R.color.apull_common_font_color_4);
        }
        mNewsType.setTextColor(color);
        mNewsType.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));

        mLookInfo.setTextColor(color);
        mLookInfo.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // Reloads the first thumbnail when image loading is switched on or off.
        updateImage();
    }

    @Override
    public void onIgnoreClick(List<String> selectedIDList) {
        // Reports the selected reasons, then hands the template to the ignore action.
        ApullReportManager.reportApullSspNewsIgnore(getContext(), mTemplateApullNews, selectedIDList);
        ApullActionJump.actionIngore(mTemplateApullNews);
    }

    @Override
    public void onTabSelected(int position, String tab) {
        // A tab switch is treated like leaving the page: report the play time once, then tear the
        // video down to its poster.
        try {
            reportPlayTime();
            stop();
            reset();
        } catch (Throwable e) {
        }
    }

}

/*
 * Shows a video inside a FrameLayout overlay that sits over a row of a scrolling list or page,
 * follows that row as it scrolls, and switches between that small frame and a full-screen
 * landscape layout. The factories inflate the layout, then initWithTrackView and initSize turn
 * screen rectangles into layout params, and the scroll listener feeds refreshPosition and
 * setPosition to move the video or pause it when the row leaves view. Playback runs doPlay,
 * prepareVideo, onPrepared and the MSGCODE_PREPARDONE message; from then on MSGCODE_PROGRESS
 * re-posts itself every 500 ms to update the bars, spot stalls and report the near-end event.
 * Completion, errors, timeouts and control hiding all run as loopHandler messages. Most methods
 * read or change the shared currentStatus field. Play, resume and replay first check the network
 * and, on a non-Wi-Fi connection, ask once through a popup whose answer is kept in a static flag.
 */
package com.qihoo360.newssdk.video.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.DialogPopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

/**
 * 视频播放控件：可跟随列表中的条目以小屏播放，并支持横竖屏切换
 */
public class ScreenVideoPlayer extends FrameLayout implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, WeakHandler.IWeakHandleMsg {

    /**
     * Read once per instance; it gates the log helper and the stack trace printed when thumbnail
     * capture fails.
     */
    private final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Message codes for loopHandler, each matched by a case in handleMsg; PROGRESS drives the 500
     * ms refresh loop and HIDEPRO the 3 s auto-hide of the controls.
     */
    private final int MSGCODE_PROGRESS = 1;
    private final int MSGCODE_HIDEPRO = 2;
    private final int MSGCODE_SHOWPAUSE = 3;
    private final int MSGCODE_PREPARDONE = 4;
    private final int MSGCODE_COMPLETION = 5;
    private final int MSGCODE_PLAYINGOUT = 6;
    private final int MSGCODE_CHECK_ONINFOSTART = 7;
    /**
     * Static, so one non-Wi-Fi confirmation covers every player in the process: once it is true,
     * the play, resume and replay paths and the connectivity receiver skip the popup.
     */
    public static boolean hasTipNotWifi = false;
    /**
     * Set as follows: INITED by setLoadingStatus, PREPARING by doPlay and prepareVideo, PREPARED
     * by onPrepared, PLAYING by the PREPARDONE message, resumePlay and rePlay, PAUSING by pause,
     * and COMPLETED by the completion message.
     */
    public enum STATUS {
        INITED(0), PREPARING(1), PREPARED(5), PLAYING(2), PAUSING(3), COMPLETED(4);
        private int code;

        private STATUS(int code) {
            this.code = code;
        }
    };
    public interface OnCompletionListener {
        public void onCompletion();
    }
    /**
     * Saved by onPagePause so that onPageResume restarts playback only when the video was PLAYING
     * before the page paused.
     */
    private STATUS pauseBeforeStatus;
    private AudioManager mAudioManager;
    private WeakHandler loopHandler;
    private boolean isSeekbarTracking = false;
    private int maxVolume;
    /**
     * Observer and scroll listener kept so that doPlay can attach the listener again and stop can
     * detach it.
     */
    private ViewTreeObserver remoteObserver;
    private ViewTreeObserver.OnScrollChangedListener remoteChangeL;
    /**
     * Last playback position seen by the progress loop, in ms, with -1 meaning none yet; it is the
     * seek target on resume, the baseline for stall detection and the value stored in infoData on
     * destroy.
     */
    private int lastPlayPosition = -1;
    private VideoView mVideoView;
    private ImageView mPlayBtn;
    private View mProgressContainer;
    private SeekBar mSeekBar;
    private ProgressBar mMiniSeekBar;
    private TextView mSeekProgressText;
    private TextView mSeekProgressDuration;
    private TextView mTitleV;
    private ViewGroup mVideoContainer;
    private ViewGroup mSideContainer;
    /**
     * remoteLp places the video container inside the side container and origiLp places the side
     * container in its parent; onScreenChange puts both back when leaving full screen.
     */
    private FrameLayout.LayoutParams remoteLp;
    private FrameLayout.LayoutParams origiLp;
    private ImageView mScreenBtn;
    private ImageView mBackV;
    /**
     * Both seek bars run from 0 to 1000, so a position maps to position / duration * 1000; 30000
     * ms of 120000 ms gives 250.
     */
    private final float maxProgress = 1000.0f;
    private VideoPlayData mVideoData;
    private String uniqueId;
    private VideoInfoData infoData;
    /**
     * mSideRect is the parent's visible screen area that bounds the small video; mRemoteRect is
     * the video's own screen rectangle, which setPosition rewrites after each scroll.
     */
    private Rect mSideRect;
    private Rect mRemoteRect;
    /**
     * Delay in ms before the progress bar, play button and title fade out.
     */
    private final int hideDuration = 3000;
    private ImageView mPagePauseThumbV;
    /**
     * Frame captured when the surface is destroyed and shown by surfaceCreated until playback
     * renders again; it is recycled whenever it is replaced or the player is destroyed.
     */
    private Bitmap mLastthumb;
    private VideoSeekProgressView mTouchProgressView;
    private ValumeProgressView mVolumeProgressView;
    private GestureDetector mDetector;
    /**
     * Surface sizes kept as "width,height" strings; onPrepared sends PREPARDONE at once when they
     * match and 400 ms later when they differ.
     */
    private String lastSurfaceW = "";
    private String currentSurfaceW = "";
    private STATUS currentStatus;
    /**
     * -999 means the activity's requested orientation has not been recorded yet; doPlay records it
     * once, and destory restores it only when it was recorded.
     */
    private int orginalOriType = -999;
    private OnCompletionListener onCompletionListener;
    private OrientationEventListener orientationL;
    /**
     * When false, doPlay and the orientation sensor listener leave the activity's requested
     * orientation alone.
     */
    private boolean autoOriEnable = true;
    /**
     * When true, entering full screen also makes the window full screen through Tools, and
     * returning to portrait restores the saved window attributes.
     */
    private boolean isSupportChangeFeture = false;
    private VideoReceiver videoReceiver;
    /**
     * Set when the player is laid out while the device is in landscape; onSizeChanged then re-runs
     * initWithTrackView, and onScreenChange restores the small layout only under a shape check.
     */
    private boolean needRefreshOnPortrait;
    /**
     * Baseline sensor angle in degrees for the orientation listener; -2 tells it to take the next
     * reading as the new baseline.
     */
    private int startRotation;
    /**
     * isDestroyed and isStoped make destory and stop run once each; doPlay clears both so that a
     * new playback can be stopped again.
     */
    private boolean isDestroyed;
    private boolean isStoped;
    private boolean pagePaused;
    /**
     * True until the finishvideo event has been sent for the current run; set again by a new video
     * and by rePlay, and while false setVideoPlayData skips the play-length report.
     */
    private boolean isNeedReportTime = true;
    /**
     * Cached duration in ms; 0 makes getVideoDuration recompute it.
     */
    private int videoDuration;
    private boolean isPortrait = true;
    private boolean isShowTitle = false;
    private DialogPopupWindow netPopupWindow;
    private String playerPlace = "default";
    private String referer;
    /**
     * Reused buffers for the track view's visible rectangle and global offset, filled on every
     * scroll event.
     */
    private Rect mTrackRect;
    private Point mTrackPoint;
    private View mMirrorTrackView;
    private ViewGroup mMirrorParentView;
    private View mReplayBtn;
    /**
     * When false, setPosition moves the video with the row but never pauses or stops it.
     */
    private boolean pauseOnSide = true;
    private FrameLayout mReplayContainer;
    private View mLoadingView;
    /**
     * Copy of the window attributes taken just before going full screen, applied again when
     * returning to portrait.
     */
    private WindowManager.LayoutParams mWindowAttr;
    private VideoTimer mVideoTimer;

    /**
     * Walks up from trackView to the first ScrollView or AbsListView ancestor; only when one
     * exists does it inflate a player, size it against that ancestor, optionally add it to the
     * decor view and place it over the row. Returns null when trackView is null or nothing scrolls
     * above it.
     */
    public static ScreenVideoPlayer createAutoScroll(Context context, View trackView,
            boolean puttoDecor) {
        ScreenVideoPlayer player = null;
        if (trackView != null) {
            boolean needAddListener = false;
            ViewParent parent = trackView.getParent();
            while (parent != null) {
                if (parent instanceof ScrollView || parent instanceof AbsListView) {
                    needAddListener = true;
                    break;
                }
                parent = parent.getParent();
            }
            if (needAddListener) {
                // The cast requires the root of this layout to be a ScreenVideoPlayer.
                player = (ScreenVideoPlayer) View.inflate(context,
                        R.layout.newssdk_widget_videoplay, null);
                // parent is the scrolling ancestor found above; the loop broke on it, so it is not
                // null here.
                player.initWithTrackView(trackView, (ViewGroup) parent, puttoDecor);
                player.refreshPosition();
            }
        }
        return player;
    }

    /**
     * Sizes the player from smallRect alone: with no side rect the side container gets -1
     * (MATCH_PARENT) for both sides and no margins, and the video container takes smallRect's
     * width and height with no offsets.
     */
    public static ScreenVideoPlayer createSimple(Context context, Rect smallRect) {
        ScreenVideoPlayer player = (ScreenVideoPlayer) View.inflate(context,
                R.layout.newssdk_widget_videoplay, null);
        player.initSize(smallRect, null,null);
        return player;
    }

    /**
     * True when a Window with a decor view can be reached from v, which is where initWithTrackView
     * attaches the player.
     */
    public static boolean isSupportScreenPlay(View v) {
        Window window = getWindow(v);
        if (window != null && window.getDecorView() != null) {
            return true;
        }
        return false;
    }

    public ScreenVideoPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ScreenVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor the children are not bound and super.onFinishInflate is skipped.
        if (!this.isInEditMode()) {
            initView();
            super.onFinishInflate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching tears the player down; destory is guarded by isDestroyed, so the later
        // removeView it posts does not run teardown twice.
        destory();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After a landscape setup, each size change measures the row again and recomputes the
        // small layout so it is right once the device is back in portrait.
        if (needRefreshOnPortrait) {
            this.initWithTrackView(mMirrorTrackView, mMirrorParentView, true);
        }
    }

    /**
     * Binds the child views, wires the player and control listeners, creates the handler,
     * registers the connectivity receiver and sets up gestures and a disabled orientation
     * listener. The volume overlay starts at the current music volume as a fraction: volume 6 of
     * 15 gives 0.4.
     */
    private void initView() {
        mVideoView = (VideoView) this.findViewById(R.id.vp_videov);
        mPlayBtn = (ImageView) this.findViewById(R.id.vp_playbtn);
        mProgressContainer = this.findViewById(R.id.vp_progresscontainer);
        mTitleV = (TextView) this.findViewById(R.id.vp_title);
        mBackV = (ImageView) this.findViewById(R.id.vp_closebtn);
        mBackV.setOnClickListener(this);
        mReplayContainer = (FrameLayout) this.findViewById(R.id.vp_replaycontainer);
        mReplayBtn = this.findViewById(R.id.vp_replay);
        mSeekBar = (SeekBar) this.findViewById(R.id.vp_progressbar);
        mMiniSeekBar = (ProgressBar) this.findViewById(R.id.vp_progressbarmini);
        mSeekProgressText = (TextView) this.findViewById(R.id.vp_progresstext);
        mSeekProgressDuration = (TextView) this.findViewById(R.id.vp_progressduration);
        mScreenBtn = (ImageView) this.findViewById(R.id.vp_switchscreen);
        mLoadingView = this.findViewById(R.id.vp_loading);
        mPagePauseThumbV = (ImageView) this.findViewById(R.id.vp_shadow);
        mTouchProgressView = (VideoSeekProgressView) this.findViewById(R.id.vp_touchprogresscontainer);
        mVolumeProgressView = (ValumeProgressView) this.findViewById(R.id.vp_volumecontainer);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        // Puts the video surface in the media overlay layer so that it draws above the window and
        // the other views can still draw on top of it.
        mVideoView.setZOrderMediaOverlay(true);
        mVideoContainer = (ViewGroup) this.findViewById(R.id.vp_videoContainer);
        mSideContainer = (ViewGroup) this.findViewById(R.id.vp_videocc);
        mScreenBtn.setOnClickListener(this);
        mReplayBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.newssdk_ic_seekbarthumb));
        // Thumb offset 0 keeps the thumb drawn inside the bar's own bounds at both ends.
        mSeekBar.setThumbOffset(0);
        mSeekBar.setMax((int) maxProgress);
        mMiniSeekBar.setMax((int) maxProgress);
        mPlayBtn.setOnClickListener(this);
        // The handler holds this player through WeakHandler, and handleMsg receives every message
        // code.
        loopHandler = new WeakHandler(this);
        registerReceiver();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeProgressView.setProgressPer(currentVolume * 1.0f / maxVolume);
        initGesture();
        isDestroyed = false;
        isStoped = false;
        initOrientationListener();
        mTrackPoint = new Point();
        mVideoTimer = new VideoTimer();
    }

    private void initGesture() {
        View videoContainer = this.findViewById(R.id.vp_videoContainer);
        videoContainer.setOnTouchListener(this);
        mDetector = new GestureDetector(getContext(),new TouchGestureL());
    }

    /**
     * Created disabled; transVideoOragation enables it 1 s after a manual switch, with
     * startRotation set to -2. The first reading becomes the baseline, and once the device turns
     * more than 30 degrees from it, the listener disables itself and, if auto orientation is on,
     * hands the activity back to the full sensor. Example: baseline 350 and reading 20 give |330|,
     * folded to 30, so nothing happens; a reading of 25 gives 35 and triggers.
     */
    private void initOrientationListener() {
        orientationL = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    if (startRotation==-2) {
                        startRotation=orientation;
                    }

                    int deta = Math.abs(startRotation - orientation);

                    // Folds the difference across the 0/360 wrap so the angle is always the
                    // shorter arc, from 0 to 180.
                    if (deta > 180) {
                        deta = 360 - deta;
                    }

                    if ( deta > 30) {
                        this.disable();
                        if(autoOriEnable) {
                            Activity a = getActivity(getContext());
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        orientationL.disable();
    }

    public void setAutoOrientationEnable(boolean e) {
        this.autoOriEnable = e;
    }

    public void setOnCompletionListener (OnCompletionListener l) {
        this.onCompletionListener = l;
    }

    /**
     * Only hides the title at once; when enabled, it shows on the next doPlay, rePlay or
     * SHOWPAUSE.
     */
    public void setShowTitleEnable(boolean e) {
        this.isShowTitle = e;
        if (!isShowTitle) {
            if (mTitleV != null) {
                mTitleV.setVisibility(View.GONE);
            }
        }
    }

    public void setAutoPauseOnSide(boolean autoPauseOnSide) {
        this.pauseOnSide = autoPauseOnSide;
    }

    /**
     * The replay click listener stays on the original vp_replay view, so a custom view must handle
     * its own clicks, for example by calling rePlayWithNetCheck.
     */
    public void replaceReplayContainer(View customView) {
        mReplayContainer.removeAllViews();
        mReplayContainer.addView(customView);
    }

    /**
     * Null data is ignored. When the new data is another object with a different URI, the play
     * length of the old video is reported first (unless finishvideo has already been sent), and
     * the report flag is set again. The same object or the same URI keeps the flag as it is. The
     * cached duration is cleared so it is read again for the new video.
     */
    public void setVideoPlayData(VideoPlayData data) {
        if (data != null) {
            try {
                if (mVideoData!=null) {
                    if (mVideoData!=data && !mVideoData.uri.equals(data.uri)) {
                        // 发送上一条视频的播放长度
                        if (isNeedReportTime) {
                            reportVideoFinishPlayLength();
                        }
                        isNeedReportTime = true;
                    }
                }
            } catch (Throwable e) {

            }
            this.mVideoData = data;
            videoDuration = 0;
            // Shows the duration string exactly as supplied; getVideoDuration parses it only as a
            // fallback.
            mSeekProgressDuration.setText(mVideoData.duration+"");
            mTitleV.setText(mVideoData.title);
        }
    }

    public void setTempleteInfoData(VideoInfoData data) {
        this.infoData = data;
    }

    public VideoPlayData getVideoData() {
        return mVideoData;
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    public String getUniqueId() {
        return uniqueId == null ? "" : uniqueId;
    }

    /**
     * Requires setUniqueId with a non-null value first; otherwise this throws.
     */
    public boolean checkUniqueIdEqual(String otherId) {
        return uniqueId.equals(otherId);
    }

    public void setPlayerPlace(String place) {
        this.playerPlace = place;
    }

    public void setRefer(String refer) {
        this.referer = refer;
    }

    public void setSupportChangeFeture(boolean e) {
        isSupportChangeFeture = e;
    }

    /**
     * Measures the row's and the parent's visible screen rectangles, rebuilds the row's full
     * height when it is clipped, and passes both with the decor bounds to initSize. It then
     * attaches the scroll listener, optionally adds the player to the decor view, and in landscape
     * applies the full-screen layout at once and marks the small layout for refresh.
     */
    public void initWithTrackView(View mirrorTrackView, ViewGroup mirrorParentView, boolean putToDecor) {
        mMirrorTrackView = mirrorTrackView;
        mMirrorParentView = mirrorParentView;
        if (mTrackRect == null) {
            mTrackRect = new Rect();
        }
        mMirrorTrackView.getGlobalVisibleRect(mTrackRect);
        // Starts as the area below a 42 dp top band down to the screen bottom, then is passed to
        // getGlobalVisibleRect, which fills it with the parent's visible area.
        Rect parrentRect = new Rect();
        int dipHeight = DensityUtil.dip2px(getContext(), 42);
        int h = DensityUtil.getScreenHeight(getContext());
        parrentRect.set(0, dipHeight, DensityUtil.getScreenWidth(getContext()), h);
        mirrorParentView.getGlobalVisibleRect(parrentRect);
        ViewGroup decorView = (ViewGroup) getWindow(mMirrorTrackView).getDecorView();
        // A clipped row has a shorter visible rectangle, so its real height is rebuilt from the
        // edge that is still inside. Example: height 300 and visible 100..250: if 100 is above the
        // parent top, top becomes 250-300 = -50; otherwise bottom becomes 100+300 = 400.
        if (mTrackRect.height() < mMirrorTrackView.getHeight()) {
            if (mTrackRect.top < parrentRect.top) {
                mTrackRect.top = mTrackRect.bottom - mMirrorTrackView.getHeight();
            } else {
                mTrackRect.bottom = mTrackRect.top + mMirrorTrackView.getHeight();
            }
        }
        Rect decorRect = new Rect();
        decorView.getGlobalVisibleRect(decorRect);
        initSize(mTrackRect, parrentRect, decorRect);
        // Removing before adding keeps one registration when this runs again, for example from
        // onSizeChanged.
        mMirrorTrackView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        mMirrorTrackView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Stores the same observer and listener so that doPlay and stop can attach and detach them
        // later.
        setPositionChangeL(mMirrorTrackView.getViewTreeObserver(), scrollListener);
        if (putToDecor) {
            try {
                // Added only when unparented, since adding a view that already has a parent
                // throws; any failure is caught here.
                if (getParent() == null) {
                    decorView.addView(this);
                }
            } catch (Exception e) {
            }
        }
        // Laid out while already in landscape: go full screen now and let onSizeChanged refresh
        // the small layout later.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            needRefreshOnPortrait = true;
            onScreenChange(false);
        } else {
            needRefreshOnPortrait = false;
        }
    }

    /**
     * @param remoteRect 视频起始位置实际大小 如果给予了marginbottom 可能会在原有的位置上变化
     * @param sideRect 小视频矩阵区域 如果小视频位置会变动 一定要及时刷新
     * @param screenRect 窗口根视图的可见区域
     */
    public void initSize(Rect remoteRect, Rect sideRect, Rect screenRect) {
        // Does nothing when remoteRect is null. The side container is sized to sideRect, or
        // MATCH_PARENT when it is null or 0 wide or high, and pinned to the bottom with margins to
        // the screen edges. The video container is sized to remoteRect and offset by its distance
        // from sideRect. Example: screen 0,0,1080,1920, side 0,150,1080,1920, remote
        // 0,400,1080,1008: all side margins are 0, and the video is 1080x608 with topMargin 250.
        if (remoteRect!=null) {
            log("initSize");
            mSideRect = sideRect;
            mRemoteRect = new Rect(remoteRect);
            int sideW = mSideRect != null ? (mSideRect.width() == 0 ? -1 : mSideRect.width()) : -1;
            int sideH = mSideRect != null ? (mSideRect.height() == 0 ? -1 : mSideRect.height()) : -1;
            origiLp = new FrameLayout.LayoutParams(sideW, sideH);
            origiLp.gravity = Gravity.BOTTOM;
            if (screenRect != null && screenRect.height()>0) {
                // Needs a non-null sideRect whenever screenRect has height; initWithTrackView
                // always passes both together.
                origiLp.bottomMargin = Math.max(0, screenRect.bottom - mSideRect.bottom);
                origiLp.leftMargin = Math.max(0, mSideRect.left - screenRect.left);
                origiLp.rightMargin = Math.max(0, screenRect.right - mSideRect.right);
            }
            mSideContainer.setLayoutParams(origiLp);
            int remoteW = remoteRect != null ? (remoteRect.width() == 0 ? -1 : remoteRect.width()) : -1;
            int remoteH = remoteRect != null ? (remoteRect.height() == 0 ? -1 : remoteRect.height()) : -1;
            remoteLp = new FrameLayout.LayoutParams(remoteW, remoteH);
            if (mSideRect != null && remoteRect != null) {
                remoteLp.leftMargin = remoteRect.left - mSideRect.left;
                remoteLp.topMargin = remoteRect.top - mSideRect.top;
                remoteLp.rightMargin = mSideRect.right - remoteRect.right;
            }
            mVideoContainer.setLayoutParams(remoteLp);
        }
    }

    /**
     * 设置分享按钮的点击事件
     * @param l
     */
    public void setOnShareClick(OnClickListener l) {
        View v = findViewById(R.id.vp_reshare);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    public void setPositionChangeL(ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener l) {
        this.remoteObserver = observer;
        this.remoteChangeL = l;
    }

    /**
     * getGlobalVisibleRect fills the visible rectangle and the global offset of the row's origin,
     * and returns whether any of it is on screen; all three go to setPosition.
     */
    public void refreshPosition() {
        if (mMirrorTrackView != null) {
            setPosition(mMirrorTrackView.getGlobalVisibleRect(mTrackRect, mTrackPoint), mTrackRect, mTrackPoint);
        }
    }

    /**
     * Works only in small mode with a tracked row. It first decides from visibility whether to
     * pause or stop, then moves the video container so its top-left corner follows p, keeping its
     * size, and records that rectangle as mRemoteRect.
     */
    public void setPosition(boolean notFullScreen, Rect rect, Point p) {
        if (!isWholeScreen() && mMirrorTrackView != null) {
            // An offset of (0,0) with a visible height equal to the container's is handled by
            // pushing p.y 100 px past the side rect, on the side the video was last seen. Example:
            // side top 150, video height 608 and video top 100: p.y = 150-608-100 = -558, moving
            // it fully out of view.
            if (p.x == 0 && p.y==0 && rect.height() == mVideoContainer.getHeight()) {
                // 只能模拟操作
                if (mRemoteRect.top < mSideRect.top) {
                    p.y = mSideRect.top - mRemoteRect.height()-100;
                } else if (mRemoteRect.bottom > mSideRect.bottom) {
                    p.y = mSideRect.bottom + 100;
                }
            }
            if (rect != null) {
                try {
                    boolean mShouldPause = true;
                    int currentHeight = rect.bottom - rect.top;
                    // Keeps playing while more than three fifths of the row shows: a 600 px row
                    // gives 360, so 400 visible keeps playing and 300 visible pauses.
                    int targetHeight = mMirrorTrackView.getHeight() * 3 / 5;
                    // 跟踪的条目完全不可见时始终暂停，可见时仅在可见高度不足时暂停
                    if (notFullScreen && currentHeight > targetHeight) {
                        mShouldPause = false;
                    }
                    if (!pauseOnSide) {
                        mShouldPause = false;
                    }
                    if (mShouldPause) {
                        // A playing video is paused; a preparing or prepared one is stopped and
                        // its container hidden. Other states are left alone.
                        switch (currentStatus) {
                            case PLAYING:
                                pause();
                                log("setPosition status === pause");
                                break;
                            case PREPARING:
                            case PREPARED:
                                log("setPosition status === stop -> reset");
                                stop();
                                mVideoContainer.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {

                }
                // The visible rectangle is replaced by a container-sized one at p: p (0,-200) and
                // a 1080x608 container give 0,-200,1080,408.
                rect.left = p.x;
                rect.top = p.y;
                rect.right = rect.left + mVideoContainer.getWidth();
                rect.bottom = rect.top + mVideoContainer.getHeight();
                mRemoteRect.set(rect);
                int lm = rect.left - mSideRect.left;
                int tm = rect.top - mSideRect.top;
                // layout() moves the container at once without waiting for a layout pass; the
                // margins are updated too so a later layout keeps the same place.
                mVideoContainer.layout(lm, tm,
                        rect.right - mSideRect.left, rect.bottom - mSideRect.top);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoContainer.getLayoutParams();
                lp.leftMargin = lm;
                lp.topMargin = tm;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int position = (int) (progress / maxProgress * getVideoDuration());
            mVideoView.seekTo(position);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the thumb is held, setSeekProgress leaves both bars alone so the loop does not
        // pull the thumb back.
        this.isSeekbarTracking = true;
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekbarTracking = false;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.vp_playbtn) {
                onStartBtnClick();
            } else if (v.getId() == R.id.vp_replay) {
                rePlayWithNetCheck();
            } else if (v.getId() == R.id.vp_switchscreen) {
                switchScreenPlaySize();
            } else if (v.getId() == R.id.vp_closebtn) {
                switchScreenPlaySize();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The completed state is left to the replay button. A playing VideoView is paused, a paused
     * one resumes with a network check and a continuevideo report, and any other state starts a
     * new playback.
     */
    public void onStartBtnClick() {
        if (currentStatus == STATUS.COMPLETED) {
            return;
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            pause();
        } else if (isPause()) {
            resumePlayWithNetCheck();
            reportAction("continuevideo");
        } else {
            playWithNetCheck();
        }
    }

    /**
     * Returns the cached value first, then the VideoView's duration, then the duration string
     * converted by TimeUtils and multiplied by 1000; whatever is found is cached in videoDuration.
     * If transforTime yields 95, the result is 95000. If parsing throws, the VideoView's
     * non-positive value is returned.
     */
    private int getVideoDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        } else {
            videoDuration = mVideoView.getDuration();
            if (videoDuration > 0) {
                return videoDuration;
            } else {
                try {
                    videoDuration = TimeUtils.transforTime(mVideoData.duration) * 1000;
                } catch (Exception e) {

                }
                return videoDuration;
            }
        }
    }

    /**
     * When the VideoView reports 0, which it does before playing or after release, this falls back
     * to lastPlayPosition and may return -1.
     */
    public int getCurrentPosition() {
        int currentPos = mVideoView != null ? mVideoView.getCurrentPosition() : 0;
        return currentPos == 0 ? lastPlayPosition : currentPos;
    }

    /**
     * Reached either from the first-frame info callback or from the CHECK_ONINFOSTART polling; it
     * removes the black background, the thumbnail and the spinner.
     */
    private void onVideoPlayStart() {
        log("-----> onVideoPlayStart");
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
        mPagePauseThumbV.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Does nothing when completed or already paused, so repeated calls do not send stopvideo
     * twice. It stops the progress and auto-hide messages, queues the controls to show, pauses the
     * video and the play timer.
     */
    public void pause() {
        log("-----> pause");
        if (currentStatus == STATUS.COMPLETED || currentStatus == STATUS.PAUSING) {
            return;
        }
        hideLoading();
        loopHandler.removeMessages(MSGCODE_HIDEPRO);
        loopHandler.removeMessages(MSGCODE_PROGRESS);
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
        loopHandler.sendEmptyMessage(MSGCODE_SHOWPAUSE);
        mVideoView.pause();
        currentStatus = STATUS.PAUSING;
        if (mVideoData!=null) {
            reportAction("stopvideo");
        }
        mVideoTimer.onVideoPause();
    }

    public boolean isPause() {
        return currentStatus == STATUS.PAUSING;
    }

    public boolean isPlaying() {
        return currentStatus == STATUS.PLAYING;
    }
    public boolean isCompleteed() {
        return currentStatus == STATUS.COMPLETED;
    }

    /**
     * No network shows a toast. On a non-Wi-Fi network with no earlier consent, a popup appears:
     * confirm resumes (or replays when completed) and records consent, while cancel, or closing
     * without consent, keeps the video paused. Otherwise playback resumes directly.
     */
    public void resumePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
            tipNotWIFIAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStatus == STATUS.COMPLETED) {
                        rePlay();
                    } else {
                        resumePlay();
                    }
                    hasTipNotWifi = true;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!hasTipNotWifi) {
                        pause();
                    }
                }
            });
        } else {
            if (currentStatus == STATUS.COMPLETED) {
                rePlay();
            } else {
                resumePlay();
            }
        }
    }
    /**
     * Checks the network again because it is also called directly. It sets PLAYING before start so
     * the progress loop treats the next ticks as playing.
     */
    public void resumePlay() {
        log("-----> resumePlay");
        if (!NetUtil.isConnected(getContext())) {
            String errorTip = getResources().getString(R.string.video_error_net);
            Toast.makeText(getContext(), errorTip, Toast.LENGTH_SHORT).show();
        } else {
            Object errorTag = mLoadingView.getTag();
            // After a timeout toast the tag is "hasTip"; it becomes "knowTip" so that showLoading
            // stops arming the timeout for this player.
            if (errorTag!=null && "hasTip".equals(errorTag)) {
                mLoadingView.setTag("knowTip");
            }
            currentStatus = STATUS.PLAYING;
            mVideoView.start();
            // If the VideoView restarted at 0, for example after its surface was recreated, it
            // seeks back to the last known position.
            if (lastPlayPosition > 0 && mVideoView.getCurrentPosition()==0) {
                mVideoView.seekTo(lastPlayPosition);
            }
            hideViewByAni(mPlayBtn);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            // Restarts the 500 ms progress loop that pause stopped.
            setSeekProgress();
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
            mVideoTimer.onVideoResume();
        }
    }

    /**
     * Same network flow as resumePlayWithNetCheck, except that cancelling or closing without
     * consent resets the controls to the play button instead of pausing.
     */
    public void playWithNetCheck() {
        reportClick();
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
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
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!hasTipNotWifi) {
                        reset();
                    }
                }
            });
        } else {
            doPlay();
        }
    }

    /**
     * Sets the spinner visible directly instead of through showLoading, so no timeout is armed,
     * and a later showLoading sees it visible and arms none either.
     */
    public void setLoadingStatus() {
        currentStatus = STATUS.INITED;
        mVideoView.setBackgroundColor(Color.BLACK);
        mProgressContainer.setVisibility(View.GONE);
        mMiniSeekBar.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Needs video data with a URI. It clears the stop and destroy guards, shows the container and
     * controls, attaches the surface callback and scroll listener again (removing them first to
     * avoid duplicates), shows the spinner with its timeout and starts preparing. It then switches
     * the activity to the full sensor and keeps the screen on for the whole playback.
     */
    public void doPlay() {
        if (mVideoData == null || mVideoData.uri == null) {
            return;
        }
        isDestroyed = false;
        isStoped = false;
        mVideoContainer.setVisibility(View.VISIBLE);
        currentStatus = STATUS.PREPARING;
        mProgressContainer.setVisibility(View.VISIBLE);
        if (isShowTitle) {
            mTitleV.setVisibility(View.VISIBLE);
            if (isWholeScreen()) {
                mBackV.setVisibility(View.VISIBLE);
            }
        }
        mMiniSeekBar.setVisibility(View.GONE);
        mVideoView.setBackgroundColor(Color.BLACK);
        hideViewByAni(mReplayContainer);
        mPlayBtn.setVisibility(View.GONE);
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
        mVideoView.getHolder().removeCallback(videoCallBack);
        mVideoView.getHolder().addCallback(videoCallBack);
        loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
        if (remoteObserver != null && remoteChangeL != null) {
            this.remoteObserver.removeOnScrollChangedListener(remoteChangeL);
            this.remoteObserver.addOnScrollChangedListener(remoteChangeL);
        }
        showLoading();
        if(mVideoData.uri!=null) {
            prepareVideo(mVideoData);
        }
        Activity a = getActivity(getContext());
        if (a!=null && autoOriEnable) {
            // Only the first play records the activity's orientation, so later plays do not
            // overwrite it with the full-sensor value set here.
            if (orginalOriType==-999) {
                orginalOriType = a.getRequestedOrientation();
            }
            if (orginalOriType != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
        reportAction("playvideo");
        if (a!=null) {
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Sets the URI and calls start and seekTo at once; VideoView holds both until the player is
     * prepared. The start position is zeroed after use so only the first preparation seeks.
     */
    public void prepareVideo(VideoPlayData data) {
        if (data.uri != null) {
            mVideoView.setVideoURI(data.uri);
            mVideoView.start();
            if (data.startPosition > 0) {
                mVideoView.seekTo(data.startPosition);
                data.startPosition = 0;
            }
            currentStatus = STATUS.PREPARING;
        }
    }

    /**
     * Here cancel and dismiss have no handlers, so the replay screen simply stays.
     */
    public void rePlayWithNetCheck() {
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isWifiConnected(getContext()) && !hasTipNotWifi) {
            tipNotWIFIAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rePlay();
                    hasTipNotWifi = true;
                }
            }, null, null);
        } else {
            rePlay();
        }
    }

    /**
     * Restarts from 0. lastPlayPosition goes back to -1 so stall detection and resume seeking
     * start fresh, and the finish report flag is set again. The play length of the run that just
     * ended is reported before the timer is reset by onVideoReplay; reversing the two would report
     * the new run.
     */
    public void rePlay() {
        try {
            isNeedReportTime = true;
            mProgressContainer.setVisibility(View.VISIBLE);
            if (isShowTitle) {
                mTitleV.setVisibility(View.VISIBLE);
                if (isWholeScreen()) {
                    mBackV.setVisibility(View.VISIBLE);
                }
            }
            mMiniSeekBar.setVisibility(View.GONE);
            hideViewByAni(mPlayBtn);
            hideViewByAni(mReplayContainer);
            mVideoView.getHolder().removeCallback(videoCallBack);
            mVideoView.getHolder().addCallback(videoCallBack);

            loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            mPlayBtn.setImageResource(R.drawable.newssdk_ic_videopause);
            mVideoView.start();
            mVideoView.seekTo(0);
            lastPlayPosition = -1;
            setSeekProgress();
            currentStatus = STATUS.PLAYING;
            if (mVideoData != null) {
                reportAction("replayvideo");
            }
            reportVideoFinishPlayLength();
            mVideoTimer.onVideoReplay();
        } catch (Exception e) {

        }
    }

    /**
     * Runs once until doPlay clears isStoped. The play length is reported before stopPlayback,
     * then the scroll listener is detached and all pending handler messages are dropped, including
     * the progress loop and the loading timeout.
     */
    public void stop() {
        try {
            if (!isStoped) {
                reportVideoFinishPlayLength();
                mVideoView.stopPlayback();
                if (remoteObserver != null && remoteChangeL != null) {
                    this.remoteObserver.removeOnScrollChangedListener(remoteChangeL);
                }
                loopHandler.removeCallbacksAndMessages(null);
                isStoped = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Changes only the UI back to a play button; it does not touch the status or the player.
     */
    public void reset() {
        mPlayBtn.setImageResource(R.drawable.newssdk_ic_videoplay);
        mPlayBtn.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * A tap while playing or paused toggles the controls: visible ones hide now, hidden ones show
     * and hide again after 3 s. Other states start playback unless the spinner is showing; a
     * completed video ignores taps.
     */
    public void onVideoClick() {
        if (currentStatus == STATUS.COMPLETED)
            return;
        if (currentStatus == STATUS.PLAYING || isPause()) {
            if (mProgressContainer.getVisibility() == View.VISIBLE) {
                loopHandler.sendEmptyMessage(MSGCODE_HIDEPRO);
            } else {
                loopHandler.removeMessages(MSGCODE_HIDEPRO);
                loopHandler.sendEmptyMessage(MSGCODE_SHOWPAUSE);
                loopHandler.sendEmptyMessageDelayed(MSGCODE_HIDEPRO, hideDuration);
            }
        } else if (!isLoading()) {
            playWithNetCheck();
        }
    }

    private boolean isLoading() {
        return mLoadingView.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * One tick of the progress loop. Example: position 30000 of 120000 ms sets both bars to 250,
     * and 40% buffered sets the secondary progress to 400. The tick sends finishvideo within 3000
     * ms of the end and re-posts itself after 500 ms.
     */
    public void setSeekProgress() {
        int percent = computeCurrentProgress();
        if (!isSeekbarTracking) {
            mSeekBar.setProgress(percent);
            mMiniSeekBar.setProgress(percent);
        }
        int currentPosition = mVideoView.getCurrentPosition();
        mSeekProgressText.setText(TimeUtils.transforSecond(currentPosition));
        int s = (int) (mVideoView.getBufferPercentage() * maxProgress / 100);
        mSeekBar.setSecondaryProgress(s);
        mMiniSeekBar.setSecondaryProgress(s);
        // The percent exceeds 1000 only when the position passes the known duration, and then the
        // loop stops re-posting.
        if (percent <= maxProgress) {
            loopHandler.removeMessages(MSGCODE_PROGRESS);
            loopHandler.sendEmptyMessageDelayed(MSGCODE_PROGRESS, 500);
        }
        if (isNeedReportTime && getVideoDuration() - currentPosition <= 3000) {
            reportVideofinish();
        }
        // While paused, lastPlayPosition keeps its value from before the pause, so after resuming
        // the first tick compares against it.
        if (currentStatus != STATUS.PAUSING) {
            // A position unchanged since the last tick while PLAYING is taken as a stall and shows
            // the spinner; once the position moves and an earlier tick saw more than 0, the
            // spinner is hidden.
            if ( ( lastPlayPosition == mVideoView.getCurrentPosition() )
                    && currentStatus == STATUS.PLAYING) {
                showLoading();
            } else {
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    if (lastPlayPosition > 0) {
                        hideLoading();
                    }
                }
            }
            lastPlayPosition = mVideoView.getCurrentPosition();
        }
    }

    /**
     * Arms the timeout only when the spinner becomes visible, so repeated stall ticks do not push
     * it back. The wait is 6000 ms, or 12000 ms when NetUtil.getConnectionType returns 1, and it
     * is skipped once the tag is "knowTip".
     */
    private void showLoading() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
            loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
            Object tag = mLoadingView.getTag();
            if (tag==null || !"knowTip".equals(tag)) {
                int time = 6000;
                switch (NetUtil.getConnectionType(getContext())) {
                    case 1:
                        time = 12000;
                        break;
                    default:
                        break;
                }
                loopHandler.sendEmptyMessageDelayed(MSGCODE_PLAYINGOUT, time);
            }
        }
    }

    /**
     * Cancels the pending timeout even when the spinner is already hidden.
     */
    public void hideLoading() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        loopHandler.removeMessages(MSGCODE_PLAYINGOUT);
    }

    /**
     * Computed in double, so a zero duration throws nothing: position 0 gives 0, and any position
     * above 0 casts to Integer.MAX_VALUE, which ends the progress loop.
     */
    private int computeCurrentProgress() {
        return (int) (maxProgress * mVideoView.getCurrentPosition() * 1.0 / getVideoDuration());
    }

    @Override
    public void handleMsg(Message msg) {
        // Any Throwable from a step is caught, so a failed message leaves the later ones in the
        // queue untouched.
        try {

            switch (msg.what) {
            case MSGCODE_PROGRESS:
                setSeekProgress();
                break;
            // Fades out the controls and title, hides the back button and shows the thin mini bar
            // in their place.
            case MSGCODE_HIDEPRO:
                hideViewByAni(mProgressContainer);
                hideViewByAni(mPlayBtn);

                if (mTitleV.getVisibility() == View.VISIBLE) {
                    hideViewByAni(mTitleV);
                }
                mBackV.setVisibility(View.GONE);
                mMiniSeekBar.setVisibility(View.VISIBLE);
                break;
            // Shows the full controls; the back button appears only in full screen with titles
            // enabled.
            case MSGCODE_SHOWPAUSE:
                mProgressContainer.setVisibility(View.VISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mMiniSeekBar.setVisibility(View.GONE);
                if (isShowTitle) {
                    mTitleV.setVisibility(View.VISIBLE);
                    if (isWholeScreen()) {
                        mBackV.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MSGCODE_PREPARDONE:
                log("handlemsg MSGCODE_PREPARDONE");
                // Stores the accepted surface size and sets lastPlayPosition to -1, so the first
                // tick neither counts as a stall nor hides the spinner. The tick runs while the
                // status is still PREPARED.
                lastSurfaceW = currentSurfaceW;
                lastPlayPosition = -1;
                setSeekProgress();
                currentStatus = STATUS.PLAYING;
                // Starts polling for the first frame in case the info callback never arrives:
                // first after 400 ms, then every 200 ms until the position passes 0.
                loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 400L);
                break;
            case MSGCODE_CHECK_ONINFOSTART:
                if (mVideoView.getCurrentPosition()>0) {
                    onVideoPlayStart();
                    loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                } else {
                    // Removing before re-posting keeps at most one poll pending.
                    loopHandler.removeMessages(MSGCODE_CHECK_ONINFOSTART);
                    loopHandler.sendEmptyMessageDelayed(MSGCODE_CHECK_ONINFOSTART, 200L);
                }
                break;
            case MSGCODE_COMPLETION:
                // Clearing all messages first stops the progress loop, the auto-hide and the
                // timeout. The view then shows only the replay container with both bars full,
                // leaves full screen, notifies the listener, ends the timer and reports the play
                // length.
                currentStatus = STATUS.COMPLETED;
                loopHandler.removeCallbacksAndMessages(null);
                showViewByAni(mReplayContainer);
                mProgressContainer.setVisibility(View.GONE);
                mTouchProgressView.setVisibility(View.GONE);
                mVolumeProgressView.setVisibility(View.GONE);
                mTitleV.setVisibility(View.GONE);
                mBackV.setVisibility(View.GONE);
                mMiniSeekBar.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mSeekBar.setProgress((int) maxProgress);
                mMiniSeekBar.setProgress((int) maxProgress);
                if (isWholeScreen()) {
                    switchScreenPlaySize();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
                mVideoTimer.onVideoEnd();
                reportVideoFinishPlayLength();
                break;
            case MSGCODE_PLAYINGOUT:
                // The spinner outlived the timeout, so playback is paused with a toast, and the
                // "hasTip" tag lets resumePlay turn off further timeouts.
                pause();
                Toast.makeText(getContext(), getResources().getString(R.string.video_error_timeout), Toast.LENGTH_SHORT).show();
                mLoadingView.setTag("hasTip");
                break;
            default:
                break;
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Without video data no popup is shown. The popup is built once and reused; its click and
     * dismiss listeners are replaced on each call, and null clears one. Errors while showing are
     * caught.
     */
    private void tipNotWIFIAction(OnClickListener certainL, OnClickListener cancelL, PopupWindow.OnDismissListener dismissL) {
        if (mVideoData != null) {
            if (netPopupWindow == null) {
                String text = getResources().getString(R.string.video_wifinet_tip);
                String until = "APULL_ACTION_DIALOG_NET" + ":" + mVideoData.duration;
                netPopupWindow = new DialogPopupWindow(getContext(), null, text, until);
                String certainBtn = getResources().getString(R.string.video_btn_ok);
                String cancelBtn = getResources().getString(R.string.video_btn_cancel);
                netPopupWindow.setPopupBtnText(certainBtn, cancelBtn);
                netPopupWindow.setPopupTitleVisibility(View.GONE);
            }
            netPopupWindow.setPopupCertainClickL(certainL);
            netPopupWindow.setPopupCancelClickL(cancelL);
            netPopupWindow.setOnDismissListener(dismissL);
            try {
                netPopupWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Fades out over 300 ms and sets GONE at once; a view that is not visible is left alone.
     */
    private void hideViewByAni(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            AlphaAnimation ap = new AlphaAnimation(1.0f, 0.0f);
            ap.setDuration(300);
            ap.setFillAfter(false);
            view.startAnimation(ap);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * fillAfter keeps the final alpha of 1 after the 300 ms fade-in.
     */
    private void showViewByAni(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            AlphaAnimation ap = new AlphaAnimation(0.0f, 1.0f);
            ap.setDuration(300);
            ap.setFillAfter(true);
            view.startAnimation(ap);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loopHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String errortext = getResources().getString(R.string.video_error_notsupport);
                    Toast.makeText(getContext(), errortext, Toast.LENGTH_SHORT).show();
                    reset();
                    loopHandler.removeCallbacksAndMessages(null);
                    mVideoView.setBackgroundColor(Color.BLACK);
                } catch (Exception e) {

                }
            }
        });
        return true;
    }

    /**
     * Adds the info listener, then moves to PREPARED unless the user paused or the video completed
     * during preparation. PREPARDONE is sent at once when the surface size matches the last
     * accepted one, else after 400 ms. On the first play "" does not match a size such as
     * "1080,608", so it waits, unless surfaceChanged sends it sooner.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    log("onInfo what ==" + what);
                    boolean ret = false;
                    // The first frame is on screen, so the placeholder thumbnail can go.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        ret = true;
                        loopHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onVideoPlayStart();
                            }
                        }, 100);
                    }
                    return ret;
                }
            });
            if (currentStatus != STATUS.PAUSING && currentStatus != STATUS.COMPLETED) {
                log("onPrepared currentStatus ==" + currentStatus);
                currentStatus = STATUS.PREPARED;

                loopHandler.removeMessages(MSGCODE_PREPARDONE);
                if (this.currentSurfaceW.equals(lastSurfaceW)) {
                    loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
                } else {
                    loopHandler.sendEmptyMessageDelayed(MSGCODE_PREPARDONE, 400);
                }

                 mVideoTimer.onVideoStart();
            }

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removing any pending completion first leaves one message for each completion event.
        loopHandler.removeMessages(MSGCODE_COMPLETION);
        loopHandler.sendEmptyMessage(MSGCODE_COMPLETION);
        log("onCompletion");
    }

    /**
     * Runs once. It leaves full screen, restores the recorded orientation, saves the position into
     * infoData, stops playback, unregisters the receiver, disables the sensor listener, hides the
     * video and removes the view from its parent 400 ms later. It then recycles the thumbnail,
     * clears the shared ContainerNews9 reference if it is this player, and drops the
     * keep-screen-on flag.
     */
    public void destory() {
        try {
            if (!isDestroyed) {
                isDestroyed = true;
                if (isWholeScreen()) {
                    transVideoOragation();
                }
                Activity activity = getActivity(getContext());
                if (orginalOriType != -999 && activity!=null && activity.getRequestedOrientation() != orginalOriType) {
                    activity.setRequestedOrientation(orginalOriType);
                }
                if(infoData!=null){
                    infoData.playPosition = lastPlayPosition;
                }
                log("destory");
                stop();
                if (videoReceiver!=null) {
                    getContext().unregisterReceiver(videoReceiver);
                    videoReceiver=null;
                }
                if (orientationL!=null) {
                    orientationL.disable();
                }
                mVideoContainer.setVisibility(View.GONE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent()!=null) {
                            ((ViewGroup)getParent()).removeView(ScreenVideoPlayer.this);
                        }
                    }
                }, 400);
                if (mLastthumb!=null) {
                    mLastthumb.recycle();
                    log("-----> mLastthumb = null 2");
                    mLastthumb = null;
                }
                if (ContainerNews9.VIDEOPLAYER==this) {
                    ContainerNews9.VIDEOPLAYER = null;
                }
                if (activity!=null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * From full screen: in portrait the small layout is applied directly; otherwise portrait is
     * requested and the resulting configuration change applies it. From small: the reverse with
     * landscape. In both cases the sensor listener is enabled again 1 s later with a fresh
     * baseline. Returns true when leaving full screen and false when entering it.
     */
    private boolean transVideoOragation() {
        boolean ret = true;
        Activity ac = getActivity(getContext());
        if (isWholeScreen()) {
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                onScreenChange(true);
            } else {
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRotation=-2;
                    if (autoOriEnable) {
                        orientationL.enable();
                    }
                }
            }, 1000);
        } else {
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                onScreenChange(false);
            } else {
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRotation=-2;
                    if (autoOriEnable) {
                        orientationL.enable();
                    }
                }
            }, 1000);
            ret = false;
        }
        return ret;
    }


    /**
     * Uses the context if it is an Activity. Otherwise it walks up from the parent of the tracked
     * row, the row itself or this view, and returns the first ancestor whose context is an
     * Activity, or null.
     */
    private Activity getActivity(Context context) {
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            View testView = this;
            if (this.mMirrorParentView != null) {
                testView = mMirrorParentView;
            } else if (mMirrorTrackView != null) {
                testView = mMirrorTrackView;
            }
            while (testView != null) {
                ViewParent parent = testView.getParent();
                if (parent != null && parent instanceof View) {
                    Context newContext = ((View) parent).getContext();
                    if (newContext != null && newContext instanceof Activity) {
                        return (Activity) newContext;
                    }
                    testView = (View) parent;
                } else {
                    testView = null;
                }
            }
        }

        return activity;
    }

    public boolean isWholeScreen() {
        return !isPortrait;
    }
    private  int getOrientation() {
        Configuration cfg = this.getResources().getConfiguration();
        return (cfg != null) ? cfg.orientation : Configuration.ORIENTATION_UNDEFINED;
    }
    public void switchScreenPlaySize() {
        transVideoOragation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            try {
                this.onScreenChange(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true when the back press was used to leave full screen, so the host should then not
     * handle it itself.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (isWholeScreen()) {
            switchScreenPlaySize();
            ret = true;
        }
        return ret;
    }

    /**
     * The status is recorded before pause, which does nothing when already paused or completed.
     */
    public void onPagePause() {
        try {
            pauseBeforeStatus = currentStatus;
            pause();
            pagePaused = true;
        } catch (Exception e) {

        }
    }

    /**
     * Acts only after onPagePause. A video that was playing resumes through the network check;
     * otherwise, if the surface is no longer valid, the video background is painted black.
     */
    public void onPageResume() {
        try {
            if (pagePaused) {
                pagePaused = false;
                if (pauseBeforeStatus == STATUS.PLAYING) {
                    resumePlayWithNetCheck();
                } else {
                    SurfaceHolder holder = mVideoView.getHolder();
                    if (holder != null && !holder.getSurface().isValid()) {
                        mVideoView.setBackgroundColor(Color.BLACK);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Portrait restores the saved layout params; with needRefreshOnPortrait set, only when the
     * saved side container is narrower than tall. Landscape stretches both containers to
     * MATCH_PARENT and, when window changes are on, copies the window attributes before
     * Tools.setFullScreen so portrait can restore them exactly.
     */
    private void onScreenChange(boolean isPortrait) {
        log("-----> onScreenChange:isPortrait " + isPortrait);
        try {
            if (isPortrait) {
                this.isPortrait = true;
                if (needRefreshOnPortrait) {
                    // 当前没在小屏幕 不刷新
                    if (origiLp != null && origiLp.width < origiLp.height) {
                        mSideContainer.setLayoutParams(origiLp);
                        mVideoContainer.setLayoutParams(remoteLp);
                    }
                } else {
                    mSideContainer.setLayoutParams(origiLp);
                    mVideoContainer.setLayoutParams(remoteLp);
                }
                mScreenBtn.setSelected(false);
                if (this.isSupportChangeFeture) {
                    Activity ac = getActivity(getContext());
                    if (mWindowAttr != null) {
                        ac.getWindow().setAttributes(mWindowAttr);
                    } else {
                        Tools.cancelFullScreen(ac);
                    }
                }
                mTouchProgressView.setVisibility(View.GONE);
                mVolumeProgressView.setVisibility(View.GONE);
                mBackV.setVisibility(View.GONE);
            } else {
                this.isPortrait = false;
                mSideContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mVideoContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mScreenBtn.setSelected(true);
                mTitleV.setVisibility(View.GONE);
                mBackV.setVisibility(View.GONE);
                if (this.isSupportChangeFeture) {
                    Activity ac = getActivity(getContext());
                    WindowManager.LayoutParams origiattr = ac.getWindow().getAttributes();
                    if (origiattr != null) {
                        mWindowAttr = new WindowManager.LayoutParams();
                        mWindowAttr.copyFrom(origiattr);
                    }
                    Tools.setFullScreen(ac);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Registered at most once on the player's context; destory unregisters it and sets the field
     * to null.
     */
    private void registerReceiver() {
        if (videoReceiver==null) {
            try {
                videoReceiver = new VideoReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getContext().registerReceiver(videoReceiver, filter);
            } catch (Exception e) {

            }
        }
    }


    private void log(String s) {
        if (DEBUG) {
            Log.d("VideoPlayActivity", s);
        }
    }

  public void reportClick() {
  }

    /**
     * Sends finishvideo once for each playback run; clearing the flag also stops setVideoPlayData
     * from sending a length report for the same run.
     */
    private void reportVideofinish() {
        if (isNeedReportTime) {
            isNeedReportTime = false;
            if (mVideoData != null) {
                reportAction("finishvideo");
            }
        }
    }

    /**
     * TemplateNews items report to the common click URL; other templates report only when wapUrl
     * is not empty. Example: referer "list" and a timer value of 42 give
     * "&referer=list&play_length=42".
     */
    private void reportVideoFinishPlayLength() {
        if (mVideoData!=null && mVideoData.template!=null) {
            int playTime = (int) mVideoTimer.computePlayLength();
            if (mVideoData.template instanceof TemplateNews) {
                String refStr = getReportRef() + "&play_length=" + playTime;
                String newsClickDetailActionReportUrl = SdkConst.getNewsCommonClickReportUrl();
                ReportManager.reportNewsClickDetail(getContext(), (TemplateNews) mVideoData.template, "finishvideo", playerPlace, newsClickDetailActionReportUrl, refStr);
            } else if (mVideoData.template!=null && !TextUtils.isEmpty(mVideoData.wapUrl)) {
                String refStr = getReportRef() + "&play_length=" + playTime;
                ReportManager.reportNewsNormalClickByTem(getContext(), mVideoData.template, "finishvideo", playerPlace, mVideoData.wapUrl, refStr);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ctrl = isWholeScreen();
        try {
            if (ctrl) {
                int action = event.getActionMasked();
                switch (action) {
                // Lifting the finger applies a horizontal seek gesture: progress 400 of a 120000
                // ms video seeks to 48000 ms and resumes playback if it had stopped. The volume
                // overlay is hidden on each lift.
                case MotionEvent.ACTION_UP:
                    if (mTouchProgressView.getVisibility()==View.VISIBLE) {
                        int duration = getVideoDuration();
                        int percent = (int) (mTouchProgressView.getProgress() * 1f / maxProgress * duration);
                        mVideoView.seekTo(percent);
                        mSeekBar.setProgress(mTouchProgressView.getProgress());
                        mTouchProgressView.setVisibility(View.GONE);
                        if (!mVideoView.isPlaying()) {
                            resumePlay();
                        }
                    }
                    mVolumeProgressView.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
                return this.mDetector.onTouchEvent(event);
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * controllType is -1 until the gesture direction is known, 0 for a horizontal seek and 1 for a
     * vertical volume change; onDown resets it, so each gesture keeps one kind.
     */
    class TouchGestureL implements GestureDetector.OnGestureListener {

        private int controllType = -1;

        private TouchGestureL() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onVideoClick();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            try {
                if (currentStatus == STATUS.COMPLETED) {
                    return true;
                }
                // The first movement past touch slop fixes the direction: a larger horizontal
                // distance means seek, otherwise volume.
                if (controllType == -1) {
                    // 移动距离未超过阈值时不判定手势类型
                    if (Math.abs(distanceX) < ViewConfiguration.getTouchSlop()
                            && Math.abs(distanceY) < ViewConfiguration
                                    .getTouchSlop()) {
                        return true;
                    } else if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        controllType = 0;
                    } else {
                        controllType = 1;
                    }

                }
                // Seeking is allowed only once playback has gone past preparation.
                if (controllType == 0 && currentStatus != STATUS.INITED && currentStatus!=STATUS.PREPARING) {
                    if (mTouchProgressView.getVisibility() != View.VISIBLE) {
                        mTouchProgressView.setVisibility(View.VISIBLE);
                        loopHandler.sendEmptyMessage(MSGCODE_HIDEPRO);
                        String duration = mVideoData.duration;
                        mTouchProgressView.setStatus(duration, 1000);
                        mTouchProgressView.setProgress(distanceX > 0, mSeekBar.getProgress(), mSeekProgressText.getText().toString());
                    } else {
                        // distanceX is the previous x minus the current x, so a drag to the right
                        // raises progress. Example: bar 1000 px wide, progress 400 and distanceX
                        // -20 give 420; the result never drops below 0.
                        int max = Math.max((int) (mTouchProgressView.getProgress() - distanceX * 1000 / mSeekBar.getWidth()), 0);
                        String content = TimeUtils.transforSecond((int) (mVideoView.getDuration() * 1f * max / 1000));
                        mTouchProgressView.setProgress(e2.getRawX() < e1.getRawX() ? true : false, max, content);
                    }
                } else if (controllType == 1) {
                    if (mVolumeProgressView.getVisibility() != View.VISIBLE) {
                        mVolumeProgressView.setVisibility(View.VISIBLE);
                        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mVolumeProgressView.setProgressPer(currentVolume * 1.0f / maxVolume);
                    }
                    // distanceY is positive when the finger moves up, so the volume rises.
                    // Example: height 600, level 0.5 and distanceY 60 give 0.6, which with a
                    // maximum of 15 sets volume 9.
                    float after = mVolumeProgressView.getProgressPer() + distanceY * 1f / mVideoView.getHeight();
                    mVolumeProgressView.setProgressPer(after);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (after * maxVolume), 0);
                }
            } catch (Exception e) {

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            controllType = -1;
            return true;
        }

    }

    /**
     * Same ancestor walk as getActivity, but starting from v and returning the Activity's Window,
     * or null when none is found.
     */
    public static Window getWindow(View v) {
        Window w = null;

        Context context = v.getContext();
        if (context instanceof Activity) {
            w = ((Activity)context).getWindow();
        } else {
            View testView = v;
            while (testView != null) {
                ViewParent parent = testView.getParent();
                if (parent != null && parent instanceof View) {
                    Context newContext = ((View) parent).getContext();
                    if (newContext != null && newContext instanceof Activity) {
                        return ((Activity)newContext).getWindow();
                    }
                    testView = (View) parent;
                } else {
                    testView = null;
                }
            }
        }

        return w;
    }
    /**
     * Reacts only when the network is connected and the video is playing: on a non-Wi-Fi link with
     * no earlier consent it pauses and asks, confirm resumes and records consent, and cancel or
     * closing without consent keeps it paused.
     */
    class VideoReceiver extends BroadcastReceiver {

        private VideoReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        if (NetUtil.isConnected(context) && mVideoView.isPlaying()) {
                            if (!NetUtil.isWifiConnected(context) && !hasTipNotWifi) {
                                pause();
                                tipNotWIFIAction(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resumePlay();
                                        hasTipNotWifi = true;
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pause();
                                    }
                                }, new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (!hasTipNotWifi) {
                                            pause();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

    }


    private String getReportRef() {
        // Empty when no referer is set, so reports then carry no referer parameter.
        return referer == null ? "" : "&referer=" + referer;
    }

    /**
     * Sends the named event, using the same two routes as reportVideoFinishPlayLength; no template
     * means no report.
     */
    private void reportAction(String util) {
        if (mVideoData != null && mVideoData.template != null) {
            if (mVideoData.template instanceof TemplateNews) {
                String refStr = getReportRef();
                String newsClickDetailActionReportUrl = SdkConst.getNewsCommonClickReportUrl();
                ReportManager.reportNewsClickDetail(getContext(), (TemplateNews) mVideoData.template, util, playerPlace, newsClickDetailActionReportUrl, refStr);
            } else if (mVideoData.template != null && !TextUtils.isEmpty(mVideoData.wapUrl)) {
                String refStr = getReportRef();
                ReportManager.reportNewsNormalClickByTem(getContext(), mVideoData.template, util, playerPlace, mVideoData.wapUrl, refStr);
            }
        }
    }

    /**
     * uri is required by doPlay; duration is shown as given and parsed as a fallback length;
     * startPosition is used once by prepareVideo; template and wapUrl choose the report route.
     */
    public static class VideoPlayData {
        public Uri uri;
        public String title;
        public String duration;
        public TemplateBase template;
        public int startPosition = 0;
        public String wapUrl;
        public String id;
    }
    /**
     * surfaceCreated covers the video with the saved frame or a default shape until the first
     * frame. surfaceChanged records the size and sends PREPARDONE at once if the player is already
     * PREPARED. surfaceDestroyed saves a new frame for next time.
     */
    private SurfaceHolder.Callback videoCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            log("-----> surfaceCreated");
            if (mLastthumb==null) {
                log("-----> mLastthumb == null");
            }
            if (mLastthumb!=null && mLastthumb.isRecycled()) {
                log("-----> mLastthumb.isRecycled()");
            }
            if (mLastthumb==null || mLastthumb.isRecycled()) {
                mPagePauseThumbV.setImageResource(R.drawable.newssdk_videoplayer_default_rect_shape);
                mPagePauseThumbV.setVisibility(View.VISIBLE);
            } else {
                log("-----> setImageBitmap");
                mPagePauseThumbV.setImageBitmap(mLastthumb);
                mPagePauseThumbV.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            // 当Surface尺寸等参数改变时触发
            log("-----> surfaceChanged");
            currentSurfaceW = width + "," + height;
            if (currentStatus==STATUS.PREPARED) {
                loopHandler.removeMessages(MSGCODE_PREPARDONE);
                loopHandler.sendEmptyMessage(MSGCODE_PREPARDONE);
            } else {
                log("-----> currentSurfaceW:" + currentSurfaceW);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 销毁SurfaceView的时候被调用
            log("-----> surfaceDestroyed");
            try {
                if (mLastthumb != null) {
                    mPagePauseThumbV.setImageBitmap(null);
                    mLastthumb.recycle();
                    log("-----> mLastthumb = null 1");
                    mLastthumb = null;
                }
                // After destroy no frame is captured; otherwise a frame at lastPlayPosition,
                // multiplied by 1000, is decoded on a worker thread and handed back through the
                // handler.
                if (!isDestroyed) {
                    if (mVideoData != null && mVideoData.uri != null) {
                        if (lastPlayPosition > 0) {
                            final String thumbUri = mVideoData.uri.toString();
                            final int thumbPos = lastPlayPosition;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    log("-----> createVideoThumbnail");
                                    final Bitmap thumb = BitmapUtil.createVideoThumbnail(thumbUri, thumbPos * 1000);
                                    if (thumb == null) {
                                        return;
                                    }
                                    loopHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A frame that arrives after destroy, or when another
                                            // is already stored, is recycled instead of kept.
                                            if (isDestroyed || mLastthumb != null) {
                                                thumb.recycle();
                                            } else {
                                                mLastthumb = thumb;
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
            } catch (Throwable e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on every scroll of the tracked row's view tree and moves the video to follow it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mVideoContainer != null && mMirrorTrackView != null) {
                refreshPosition();
            }

        }
    };

    /**
     * theme is the id of a typed array resource; each bar gets its progress drawable from the same
     * theme attribute, and both are applied only when both are found.
     */
    public void initTheme(int theme) {
        if (mTouchProgressView != null) {
            mTouchProgressView.initTheme(theme);
        }
        Resources res = this.getResources();
        TypedArray array = res.obtainTypedArray(theme);
        if (array != null) {
            Drawable d1 = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            Drawable d2 = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable);
            if (d1 != null && d2 != null && mMiniSeekBar != null &&  mSeekBar != null) {
                mMiniSeekBar.setProgressDrawable(d1);
                mSeekBar.setProgressDrawable(d2);
            }
            array.recycle();
        }
    }
}

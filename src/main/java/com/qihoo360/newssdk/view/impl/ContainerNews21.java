/*
 * Renders one video news item in a feed list and starts its playback, either inline in the list or
 * on a detail page. updateView binds a TemplateNews to the inflated views, reading display flags
 * and the exData JSON. Clicks go either to the detail page through ActionJump or to inline
 * playback through the single static player held in ContainerNews9.VIDEOPLAYER, which this
 * container creates, reuses or destroys. Inline playback uses cached VideoInfoData when it already
 * has a play URI. Otherwise an AsyncTask resolves the play URL and starts playback only if the
 * container and player still point to the same item. Lifecycle, focus and tab callbacks forward to
 * the shared player or tear it down.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.VideoPlayCache;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.net.VideoRelateHelper;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Acts as its own click listener and as the TabControlInterface registered in initScreenPlayer, so
 * focus and tab changes reach onFocus and onTabSelected.
 */
public class ContainerNews21 extends ContainerBase implements View.OnClickListener, TabControlInterface {

    private static final String TAG = "ContainerNews21";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Uptime in milliseconds of the last click that isClickTooFast accepted; rejected clicks leave
     * it unchanged.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private long mClickInterval = 500;

    private TextView mTitle;

    protected TextView mReplay;
    protected TextView mVideoDuration;
    protected SeekBar mProgressbar;
    protected TextView mScreenSwitch;
    protected ImageView mPlaybtn;
    protected TextView mTimesWatched;
    private TextView mComment;
    protected ImageView mCommentBtn;
    protected ImageView mShareImageBtn;
    protected LinearLayout mShare;

    private ImageView mLargeImage;
    private ImageView mFromIcon;
    private TextView mFrom;

    private TemplateNews mNewsTemplate;
    private LinearLayout mDisplay;

    /**
     * View returned by ContainerNewsUtil.updateDisplay and handed back to it on the next call, so
     * the helper can reuse what it created before.
     */
    private View tipView;

    public ContainerNews21(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews21(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews21(Context context, TemplateBase template) {
        super(context, template);
    }

    /**
     * Layout the shared player is attached to when playing inline; it is also a click target that
     * starts or toggles playback.
     */
    private RelativeLayout mVideoContainer;
    @Override
    public void initView(TemplateBase mTemplate) {
        // Inflates into this container itself, so every findViewById below searches the layout
        // just added.
        inflate(getContext(), R.layout.newssdk_container_news_21, this);
        mTitle = (TextView) findViewById(R.id.news_title_21);
        // An alpha of 210 out of 255 keeps the title background mostly opaque, so the title stays
        // readable over the image.
        mTitle.getBackground().setAlpha(210);
        mLargeImage = (ImageView) findViewById(R.id.news_image_21A);
        mVideoDuration = (TextView) findViewById(R.id.news_video_duration_21);
        mPlaybtn = (ImageView) findViewById(R.id.news_video_playbtn_21);
        mReplay = (TextView) findViewById(R.id.news_video_replay_21);
        mScreenSwitch = (TextView) findViewById(R.id.news_video_screenswitch_21);
        mProgressbar = (SeekBar) findViewById(R.id.news_video_progressbar_21);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_21);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_21);
        mFrom = (TextView) findViewById(R.id.news_source_21);
        mTimesWatched = (TextView) findViewById(R.id.news_times_watched_21);
        mComment = (TextView) findViewById(R.id.news_commentNum_21);
        mCommentBtn = (ImageView) findViewById(R.id.news_commentBtn_21);
        mShareImageBtn = (ImageView) findViewById(R.id.newssdk_shareImageBtn_21);
        mShare = (LinearLayout) findViewById(R.id.newssdk_share_21);

        mVideoContainer = (RelativeLayout) findViewById(R.id.news_videocontainer_21);

        // Only these four views get this listener here; the vp_reshare click reaches onClick
        // because initScreenPlayer passes this container to the player through setOnShareClick.
        mVideoContainer.setOnClickListener(this);
        mPlaybtn.setOnClickListener(this);
        mDisplay.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    /**
     * Visibility flags for the display row, computed in updateView and reused by
     * onImageEnableChange.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;

    @Override
    public void updateView(TemplateBase mTemplate) {
        // Anything other than a TemplateNews is ignored. Passing the template already bound is
        // also a no-op, so repeated refreshes of the same item do no work.
        if (mTemplate != null && mTemplate instanceof TemplateNews) {
            if (mNewsTemplate != mTemplate) {
                try {
                    // When a recycled container moves to a different item, the shared player is
                    // destroyed only if it has no unique id or belongs to the old item. A player
                    // showing some other row keeps playing.
                    if (mNewsTemplate != null && !TextUtils.equals(mNewsTemplate.uniqueid, mTemplate.uniqueid)) {
                        if (ContainerNews9.VIDEOPLAYER != null) {
                            if (TextUtils.isEmpty(ContainerNews9.VIDEOPLAYER.getUniqueId()) || ContainerNews9.VIDEOPLAYER
                                    .checkUniqueIdEqual(mNewsTemplate.uniqueid)) {
                                ContainerNews9.VIDEOPLAYER.destory();
                            }
                        }
                    }
                    setVisibility(VISIBLE);
                    mNewsTemplate = (TemplateNews) mTemplate;
                    // Each flag is on only when its key holds exactly "1"; a missing key, "0" or
                    // any other value turns it off.
                    if (mNewsTemplate.display != null) {
                        String at = mNewsTemplate.display.optString("fromicon");
                        if (!TextUtils.isEmpty(at) && at.equals("1")) {
                            mFromIconShow = true;
                        } else {
                            mFromIconShow = false;
                        }

                        at = mNewsTemplate.display.optString("from");
                        if (!TextUtils.isEmpty(at) && at.equals("1")) {
                            mFromShow = true;
                        } else {
                            mFromShow = false;
                        }

                        at = mNewsTemplate.display.optString("time");
                        if (!TextUtils.isEmpty(at) && at.equals("1")) {
                            mTimeShow = true;
                        } else {
                            mTimeShow = false;
                        }

                        at = mNewsTemplate.display.optString("cmt");
                        if (!TextUtils.isEmpty(at) && at.equals("1")) {
                            mCommentShow = true;
                        } else {
                            mCommentShow = false;
                        }
                    } else {
                        // A template with no display object shows every element.
                        mFromIconShow = true;
                        mFromShow = true;
                        mTimeShow = true;
                        mCommentShow = true;
                    }

                    // The image is set first, then the themed icons, then the source, comment and
                    // tip row, which depends on the four flags computed above.
                    ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
                    updateThemeImage(sceneTheme);
                    tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom,
                            null, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView,
                            sceneTheme);

                    // An empty title keeps whatever text the view already had.
                    if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                        mTitle.setText(mNewsTemplate.title);
                    }

                    if (mVideoDuration != null) {
                        // Empty exData or one with no totalTimeStr hides the duration. A present
                        // but malformed exData leaves the view as it was.
                        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                            try {
                                JSONObject exDataJson = new JSONObject(mNewsTemplate.getExData());
                                if (exDataJson != null) {
                                    String timeStr = exDataJson.optString("totalTimeStr");
                                    if (!TextUtils.isEmpty(timeStr)) {
                                        mVideoDuration.setText(timeStr);
                                        mVideoDuration.setVisibility(VISIBLE);
                                    } else {
                                        mVideoDuration.setVisibility(GONE);
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        } else {
                            mVideoDuration.setVisibility(GONE);
                        }
                    }

                    if (mTimesWatched != null) {
                        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                            try {
                                JSONObject exDataJson = new JSONObject(mNewsTemplate.getExData());
                                if (exDataJson != null) {
                                    String timewatchedStr = exDataJson.optString("playCnt");
                                    // Unlike the duration, an empty playCnt leaves the
                                    // watched-count view's visibility as it was.
                                    if (!TextUtils.isEmpty(timewatchedStr)) {
                                        // counts above four digits are shown in units of ten thousand
                                        int i = 4;
                                        // For "123456", index 2 holds '3', which gives "12.3". For
                                        // "120000" that digit is '0', which gives "12". Lower
                                        // digits are dropped rather than rounded, so "129999"
                                        // becomes "12.9". Counts of four digits or fewer, such as
                                        // "9999", are shown as they are.
                                        if (timewatchedStr.length() > i) {
                                            if (timewatchedStr.charAt(timewatchedStr.length() - i) != '0') {
                                                timewatchedStr =
                                                        timewatchedStr.substring(0, timewatchedStr.length() - i) + "."
                                                                + timewatchedStr.charAt(timewatchedStr.length() - i);
                                            } else {
                                                timewatchedStr =
                                                        timewatchedStr.substring(0, timewatchedStr.length() - i);
                                            }
                                            timewatchedStr = timewatchedStr + getContext().getString(R.string.news_wan);
                                        }
                                        // The number, scaled or not, is placed into the localized
                                        // watched-count format string.
                                        timewatchedStr = getContext().getString(R.string.video_timeswatched,
                                                timewatchedStr);
                                        mTimesWatched.setText(timewatchedStr);
                                        mTimesWatched.setVisibility(VISIBLE);
                                    }
                                }
                            } catch (Throwable e) {
                            }

                        } else {
                            mTimesWatched.setVisibility(GONE);
                        }
                    }
                    // Colours are reapplied on every bind, so a recycled view follows the current
                    // sceneTheme.
                    ContainerNewsUtil.updateDisplayTextColor(getContext(), mTimesWatched, sceneTheme);
                } catch (Throwable e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Makes sure the shared player belongs to this item and returns false only when a new player
     * could not be created. It reads getTemplate().uniqueid, so a template must already be bound.
     */
    private boolean initScreenPlayer() {
        // A player still bound to another item is destroyed and cleared, so the branch below
        // builds a new one inside this container.
        if (ContainerNews9.VIDEOPLAYER != null && !ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
            ContainerNews9.VIDEOPLAYER.destory();
            ContainerNews9.VIDEOPLAYER = null;
        }
        if (ContainerNews9.VIDEOPLAYER != null) {
            // This item's player is reused; refreshPosition lets it follow the container's current
            // place on screen.
            ContainerNews9.VIDEOPLAYER.refreshPosition();
        } else {
            // Creation may return null, for example when inline playback cannot be set up, and
            // that null is reported to the caller as false.
            ContainerNews9.VIDEOPLAYER = ScreenVideoPlayer.createAutoScroll(getContext(), mVideoContainer, true);
            if (ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.setPlayerPlace("v_list");
                boolean supportAutoOrientation = NewsSDK.isSupportAutoOrientation();
                ContainerNews9.VIDEOPLAYER.setAutoOrientationEnable(supportAutoOrientation);
                ContainerNews9.VIDEOPLAYER.setShowTitleEnable(true);
                ContainerNews9.VIDEOPLAYER.setSupportChangeFeture(true);
                ContainerNews9.VIDEOPLAYER.setUniqueId(getTemplate().uniqueid);
                ContainerNews9.VIDEOPLAYER.setOnShareClick(this);
                // Registering with both sync hubs under this item's scene and subscene is what
                // delivers focus and tab callbacks to this container while its player exists.
                ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene,
                        ScreenVideoPlayer.class.getSimpleName(), this);
                TabStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
                ContainerNews9.VIDEOPLAYER.initTheme(sceneTheme);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * At most one info request per container; each new request cancels the one before it.
     */
    private AsyncTask<String, Integer, VideoInfoData> loadRelateVideoInfoTask;

    /**
     * Resolves a playable URI for videoLink in two network steps and starts the shared player when
     * the result is still relevant. Callers must have a non-null VIDEOPLAYER, because onPreExecute
     * uses it without a check.
     */
    private void loadVideoInfo(final String videoLink) {
        Tools.checkTaskAndCancle(true, loadRelateVideoInfoTask);
        // Captures the bound template so onPostExecute can tell whether the container was rebound
        // while the request ran.
        final TemplateNews boundTemplate = mNewsTemplate;
        loadRelateVideoInfoTask = new AsyncTask<String, Integer, VideoInfoData>() {
            @Override
            protected VideoInfoData doInBackground(String... params) {
                VideoInfoData data = null;
                try {
                    data = VideoRelateHelper.loadVideoInfo(videoLink);
                    if (data != null && data.errno == 0) {
                        mVideoInfo = data;
                        try {
                            // The pipe character is percent-encoded as %7C, because a raw "|" is
                            // not valid in a URL.
                            String playLink = data.playLink.replace("|", "%7C");
                            String UrlResut = HttpUtil.getContentByGet(playLink, false);
                            JSONObject dataJson = new JSONObject(UrlResut);
                            int errno = dataJson.optInt("errno");
                            if (errno == 0) {
                                data.playUri = (Uri.parse(dataJson.optJSONObject("data").optString("url")));
                                // Caching under the item's uniqueid lets the next playAtlist start
                                // from cache without a network call.
                                VideoPlayCache.getInstance().putInfoCache(getTemplate().uniqueid, data);
                            } else {
                                // mVideoInfo was just set to data, so this non-zero errno also
                                // lands on the returned object and sends onPostExecute into its
                                // error branch.
                                mVideoInfo.errno = errno;
                                mVideoInfo.errmsg = dataJson.optString("errmsg");
                            }
                        } catch (Exception e) {
                            if (Logger.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
                // Returns null when the info load threw or found nothing. On a failure after the
                // first step it returns data carrying the error.
                return data;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work and shows the player's
                // loading state while the URL is fetched.
                ContainerNews9.VIDEOPLAYER.setLoadingStatus();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(VideoInfoData result) {
                // Drops the result if the container now holds another template, the player is
                // gone, or the player was taken over by another item. Starting playback in any of
                // those cases would play the wrong video.
                if (boundTemplate != mNewsTemplate || ContainerNews9.VIDEOPLAYER == null
                        || !ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(boundTemplate.uniqueid)) {
                    super.onPostExecute(result);
                    return;
                }
                try {
                    if (result != null && result.errno == 0) {
                        mVideoInfo = result;
                        // A successful result without a play URI starts nothing.
                        if (mVideoInfo.playUri != null) {
                            ScreenVideoPlayer.VideoPlayData mVideoPlayData = new ScreenVideoPlayer.VideoPlayData();
                            mVideoPlayData.uri = mVideoInfo.playUri;
                            mVideoPlayData.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                            mVideoPlayData.title = mVideoInfo.title;
                            mVideoPlayData.template = mNewsTemplate;
                            ContainerNews9.VIDEOPLAYER.setVideoPlayData(mVideoPlayData);
                            ContainerNews9.VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                            ContainerNews9.VIDEOPLAYER.playWithNetCheck();
                        }
                    } else {
                        // On failure the player is torn down before the error toast, so no loading
                        // state is left on the row.
                        if (ContainerNews9.VIDEOPLAYER != null) {
                            ContainerNews9.VIDEOPLAYER.destory();
                        }
                        // If VideoRelateHelper returned null, there is no message and the default
                        // parse error is shown.
                        String msg = result != null ? result.errmsg : null;
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.video_error_parse);
                        }
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignore) {
                }
                super.onPostExecute(result);
            }
        };
        // The argument is not read, because doInBackground uses the captured videoLink.
        loadRelateVideoInfoTask.execute("");
    }

    /**
     * Info for the video last played or requested, taken from the cache or from loadVideoInfo.
     */
    private VideoInfoData mVideoInfo;

    @Override
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }
        if (v.getId() == R.id.news_video_playbtn_21 || v.getId() == R.id.news_videocontainer_21) {
            // playType 1 always opens the detail page from the video area; any other value tries
            // inline playback first.
            if (((TemplateNews) getTemplate()).playType == 1) {
                playAtInfo();
            } else {
                playAtlist(v);
            }
        } else if (v.getId() == R.id.news_title_21 || v.getId() == R.id.news_display_21
                || v.getId() == R.id.news_commentBtn_21) {
            playAtInfo();
        } else if (v.getId() == R.id.newssdk_share_21) {
            doShare(v, "list_more_video");
        } else if (v.getId() == R.id.vp_reshare) {
            doShare(v, "list_finishplayer_video");
        }
    }

    /**
     * If the shared player is playing this item, its position is passed to the detail page so
     * playback resumes there. The player is then destroyed so the audio does not continue in the
     * list.
     */
    private void playAtInfo() {
        int startTimeMills = 0;
        if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
            startTimeMills = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
            ContainerNews9.VIDEOPLAYER.destory();
        }
        ActionJump.actionJumpVideoPageByTemplate(getContext(), mNewsTemplate, startTimeMills);
        // The click is reported with where=v_list on every detail jump from this method.
        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(),
                "&where=v_list");
    }

    /**
     * Plays inline when every condition below holds; otherwise it jumps to the detail page. Any
     * exception is printed and the click does nothing further.
     */
    private void playAtlist(View v) {
        try {
            TemplateBase template = getTemplate();
            // Inline play needs four things: a template that does not force the detail page, SDK
            // focus support, the "video" channel, and a container the player can play in.
            if (!mNewsTemplate.forceJumpVideoDetail && NewsSDK.isSupportFocus()
                    && "video".equals(template.channel) && ScreenVideoPlayer.isSupportScreenPlay(mVideoContainer)) {
                if (initScreenPlayer()) {
                    mVideoInfo = VideoPlayCache.getInstance().getInfoData(template.uniqueid);
                    if (mVideoInfo != null && mVideoInfo.playUri != null) {
                        ScreenVideoPlayer.VideoPlayData mVideoPlayData = new ScreenVideoPlayer.VideoPlayData();
                        mVideoPlayData.uri = mVideoInfo.playUri;
                        mVideoPlayData.duration =
                                TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                        mVideoPlayData.wapUrl = mNewsTemplate.url;
                        // Starts from playPosition saved in the cached info, so a video played
                        // earlier resumes where it stopped.
                        mVideoPlayData.startPosition = mVideoInfo.playPosition;
                        mVideoPlayData.title = mVideoInfo.title;
                        mVideoPlayData.template = mNewsTemplate;
                        ContainerNews9.VIDEOPLAYER.setVideoPlayData(mVideoPlayData);
                        ContainerNews9.VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                        int viewId = v.getId();
                        // A tap on the video area goes through onVideoClick. The play button
                        // starts playback when idle and otherwise goes through onVideoClick as
                        // well.
                        if (viewId == R.id.news_videocontainer_21) {
                            ContainerNews9.VIDEOPLAYER.onVideoClick();
                        } else {
                            if (ContainerNews9.VIDEOPLAYER.isPlaying()) {
                                ContainerNews9.VIDEOPLAYER.onVideoClick();
                            } else {
                                ContainerNews9.VIDEOPLAYER.onStartBtnClick();
                            }
                        }

                    } else {
                        // Without a cached play URI the URL is fetched and playback starts when
                        // the task finishes.
                        loadVideoInfo(((TemplateNews) template).videoUrl);
                    }
                }
                // This runs even when initScreenPlayer fails; checkRecReport sends the report at
                // most once per template.
                checkRecReport();
            } else {
                int startTimeMills = 0;
                if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
                    // A completed video passes 0, so the detail page starts from the beginning
                    // rather than at the end.
                    if (!ContainerNews9.VIDEOPLAYER.isCompleteed()) {
                        startTimeMills = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
                    }
                    ContainerNews9.VIDEOPLAYER.destory();
                }
                ActionJump.actionJumpVideoPageByTemplate(getContext(), mNewsTemplate, startTimeMills);
                checkRecReport();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPagePause();
        }

    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPageResume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the shared player. It also clears hasTipNotWifi, which is static on
        // ScreenVideoPlayer and so outlives this container.
        Logger.d(TAG, "onDestroy()");
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();

        }
        ScreenVideoPlayer.hasTipNotWifi = false;
    }

    @Override
    public boolean onBackPressed() {
        if (ContainerNews9.VIDEOPLAYER != null) {
            return ContainerNews9.VIDEOPLAYER.onBackPressed();
        }
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onFocus(boolean isFocused) {
        Logger.d(TAG, "onFocus() isFocused===" + isFocused);
        if (!isFocused) {
            if (ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.destory();
            }
        }
    }

    @Override
    public void onTabSelected(int position, String tabName) {
        Logger.d(TAG, "onTabSelected() position===" + position);
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTimesWatched, sceneTheme);
        updateThemeImage(sceneTheme);
        if (ContainerNews9.VIDEOPLAYER != null) {
        }
    }

    private void updateThemeImage(int sceneTheme) {
        // sceneTheme is treated as the resource id of a typed array. If it cannot be obtained, the
        // icons and comment colour stay unchanged.
        TypedArray ta = null;
        try {
            ta = getContext().getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (ta != null) {

            Drawable dCommentBtn = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
            Drawable dShareImageBtm = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
            int colorCommentNum = ta
                    .getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
            // The typed array is recycled once every value has been read, and before the views are
            // updated.
            ta.recycle();
            mCommentBtn.setImageDrawable(dCommentBtn);
            mShareImageBtn.setImageDrawable(dShareImageBtm);
            mComment.setTextColor(colorCommentNum);
        }
    }

    private void doShare(View v, String sharePosition) {
        // Builds the share payload from the bound template and opens the share popup anchored at
        // v.
        String preFix = "";
        String share_url = mNewsTemplate.url;
        // Picks the separator for the extra parameters: "a?x=1" becomes "a?x=1&sign=...", while
        // "a" becomes "a?sign=...".
        if (share_url.contains("?")) {
            preFix = "&";
        } else {
            preFix = "?";
        }
        String params = preFix + "sign=" + NewsSDK.getAppKey() + "&sid=" + NewsSDK.getPkgName() + "&wid="
                + WID.getWid(getContext()) + "&version=" + NewsSDK.getVersion() + "&news_sdk_version="
                + NewsSDK.getNewsSdkVersion() + "&market=" + NewsSDK.getMarket();

        final ShareNewsData data = new ShareNewsData();
        data.share_url = share_url + params;
        // When a source is present the title reads like 【source】title; otherwise it is the plain
        // title.
        if (!TextUtils.isEmpty(mNewsTemplate.from)) {
            data.title = "【" + mNewsTemplate.from + "】" + mNewsTemplate.title;
        } else {
            data.title = mNewsTemplate.title;
        }
        // The content falls back to the description when content is empty.
        if (!TextUtils.isEmpty(mNewsTemplate.content)) {
            data.content = mNewsTemplate.content;
        } else {
            data.content = mNewsTemplate.description;
        }

        data.type = "v_sj";
        data.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.images);
        data.url = data.share_url;
        // The video link is URL-encoded so its own query characters do not split the outer query
        // string.
        data.claim_url = "http://video.example/report/detail?url=" + (mNewsTemplate.videoUrl != null ? URLEncoder.encode(mNewsTemplate.videoUrl) : null) + "&sign="
                + NewsSDK.getAppKey() + "&uid=" + WID.getWid(getContext()) + "&device=0&net="
                + NetUtil.getNetTypeInt(getContext()) + "&version=" + NewsSDK.getVersion();

        data.reportData = ReportData.createFromTem(mNewsTemplate);
        // Encoding can throw, for example on a null videoUrl. The error is ignored and handleUrl
        // is left as it was.
        try {
            data.reportData.handleUrl = URLEncoder.encode(mNewsTemplate.videoUrl);
        } catch (Throwable e) {
        }
        data.reportData.source = mNewsTemplate.source;

        data.sharePosition = sharePosition;
        final SharePopupWindow share = SharePopupWindow.create(getContext(), v, null, true);
        share.show(data);
    }

    /**
     * Sends the click report only once per template. The flag is stored on the template object, so
     * it survives rebinding this or another container to the same item.
     */
    private void checkRecReport() {
        if (DEBUG) {
            Log.d(TAG, "checkRecReport");
        }
        if (!mNewsTemplate.native_report_recommend) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(),
                    "&where=v_list");
            mNewsTemplate.native_report_recommend = true;
        }
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, null,
                mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

    /**
     * Debounces clicks. For example, a click at 1000 is accepted, one at 1300 is rejected (a 300
     * ms gap), and one at 1600 is accepted, because the gap is measured from the last accepted
     * click at 1000.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }
}

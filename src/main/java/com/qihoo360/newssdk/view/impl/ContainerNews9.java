/*
 * A news-list card for a video item: it shows a title, a cover image, a source/time/comment row
 * and a duration badge. On a tap it either plays the video inline in a static ScreenVideoPlayer
 * shared by all instances, or opens a video detail page. updateView binds a TemplateNews and
 * relies on the views found in initView. A tap goes through onClick, which claims the shared
 * player via initScreenPlayer and then plays cached video info or starts loadVideoInfo's
 * background fetch. The player is tied to one item by its unique id, and the lifecycle, focus and
 * tab callbacks registered here pause, resume or destroy it.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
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

import org.json.JSONObject;

public class ContainerNews9 extends ContainerBase implements View.OnClickListener, TabControlInterface {
    private static final String TAG = "ContainerNews9";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Currently bound item. updateView compares it by reference to skip rebinding, and the fetch
     * task compares it to drop results that arrive after the card was rebound.
     */
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private TextView mTitle;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mTime;
    private TextView mComment;
    private View mIngoreBtn;
    private RelativeLayout mVideoContainer;
    protected TextView mVideoDuration;
    private ImageView mLargeImage;
    protected ImageView mPlaybtn;
    protected TextView mScreenSwitch;
    protected SeekBar mProgressbar;
    protected TextView mReplay;
    /**
     * Visibility flags for the source icon, source, time and comment views. updateView sets them
     * and onImageEnableChange reuses them so the display row is redrawn the same way.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    /**
     * View returned by ContainerNewsUtil.updateDisplay and passed back into its next call, so the
     * helper can reuse it.
     */
    private View tipView;
    private VideoInfoData mVideoInfo;
    /**
     * Background fetch of playback info; any earlier task is handed to Tools.checkTaskAndCancle
     * before a new one is created.
     */
    private AsyncTask<String, Integer, VideoInfoData> loadRelateVideoInfoTask;
    /**
     * Shared by every ContainerNews9 because it is static; which card owns it is decided only by
     * the unique id set on it in initScreenPlayer.
     */
    public static ScreenVideoPlayer VIDEOPLAYER;
    private ViewControlInterface mViewControlInterface;
    /**
     * Uptime in milliseconds of the last accepted click; with mClickInterval it debounces taps in
     * isClickTooFast.
     */
    private long mLastClick;
    private long mClickInterval = 500;
    private boolean isRecommendReported = false;

    public ContainerNews9(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase template) {
        // The play button and the whole video area both route to onClick, which treats a tap on
        // either one as a playback request.
        inflate(getContext(), R.layout.newssdk_container_news_9, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_9);
        mTitle = (TextView) findViewById(R.id.news_title_9);
        mLargeImage = (ImageView) findViewById(R.id.news_image_9A);
        mVideoDuration = (TextView) findViewById(R.id.news_video_duration);
        mPlaybtn = (ImageView) findViewById(R.id.news_video_playbtn);
        mReplay = (TextView) findViewById(R.id.news_video_replay);
        mScreenSwitch = (TextView) findViewById(R.id.news_video_screenswitch9);
        mProgressbar = (SeekBar) findViewById(R.id.news_video_progressbar);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_9);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_9);
        mFrom = (TextView) findViewById(R.id.news_source_9);
        mComment = (TextView) findViewById(R.id.news_comment_9);
        mTime = (TextView) findViewById(R.id.news_time_9);

        mIngoreBtn = findViewById(R.id.news_ignore_9);
        mPlaybtn.setOnClickListener(this);
        mVideoContainer = (RelativeLayout) findViewById(R.id.news_videocontainer_9);
        mVideoContainer.setOnClickListener(this);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        Drawable replayDrawable = getContext().getResources().getDrawable(R.drawable.newssdk_ic_replay);
        replayDrawable.setBounds(0, 0, replayDrawable.getMinimumWidth(), replayDrawable.getMinimumHeight());
        mReplay.setCompoundDrawables(replayDrawable, null, null, null);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Null, a non-news template or the same instance already bound returns at once, so binding
        // one object twice does no work.
        if (template == null
                || !(template instanceof TemplateNews) || template == mNewsTemplate) {
            return;
        }

        // When the card switches to a different item, cached video info is cleared. The shared
        // player is destroyed if it belongs to the old item or has no id, so playback does not
        // stay on a reused card.
        if ((mNewsTemplate != null) && !TextUtils.equals(mNewsTemplate.uniqueid, template.uniqueid)) {
            mVideoInfo = null;
            if (VIDEOPLAYER != null && (TextUtils.isEmpty(VIDEOPLAYER.getUniqueId()) || VIDEOPLAYER.checkUniqueIdEqual(mNewsTemplate.uniqueid))) {
                VIDEOPLAYER.destory();
            }
        }

        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;
        // Created once per card and re-registered on every bind; only onTimer does work,
        // refreshing the relative time text.
        if (mViewControlInterface == null) {
            mViewControlInterface = new ViewControlInterface() {
                @Override
                public void onTimer() {
                    ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
                }

                @Override
                public void onResume() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onFocus(boolean gainFocus) {

                }

                @Override
                public void onDestroy() {

                }

                @Override
                public boolean onBackPressed() {
                    return false;
                }
            };
        }

        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, mViewControlInterface);

        // A flag is true only when its key holds exactly "1"; a missing key gives an empty string
        // from optString and so false. For example, {"from":"1","time":"0"} shows the source and
        // hides the time, icon and comment count. Without a display object, all four are shown.
        if (mNewsTemplate.display != null) {
            String fromImage = mNewsTemplate.display.optString("fromicon");
            if (TextUtils.isEmpty(fromImage) || !fromImage.equals("1")) {
                mFromIconShow = false;
            } else {
                mFromIconShow = true;
            }

            String from = mNewsTemplate.display.optString("from");
            if (TextUtils.isEmpty(from) || !from.equals("1")) {
                mFromShow = false;
            } else {
                mFromShow = true;
            }

            String time = mNewsTemplate.display.optString("time");
            if (TextUtils.isEmpty(time) || !time.equals("1")) {
                mTimeShow = false;
            } else {
                mTimeShow = true;
            }

            String cmt = mNewsTemplate.display.optString("cmt");
            if (TextUtils.isEmpty(cmt) || !cmt.equals("1")) {
                mCommentShow = false;
            } else {
                mCommentShow = true;
            }
        } else {
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay,
                mFromIcon, mFrom, mTime, mComment, null,
                mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 3, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mLargeImage, null, null, mDisplay, this);

        // The duration comes from the "totalTimeStr" field of the item's extra JSON. The badge is
        // hidden when that field is empty or there is no extra data, and a parse error leaves the
        // badge unchanged.
        if (mVideoDuration != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                try {
                    JSONObject info = new JSONObject(mNewsTemplate.getExData());
                    if (info != null) {
                        String timeStr = info.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(timeStr)) {
                            // A one-digit leading part is padded: "3:25" has its colon at index 1
                            // and becomes "03:25", while "12:05" is left as is.
                            if (timeStr.indexOf(":") == 1) {
                                timeStr = "0" + timeStr;
                            }
                            mVideoDuration.setText(timeStr);
                            mVideoDuration.setVisibility(View.VISIBLE);
                        } else {
                            mVideoDuration.setVisibility(View.GONE);
                        }
                    }
                } catch (Throwable e) {
                }
            } else {
                mVideoDuration.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the shared player belong to this item. A player for another id is destroyed, a player
     * for this id is reused after refreshPosition, and otherwise a new one is created in
     * mVideoContainer and configured. Returns false only when creation fails.
     */
    private boolean initScreenPlayer() {
        if (VIDEOPLAYER != null && !VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
            VIDEOPLAYER.destory();
            VIDEOPLAYER = null;
        }
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.refreshPosition();
        } else {
            VIDEOPLAYER = ScreenVideoPlayer.createAutoScroll(getContext(), mVideoContainer, true);
            if (VIDEOPLAYER == null) {
                return false;
            }
            VIDEOPLAYER.setPlayerPlace("list");
            boolean needAutoOrientation = NewsSDK.isSupportAutoOrientation();
            VIDEOPLAYER.setAutoOrientationEnable(needAutoOrientation);
            VIDEOPLAYER.setShowTitleEnable(true);
            VIDEOPLAYER.setSupportChangeFeture(true);
            VIDEOPLAYER.setUniqueId(getTemplate().uniqueid);
            VIDEOPLAYER.setOnShareClick(this);
            // Registering is done only when the player is created. It routes page pause, resume,
            // focus and back events (under the player's class name) and tab changes to this card's
            // overrides, which forward them to the player.
            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, ScreenVideoPlayer.class.getSimpleName(), this);
            TabStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
        }
        return true;
    }


    /**
     * Fetches playback data in two steps, video info and then the real stream URL, and plays it if
     * the card and the player still match the item when the task finishes.
     */
    private void loadVideoInfo(final String videoUrl) {
        Tools.checkTaskAndCancle(true, loadRelateVideoInfoTask);
        // The template is captured at start so onPostExecute can tell whether the card was rebound
        // meanwhile.
        final TemplateNews boundTemplate = mNewsTemplate;
        loadRelateVideoInfoTask = new AsyncTask<String, Integer, VideoInfoData>() {
            @Override
            protected void onPreExecute() {
                // VIDEOPLAYER is used without a null check here; this method is called only after
                // initScreenPlayer returned true.
                VIDEOPLAYER.setLoadingStatus();
                super.onPreExecute();
            }

            @Override
            protected VideoInfoData doInBackground(String... params) {
                VideoInfoData video = null;
                try {
                    // Only a non-null result with errno 0 goes on to the second request for the
                    // stream URL.
                    video = VideoRelateHelper.loadVideoInfo(videoUrl);
                    if (video != null && video.errno == 0) {
                        mVideoInfo = video;
                        try {
                            // "|" is percent-encoded as "%7C" before the GET. If this request or
                            // its JSON fails, the info is still returned, just without a playUri.
                            String ret = HttpUtil.getContentByGet(video.playLink.replace("|", "%7C"), false);
                            JSONObject json = new JSONObject(ret);
                            video.playUri = Uri.parse(json.optJSONObject("data").optString("url"));
                        } catch (Exception e) {
                            if (Logger.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return video;
            }

            @Override
            protected void onPostExecute(VideoInfoData result) {
                // Results are dropped when the card now holds another template, the player is
                // gone, or the player was taken by another item.
                if (boundTemplate != mNewsTemplate || VIDEOPLAYER == null
                        || !VIDEOPLAYER.checkUniqueIdEqual(boundTemplate.uniqueid)) {
                    super.onPostExecute(result);
                    return;
                }
                try {
                    if (result != null && result.errno == 0) {
                        mVideoInfo = result;
                        if (mVideoInfo.playUri != null) {
                            ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                            data.uri = mVideoInfo.playUri;
                            // The info's duration is multiplied by 1000 before
                            // TimeUtils.transforSecond, so it is treated as seconds turned into
                            // milliseconds.
                            data.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                            data.title = mVideoInfo.title;
                            data.template = mNewsTemplate;
                            VIDEOPLAYER.setVideoPlayData(data);
                            VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                            VIDEOPLAYER.playWithNetCheck();
                        }
                    } else {
                        if (VIDEOPLAYER != null)
                            VIDEOPLAYER.hideLoading();
                        Toast.makeText(getContext(), getResources().getString(R.string.video_error_parse), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        };
        // The argument is ignored; the URL is captured from the enclosing call.
        loadRelateVideoInfoTask.execute("");
    }

    @Override
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }
        try {
            if (v.getId() == R.id.news_video_playbtn
                    || v.getId() == R.id.news_videocontainer_9) {
                try {
                    final TemplateBase template = getTemplate();
                    // Inline play needs all four conditions: no forced detail page, focus support
                    // enabled, channel "video", and a container the player can use. Otherwise the
                    // tap opens the detail page.
                    if (!mNewsTemplate.forceJumpVideoDetail && NewsSDK.isSupportFocus() && "video".equals(template.channel) && ScreenVideoPlayer.isSupportScreenPlay(mVideoContainer)) {
                        if (initScreenPlayer()) {
                            // Cached info is used only if it has a playUri; otherwise the info is
                            // fetched and playback starts when the fetch finishes.
                            mVideoInfo = VideoPlayCache.getInstance().getInfoData(template.uniqueid);
                            if (mVideoInfo == null || mVideoInfo.playUri == null) {
                                loadVideoInfo(((TemplateNews) template).videoUrl);
                            } else {
                                ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                                data.uri = mVideoInfo.playUri;
                                data.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                                data.wapUrl = mNewsTemplate.url;
                                data.title = mVideoInfo.title;
                                data.template = mNewsTemplate;
                                VIDEOPLAYER.setVideoPlayData(data);
                                VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                                // A tap on the video area is forwarded as a video click. The play
                                // button starts playback when the player is idle and acts as a
                                // video click while it plays.
                                if (v.getId() == R.id.news_videocontainer_9) {
                                    VIDEOPLAYER.onVideoClick();
                                } else {
                                    if (VIDEOPLAYER.isPlaying()) {
                                        VIDEOPLAYER.onVideoClick();
                                    } else {
                                        VIDEOPLAYER.onStartBtnClick();
                                    }
                                }
                            }
                        }
                    } else {
                        // The jump path marks the title as read (style 1), saves that to the
                        // template cache and recolors the title. If the shared player was on this
                        // item, its position is handed to the detail page and the player is
                        // destroyed.
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        ContainerNewsUtil.updateTitleColor(getContext(), mNewsTemplate, mTitle, sceneTheme);
                        int startprogress = 0;
                        if (VIDEOPLAYER != null && VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
                            startprogress = VIDEOPLAYER.getCurrentPosition();
                            VIDEOPLAYER.destory();
                        }
                        ActionJump.actionJumpVideoPageByTemplate(getContext(), mNewsTemplate, startprogress);
                    }
                    // Runs for both inline play and the jump, but reports only once per template.
                    checkRecReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.vp_reshare) {
                String share_url = "?sign=" + NewsSDK.getAppKey() + "&to=" + "" + "&sid=" + getContext().getPackageName() + "&wid=" + WID.getWid(getContext());
                ShareNewsData shareNewsData = new ShareNewsData();
                // The template URL is used both as the shared link and as the page URL. The report
                // data is built from the template and then given its source and URL.
                shareNewsData.share_url = mNewsTemplate.url;
                shareNewsData.url = shareNewsData.share_url;
                shareNewsData.title = mNewsTemplate.title;
                shareNewsData.type = "video";
                shareNewsData.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.images);
                shareNewsData.reportData = ReportData.createFromTem(mNewsTemplate);
                shareNewsData.sharePosition = "list";
                shareNewsData.reportData.source = mNewsTemplate.source;
                shareNewsData.reportData.handleUrl = mNewsTemplate.url;
                SharePopupWindow sharePopupWindow = SharePopupWindow.create(getContext(), v, null, false);
                sharePopupWindow.show(shareNewsData);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onPause() {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onPagePause();
        }
    }

    @Override
    public void onResume() {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onPageResume();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        if (VIDEOPLAYER != null)
            return VIDEOPLAYER.onBackPressed();
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean gainFocus) {
        if (!gainFocus) {
            if (VIDEOPLAYER != null) {
                VIDEOPLAYER.destory();
            }
        }
    }

    @Override
    public void onTabSelected(int index, String title) {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.destory();
        }
    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
    }

    /**
     * The flag lives on the template, so every card showing the same template object sends the
     * click report at most once.
     */
    private void checkRecReport() {
        if (!mNewsTemplate.native_report_recommend) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(),
                    "&where=list");
            mNewsTemplate.native_report_recommend = true;
        }
    }

    @Override
    public void onImageEnableChange(boolean to) {
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay,
                mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

    /**
     * Rejected clicks do not move mLastClick. For example, clicks at 1000 and 1300 ms: 300 < 500,
     * so the second is ignored and the mark stays at 1000; a click at 1600 is then accepted.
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

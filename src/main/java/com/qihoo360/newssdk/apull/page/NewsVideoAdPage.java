/*
 * Runs a video ad landing page: a video player plays over a thumbnail at the top, and a web view
 * below it loads the ad's target URL, all inside a scroll view. The launcher packs the scene data
 * and the template as JSON strings into a Bundle. onCreate reads them back and builds a
 * VideoAdInfo from either supported template type, and it finishes when none can be built. The
 * player and the web view are built only at the thumbnail's first global layout, because the web
 * view's height needs the scroll view's measured height. Scrolling past the video area destroys
 * the player once and fades in a compact title bar, while VideoAdInfo sends the play-time and
 * tracking-event reports.
 */
package com.qihoo360.newssdk.apull.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.ui.common.AdWebView;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.ui.common.ILoadingView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.videoad.view.VideoAdScrollView;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 视频广告落地页
 */
public class NewsVideoAdPage extends Activity implements View.OnClickListener,
        VideoAdScrollView.OnSizeChangedListener
{

    private final String TAG = NewsVideoAdPage.class.getSimpleName();

    private final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Bundle key for the playback start position; it is stored only when positive, so a missing
     * key reads back as 0 through Bundle.getInt.
     */
    public static final String KEY_PLAYPOSITION = "key_playposition";
    private SceneCommData sceneCommData;

    private FrameLayout mRootView;
    private VideoAdScrollView mScrollView;
    private ImageView mVideoThumb;
    private FrameLayout videoContainer;
    private AdWebView mWebView;
    private ProgressBar mWebProgressBar;
    private View mWebLoadingV;
    private ViewGroup mTitleBar;
    private TextView mDescriptionView;
    private TextView mTitleView;
    private NewsWebView.WebInfoData mWebInfo;
    private ImageView mBackView;
    private ScreenVideoPlayer mVideoPlayer;

    /**
     * Stays null when the template is of neither supported type or its factory returns null, and
     * initData then finishes the activity.
     */
    private VideoAdInfo mVideoAdInfo;

    /**
     * Set at the first global layout so the player is created and started only once; onResume
     * resumes playback only after this is true.
     */
    private boolean hasSizeInited;

    private ScreenVideoPlayer.VideoPlayData videoData;

    /**
     * Written as 1 on resume, 2 on pause and -1 after the player is destroyed.
     */
    private int mCurrentStatus;

    /**
     * Launches only for TemplateApullNews or TemplateApullInmobi; a null template or any other
     * type makes this call do nothing. Scene data is optional and is simply left out of the Bundle
     * when null.
     */
    public static void startNewsVideoAdPage(Context context, SceneCommData sceneCommData, TemplateBase templateBase, int playPosition) {

        Bundle b = new Bundle();
        if (sceneCommData != null) {
            b.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
        }
        
        if (templateBase != null
                && (templateBase instanceof TemplateApullNews || templateBase instanceof TemplateApullInmobi)) {
            b.putString("extra_key_initial_template", templateBase.toJsonString());
            if (playPosition > 0) {
                b.putInt(KEY_PLAYPOSITION, playPosition);
            }
            ApullActionJump.actionJumpVideoAdPage(context, b);
        }
    }

    public NewsVideoAdPage() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

        // The force-on-top and force-fullscreen checks use the real scene and subscene, so they
        // run before a null scene is replaced below; force-on-top ORs in the show-when-locked,
        // dismiss-keyguard and fullscreen flags.
        if (sceneCommData != null
                && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        
        if (sceneCommData != null
                && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // A missing scene is replaced by a default instance only after the window checks, which
        // have no scene values to test in that case.
        if (sceneCommData == null) {
            sceneCommData = new SceneCommData();
        }

        mRootView = (FrameLayout) View.inflate(this, R.layout.newssdk_activity_videoad, null);

        setContentView(mRootView);

        initView();
    }

    private void initView() {
        videoContainer = (FrameLayout) findViewById(R.id.news_videoad_vcontainer);

        mVideoThumb = (ImageView) findViewById(R.id.news_videoad_thumb);
        mVideoThumb.setOnClickListener(this);

        // Runs after layout, when mScrollView has a real height for initWebView to use. It removes
        // itself after the first call, using the older method name below API 16, where
        // removeOnGlobalLayoutListener does not exist.
        mVideoThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                initWebView();
                if (!hasSizeInited) {
                    hasSizeInited = true;
                    initVideoView();
                    playWithCheck();
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mVideoThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mVideoThumb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        mWebView = (AdWebView) findViewById(R.id.news_videoad_webview);

        mDescriptionView = (TextView) findViewById(R.id.news_videoad_description);
        mTitleBar = (ViewGroup) findViewById(R.id.news_videoad_titlebarcontainer);
        mTitleView = (TextView) findViewById(R.id.news_videoad_titlebar_title);

        findViewById(R.id.news_videoad_closebtn_black).setOnClickListener(this);

        mBackView = (ImageView) findViewById(R.id.news_videoad_closebtn);
        mBackView.setOnClickListener(this);

        mScrollView = (VideoAdScrollView) findViewById(R.id.news_videoad_scrollview);
        mScrollView.setSizeListener(this);

        mWebProgressBar = (ProgressBar) findViewById(R.id.news_videoad_webprogress);
        mWebLoadingV = findViewById(R.id.news_videoad_webloading);

        // Runs last so the title and description views are already looked up when initData sets
        // their text.
        initData();
    }

    /**
     * Chooses the VideoAdInfo factory by template type. It finishes when none is built, and also
     * when the video URL cannot be parsed; a null URL makes Uri.parse throw and ends up in the
     * same catch.
     */
    private void initData() {
        Intent i = getIntent();
        TemplateBase t = ActivityParamUtil.getTemplateWithIntent(i);

        if (t != null && t instanceof TemplateApullNews) {
            mVideoAdInfo = VideoAdInfo.create((TemplateApullNews) t);
        } else if (t != null && t instanceof TemplateApullInmobi) {

            mVideoAdInfo = VideoAdInfo.create(this, (TemplateApullInmobi) t);
        }
        if (mVideoAdInfo == null) {
            finish();
        } else {
            mDescriptionView.setText(mVideoAdInfo.title);
            mTitleView.setText(mVideoAdInfo.title);

            videoData = new ScreenVideoPlayer.VideoPlayData();
            try {
                videoData.uri = Uri.parse(mVideoAdInfo.videoSrcUrl);
            } catch (Exception e) {// 视频链接解析失败
                Toast.makeText(this, getResources().getString(R.string.video_error_parse), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            videoData.duration = mVideoAdInfo.duration;

            // An absent extra leaves startPosition at 0, which starts playback from the beginning.
            Bundle extra = ActivityParamUtil.getExtrasWithIntent(i);
            if (extra != null) {
                videoData.startPosition = extra.getInt(KEY_PLAYPOSITION);
            }
        }

    }

    /**
     * Destroys any earlier player before building a new one tied to the thumbnail. The custom
     * replay view's button is routed through onClick. On completion, the play time is reported
     * before the "complete" event, and "creativeView" is reported once the player is in its
     * container.
     */
    private void initVideoView() {
        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
            mVideoPlayer = null;
        }
        mVideoPlayer = ScreenVideoPlayer.createAutoScroll(this, mVideoThumb, false);
        mVideoPlayer.setAutoOrientationEnable(false);
        mVideoPlayer.setSupportChangeFeture(true);
        mVideoPlayer.setShowTitleEnable(false);
        mVideoPlayer.setAutoPauseOnSide(false);
        View replay = View.inflate(this, R.layout.newssdk_videoad_replay, null);
        replay.findViewById(R.id.news_videoad_replay).setOnClickListener(this);
        mVideoPlayer.replaceReplayContainer(replay);
        mVideoPlayer.setOnCompletionListener(new ScreenVideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                reportPlayTime();
                if (mVideoAdInfo != null) {
                    mVideoAdInfo.reportVideoPlayEvents("complete");
                }

            }
        });
        videoContainer.addView(mVideoPlayer);
        if (mVideoAdInfo != null) {
            mVideoAdInfo.reportVideoPlayEvents("creativeView");
        }
    }

    /**
     * Sizes the web view to the scroll view height minus the title bar dimension; for example, a
     * 1800 px scroll view and a 144 px title bar give 1656 px. The loading view only toggles
     * mWebLoadingV's visibility, and its start and stop calls do nothing.
     */
    private void initWebView() {

        if (mWebInfo != null || mWebView == null) {
            return;
        }
        int titleBarHeight = (int) getResources().getDimension(R.dimen.videoad_titleheight);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mScrollView.getHeight() - titleBarHeight);
        mWebView.setLayoutParams(lp);
        ILoadingView loadingview = new ILoadingView() {

            @Override
            public void stopLoading() {

            }

            @Override
            public void startLoading() {

            }

            @Override
            public void setVisibility(int visibility) {
                mWebLoadingV.setVisibility(visibility);
            }
        };
        View errorView = findViewById(R.id.news_videoad_weberror);
        // Tapping the error view retries both the video and the page, and reports "start" again
        // through the same bit-flag check as the first play.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.playWithNetCheck();
                }
                if (mWebView != null) {
                    mWebView.reload();
                }
                if (mVideoAdInfo != null) {
                    mVideoAdInfo.reportVideoPlayEvents("start");
                }
            }
        });
        // mVideoAdInfo must be non-null here; the layout listener only runs when initData did not
        // finish early.
        mWebView.buildProgressBar(mWebProgressBar).buildRetryView(errorView).buildLoadingView(loadingview)
                .loadUrl(mVideoAdInfo.adTargetUrl);
    }

    /**
     * The play data must be set before playWithNetCheck so the player knows the URI, duration and
     * start position.
     */
    private void playWithCheck() {
        if (videoData != null && mVideoPlayer != null) {
            mVideoPlayer.setVideoPlayData(videoData);
            mVideoPlayer.playWithNetCheck();
            mVideoAdInfo.reportVideoPlayEvents("start");

        }
    }

    /**
     * Reports the play time before destroying the player, while its position can still be read. It
     * then removes the first child of the outer container and turns the page over to the web view.
     * Nulling the player makes every later player call in this class skip.
     */
    private void releaseVideo() {
        if (mVideoPlayer != null) {
            reportPlayTime();
            mVideoPlayer.destory();
            mCurrentStatus = -1;

            ((ViewGroup) findViewById(R.id.news_videoad_container)).removeViewAt(0);

            // Matches the description area's height to the title bar so the header keeps the title
            // bar's size after the video is removed.
            if (mTitleBar.getHeight() != mDescriptionView.getHeight()) {
                mDescriptionView.setHeight(mTitleBar.getHeight());
            }
            mWebView.getParent().requestDisallowInterceptTouchEvent(true);
            mScrollView.setForceIntercept(2);
            mVideoPlayer = null;
        }
    }

    /**
     * The close buttons first leave whole-screen playback when it is active, so one tap shrinks
     * the video and a second tap closes the page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.news_videoad_closebtn || v.getId() == R.id.news_videoad_closebtn_black) {
            if (mVideoPlayer != null && mVideoPlayer.isWholeScreen()) {
                mVideoPlayer.switchScreenPlaySize();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.news_videoad_thumb) {
            if (mVideoPlayer != null) {
                mVideoPlayer.onVideoClick();
            }
        } else if (v.getId() == R.id.news_videoad_replay) {
            if (mVideoPlayer != null) {
                mVideoPlayer.rePlayWithNetCheck();
            }
        }
    }

    /**
     * Skipped before the first layout, because no player exists yet.
     */
    @Override
    protected void onResume() {
        if (hasSizeInited && mVideoPlayer != null) {
            mVideoPlayer.onPageResume();
            mCurrentStatus = 1;
        }
        super.onResume();
    }

    /**
     * Exceptions from the player are swallowed so super.onPause always runs, which Android
     * requires.
     */
    @Override
    protected void onPause() {
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPagePause();
            }
            mCurrentStatus = 2;
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Removes the web view from its parent before destroying it. The play time is reported before
     * the player is destroyed, and any Throwable is swallowed so super.onDestroy is still called.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mWebView != null) {
                try {
                    ((ViewGroup) mWebView.getParent()).removeAllViews();
                    mWebView.destroy();
                    mWebView = null;
                } catch (Throwable e) {
                }
            }
            reportPlayTime();
            if (mVideoPlayer != null) {
                mVideoPlayer.destory();
                mCurrentStatus = -1;
            }
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    /**
     * The player gets the back key first, for example to leave whole screen, and the default
     * handling runs only when it returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mVideoPlayer != null) {
                if (mVideoPlayer.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Once set it is never cleared, so the video is released at most once per activity.
     */
    private boolean isLocked;

    @Override
    public void onSizeChanged(int l, int t, int oldl, int oldt) {

    }

    /**
     * Releases the video when the scroll offset reaches thumbnail height plus description height
     * minus title bar height, and is also over 100. For example, 600 + 150 - 120 gives 630, so t =
     * 630 triggers it. Otherwise, a visible loading indicator is re-centred in the part of the
     * header still on screen: at t = 200 the top margin is (600 + 150 - 200) / 2 = 275.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!isLocked && t >= (mVideoThumb.getHeight() + mDescriptionView.getHeight() - mTitleBar.getHeight())
                && t > 100) {
            isLocked = true;
            releaseVideo();
            showTitleBar();

        } else {
            if (mWebLoadingV != null && mWebLoadingV.getVisibility() == View.VISIBLE && mVideoThumb != null
                    && mDescriptionView != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWebLoadingV.getLayoutParams();
                lp.topMargin = (mVideoThumb.getHeight() + mDescriptionView.getHeight() - t) / 2;
                lp.gravity = Gravity.CENTER;
                mWebLoadingV.setLayoutParams(lp);
            }
        }
    }

    /**
     * Fades over 300 ms from the large header to the compact bar. The description and the light
     * close button fade out, while the title background, the dark close button and the title text
     * fade in.
     */
    private void showTitleBar() {
        ObjectAnimator.ofFloat(mDescriptionView, "Alpha", 1.0f, 0.0f).setDuration(300).start();
        ObjectAnimator.ofFloat(mBackView, "Alpha", 1.0f, 0.3f).setDuration(300).start();
        ObjectAnimator.ofFloat(findViewById(R.id.news_videoad_titlebg), "Alpha", 0.0f, 1.0f).setDuration(300).start();
        ObjectAnimator.ofFloat(findViewById(R.id.news_videoad_closebtn_black), "Alpha", 0.0f, 1.0f).setDuration(300)
                .start();
        ObjectAnimator.ofFloat(mBackView, "Alpha", 1.0f, 0.0f).setDuration(300).start();
        ObjectAnimator.ofFloat(mTitleView, "Alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    /**
     * The player's current position is used as the play time, so this needs both the ad info and a
     * live player.
     */
    private void reportPlayTime() {
        if (mVideoAdInfo != null && mVideoPlayer != null) {
            int playTime = mVideoPlayer.getCurrentPosition();
            mVideoAdInfo.callReportPlayTime(this, playTime);
        }

    }

    /**
     * Flattens either template type into a title, video URL, target URL and duration string. Only
     * one of the two template fields is set, and that field decides which report method does
     * anything.
     */
    public static class VideoAdInfo {
        public String title;
        public String videoSrcUrl;
        public String adTargetUrl;
        public String duration;
        private TemplateApullInmobi.LinearAd mLinearAd;

        private TemplateApullNews mTemplateAPullNews;
        private TemplateApullInmobi mTemplateInmobi;

        /**
         * Only the first news item is used, and an empty list yields null. When the extension has
         * no "videoad_ext" object, the optString call on null throws and is swallowed, so the info
         * keeps its title with null URLs.
         */
        public static VideoAdInfo create(TemplateApullNews t) {
            if (t == null) {
                return null;
            }
            ApullNewsItem newsItem = null;
            if (t.news_list != null && t.news_list.size() > 0) {
                newsItem = t.news_list.get(0);
            }
            if (newsItem == null) {
                return null;
            }

            VideoAdInfo info = new VideoAdInfo();
            info.mTemplateAPullNews = t;
            if (!TextUtils.isEmpty(newsItem.extension)) {
                try {
                    JSONObject jo = new JSONObject(newsItem.extension);
                    JSONObject vO = jo.optJSONObject("videoad_ext");
                    info.videoSrcUrl = vO.optString("video_url");
                    info.adTargetUrl = vO.optString("ad_url");
                    info.duration = vO.optString("duration");
                } catch (Exception e) {
                }
            }
            info.title = newsItem.title;

            return info;
        }

        /**
         * Needs the template's default linear ad, or null is returned. The media file is picked by
         * screen density and may be missing, which leaves videoSrcUrl null.
         */
        public static VideoAdInfo create(Context context, TemplateApullInmobi t) {
            if (t != null) {
                TemplateApullInmobi.LinearAd linearAd = t.getDefaultLinearAd();
                if (linearAd != null) {
                    VideoAdInfo info = new VideoAdInfo();
                    info.mTemplateInmobi = t;
                    info.mLinearAd = linearAd;
                    info.title = t.getDefaultInmobiItem().title;
                    TemplateApullInmobi.MediaFile mediaFile = linearAd.getMediaFileByDensity(context);
                    if (mediaFile != null) {
                        info.videoSrcUrl = mediaFile.video_url;
                    }
                    info.adTargetUrl = linearAd.click_through_url;
                    info.duration = linearAd.duration;
                    return info;
                }
            }
            return null;
        }

        /**
         * Acts only for news templates. The template's ptime_reported flag is set before sending,
         * so the completion, release and destroy paths send one report per template object.
         */
        public void callReportPlayTime(Context c, int millSecs) {
            if (mTemplateAPullNews != null) {
                if (!mTemplateAPullNews.ptime_reported) {
                    mTemplateAPullNews.ptime_reported = true;
                    JSONObject extra = null;
                    try {
                        extra = new JSONObject();
                        extra.put("playTime", millSecs);
                    } catch (JSONException e) {
                    }
                    ApullReportManager.reportApullSspNewsAd(c, mTemplateAPullNews, ApullReportManager.REPORTDOT.ADPLAYTIME, extra);
                }
            }
        }

        /**
         * Acts only for templates with a linear ad and tracking events. Each known event maps to
         * its own bit in videoReportStatus; an event is sent only when its bit was clear, and the
         * bit is set either way. For example, "complete" uses bit 1: the first call sends the URL,
         * and later calls skip it.
         */
        public void reportVideoPlayEvents(String eventType) {
            if (mTemplateInmobi != null && mLinearAd != null && mLinearAd != null && mLinearAd.tracking_events != null) {
                try {
                    int reportTag = 0;
                    if ("creativeView".equals(eventType)) {
                        reportTag = 100000;
                    } else if ("start".equals(eventType)) {
                        reportTag = 4096;
                        // For "start", the status is masked with a fixed constant before the
                        // check, which clears every flag outside that mask.
                        mTemplateInmobi.videoReportStatus = mTemplateInmobi.videoReportStatus & 0x1adb0;
                    } else if ("firstQuartile".equals(eventType)) {
                        reportTag = 512;
                    } else if ("midPoint".equals(eventType)) {
                        reportTag = 64;
                    } else if ("thirdQuartile".equals(eventType)) {
                        reportTag = 8;
                    } else if ("complete".equals(eventType)) {
                        reportTag = 1;
                    }
                    // An unknown event name gives a tag of 0, so it never counts as reported and
                    // leaves the status unchanged.
                    boolean reported = (mTemplateInmobi.videoReportStatus & reportTag) > 0;
                    mTemplateInmobi.videoReportStatus = mTemplateInmobi.videoReportStatus | reportTag;
                    if (!reported) {
                        // The tracking URL is looked up by the event name itself, and an empty or
                        // missing entry sends nothing.
                        String reportUrl = mLinearAd.tracking_events.get(eventType);
                        if (!TextUtils.isEmpty(reportUrl)) {
                            List<String> urls = new ArrayList<String>(1);
                            urls.add(reportUrl);
                            ReportManager.reportInmobiEvents(urls);
                        }
                    }

                } catch (Exception e) {

                }
            }
        }
    }

}

/*
 * Activity that plays one video at the top and shows, in a list below it, the video's details,
 * related videos, ads and comments, with a bottom comment bar for writing, sharing and liking.
 * Start-up reads the template from the intent and builds the player and adapter. loadVideoInfo
 * then runs a background task that fetches, in turn, the video info, the play address, the
 * like/dislike counts and the follow state, handing each stage to the UI through a progress code.
 * After the play stage, loading chains through handler messages: related videos first, then (after
 * the first related page) an ad request, and only then the first comment page, with the ads added
 * just before those comments. Later pages come from the list's load-more callback, steered by
 * mLoadStatus. A looping timer adds viewing seconds while the page is resumed, and theme changes
 * restyle the views.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.utils.TokenUtil;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.adapter.VideoInfoAdapter;
import com.qihoo360.newssdk.video.adapter.VideoInfoAdapter.DATALEVEL;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.ZanCaiReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.net.VideoRelateHelper;
import com.qihoo360.newssdk.video.view.LookMoreView;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, long-click, handler-message, load-more, comment-done and
 * theme listener, so every callback below runs on this one activity instance and shares its
 * fields.
 */
public class NewsVideoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WeakHandler.IWeakHandleMsg,
                                               SimpleRefreshListView.OnLoadNextPageListener, InfoPageCommentBar.OnCommentDone, ThemeChangeInterface {
    /**
     * 视频播放开始位置
     */
    public static final String KEY_START_POSITION = "key_start_position";

    /**
     * Taken from the intent in onCreate, or from the template in initView when the intent has
     * none. Its scene ids drive the window flags, the theme, the timing and the scene data built
     * for related-video and ad requests.
     */
    private SceneCommData sceneCommData;

    private ViewGroup mVideoContainer;
    private ScreenVideoPlayer mVideoPlayer;
    private AvatarIconView mZmAvatar;
    private TextView mZmName;
    private TextView mZmAttention;
    /**
     * The news template the page was opened with. It stays the same when a related video is
     * played, so sharing, reporting and the related-video channel keep using it.
     */
    private TemplateNews mTemplateData;
    /**
     * Info of the video now shown. The background task in loadVideoInfo replaces it as soon as its
     * first step succeeds, and most handlers read it without waiting for the later steps.
     */
    private VideoInfoData mVideoInfo;
    private TextView mTitleV;
    private ImageView mTitleArraw;
    private TextView mPlayTimeV;
    private View pubTimeContainer;
    private TextView mPubTimeV;
    private TextView mContent;
    private TextView mTagV;
    private TextView mZanV;
    private TextView mCaiV;
    private View mZanAniV;
    private View mCaiAniV;
    private View zmDivider;
    private View zmDivider2;
    private SimpleRefreshListView mListView;
    private InfoPageCommentBar mCommentBar;
    private VideoInfoAdapter mAdapter;

    private View mRootView;
    private View mHeaderView;
    private NetErrorView mNetErrorView;

    /**
     * Lifecycle marker: 1 after onCreate, 3 while resumed, 2 after pause, 4 in onDestroy.
     * handleTimer counts time only when it is 3.
     */
    private int mActivityStatus = 0;
    /**
     * Message codes for mWeakHandler: one carries the related-video list, the other the ad list.
     * Network callbacks post them so that handleMsg, not the callback, changes the adapter.
     */
    private final int MSG_RELATEVIDEO = 241;
    private final int MSG_APULLAD = 242;

    private boolean DEBUG = NewsSDK.isDebug();

    /**
     * Next comment page to fetch, starting at 1. loadCommentNext raises it only when the server
     * reports another page, so it still equals 1 after a single-page or failed first load.
     */
    private int pageNum_Comment = 1;
    private final int commentPageSize = 8;

    /**
     * Related-video pages received so far. At 0 the next request is a first page: it clears the
     * adapter and uses request type 0.
     */
    private int pageNum_Relate = 0;
    private final int relatePageSize = 8;

    /**
     * mWeakHandler carries network results into handleMsg. mHandler is the ten-second viewing
     * timer and holds the page only weakly.
     */
    private WeakHandler mWeakHandler;
    private final LoopHandler mHandler = new LoopHandler(this);

    private View mZMcontainer;
    private View mZmLoading;

    /**
     * URL and template of the last load that failed or was blocked for lack of network. The retry
     * button, the play button and the error view reuse them.
     */
    private String retryData; // 视频信息接口
    private TemplateBase retryTempLate;

    /** 缓存的评论列表 **/
    private List<InfoCommentData> cacheList;
    /**
     * needSaveCache is set when a comment is posted here, or when merging the disk cache changes
     * the cached list's size. It triggers a disk write in onDestroy or before switching videos.
     * hasCheckCache makes the disk cache be read once per video.
     */
    private boolean needSaveCache = false;
    private boolean hasCheckCache = false;

    /**
     * Set from related-video responses. loadCommentNext uses it to decide whether an empty comment
     * section still allows load-more, and whether to add the look-more row.
     */
    private boolean hasMoreRelate; // 判断相关视频是否还有下一页

    /**
     * Set back to null once the ads have been inserted, so later comment pages never add them
     * again.
     */
    private List<TemplateBase> adTemplateCache; // 保存广告位，因为要放在评论的前面显示

    /**
     * Which source the list's load-more should page next. It is null until the first comment page
     * returns, and while null onLoadNextPage only closes the footer.
     */
    private LOADSTATUS mLoadStatus;
    private int startPosition; // 播放开始位置

    /**
     * Wraps the inflated layout so that a completed right/down drag closes the page.
     * onConfigurationChanged turns dragging off in landscape and back on in portrait.
     */
    private DragRightDownLayout rootContainer;

    /**
     * Kept so onDestroy can cancel them. loadVideoInfo cancels its own earlier task; the other
     * three refuse to start while an earlier one is still running.
     */
    private AsyncTask<String, Integer, Object> loadCommentTask;
    private AsyncTask<String, Integer, VideoInfoData> loadRelateVideoInfoTask;
    private AsyncTask<String, Integer, ZanCaiReturn> zanCaiTask;
    private AsyncTask<String, Integer, AttentionReturn> attentionTask;

    /**
     * EMPTYCOMMENT: the first comment page added no rows, so load-more pages related videos
     * instead. MORECOMMENT: another comment page exists. The two NOMORE states only close the
     * footer.
     */
    enum LOADSTATUS {
        EMPTYCOMMENT,
        MORECOMMENT,
        NOMORECOMMENT,
        NOMORERELATE;
    }

    /**
     * Copies the template JSON with its tt field set to 3, or passes the raw string if it does not
     * parse as JSON. It adds the scene data as JSON and hands both to ActionJump. sceneCommData
     * must not be null, since toJsonString is called on it unconditionally.
     */
    public static void startWithData(Context context, String data, SceneCommData sceneCommData) {

        Bundle bundle = new Bundle();
        JSONObject sub_json_tt = null;
        try {
            sub_json_tt = new JSONObject(data);
            sub_json_tt.put("tt", 3);
        } catch (JSONException e) {
        }
        bundle.putString("extra_key_initial_template", sub_json_tt != null ? sub_json_tt.toString() : data);
        bundle.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
        ActionJump.actionJumpVideoPage(context, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the page as created before any view exists; the timer, which starts later in this
        // method, reads this status.
        mActivityStatus = 1;

        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

        // The lock-screen, keyguard and fullscreen flags are ORed into the window attributes only
        // when the global control enables them for this scene and subscene. Without scene data the
        // window keeps its defaults.
        if (sceneCommData != null &&
            GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            params.flags |= android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (sceneCommData != null &&
            GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // Window setup sits in a try, so a failure in any of these calls does not stop the page.
        // The screen stays on, the soft keyboard stays hidden and never resizes the layout, and
        // the sensor may rotate to any orientation.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception e) {}
        // The activity layout is wrapped in the drag layout before setContentView, so the
        // findViewById calls in initView search through it.
        mRootView = View.inflate(this, R.layout.newssdk_activity_videoinfo, null);
        rootContainer = new DragRightDownLayout(this);
        rootContainer.addView(mRootView);
        rootContainer.setDragEnable(true, false);

        // A drag that completes closes the page; a drag that is not finished leaves it open.
        rootContainer.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean isFinish) {
                if (isFinish) {
                    finish();
                }
            }
        });
        setContentView(rootContainer);

        // initView must run before updateTheme, which styles the views it looks up. The timer then
        // ticks every LOOP_CHECK_TIME from here on.
        initView();
        /** 设置定时器 **/
        mHandler.sendEmptyMessageDelayed(0, LoopHandler.LOOP_CHECK_TIME);
        // The theme follows the caller's scene, falling back to scene 0 and subscene 0 when the
        // intent brought no scene data.
        if (sceneCommData != null) {
            updateTheme(sceneCommData.scene, sceneCommData.subscene);
        } else {
            updateTheme(0, 0);
        }
        // 销毁详情页外跳的大屏视频
        if (ContainerNews9.VIDEOPLAYER != null) {
            // Any large player left by ContainerNews9 is destroyed before this page builds and
            // starts its own.
            ContainerNews9.VIDEOPLAYER.destory();
        }
        if (sceneCommData != null) {
            // The instance hash code gives each page its own key for the theme registration, which
            // delivers changes to onThemeChanged.
            String key = "" + this.hashCode();
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene, key, this);
        }
    }

    @Override
    protected void onResume() {
        mActivityStatus = 3;
        super.onResume();
        // Resume work sits in a try and errors are ignored. The adapter is redrawn, and the follow
        // state is re-read from the local attention store each time the page comes back to the
        // front, provided the video has an author id.
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPageResume();
            }
            if (mCommentBar != null) {
                mCommentBar.onResume();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            /** 判断关注状态 **/
            if (mVideoInfo != null && mVideoInfo.zmt != null && !TextUtils.isEmpty(mVideoInfo.zmt.id)) {
                boolean isAttentioned = CommentsHelper.isAttentioned(mVideoInfo.zmt.id);
                setAttentonStatus(isAttentioned);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause, and any error from it is ignored.
        mActivityStatus = 2;
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.onPagePause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Portrait shows the comment bar again only when login is supported, matching
            // initCommentBar, and allows drag-to-close. Landscape hides the bar and the close
            // button, disables dragging and lets the player show its title.
            if (newConfig != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 竖屏
                    if (NewsSDK.isSupportLogin()) {
                        mCommentBar.setVisibility(View.VISIBLE);
                    }
                    rootContainer.setDragEnable(true, false);
                    // 显示关闭按钮
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.VISIBLE);
                    mVideoPlayer.setShowTitleEnable(false);
                } else {
                    //横屏
                    mCommentBar.setVisibility(View.GONE);
                    rootContainer.setDragEnable(false, false);
                    // 隐藏关闭按钮
                    findViewById(R.id.vinfo_closebtn).setVisibility(View.GONE);
                    mVideoPlayer.setShowTitleEnable(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        mActivityStatus = 4;
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.destory();
                // hasTipNotWifi is static on the player class, so it is cleared here rather than
                // left for the next player instance.
                ScreenVideoPlayer.hasTipNotWifi = false;
            }
            // Comments posted here, or merged from the cache, are written to disk under the
            // video's wapurl.
            if (needSaveCache && mVideoInfo != null) {
                CommentUtils.writeCachetoDisk(NewsVideoPage.this, mVideoInfo.wapurl, cacheList);
            }

            // Cancels whichever of the four tasks are still running.
            Tools.checkTaskAndCancle(true, loadCommentTask, loadRelateVideoInfoTask, zanCaiTask, attentionTask);
        } catch (Exception e) {
        }
        if (sceneCommData != null) {
            // Closes the time record for this scene, using the same type value 3 under which
            // handleTimer adds seconds.
            TimeCalcManager.finish(sceneCommData, 3);
        }
        super.onDestroy();
    }

    /**
     * Builds the list, header, comment bar and player, then starts loading. If the intent carries
     * no TemplateNews, the page finishes without loading anything.
     */
    private void initView() {

        mVideoContainer = (ViewGroup) findViewById(R.id.vinfo_videocontainer);
        mListView = (SimpleRefreshListView) this.findViewById(R.id.vinfo_listview);

        initCommentBar();

        findViewById(R.id.vinfo_closebtn).setOnClickListener(NewsVideoPage.this);
        findViewById(R.id.vinfo_playbtn).setOnClickListener(NewsVideoPage.this);
        findViewById(R.id.vinfo_thumbcontainer).setOnClickListener(NewsVideoPage.this);

        // The header has to be added before setAdapter below, because ListView on older platforms
        // rejects headers added after an adapter is set.
        initListTitleHeader();

        mWeakHandler = new WeakHandler(this);

        // Pull-to-refresh is off; only load-more at the bottom of the list is used.
        mListView.setPullRefreshEnable(false);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnLoadNextPageListener(NewsVideoPage.this);

        TemplateBase template = ActivityParamUtil.getTemplateWithIntent(getIntent());
        if (template != null && template instanceof TemplateNews) {
            mTemplateData = (TemplateNews) template;
        }
        if (mTemplateData == null) {
            finish();
        } else {
            if (sceneCommData == null) {
                sceneCommData = mTemplateData.getSceneCommData();
            }

            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // 播放起始位置
                    startPosition = bundle.getInt(KEY_START_POSITION, 0);
                }
            }

            // The theme style of the root scene goes to the adapter, so the list rows match the
            // page theme.
            int r_res = 0;
            if (sceneCommData != null) {
               r_res = ThemeManager.getThemeRStyleWithScene(sceneCommData.rootScene, sceneCommData.rootSubscene);
            } else {
               r_res = ThemeManager.getThemeRStyleWithScene(0, 0);
            }
            mAdapter = new VideoInfoAdapter(this, mTemplateData, r_res, sceneCommData);
            mListView.setAdapter(mAdapter);

            // Needs mVideoContainer from above. The same method runs again for every related video
            // that is opened.
            createScreenPlayer();

            // The template's title shows at once; refreshInfoHeader replaces it with the server's
            // title later.
            mTitleV.setText(mTemplateData.title);
            // 非wifi时延迟加载
            if (!NetUtil.isWifiConnected(this)) {
                mTitleV.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadVideoInfoWithNetCheck();
                    }
                }, 500);
            } else {
                loadVideoInfoWithNetCheck();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player gets the back key first, for example to leave fullscreen. The activity
        // handles the key only when the player does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mVideoPlayer != null && mVideoPlayer.onBackPressed()) {
                // 返回键传给video player
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.vinfo_closebtn) {
                // 如果是全屏 先取消全屏
                if (mVideoPlayer == null || !mVideoPlayer.isWholeScreen()) {
                    finish();
                } else {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.switchScreenPlaySize();
                    }
                }
            } else if (v.getId() == R.id.vinfo_playbtn || v.getId() == R.id.vinfo_thumbcontainer) {
                // A player is created if none exists. If the info has a play address, the click
                // goes to the player; otherwise the last failed load is retried.
                if (mVideoPlayer == null) {
                    createScreenPlayer();
                }
                if (mVideoInfo != null && mVideoInfo.playUri != null) {
                    mVideoPlayer.onVideoClick();
                } else if (!TextUtils.isEmpty(retryData)) { // 如果视频信息都没有，需要重新加载数据
                    loadVideoInfo(retryData, retryTempLate);
                }
            } else if (v.getId() == R.id.cbar_commenticon) {
                // Jumps to the comment section found by getLevelLocation(4.0F) when it lies below
                // the screen, otherwise back to the top. Example: lp 10, one header and 8 rows
                // give target min(max(0, 11), 7) = 7. After 200 ms, if the last row is visible,
                // the footer is marked finished.
                int fp = mListView.getFirstVisiblePosition();
                int lp = mAdapter.getLevelLocation(4.0F);
                int lvp = mListView.getLastVisiblePosition();
                if (lp > fp && lp > lvp) {
                    int size = mAdapter.getCount();
                    int target = Math.min(Math.max(0, lp + mListView.getHeaderViewsCount()), size - 1);
                    mListView.setSelection(target);
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
                                mListView.loadFinish(2);
                            }
                        }
                    }, 200);
                } else {
                    mListView.setSelection(0);
                }
            } else if (v.getId() == R.id.vinfo_zan) {
                // Both buttons send the same zc_add URL; the second argument, 1 or 2, chooses like
                // or dislike.
                if (null != mVideoInfo && null != mVideoInfo.ext) {
                    doZanCai(mVideoInfo.ext.zc_add, 1);
                }
            } else if (v.getId() == R.id.vinfo_cai) {
                if (null != mVideoInfo && null != mVideoInfo.ext) {
                    doZanCai(mVideoInfo.ext.zc_add, 2);
                }
            } else if (v.getId() == R.id.cbar_sharebtn) {
                doShare("detail_bottom_video");
            } else if (v.getId() == R.id.vp_reshare) {
                doShare("detail_finishplayer_video");
            } else if (v.getId() == R.id.vinfo_titlecontainer) {
                // Toggles the publish-time block. It opens only if the video has a tag list or a
                // positive publish time, and the arrow's selected state follows it.
                if (pubTimeContainer.getVisibility() == View.VISIBLE) {
                    pubTimeContainer.setVisibility(View.GONE);
                    mTitleArraw.setSelected(false);
                } else {
                    if (mVideoInfo.tag != null || mVideoInfo.pub_time > 0) {
                        pubTimeContainer.setVisibility(View.VISIBLE);
                        mTitleArraw.setSelected(true);
                    }
                }
            } else if (v.getId() == R.id.vinfo_zmtattention) {
                // The report below reads the selected state before the background task changes it.
                // An unselected button therefore reports the follow action, and a selected one the
                // cancel action.
                doAttenTion(!mZmAttention.isSelected());

                if (!mZmAttention.isSelected()) {
                    ReportManager.reportNewsNormalClickByTem(this, mTemplateData, "guanzhu", "guanzhu_vdetail", SdkConst.getNewsCommonRuntimeReportUrl(), "", "&ext="
                            + mVideoInfo.zmt.id);
                } else {
                    ReportManager.reportNewsNormalClickByTem(this, mTemplateData, "guanzhu_c", "guanzhu_vdetail", SdkConst.getNewsCommonRuntimeReportUrl(), "", "&ext="
                            + mVideoInfo.zmt.id);
                }
            } else if (v.getId() == R.id.vinfo_zmtAvatar || v.getId() == R.id.vinfo_zmtname) {
                // Opens the author's portal page with credentials appended: a cookie when logged
                // in, otherwise the URL-encoded token, then a video fragment. The opened page
                // hides its comment bar and receives this page's scene data.
                if (TextUtils.isEmpty(mVideoInfo.zmt.portal_url)) {
                    return;
                }
                String portalUrl = mVideoInfo.zmt.portal_url;
                if (CommentsHelper.isLogin(this, false)) {
                    String cookie = CommentsHelper.buildCookie(this);
                    portalUrl += "&cookie=" + cookie;
                } else {
                    String token = URLEncoder.encode(TokenUtil.getToken(this), "UTF-8");
                    portalUrl += "&token=" + token;
                }
                portalUrl += "#video";
                Bundle bundle = new Bundle();
                bundle.putBoolean("hide_commentbar", true);
                if (sceneCommData != null) {
                    bundle.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
                }
                ActionJump.actionJumpUrl(this, portalUrl, bundle);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Destroys any existing player and creates a new one sized to the videoinfo_videoheight
     * dimension, so each related video starts in a fresh player. The title overlay stays off until
     * landscape, and the player's share button reports to onClick.
     */
    private void createScreenPlayer() {

        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
            mVideoPlayer = null;
        }

        Rect rect = new Rect();
        int videoHeight = (int) getResources().getDimension(R.dimen.videoinfo_videoheight);
        rect.top = 0;
        rect.bottom = videoHeight;

        mVideoPlayer = ScreenVideoPlayer.createSimple(NewsVideoPage.this, rect);
        mVideoPlayer.setAutoOrientationEnable(true);
        mVideoPlayer.setSupportChangeFeture(true);
        mVideoPlayer.setShowTitleEnable(false);
        mVideoPlayer.setPlayerPlace("v_detail");
        mVideoPlayer.setOnShareClick(this);
        mVideoContainer.addView(mVideoPlayer);
    }

    /**
     * 初始化评论栏
     */
    private void initCommentBar() {
        // The bar's comment icon and share button report through onClick, and posted comments
        // through onCommentDone. Without login support the bar stays hidden.
        mCommentBar = (InfoPageCommentBar) this.findViewById(R.id.vinfo_commentbar);
        mCommentBar.setCommentDoneListener(NewsVideoPage.this);
        mCommentBar.setCommentBtnClickL(NewsVideoPage.this);
        mCommentBar.setOnShareClick(this);
        if (!NewsSDK.isSupportLogin()) {
            mCommentBar.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化列表头（视频标题，时间，赞踩等）
     */
    private void initListTitleHeader() {
        // Looks up every header view once. refreshInfoHeader, the zan/cai handlers and updateTheme
        // reuse these fields.
        View header = View.inflate(this, R.layout.newssdk_view_videoinfo_header, null);
        mTitleV = (TextView) header.findViewById(R.id.vinfo_titlev);
        mTitleArraw = (ImageView) header.findViewById(R.id.vinfo_titlearraw);
        mPlayTimeV = (TextView) header.findViewById(R.id.vinfo_playcount);
        mZanV = (TextView) header.findViewById(R.id.vinfo_zan);
        mCaiV = (TextView) header.findViewById(R.id.vinfo_cai);
        mZanAniV = header.findViewById(R.id.vinfo_zananiview);
        mCaiAniV = header.findViewById(R.id.vinfo_caianiview);
        pubTimeContainer = header.findViewById(R.id.vinfo_ptimecontainer);
        mPubTimeV = (TextView) header.findViewById(R.id.vinfo_ptime);
        mContent = (TextView) header.findViewById(R.id.vinfo_content);
        mTagV = (TextView) header.findViewById(R.id.vinfo_tagv);
        mZanV.setOnClickListener(this);
        mCaiV.setOnClickListener(this);
        header.findViewById(R.id.vinfo_titlecontainer).setOnClickListener(NewsVideoPage.this);

        Drawable cai_drawable = getResources().getDrawable(R.drawable.newssdk_ic_cai_selector);
        // Shrinks both icons to two thirds of their intrinsic size, for example 48x48 to 32x32.
        // Bounds are set first because setCompoundDrawables uses them as given.
        cai_drawable.setBounds(0, 0, cai_drawable.getIntrinsicWidth() * 2 / 3, cai_drawable.getIntrinsicHeight() * 2 / 3);
        mCaiV.setCompoundDrawables(cai_drawable, null, null, null);

        Drawable zan_drawable = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        zan_drawable.setBounds(0, 0, zan_drawable.getIntrinsicWidth() * 2 / 3, zan_drawable.getIntrinsicHeight() * 2 / 3);
        mZanV.setCompoundDrawables(zan_drawable, null, null, null);

        mListView.addHeaderView(header);
        mNetErrorView = (NetErrorView) header.findViewById(R.id.vinfo_neterror);
        // Retry reloads the last failed URL only when a connection exists, and turns load-more
        // back on, since loadVideoInfoWithNetCheck turned it off.
        mNetErrorView.setOnRetryClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtil.isConnected(NewsVideoPage.this)) {
                    Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                } else {
                    loadVideoInfo(retryData, retryTempLate);
                    mListView.setPullLoadEnable(true);
                }
            }
        });
        mZMcontainer = header.findViewById(R.id.vinfo_zmtcontainer);
        zmDivider = header.findViewById(R.id.vinfo_zmtdivider);
        zmDivider2 = header.findViewById(R.id.vinfo_zmtdivider2);
        mZmAvatar = (AvatarIconView) header.findViewById(R.id.vinfo_zmtAvatar);
        mZmLoading = header.findViewById(R.id.vinfo_zmtloading);
        mZmName = (TextView) header.findViewById(R.id.vinfo_zmtname);
        mZmAttention = (TextView) header.findViewById(R.id.vinfo_zmtattention);
        mZmAttention.setOnClickListener(this);
        mZmAvatar.setOnClickListener(this);
        mZmName.setOnClickListener(this);
        // Kept so updateTheme can color the header background.
        mHeaderView = header;
    }

    /**
     * 刷新视频信息头部
     */
    private void refreshInfoHeader(VideoInfoData data) {
        // 设置列表header
        if (data != null) {
            // Fills the header from fresh video info and collapses the publish-time block each
            // time; null data leaves the header untouched.
            mTitleV.setText(data.title);
            // The play count is formatted by ConventUtil.getNumber and followed by a fixed suffix.
            mPlayTimeV.setText(ConventUtil.getNumber(this, data.playcnt) + "次播放");

            pubTimeContainer.setVisibility(View.GONE);
            mTitleArraw.setSelected(false);
            if (data.pub_time > 0) {
                mPubTimeV.setVisibility(View.VISIBLE);
                // pub_time is passed to SimpleDateFormat.format as a number, which DateFormat
                // treats as milliseconds since the epoch.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                String dataStr = dateFormat.format(data.pub_time) + "发布";
                mPubTimeV.setText(dataStr);
            } else {
                mPubTimeV.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.content)) {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(data.content);
            } else {
                mContent.setVisibility(View.GONE);
            }
            if (data.tag != null && data.tag.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("标签：");
                for (String tag : data.tag) {
                    sb.append(tag).append(" ");
                }
                // The color span starts at index 3, skipping the three-character label prefix.
                // Example: tags a and b give a 7-character string, and the span covers 3 to 7.
                SpannableString spannableString = new SpannableString(sb);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 3, sb.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTagV.setVisibility(View.VISIBLE);
                mTagV.setText(spannableString);
            } else {
                mTagV.setVisibility(View.GONE);
            }
            // 自媒体
            if (data.zmt != null) {
                // The author block shows only when the info has an author, and clearCache runs
                // before each new avatar load. sceneCommData is dereferenced here, so it must be
                // set whenever an author is present.
                mZMcontainer.setVisibility(View.VISIBLE);
                zmDivider.setVisibility(View.VISIBLE);
                mZmAvatar.clearCache();
                mZmAvatar.setDefaultMeasurement(DensityUtil.dip2px(this, 36));
                ImageLoaderWrapper.getInstance().displayImage(data.zmt.pic, mZmAvatar,
                                                              ImageDownloaderConfig.getDefaultAvatarIconOptions(this),
                                                              sceneCommData.rootScene, sceneCommData.rootSubscene);
                mZmName.setText(data.zmt.name);
            } else {
                mZMcontainer.setVisibility(View.GONE);
                zmDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until the video info is loaded. The title is prefixed with the template's
     * source in brackets when there is one, the content falls back to the description, and the
     * report fields are copied from the template so the share is counted under the opening scene.
     */
    private void doShare(String sharePosition) {
        if (mVideoInfo != null) {
            ShareNewsData shareData = new ShareNewsData();
            if (!TextUtils.isEmpty(mTemplateData.from)) {
                shareData.title = "【" + mTemplateData.from + "】" + mVideoInfo.title;
            } else {
                shareData.title = mVideoInfo.title;
            }

            shareData.share_url =  mVideoInfo.ext.shareUrl;
            shareData.url =  mVideoInfo.ext.shareUrl;

            if (!TextUtils.isEmpty(mVideoInfo.content)) {
                shareData.content = mVideoInfo.content;
            } else {
                shareData.content = mVideoInfo.description;
            }
            shareData.type = "v_sj";
            // The claim URL carries the encoded wapurl, the SDK app key and the device wid.
            shareData.claim_url = "http://video.example/report/detail?"
                     + "url=" +  URLEncoder.encode(mVideoInfo.wapurl)
                     + "&sign=" + NewsSDK.getAppKey()
                     + "&uid=" + WID.getWid(this)
                     + "&device=0";
            try {
                shareData.first_image_url = mVideoInfo.img_url;
            } catch (Throwable e) {
            }

            shareData.reportData = new ReportData();
            shareData.reportData.scene = mTemplateData.scene;
            shareData.reportData.subscene = mTemplateData.subscene;
            shareData.reportData.referScene = mTemplateData.referScene;
            shareData.reportData.referSubscene = mTemplateData.referSubscene;
            shareData.reportData.rootScene = mTemplateData.rootScene;
            shareData.reportData.rootSubscene = mTemplateData.rootSubscene;
            shareData.reportData.stype = mTemplateData.stype;
            try {
                shareData.reportData.handleUrl = URLEncoder.encode(mVideoInfo.wapurl);
            } catch (Throwable e) {
            }
            shareData.reportData.source = mTemplateData.source;
            
            shareData.sharePosition = sharePosition;
            
            // The share popup is anchored to the list view.
            SharePopupWindow.create(this, mListView, null, true).show(shareData);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions include the header rows, so they are shifted to adapter indices before the
            // view type is read.
            position = position - mListView.getHeaderViewsCount();
            int viewType = mAdapter.getItemViewTypeFixed(position);
            switch (viewType) {
            case 1: // 评论
                InfoCommentData commentData = (InfoCommentData) mAdapter.getItem(position);
                // Opens the comment thread with the current video's wapurl and rptid, passing
                // whether sub_num is 0.
                CommentInfoPage.launch(this, 0,
                                       commentData,
                                       mVideoInfo.wapurl, mVideoInfo.rptid,
                                       (commentData.sub_num == 0), sceneCommData);
                break;
            case 2: // 相关视频
                // Without a connection nothing changes. Otherwise a fresh player is built, the old
                // video's pending comments are saved, and the cache flags are reset so the new
                // video reads its own cache; then the related video loads in place.
                if (!NetUtil.isConnected(this)) {
                    Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                    return;
                }
                createScreenPlayer();

                TemplateRelateVideo relateData = (TemplateRelateVideo) mAdapter.getItem(position);

                if (needSaveCache && mVideoInfo != null) {
                    CommentUtils.writeCachetoDisk(NewsVideoPage.this, mVideoInfo.wapurl, cacheList);
                    needSaveCache = false;
                    hasCheckCache = false;
                }

                loadVideoInfo(relateData.videoUrl, relateData);
                ReportManager.reportNewsNormalClickByTem(this, mTemplateData, "relate", "v_detail", SdkConst.getNewsClickReportUrl(), relateData.url, "");
                // 标记播放来源为相关视频
                mVideoPlayer.setRefer("relate");

                break;

            case 3: // 查看更多
                if (NetUtil.isConnected(NewsVideoPage.this)) {
                    // arg1 = 1 on the shared TYPE_LOOKMORE row marks it as loading; handleMsg and
                    // resetStatus set it back to 0.
                    VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 1;
                    if (view instanceof LookMoreView) {
                        ((LookMoreView) view).setStatus(true);
                    }
                    loadRelateVideo(mVideoInfo);
                } else {
                    Toast.makeText(NewsVideoPage.this, getResources().getString(R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4: // 评论头部
                // The comment-header row opens the input only when login is supported.
                if (NewsSDK.isSupportLogin()) {
                    mCommentBar.showCommentInput();
                }
                break;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier info task, then fetches in the background, in order: info (progress 1),
     * play address (2, or -1 on failure), like/dislike counts (3) and follow state (4). If the
     * first step fails, the rest is skipped, and onPostExecute shows the error view and keeps the
     * URL for retry.
     */
    private void loadVideoInfo(final String videoUrl, final TemplateBase template) {

        Tools.checkTaskAndCancle(true, loadRelateVideoInfoTask);
        loadRelateVideoInfoTask = new AsyncTask<String, Integer, VideoInfoData>() {

            @Override
            protected VideoInfoData doInBackground(String... params) {
                VideoInfoData data = null;
                try {
                    // 1、先请求视频信息
                    data = VideoRelateHelper.loadVideoInfo(videoUrl);
                    // Only errno 0 counts as success; any other value returns the data without
                    // publishing progress.
                    if (data != null && data.errno == 0) {
                        if (DEBUG) LogX.logDebug("NewsVideoPage", "shareUrl:" + data.ext.shareUrl);

                        // mVideoInfo is replaced here, so the progress handler and the rest of the
                        // page see the new video.
                        mVideoInfo = data;
                        publishProgress(new Integer[] { 1 });

                        // 2、请求视频播放地址
                        try {
                            // The pipe character is percent-encoded as %7C before the GET.
                            String playUrl = data.playLink.replace("|", "%7C");
                            String playResult = HttpUtil.getContentByGet(playUrl, false);
                            JSONObject playobj = new JSONObject(playResult);
                            if(playobj.optInt("errno") == 0) {
                                JSONObject apobj = playobj.optJSONObject("data");
                                String videoUri = apobj.optString("url");
                                // A missing URL, or the literal string null, leaves playUri unset,
                                // and progress 2 then treats the video as unparsable.
                                if(!TextUtils.isEmpty(videoUri) && !"null".equals(videoUri)) {
                                    mVideoInfo.playUri = Uri.parse(videoUri);
                                }
                                publishProgress(new Integer[] { 2 });
                            }else {
                                // The server's errmsg is kept for the toast shown on progress -1.
                                mVideoInfo.errmsg = playobj.optString("errmsg");
                                publishProgress(new Integer[] { -1 });
                            }
                        }catch (Exception e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                            publishProgress(new Integer[] { -1 });
                        }

                        // 3、请求赞踩
                        try {
                            // Counts are zeroed first, so an empty zc_get shows 0. If the request
                            // or the parse throws, progress 3 is not published and the old text
                            // stays on screen.
                            mVideoInfo.ext.zan = 0;
                            mVideoInfo.ext.cai = 0;
                            if(!TextUtils.isEmpty(data.ext.zc_get)) {
                                String zancaiResult = HttpUtil.getContentByGet(data.ext.zc_get, false);

                                JSONObject jObject = new JSONObject(zancaiResult);
                                JSONArray jArray = jObject.optJSONArray("data");
                                // The counts are read from the first element of the data array.
                                jObject = jArray.optJSONObject(0);
                                mVideoInfo.ext.zan = jObject.optInt("zan");
                                mVideoInfo.ext.cai = jObject.optInt("cai");
                            }


                            publishProgress(new Integer[] { 3 });
                        } catch (Exception e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                        }
                        // The follow state from att_get is mirrored into the local store that
                        // onResume reads.
                        if(mVideoInfo.zmt != null && mVideoInfo.zmt.att_get != null) {
                            mVideoInfo.zmt.isAttentioned = CommentsHelper.getAttention(NewsVideoPage.this, mVideoInfo.zmt.att_get);
                            if (mVideoInfo.zmt.isAttentioned) {
                                CommentsHelper.saveAttention(mVideoInfo.zmt.id);
                            } else {
                                CommentsHelper.removeAttention(mVideoInfo.zmt.id);
                            }
                        }
                        publishProgress(new Integer[] { 4 });
                    }
                } catch (Exception e) {
                    // Any exception ends the task with whatever data was read. If that data had
                    // errno 0, onPostExecute still treats it as success.
                    return data;
                }
                return data;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                try {
                    // The code tells which stage finished; each branch touches only the views that
                    // stage fed.
                    int sign = values[0];
                    if (sign == 1) {
                        refreshInfoHeader(mVideoInfo);
                    }
                    // 播放地址请求完成，加载评论、相关视频等
                    else if (sign == 2) {
                        // Comment paging restarts at page 1 for the new video. The comment bar
                        // gets LikeData built from the title and the share URL with notad and
                        // favorite parameters.
                        pageNum_Comment = 1;
                        if (mCommentBar != null) { // 加载评论信息
                            String favoriteUrl = mVideoInfo.ext.shareUrl + "&notad=1&favorite=1";

                            if (DEBUG) LogX.logDebug("NewsVideoPage", "favoriteUrl:" + favoriteUrl);

                            LikeData like = new LikeData(mVideoInfo.title, favoriteUrl);
                            mCommentBar.startInitData(mVideoInfo.wapurl, mVideoInfo.rptid, like);

                        }
                        mAdapter.setPageRawUrl(mVideoInfo.wapurl, mVideoInfo.rptid);
                        if(mVideoInfo.playUri != null) {
                            ScreenVideoPlayer.VideoPlayData playData = new ScreenVideoPlayer.VideoPlayData();
                            playData.wapUrl = mVideoInfo.wapurl;
                            playData.uri = mVideoInfo.playUri;
                            // The duration is multiplied by 1000 before conversion, for example 95
                            // becomes 95000.
                            playData.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                            // The start offset applies only to the first video that plays; zeroing
                            // it makes related videos start from the beginning.
                            if(startPosition > 0){
                                playData.startPosition = startPosition; // 起始位置设置一次后需要置零
                                startPosition = 0;
                            }
                            playData.title = mVideoInfo.title;
                            playData.template = mTemplateData;
                            mVideoPlayer.setVideoPlayData(playData);
                            // The template's url is pointed at the playing video's wapurl.
                            mTemplateData.url = mVideoInfo.wapurl;
                            mVideoPlayer.playWithNetCheck();
                        }else {
                            mVideoPlayer.hideLoading();
                            Toast.makeText(NewsVideoPage.this,
                                           getResources().getString(R.string.video_error_parse),
                                           Toast.LENGTH_SHORT).show();
                        }
                        // After either outcome, related-video paging restarts and the first
                        // related page is requested, which begins the ad and comment chain.
                        resetStatus();
                        loadRelateVideo(mVideoInfo);
                    }
                    else if (sign == 3) {
                        // The like and dislike texts are set from the counts; then the stored vote
                        // for this wapurl reselects one button, 1 for like and 2 for dislike,
                        // matching doZanCai.
                        mZanV.setText(mVideoInfo.ext.zan + "");
                        mCaiV.setText(mVideoInfo.ext.cai + "");
                        mZanV.setSelected(false);
                        mCaiV.setSelected(false);
                        int status = NewsStatusPersistence.getZanCaiStatus(mVideoInfo.wapurl);
                        if (status == 1) {
                            mZanV.setSelected(true);
                        } else if (status == 2) {
                            mCaiV.setSelected(true);
                        }
                    }
                    else if(sign == 4) {
                        // Shows the follow state fetched in the background.
                        setAttentonStatus(mVideoInfo.zmt.isAttentioned);
                    }
                    // 有视频板块，但是视频播放解析失败
                    else if(sign == -1) {
                        // The play address failed, yet comments and related videos still load. The
                        // player is reset, and a toast shows the server's message or a default
                        // one.
                        pageNum_Comment = 1;

                        if (mCommentBar != null) { // 加载评论信息
                            String favoriteUrl = mVideoInfo.ext.shareUrl + "&notad=1&favorite=1";

                            if (DEBUG) LogX.logDebug("NewsVideoPage", "favoriteUrl:" + favoriteUrl);

                            LikeData like = new LikeData(mVideoInfo.title, favoriteUrl);
                            mCommentBar.startInitData(mVideoInfo.wapurl, mVideoInfo.rptid, like);
                        }
                        mAdapter.setPageRawUrl(mVideoInfo.wapurl, mVideoInfo.rptid);
                        String errmsg = mVideoInfo.errmsg;
                        if(TextUtils.isEmpty(errmsg)) {
                            errmsg = getResources().getString(R.string.video_error_parse);
                        }
                        Toast.makeText(NewsVideoPage.this,
                                       errmsg,
                                       Toast.LENGTH_SHORT).show();
                        //重置状态
                        resetStatus();
                        //重置播放器
                        if(mVideoPlayer != null) {
                            mVideoPlayer.reset();
                            mVideoPlayer.hideLoading();
                        }
                        loadRelateVideo(mVideoInfo);
                    }

                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                // The player shows loading and the error view is hidden before the request starts.
                mVideoPlayer.setLoadingStatus();
                setShowNetError(ERROR_NORMAL);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(VideoInfoData result) {
                try {
                    if(result != null && result.errno == 0) {
                        setShowNetError(ERROR_NORMAL);
                    }else {
                        // On failure (a null result or an errno other than 0) the request is kept
                        // for retry, the error view is shown and the list is cleared.
                        retryData = videoUrl;
                        retryTempLate = template;
                        setShowNetError(ERROR_DATA);
                        if(mVideoPlayer != null) {
                            mVideoPlayer.hideLoading();
                        }
                        Toast.makeText(NewsVideoPage.this,
                                       getResources().getString(R.string.video_error_parse),
                                       Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e) {}
                super.onPostExecute(result);
            }

        };
        // The string parameter is not read by doInBackground, which takes videoUrl from the
        // enclosing method.
        loadRelateVideoInfoTask.execute(new String[] { "" });
    }
    
    /**
     * Prepares paging for a new video: related pages back to 0, the look-more row no longer
     * loading, and load-more enabled.
     */
    private void resetStatus() {
        pageNum_Relate = 0;
        VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;
        mListView.setPullLoadEnable(true);
    }

    /** 网络请求错误处理 **/
    private void setShowNetError(int tag) {
        // ERROR_NORMAL hides the error view; ERROR_DATA shows it, empties the adapter and resets
        // the player.
        if (tag == ERROR_NORMAL) {
            mNetErrorView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else if (tag == ERROR_DATA) {
            mNetErrorView.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.reset();
            }
        }
    }

    /**
     * Codes passed to setShowNetError.
     */
    private static final int ERROR_NORMAL = 0;
    private static final int ERROR_NONET = 2;
    private static final int ERROR_DATA = 1;

    /**
     * Without a connection, the template URL is kept for retry, the error view is shown and
     * load-more is disabled. Otherwise the opening template is loaded.
     */
    private void loadVideoInfoWithNetCheck() {
        if (!NetUtil.isConnected(this)) {
            retryData = mTemplateData.videoUrl;
            setShowNetError(ERROR_DATA);
            mListView.setPullLoadEnable(false);
        } else {
            loadVideoInfo(mTemplateData.videoUrl, mTemplateData);
        }
    }

    /**
     * 加载新评论
     */
    private void loadCommentNext() {
        // Starts only when no comment task is running, so load-more calls that arrive during a
        // request are dropped.
        if (loadCommentTask == null || loadCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadCommentTask = new AsyncTask<String, Integer, Object>() {

                @Override
                protected Object doInBackground(String... params) {
                    CommentListReturn clr = null;

                    try {
                        // Requests page pageNum_Comment, 8 comments per page, for the current
                        // wapurl and rptid.
                        clr = CommentsHelper.getCommentList(NewsVideoPage.this, 1, null, mVideoInfo.wapurl, mVideoInfo.rptid, pageNum_Comment, commentPageSize);

                        // On the first load for each video, comments posted earlier and cached on
                        // disk are merged into the server's list.
                        if (!hasCheckCache) {
                            hasCheckCache = true;
                            cacheList = CommentUtils.getCacheData(NewsVideoPage.this, mVideoInfo.wapurl);
                            if (cacheList != null && cacheList.size() > 0) {
                                int len = cacheList.size();
                                clr.commentListData = CommentUtils.combineComments(clr.commentListData, cacheList);
                                if (len != cacheList.size()) {
                                    needSaveCache = true;
                                }
                            }
                        }

                        // The total is raised to at least the rows received and the stored count.
                        // Example: server 5, rows 8, stored 10 gives 10.
                        if (clr.total < clr.commentListData.size()) {
                            clr.total = clr.commentListData.size();
                        }
                        int commentNum = NewsStatusPersistence.getCommentNum(mVideoInfo.wapurl);
                        clr.total = Math.max(clr.total, commentNum);
                    } catch (Throwable e) {
                        return clr;
                    }
                    return clr;
                }

                @Override
                protected void onPostExecute(Object result) {

                    try {
                        // oldCount lets the end check tell whether this load added any rows.
                        int oldCount = mAdapter.getCount();

                        if (result != null) {
                            setShowNetError(ERROR_NORMAL);
                            CommentListReturn clr = (CommentListReturn) result;
                            if (clr.errno == 0) {
                                // Ads wait in adTemplateCache until the first page returns
                                // comments; they are then added at the AD level and the cache is
                                // cleared.
                                if (pageNum_Comment == 1 && clr.commentListData != null && clr.commentListData.size() > 0) {
                                    if (adTemplateCache != null && adTemplateCache.size() > 0) {
                                        mAdapter.addAllByLevel(adTemplateCache, DATALEVEL.AD.getLevel());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    adTemplateCache = null;
                                }

                                mAdapter.addAllByLevel(clr.commentListData, DATALEVEL.COMMENT.getLevel());
                                mAdapter.notifyDataSetChanged();
                                // The new total is shown in the bar and stored for the next visit.
                                mCommentBar.setCommentNum(clr.total);
                                NewsStatusPersistence.setCommentNum(mVideoInfo.wapurl, clr.total);
                                // With no next page the footer is closed, and load-more is turned
                                // off only when this last page had rows.
                                if (clr.next == 0) { // 评论没有下一页了
                                    mListView.loadFinish(2);
                                    mLoadStatus = LOADSTATUS.NOMORECOMMENT;
                                    if (clr.commentListData != null && clr.commentListData.size() > 0) {
                                        mListView.setPullLoadEnable(false);
                                    }
                                } else {
                                    mListView.loadFinish(1);
                                    mLoadStatus = LOADSTATUS.MORECOMMENT;
                                    pageNum_Comment++;
                                }
                            } else {
                                mListView.loadFinish(2);
                                mLoadStatus = LOADSTATUS.NOMORECOMMENT;
                            }
                        } else {
                            mListView.loadFinish(2);
                        }

                        // Still being on page 1 means the first page was the only page or failed.
                        // If no rows were added, the section becomes EMPTYCOMMENT and load-more
                        // stays on only when more related videos exist; otherwise a look-more row
                        // is added when more related videos exist.
                        if (pageNum_Comment == 1) {
                            if (oldCount >= mAdapter.getCount()) {
                                mListView.loadFinish(2);
                                mLoadStatus = LOADSTATUS.EMPTYCOMMENT;
                                setShowNetError(ERROR_NONET);
                                if (hasMoreRelate) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                            } else {
                                if (hasMoreRelate) {
                                    mAdapter.addDataByLevel(VideoInfoAdapter.TYPE_LOOKMORE, DATALEVEL.LOOKMORE.getLevel());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }
            };
            loadCommentTask.execute(new String[] { "" });
        }
    }

    /**
     * 加载相关视频
     */
    private void loadRelateVideo(VideoInfoData videoData) {
        // Builds scene data for the video page's news subscene, copying refer, root and stype from
        // the page. It requests one related page through PolicyApply and posts the response as
        // MSG_RELATEVIDEO. Null video data does nothing.
        if (videoData != null) {
            PolicyApply.PolicyListener listener = new PolicyApply.PolicyListener() {

                @Override
                public void onResponse(List<TemplateBase> list) {
                    Message msg = mWeakHandler.obtainMessage(MSG_RELATEVIDEO);
                    msg.obj = list;
                    msg.sendToTarget();
                }
            };
            // Page 0 clears the whole adapter, including the previous video's comments and ads.
            if (pageNum_Relate == 0) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
            SceneCommData sceneData = new SceneCommData();
            sceneData.scene = NewsSDK.getVideoInfoPageScene();
            sceneData.subscene = NewsSDK.getVideoInfoPageSubsceneNews();

            if (sceneCommData != null) {
                sceneData.referScene = sceneCommData.referScene;
                sceneData.referSubscene = sceneCommData.referSubscene;
                sceneData.rootScene = sceneCommData.rootScene;
                sceneData.rootSubscene = sceneCommData.rootSubscene;
                sceneData.stype = sceneCommData.stype;
            }
            // The channel defaults to youlike, but is taken from the template whenever a template
            // exists.
            String channel = "youlike";
            if(mTemplateData != null)  {
                channel = mTemplateData.channel;
            }
            // 首页请求与翻页请求
            int requestType = (pageNum_Relate==0) ? 0 : 2;
            // Paging parameters are appended to the relate URL, or to wapurl when there is no
            // relate URL. Example: page 2 adds &p=2&n=8.
            if (videoData.ext != null && !TextUtils.isEmpty(videoData.ext.relateUrl)) {
                 PolicyApply.requestRelateVideoByPolicy(this, sceneData, requestType, channel, 0L, 0L, videoData.ext.relateUrl + "&p=" + pageNum_Relate
                               + "&n=" + relatePageSize, listener);
             } else {
                 PolicyApply.requestRelateVideoRawByPolicy(this, sceneData, requestType, channel, 0L, 0L, videoData.wapurl + "&p=" + pageNum_Relate
                                   + "&n=" + relatePageSize, listener);
            
            }
        }
    }

    /**
     * Requests ads for the video page's ad subscene with the template's channel (empty if none),
     * and posts the valid list as MSG_APULLAD. Handling that message loads the first comment page.
     */
    private void loadApullAd() {

        String channel = "";
        if (mTemplateData != null && !TextUtils.isEmpty(mTemplateData.channel)) {
            channel = mTemplateData.channel;
        }
        SceneCommData sceneData = new SceneCommData();
        sceneData.scene = NewsSDK.getVideoInfoPageScene();
        sceneData.subscene = NewsSDK.getVideoInfoPageSubsceneAd();
        if (sceneCommData != null) {
            sceneData.referScene = sceneCommData.referScene;
            sceneData.referSubscene = sceneCommData.referSubscene;
            sceneData.rootScene = sceneCommData.rootScene;
            sceneData.rootSubscene = sceneCommData.rootSubscene;
            sceneData.stype = sceneCommData.stype;
        }
        ApullRequestManager.requestApull(NewsVideoPage.this, sceneData, 0, channel, 0, 2,
                                         null,
                                         new ApullRequestManager.Listener() {

                                             @Override
                                             public void onResponse(ApullRequestBase request, List<TemplateBase> validList, int type) {
                                                 Message msg = mWeakHandler.obtainMessage(MSG_APULLAD);
                                                 msg.obj = validList;
                                                 msg.sendToTarget();
                                             }
                                         });
    }

    /**
     * 赞踩处理
     */
    private void doZanCai(final String doUrl, final int doType) {
        // One vote per video: if either button is already selected, only a toast shows. Otherwise
        // the choice is stored for this wapurl, the count text is raised at once (for example 12
        // becomes 13) and the animation plays before the request is sent.
        if (mCaiV.isSelected()) {
            Toast.makeText(NewsVideoPage.this, "已踩过", Toast.LENGTH_SHORT).show();
        } else if (mZanV.isSelected()) {
            Toast.makeText(NewsVideoPage.this, "已赞过", Toast.LENGTH_SHORT).show();
        } else {
            try {
                NewsStatusPersistence.setZanCaiStatus(mVideoInfo.wapurl, doType);
                if (doType == 1) {
                    mZanV.setSelected(true);
                    int zanNum = Integer.valueOf(mZanV.getText().toString()) + 1;
                    mZanV.setText(zanNum + "");
                } else {
                    mCaiV.setSelected(true);
                    int caiNum = Integer.valueOf(mCaiV.getText().toString()) + 1;
                    mCaiV.setText(caiNum + "");
                }
                doZanCaiAni(doType);
            } catch (Exception e) {
            }
            // The request is skipped if an earlier one is still running, even though the local
            // vote is already recorded; its result is not used.
            if (zanCaiTask == null || zanCaiTask.getStatus() == AsyncTask.Status.FINISHED) {
                zanCaiTask = new AsyncTask<String, Integer, ZanCaiReturn>() {

                    @Override
                    protected ZanCaiReturn doInBackground(String... params) {
                        return VideoRelateHelper.doZanCai(doUrl, doType);
                    }

                    @Override
                    protected void onPostExecute(ZanCaiReturn result) {
                        super.onPostExecute(result);
                    }
                };
                zanCaiTask.execute(new String[] { "" });
            }
        }
    }

    /**
     * Plays the same score animation on the overlay above whichever button was chosen, holding its
     * start and end states; other action values do nothing.
     */
    private void doZanCaiAni(int action) {
        if (action == 1) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            mZanAniV.startAnimation(animationSet);
        } else if (action == 2) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_add_score_anim);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            mCaiAniV.startAnimation(animationSet);
        }
    }

    /**
     * Does nothing while an earlier request is running or when the video has no author. It sends
     * action 1 to follow or 2 to unfollow, and keeps the author's attention flag and the media
     * list in line with the server's data value.
     */
    private void doAttenTion(final boolean isAtt) {
        if (attentionTask == null || attentionTask.getStatus() == AsyncTask.Status.FINISHED) {
            if (mVideoInfo == null || mVideoInfo.zmt == null) return;
            attentionTask = new AsyncTask<String, Integer, AttentionReturn>() {

                @Override
                protected AttentionReturn doInBackground(String... params) {
                    AttentionReturn result = null;
                    try {
                        result = CommentsHelper.setAttention(NewsVideoPage.this, mVideoInfo.zmt.att_add, mVideoInfo.zmt.id, (isAtt ? 1 : 2));
                        mVideoInfo.zmt.isAttentioned = (result.data == 1);
                        if (result.data == 1) {
                            NewsPortalMediaNoView.addMediaNo(mVideoInfo.zmt.id);
                        } else {
                            NewsPortalMediaNoView.removeMedia(mVideoInfo.zmt.id);
                        }
                    } catch (Exception e) {
                        return result;
                    }
                    return result;
                }

                @Override
                protected void onPreExecute() {
                    mZmLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(AttentionReturn result) {
                    try {
                        // The spinner is hidden before the result is read, so it goes away even
                        // when the request produced no result.
                        mZmLoading.setVisibility(View.GONE);
                        setAttentonStatus(result.data == 1);
                        Toast.makeText(NewsVideoPage.this, result.errmsg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }

            };
            attentionTask.execute(new String[] { "" });
        }
    }

    /**
     * The selected state marks the author as followed, and onClick uses it to choose the next
     * action. The followed look also gets an icon, sized to its intrinsic bounds as
     * setCompoundDrawables needs. The button is made visible in both cases.
     */
    private void setAttentonStatus(boolean isAttentioned) {
        if (isAttentioned) {
            mZmAttention.setText("已关注");
            mZmAttention.setSelected(true);
            Drawable attentioned_drawable = getResources().getDrawable(R.drawable.newssdk_ic_attentioned);
            attentioned_drawable.setBounds(0, 0, attentioned_drawable.getIntrinsicWidth(), attentioned_drawable.getIntrinsicHeight());
            mZmAttention.setCompoundDrawables(attentioned_drawable, null, null, null);
        } else {
            mZmAttention.setText("+ 关注");
            mZmAttention.setCompoundDrawables(null, null, null, null);
            mZmAttention.setSelected(false);
        }
        mZmAttention.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadNextPage() {
        if (mLoadStatus != null) {
            switch (mLoadStatus) {
            case MORECOMMENT:
                loadCommentNext();
                break;
            case EMPTYCOMMENT:
                loadRelateVideo(mVideoInfo);
                break;
            case NOMORECOMMENT:
            case NOMORERELATE:
                mListView.loadFinish(2);
                break;
            }
        } else {
            mListView.loadFinish(2);
        }
    }

    @Override
    public void onCommentDone(CommentSendReturn csr) {
        // A posted comment is added at the comment level with the true flag, cached for disk, and
        // the count is raised by one. If the section was empty, load-more is turned off, and when
        // this is its only comment a look-more row is added.
        if (csr != null && csr.errno == 0) {
            mAdapter.addDataByLevel(csr.commentData, DATALEVEL.COMMENT.getLevel(), true);
            mAdapter.notifyDataSetChanged();
            saveToCache(csr.commentData);
            if (mCommentBar != null) {
                mCommentBar.setCommentNum(mCommentBar.getCommentNum() + 1);
            }
            setShowNetError(ERROR_NORMAL);
            if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                mListView.setPullLoadEnable(false);
                if (mAdapter.getlevelDataSize(DATALEVEL.COMMENT.getLevel()) == 1) {
                    VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;
                    mAdapter.addDataByLevel(VideoInfoAdapter.TYPE_LOOKMORE, DATALEVEL.LOOKMORE.getLevel());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The newest comments go to the front of the cache list, which is created on first use.
     */
    private void saveToCache(InfoCommentData commentData) {
        if (commentData != null) {
            if (cacheList == null) {
                cacheList = new ArrayList<InfoCommentData>();
            }
            cacheList.add(0, commentData);
            needSaveCache = true; // 只有有新增数据的时候才需要缓存
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only comment rows open the operation dialog; the long click is consumed in every case.
        try {
            position = position - mListView.getHeaderViewsCount();
            int viewType = mAdapter.getItemViewTypeFixed(position);
            if (viewType == 1) { // 评论
                InfoCommentData commentData = (InfoCommentData) mAdapter.getItem(position);
                CommentOperationDialog cd = new CommentOperationDialog(NewsVideoPage.this);
                cd.setOperationData(commentData);
                cd.show();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
        case MSG_RELATEVIDEO:
            try {
                // Any look-more row stops showing as loading.
                VideoInfoAdapter.TYPE_LOOKMORE.arg1 = 0;

                List<TemplateBase> relateList = (List<TemplateBase>) msg.obj;
                if (relateList != null && relateList.size() > 0) {
                    mAdapter.addAllByLevel(relateList, DATALEVEL.RELATE.getLevel());
                    mAdapter.notifyDataSetChanged();

                    // Pages are counted only when rows arrive; the first page scrolls the list
                    // back to the top.
                    pageNum_Relate++;
                    hasMoreRelate = true;
                    hasMoreRelate = (((TemplateRelateVideo) relateList.get(relateList.size() - 1)).more == 1) || (relateList.size() < relatePageSize);
                    if (pageNum_Relate == 1) {
                        mListView.setSelection(0);
                    } else {
                        // On a later page with no more results, the look-more row is removed, and
                        // a fixed text row takes its place when the comment section is empty.
                        if (!hasMoreRelate) {
                            mAdapter.removeLevel(DATALEVEL.LOOKMORE.getLevel());
                            if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                                mListView.setPullLoadEnable(false);
                                mAdapter.addDataByLevel("到底了", DATALEVEL.LOOKMORE.getLevel());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty reply while connected counts as the end of the related videos.
                    // Without a connection only a toast is shown and the paging state is kept.
                    if (NetUtil.isConnected(this)) {
                        hasMoreRelate = false;
                        mAdapter.removeLevel(DATALEVEL.LOOKMORE.getLevel());
                        if (mLoadStatus == LOADSTATUS.EMPTYCOMMENT) {
                            mListView.setPullLoadEnable(false);
                            mAdapter.addDataByLevel("到底了", DATALEVEL.LOOKMORE.getLevel());
                        }
                    } else {
                        Toast.makeText(NewsVideoPage.this, R.string.video_error_net, Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            // The footer is closed in every case. The ad request, and through it the first comment
            // page, starts whenever the related page count equals 1 at this point.
            mListView.loadFinish(1);
            if (pageNum_Relate == 1) {
                loadApullAd();
            }
            break;
        case MSG_APULLAD:
            // Stores the ads for loadCommentNext (null when none came) and loads the first comment
            // page.
            if (msg.obj != null) {
                adTemplateCache = (List<TemplateBase>) msg.obj;
            } else {
                adTemplateCache = null;
            }
            loadCommentNext();
            break;
        }
    }

    /******************* Timer *******************/
    static class LoopHandler extends Handler {
        /** 将自动检查的时间设置为10秒 **/
        public static final int LOOP_CHECK_TIME = 10 * 1000;
        /**
         * The weak reference lets the page be collected while messages are still queued; once it
         * is cleared, messages do nothing.
         */
        private final WeakReference<NewsVideoPage> outer;
        public static final int MSG_ON_TIMER = 0;

        public LoopHandler(NewsVideoPage vp) {
            outer = new WeakReference<NewsVideoPage>(vp);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsVideoPage vp = outer.get();
            if (vp == null) {
                return;
            }
            switch (msg.what) {
            case MSG_ON_TIMER:
                // Pending duplicates are removed before rescheduling, so only one timer message
                // waits at a time.
                removeMessages(MSG_ON_TIMER);
                vp.handleTimer();
                sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                break;
            }
        }
    }

    /**
     * Adds LOOP_CHECK_TIME in seconds, 10000 / 1000 = 10, to the scene's time only while the page
     * is resumed (status 3) and has scene data.
     */
    private void handleTimer() {
        if (sceneCommData != null) {
            if (mActivityStatus == 3) {
                TimeCalcManager.addSecond(sceneCommData, 3, LoopHandler.LOOP_CHECK_TIME / 1000);
            }
        }
    }

    /**
     * Reads the theme style's typed array and colors the root, header, title and dividers, using
     * the given default colors when an attribute is missing. The array is recycled at the end.
     */
    private void updateTheme(int scene, int subscene) {
        int style = ThemeManager.getThemeRStyleWithScene(scene, subscene);
        TypedArray root_a = getResources().obtainTypedArray(style);
        if (root_a != null) {
            // Root
            final int root_bg_color = root_a.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
            if (mRootView != null) {
                mRootView.setBackgroundColor(root_bg_color);
            }
            BackgroundManager.BackgroundItem bi = BackgroundManager.getBackground(scene, subscene);
            // Transparent styles may replace the root background with the scene's configured one.
            // Type 0 is a color string; type 1 is an image file path, decoded if the file exists.
            // A decode error falls back to white.
            if (style == ThemeManager.THEME_R_STYLE_TRANSPARENT || style == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
               if (bi != null && !TextUtils.isEmpty(bi.background)) {
                       if (bi.backgroundType == 0) { // 纯色背景
                              mRootView.setBackgroundColor(Color.parseColor(bi.background));
                       } else if (bi.backgroundType == 1) { // 图片背景
                              try{
                                  File file = new File(bi.background);
                                  if(file.exists()) {
                                      Bitmap bme = BitmapFactory.decodeFile(bi.background);
                                      mRootView.setBackgroundDrawable(new BitmapDrawable(bme));
                                  }
                              } catch (Throwable t) {
                                 mRootView.setBackgroundColor(android.graphics.Color.WHITE);
                              }
                       }
               }
            }
            final int adapter_bg_color = root_a.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_adapter_bg, 0xffffff);
            if (mHeaderView != null) {
                mHeaderView.setBackgroundColor(adapter_bg_color);
            }
            // title
            final int title_color = root_a.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_title_text, 0x2c2c2c);
            if (mTitleV != null) {
                mTitleV.setTextColor(title_color);
            }
            // zmt divider
            final int divider_color = root_a.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_divider, 0xc8c8c8);
            if (zmDivider != null) {
                zmDivider.setBackgroundColor(divider_color);
            }
            if (zmDivider2 != null) {
                zmDivider2.setBackgroundColor(divider_color);
            }

            // Non-night styles force the main container to white.
            if (style != ThemeManager.THEME_R_STYLE_NIGHT) {
                findViewById(R.id.vinfo_maincontainer).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The comment bar and the player, if they already exist, receive the same style.
            if (mCommentBar != null) {
               mCommentBar.initTheme(style);
            }

            if(mVideoPlayer != null) {
                mVideoPlayer.initTheme(style);
            }
            root_a.recycle();
        }
    }

    @Override
    public void onThemeChanged(int oldStyle, int newStyle) {
        if (sceneCommData != null) {
            updateTheme(sceneCommData.scene, sceneCommData.subscene);
        }
    }
}

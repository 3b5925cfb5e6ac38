/*
 * Shows one news article in a NewsWebView inside a drag-to-dismiss layout, and picks one of four
 * header styles from substrings of the article URL. onCreate builds the article data from the
 * launching Intent, chooses the header mode, applies the scene theme and wires the web view. It
 * then registers with the global-control, theme, text-size and in-view news managers and starts
 * two self-repeating timers on LoopHandler. Scroll offsets passed to pageScroll drive title-bar
 * icons, alpha and header translation for each mode, and comment-window focus forces a scroll
 * position that is restored later. mActivityStatus follows the lifecycle and gates the time
 * counting and push-news display, while onActivityResult turns a captured or picked photo into
 * Base64 and hands it to the web view.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.IWebViewTextSizeListener;
import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.TimeCalcSecMana;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.push.PushNewsUtil;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.ImmersiveUtils;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.WebViewResourceHelper;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class NewsWebViewPage extends Activity implements GlobalControlInterface, IWebViewTextSizeListener,
        InViewNewsInterface, ThemeChangeInterface {
    /**
     * Read once when the class loads, so it switches debug logging and WebView content debugging
     * for the whole process, not per page.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = NewsWebViewPage.class.getSimpleName();
    /**
     * The value initTitleMode assigns when the URL matches none of the known substrings;
     * mHeaderMode also stays at this value when the URL is empty, because initTitleMode then
     * assigns nothing.
     */
    public static final int HEADER_MODE_DEFAULT = 0;
    /**
     * Boolean Intent extra; when true, initCommentBar hides the comment bar even after the page
     * has asked for it to be shown.
     */
    public static final String KEY_HIDECOMMENTBAR = "hide_commentbar";
    /**
     * Set only by initTitleMode, which runs in onCreate before the title bar, the web view and the
     * per-mode layout methods read it.
     */
    private int mHeaderMode; // 1. zmt形式的标题栏, 2. 从新闻二进首页 进入的新闻标题栏样式, 3. 媒体聚合
    public static final int HEADER_MODE_ZMT = 1;
    public static final int HEADER_MODE_CODE_PAGE = 2; // 从新闻二进首页 进入的新闻标题栏样式
    public static final int HEADER_MODE_MEDIA_JUHE = 3; // 媒体聚合 进入的新闻标题栏样式
    private boolean mHasAttention; // 是否已经关注
    private ImageView mIvZmtLogo; // zmt 圆形头像
    private ImageView mIvZmtBg; // zmt banner
    private ImageView mIvZmtMengceng; // zmt header 蒙层
    private ImageView mIvZmtMengcengLogo; // zmt 蒙层圆形头像图
    private ScrollView mScrollView;
    private TextView mTvZmtName; // zmt 标题
    private RelativeLayout mRlZmtHead;
    private NewsWebView mWebView;
    private InfoPageCommentBar mCommentBar;
    private ProgressBar progressBar;
    private CommonTitleBar mTitleBar;
    /**
     * Article data built by initData from the Intent and shared by the header-mode choice, comment
     * bar, sharing, theme and text-size callbacks; initData may replace the whole object with one
     * parsed from the key_web_info extra.
     */
    private NewsWebView.WebInfoData mWebInfoData;
    /**
     * onActivityResult matches this code to read a file path from the returned Intent, and
     * REQUEST_CODE_IMAGE_CAPTURE to read a bitmap from its "data" extra.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private ViewGroup mRoot;
    /**
     * Computed in onCreate as 106dp minus the status-bar height from ImmersiveUtils; pageScroll
     * splits the ZMT header animation at half of this value and pins the header once the scroll
     * reaches it.
     */
    private int mHeadZmtMaxOffset; // 主要是zmt下手动滚动到顶端的距离
    /**
     * 44dp, set in onCreate; the CODE_PAGE branch of pageScroll fades its buttons out and back in
     * across this distance.
     */
    private int mHeadNormalMaxOffset; // 代码页面顶部滚动
    /**
     * Offset last applied by pageScroll after any comment-window override; onCommentWindowFocus
     * copies it into mLastPageScrollDis before forcing a new position.
     */
    private int mPageScrollDis;
    private int mLastPageScrollDis;
    /**
     * 150dp in pixels, set in onCreate; zmtModeTitle uses it as the height of its placeholder
     * layout.
     */
    private int mMengCengHeight = 0;

    /**
     * 关注和分享窗体
     */
    private SharePopupWindow mPopupWindow;
    /**
     * Only the HEADER_MODE_MEDIA_JUHE branch of pageScroll reads it; it makes moveDown and moveUp
     * run once per crossing of the 160dp threshold rather than on every scroll event.
     */
    private int mTitleState; // 0 显示头像，1显示关注按钮
    /**
     * Guards mTitleBar.moveUp and moveDown in ZMT mode so each animation runs only when the scroll
     * crosses into or out of the fully collapsed state.
     */
    private boolean mTitleBarCenterShow;// 标题栏中间图片和文字动画是否显示
    /**
     * Instance fields despite the prefix, so the title-bar PV report below is sent at most once
     * per activity instance.
     */
    private boolean sTitlePvReported;// zmt header上报控制
    private boolean sTitleAttentionPvReported; // 订阅热文 标题pv控制
    /**
     * True between onCommentWindowFocus(1) and onCommentWindowFocus(2); while true, pageScroll
     * ignores the offset it is given in ZMT and CODE_PAGE modes.
     */
    private boolean mCommentWindowShowing;
    private String mPreUrl = null;
    // *******************生命周期【statu】************************
    private int mActivityStatus = 0; // 0-none onCreate,1-onCreate after,2-onPause after,3-onResume after,4-onDestroy
    // 时长和上报计算
    private SceneCommData sceneCommData;
    /**
     * Created by initData only when the article URL is non-empty; otherwise it stays null, and
     * handleReadTimer and onDestroy skip their time reporting.
     */
    private TimeCalcSecMana.TimeSecData timeData;
    /**
     * Drives the two timing loops; created with the activity and holding it only weakly.
     */
    private final LoopHandler mHandler = new LoopHandler(this);

    /**
     * Keeps the activity behind a WeakReference so pending delayed messages do not keep a finished
     * page reachable. Each message handler reschedules itself, which gives two independent loops:
     * MSG_ON_TIMER every 10 seconds and MSG_ON_READ_TIMER every 120 seconds.
     */
    static class LoopHandler extends Handler {
        private final WeakReference<NewsWebViewPage> outer;
        public static final int MSG_ON_TIMER = 0;
        public static final int LOOP_CHECK_TIME = 10000;
        public static final int MSG_ON_READ_TIMER = 1;
        public static final int LOOP_CHECK_READ_TIME = 120 * 1000;

        public LoopHandler(NewsWebViewPage webViewPage) {
            outer = new WeakReference<NewsWebViewPage>(webViewPage);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsWebViewPage newsWebDetailActivity = outer.get();
            // Once the activity has been collected the message is dropped, and because nothing
            // reschedules it, that loop ends.
            if (newsWebDetailActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_TIMER:
                    // Clearing other pending messages of this kind before rescheduling keeps a
                    // single message in the queue, so an extra send cannot make the loop tick
                    // twice as often.
                    removeMessages(MSG_ON_TIMER);
                    newsWebDetailActivity.handleTimer();
                    // Rescheduled after the work so the next tick follows a full interval from
                    // now.
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
                case MSG_ON_READ_TIMER:
                    // Same single-pending-message rule as the 10-second loop; onPause and onStop
                    // remove this message, and onResume re-arms it.
                    removeMessages(MSG_ON_READ_TIMER);
                    newsWebDetailActivity.handleReadTimer();
                    sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the page as created; the timers and showNews still ignore this value until
        // onResume sets 3.
        mActivityStatus = 1;
        // Example: at a density of 2, 106dp is 212px, and the status-bar height the helper returns
        // is subtracted so the header scrolls only to just below the translucent status bar.
        mHeadZmtMaxOffset = DensityUtil.dip2px(this, 106) - ImmersiveUtils.getStatusBarHeightIfNeeded(); // zmt
                                                                                                         // header滑动高度
                                                                                                         // -
                                                                                                         // 沉浸式模式状态栏高度
        mHeadNormalMaxOffset = DensityUtil.dip2px(this, 44); // 一般header滑动高度
        mMengCengHeight = DensityUtil.dip2px(this, 150);
        // Must be read before initData, which builds mWebInfoData around this scene data.
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        if (sceneCommData != null) {
            // When the scene is set to force display on top, the window is shown over the lock
            // screen, dismisses the keyguard and goes full screen.
            boolean forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene,
                    sceneCommData.subscene);
            if (forceShowOnTop) {
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            // Full screen can also be forced on its own, without the lock-screen flags.
            boolean forceFullScreen = GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene,
                    sceneCommData.subscene);
            if (forceFullScreen) {
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
        }
        // 支持下拉返回
        DragRightDownLayout dragRightLayout = new DragRightDownLayout(this);
        dragRightLayout.addView(View.inflate(this, R.layout.newssdk_page_news_webview, null));
        dragRightLayout.setDragEnable(true, false);
        dragRightLayout.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean isFinished) {
                if (isFinished) {
                    NewsWebViewPage.this.finish();
                }
            }
        });
        setContentView(dragRightLayout);
        // Views needed by later setup are looked up first; mWebView and mTitleBar are resolved
        // further down, so nothing before then may touch them.
        progressBar = (ProgressBar) findViewById(R.id.newswebviewpage_pb_progress);
        View errorView = findViewById(R.id.newswebviewpage_newswebview_error);
        LoadingView loadingView = (LoadingView) findViewById(R.id.newswebviewpage_newswebview_loading);
        mRoot = (ViewGroup) findViewById(R.id.newswebviewpage_root);
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.newswebviewpage_commentbar);
        // Order matters: initData fills mWebInfoData, initView finds the header views, and
        // initTitleMode reads the URL from mWebInfoData to set mHeaderMode.
        initData();
        initView();
        initTitleMode();
        mTitleBar = (CommonTitleBar) findViewById(R.id.newswebviewpage_newstitlebar);
        mTitleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
        if (mTitleBar != null) {
            // Back in the title bar first walks back through the web view's history; only when
            // there is nothing to go back to does it fall through to the normal back handling.
            mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!goBack()) {
                        onBackPressed();
                    }
                }
            });
            mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShare(true);
                }
            });
            mTitleBar.setCloseButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The share button starts hidden; the comment bar's share button and this right button
            // both lead to doShare(true).
            mTitleBar.showRightButton(false);
        }
        // 获取主题,并设置主题
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            // 注册全局控制监听
            GlobalControlManager.registerGlobalChangeByUniqueidInDetail(mWebInfoData.sceneData.scene,
                    mWebInfoData.sceneData.subscene, mWebInfoData.uniqueid, this);
            updateTheme(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene);
        } else if (mWebInfoData != null && "llq".equals(NewsSDK.getAppId())) {
            // sceneData是null时使用默认场景
            mWebInfoData.sceneData = new SceneCommData();
            mWebInfoData.sceneData.scene = 9001;
            mWebInfoData.sceneData.subscene = 1;
            mWebInfoData.sceneData.rootScene = 9001;
            mWebInfoData.sceneData.rootSubscene = 1;
            updateTheme(9001, 1);
        } else {
            // Reached when mWebInfoData is null, or it has no scene data and the app id differs;
            // the page then uses the theme of scene 0/0.
            updateTheme(0, 0);
        }
        // The listener reads mWebView when clicked, so it works even though the field is only
        // assigned below.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        mWebView = (NewsWebView) findViewById(R.id.newswebviewpage_newswebview_normal);
        // Hands the web view the title bar, progress bar, loading view and error view so it can
        // drive them during page loads.
        mWebView.setNews(this, mWebInfoData, mTitleBar, progressBar, loadingView, errorView);
        mWebView.setActivityName("NewsWebViewPage");
        mWebView.setActivityTitleMode(mHeaderMode);
        // Handles messages from the page of the form "$setCommentbarVisiable:<status>". For
        // "$setCommentbarVisiable:1" with native web support, initCommentBar runs; any other
        // status hides the bar. Messages without the prefix return false and stay unhandled here.
        mWebView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
            @Override
            public boolean handleWebMessage(WebView webView, String msg) {
                boolean handled = false;
                if (msg != null && msg.startsWith("$setCommentbarVisiable:")) {
                    handled = true;
                    String status = msg.substring("$setCommentbarVisiable:".length());
                    // 显示评论条
                    if (NewsSDK.isSupportNativeWeb() && "1".equals(status)) {
                        initCommentBar();
                    } else {
                        mCommentBar.setVisibility(View.GONE);
                    }
                }
                return handled;
            }
        });
        // h5 出现时启动计时器
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_READ_TIMER, LoopHandler.LOOP_CHECK_READ_TIME);
        // Registers timeData with the time counter; onPause, onStop, onResume and onDestroy pause,
        // resume and finish the same object.
        TimeCalcSecMana.addCalc(timeData);
        // 注册列表页的新闻
        InViewNewsManager.registerView(this);

        // Any exception here is swallowed so a failure to register the resources does not stop the
        // page from opening.
        try {
            // 向外传一份资源类
            WebViewResourceHelper.addChromeResourceIfNeeded(this);
        } catch (Exception e) {
        }
        // 注册其他场景注册的监听
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            // 注册主题变化监听
            ThemeManager.registerSceneThemeChangeByUniqueidInDetail(mWebInfoData.sceneData.scene,
                    mWebInfoData.sceneData.subscene, hashCode() + "", this);
        }
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            // 注册字体变化监听
            WebViewTextSizeManager.register(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene,
                    hashCode() + "", this);
        }
        // The per-mode layout runs only now, because every one of these methods uses mTitleBar or
        // mWebView, which were only just assigned.
        if (mHeaderMode == HEADER_MODE_ZMT) {
            zmtModeTitle();
        } else if (mHeaderMode == HEADER_MODE_MEDIA_JUHE) {
            mediaJuheModelTilte();
        } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
            codePageModeTitle();
        } else {
            defaultModeTitle();
        }
        // On each URL change, the comment bar is disabled for one fixed error-page URL and
        // re-enabled for any other URL. The web view height is then reset to WRAP_CONTENT so it is
        // measured again for the new page; failures are ignored.
        mWebView.setWebContentChangedListener(new NewsWebView.IWebContentChanged() {
            @Override
            public void onUrlChanged(String Url) {
                try {
                    if ("http://m.look.360.cn/404.html".equals(Url)) {
                        // 评论条禁用
                        if (mCommentBar != null) {
                            mCommentBar.setEnabled(false);
                        }
                    } else {
                        if (mCommentBar != null && !mCommentBar.isEnabled()) {
                            // 评论条启用
                            mCommentBar.setEnabled(true);
                        }
                    }
                    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    mWebView.setLayoutParams(layoutParams);
                } catch (Throwable e) {
                }
            }

            @Override
            public void onTitleChanged(String jsTitle) {
            }

            @Override
            public void onPageFinished(String url) {
            }
        });
        // In debug builds on KitKat or later, WebView content debugging is turned on by
        // reflection; the method is static, so it is invoked with a null receiver.
        if (DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Method setDebug = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                setDebug.invoke(null, true);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Applies the header state for scroll offset 0 so the title bar starts in its top-of-page
        // look.
        pageScroll(0);
    }

    /**
     * Only looks up the header views; whether they are shown is decided later by the per-mode
     * layout methods.
     */
    public void initView() {
        mRlZmtHead = (RelativeLayout) findViewById(R.id.rl_zmt_head);
        mIvZmtLogo = (ImageView) findViewById(R.id.iv_zmt_head_logo);
        mIvZmtMengcengLogo = (ImageView) findViewById(R.id.iv_zmt_mengceng_logo);
        mTvZmtName = (TextView) findViewById(R.id.tv_zmt_head_name);
        mIvZmtBg = (ImageView) findViewById(R.id.iv_zmt_head_bg);
        mIvZmtMengceng = (ImageView) findViewById(R.id.iv_zmt_head_mengceng);
    }

    /**
     * Checks the URL substrings in order and takes the first match, so a URL carrying both
     * "articlety=zmt" and "360newsdetail=1" becomes HEADER_MODE_ZMT. The ZMT and CODE_PAGE modes
     * make the status bar translucent so their headers can draw beneath it.
     */
    public void initTitleMode() {
        if (mWebInfoData != null && !TextUtils.isEmpty(mWebInfoData.url)) {
            String url = mWebInfoData.url;
            if (url.contains("articlety=zmt")) {
                mHeaderMode = HEADER_MODE_ZMT;
                ImmersiveUtils.setStatusBarTranslucent(getWindow());
            } else if (url.contains("m.look.360.cn/zmt")) {
                mHeaderMode = HEADER_MODE_MEDIA_JUHE;
            } else if (url.contains("360newsdetail=1")) {
                mHeaderMode = HEADER_MODE_CODE_PAGE;
                ImmersiveUtils.setStatusBarTranslucent(getWindow());
            } else {
                mHeaderMode = HEADER_MODE_DEFAULT;
            }
        }
    }

    /**
     * Lays out the ZMT header: the web view's top margin is set to 0 so the 150dp header and its
     * overlay image sit over the page top, and the title bar becomes transparent with its divider
     * hidden. When immersive mode is supported, a transparent spacer with the status-bar height is
     * inserted as the title bar's child 0, which is the view statusBarColor later recolours.
     */
    public void zmtModeTitle() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
        params.topMargin = 0;
        mRlZmtHead.setVisibility(View.VISIBLE);
        mRlZmtHead.getLayoutParams().height = DensityUtil.dip2px(this, 150);
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 150);
        LinearLayout lin = new LinearLayout(this);
        lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mMengCengHeight));
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
        if (ImmersiveUtils.isSupported()) {// 加沉浸式多出来的状态栏高度
            View v = new View(this);
            v.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ImmersiveUtils.getStatusBarHeightIfNeeded());
            mTitleBar.addView(v, 0, layoutParams);
        }
        // Fills the header from the zmt JSON: "name" as the title, "textimg" as the banner and
        // "pic" as the round logo; optString gives an empty string for missing keys. When zmt is
        // absent, updateHeaderByNewsDetail fills the header later from the share data.
        JSONObject zmt = mWebInfoData != null ? mWebInfoData.zmt : null;
        if (zmt != null) {
            String name = zmt.optString("name");
            String img = zmt.optString("textimg");
            String zmtPic = zmt.optString("pic");
            ImageLoaderWrapper.getInstance().displayImage(img, mIvZmtBg,
                    ImageDownloaderConfig.getDefaultBannerOptions(this));
            ImageLoaderWrapper.getInstance().displayImage(zmtPic, mIvZmtLogo,
                    ImageDownloaderConfig.getDefaultCircleIconOptions(this));
            mTvZmtName.setText(name);
        }
        // The follow button next to the right button calls the web view's attention action with
        // the source tag "t_detail_titlebar".
        mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击号主的关注行为上报
                mWebView.attention("t_detail_titlebar");
            }
        });
        // The centre title, the centre-left image and the overlay logo all forward to the
        // title-bar centre's click handler. Each also sends a click report, tagged "&ext=titlebar"
        // for the title-bar items and "&ext=contentop" for the overlay logo.
        mTitleBar.getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                // 点击号主行为上报
                ReportManager.reportNewsNormalClickBySceneCo(NewsWebViewPage.this, sceneCommData,
                        "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(),
                        null, "&ext=titlebar");
            }
        });
        mTitleBar.getCenterLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                // 点击号主行为上报
                ReportManager.reportNewsNormalClickBySceneCo(NewsWebViewPage.this, sceneCommData,
                        "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(),
                        null, "&ext=titlebar");
            }
        });
        mIvZmtMengcengLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleBar.getTitleBarCenter().callOnClick();
                // 点击号主行为上报
                ReportManager.reportNewsNormalClickBySceneCo(NewsWebViewPage.this, sceneCommData,
                        "zmtlink", "t_detail", SdkConst.getNewsCommonClickReportUrl(),
                        null, "&ext=contentop");
            }
        });
        // One PV report for the in-content header, sent once per call of this method.
        ReportManager.reportNewsPvUrlBySceneCo(this, sceneCommData, "zmtlink",
                "t_detail", SdkConst.getNewsCommonPvReportUrl(), null,
                "&ext=contentop");
    }

    /**
     * Sets up the HEADER_MODE_MEDIA_JUHE layout: a 44dp overlay and a 44dp placeholder added to
     * mRoot, a transparent title bar, and the follow button hidden until pageScroll passes 160dp.
     */
    public void mediaJuheModelTilte() {
        // 占位
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44);
        LinearLayout lin = new LinearLayout(this);
        lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44)));
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(false);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
        mRoot.addView(lin);
        // In this mode the follow button reports with the tag "guanzhu_zm_top".
        mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击号主的关注行为上报
                mWebView.attention("guanzhu_zm_top");
            }
        });
    }

    // 从新闻二进首页跳到这个页面的样式
    public void codePageModeTitle() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
        params.topMargin = 0;
        // 占位
        mIvZmtMengceng.setVisibility(View.VISIBLE);
        mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44)
                + ImmersiveUtils.getStatusBarHeightIfNeeded();
        LinearLayout lin = new LinearLayout(this);
        lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44)
                + ImmersiveUtils.getStatusBarHeightIfNeeded()));
        mRoot.addView(lin);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
        if (ImmersiveUtils.isSupported()) {// 加沉浸式多出来的状态栏高度
            View v = new View(this);
            v.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ImmersiveUtils.getStatusBarHeightIfNeeded());
            mTitleBar.addView(v, 0, layoutParams);
        }
    }

    // 默认小标题
    public void defaultModeTitle() {
        LinearLayout lin = new LinearLayout(this);
        lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,
                44)));
        mRoot.addView(lin);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.showRightImgLeft(true);
        mTitleBar.showCenterRightImg(true);
        mTitleBar.hideDividerView();
    }

    /**
     * Takes the page scroll offset in pixels and updates the header for the current mode;
     * HEADER_MODE_DEFAULT only records the value. While the comment window is open, ZMT is pinned
     * fully collapsed and CODE_PAGE is pinned at the top, whatever offset is passed.
     */
    public void pageScroll(int pageScrollDis) {
        // 如果正在评论，滚动位置自动改变，并记录之前的滚动高度
        if (mCommentWindowShowing) {
            if (mHeaderMode == HEADER_MODE_ZMT) {
                pageScrollDis = mHeadZmtMaxOffset;
            } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
                pageScrollDis = 0;
            }
        }
        mPageScrollDis = pageScrollDis;
        // alpha is the fraction of the header distance scrolled. Example with mHeadZmtMaxOffset
        // 200: scroll 50 gives alpha 0.25 and white buttons at 1 - 0.5 = 0.5; scroll 150 gives
        // 0.75 and dark buttons at 1.5 - 1 = 0.5. The buttons therefore fade out to the midpoint
        // and fade back in with the other icon set.
        float alpha;
        if (mHeaderMode == HEADER_MODE_ZMT) {
            alpha = pageScrollDis * 1.0f / mHeadZmtMaxOffset;
            if (pageScrollDis < mHeadZmtMaxOffset / 2) {
                mRlZmtHead.scrollTo(0, pageScrollDis);
                mIvZmtMengcengLogo.scrollTo(0, pageScrollDis);
                mIvZmtMengceng.scrollTo(0, pageScrollDis);
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_common_title_bar_back_white));
                mTitleBar
                        .setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_white));
                // The "attention" tag under tag_titlebar_two marks an account that is already
                // followed and selects the followed icon. tag_titlebar_one records which icon set
                // is showing: "0" for white, "1" for dark.
                if ("attention".equals((String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two))) {
                    mTitleBar
                            .setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "0");
                mIvZmtMengcengLogo.setVisibility(View.VISIBLE);
                mTitleBar.getLeftButtonView().setAlpha(1 - alpha * 2);
                mTitleBar.getRightButtonView().setAlpha(1 - alpha * 2);
                mTitleBar.getRightButtonLeftView().setAlpha(1 - alpha * 2);
                mTitleBar.hideDividerView();
                statusBarColor(Color.TRANSPARENT);
                if (mTitleBarCenterShow) {
                    mTitleBar.moveUp();
                    mTitleBarCenterShow = false;
                }
            } else if (pageScrollDis >= mHeadZmtMaxOffset / 2 && pageScrollDis < mHeadZmtMaxOffset) {
                mRlZmtHead.scrollTo(0, pageScrollDis);
                mIvZmtMengceng.scrollTo(0, pageScrollDis);
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(
                        R.drawable.newssdk_news_titlebar_setting_detail_black));
                if ("attention".equals((String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two))) {
                    mTitleBar.setRightButtonImgLeft(getResources()
                            .getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention_black));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");
                mIvZmtMengcengLogo.setVisibility(View.GONE);
                mTitleBar.getLeftButtonView().setAlpha(alpha * 2 - 1);
                mTitleBar.getRightButtonView().setAlpha(alpha * 2 - 1);
                mTitleBar.getRightButtonLeftView().setAlpha(alpha * 2 - 1);
                mTitleBar.hideDividerView();
                statusBarColor(Color.TRANSPARENT);
                if (mTitleBarCenterShow) {
                    mTitleBar.moveUp();
                    mTitleBarCenterShow = false;
                }
            } else {
                // Past the full offset, alpha is clamped to 1 and the header is held at the
                // maximum offset. The divider and grey status-bar colour appear, the centre title
                // moves down once, and the title-bar PV is reported once per page.
                alpha = (float) 1.0;
                mRlZmtHead.scrollTo(0, mHeadZmtMaxOffset);
                mIvZmtMengceng.scrollTo(0, mHeadZmtMaxOffset);
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(
                        R.drawable.newssdk_news_titlebar_setting_detail_black));
                if ("attention".equals((String) mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two))) {
                    mTitleBar.setRightButtonImgLeft(getResources()
                            .getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
                } else {
                    mTitleBar.setRightButtonImgLeft(getResources().getDrawable(
                            R.drawable.newssdk_newswebview_title_attention_black));
                }
                mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");
                mIvZmtMengcengLogo.setVisibility(View.GONE);
                mTitleBar.getLeftButtonView().setAlpha((float) 1.0);
                mTitleBar.getRightButtonView().setAlpha((float) 1.0);
                mTitleBar.getRightButtonLeftView().setAlpha((float) 1.0);
                mTitleBar.showDivider1();
                statusBarColor(Color.rgb(189, 189, 187));
                if (!mTitleBarCenterShow) {
                    mTitleBar.moveDown();
                    mTitleBarCenterShow = true;
                }
                if (!sTitlePvReported) {
                    sTitlePvReported = true;
                    ReportManager.reportNewsPvUrlBySceneCo(this, sceneCommData, "zmtlink",
                            "t_detail", SdkConst.getNewsCommonPvReportUrl(), null,
                            "&ext=titlebar");
                }
            }
            // The overlay alpha and the logo's top padding follow alpha; for example, alpha 0.5 at
            // a density of 2 gives 0.5 × 32px = 16px of padding.
            mIvZmtMengceng.setAlpha(alpha);
            float a = alpha * DensityUtil.dip2px(this, 16);
            mIvZmtLogo.setPadding(0, (int) a, 0, 0);
        } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
            float ap;
            // Example with 44dp at a density of 3, which is 132px with a midpoint of 66: scroll 33
            // gives alpha 0.25 and dark buttons at 0.5, and scroll 99 gives alpha 0.75 and round
            // buttons at 0.5.
            alpha = pageScrollDis * 1.0f / mHeadNormalMaxOffset;
            if (pageScrollDis < mHeadNormalMaxOffset / 2) {
                // pageScrollDis小于mHeadNormalMaxOffset的二分之一时，按滑动比例实时改变按钮透明度
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
                mTitleBar.setRightButton(getResources().getDrawable(
                        R.drawable.newssdk_news_titlebar_setting_detail_black));
                mTitleBar.getLeftButtonView().setAlpha(1 - 2 * alpha);
                mTitleBar.getRightButtonView().setAlpha(1 - 2 * alpha);
                mTitleBar.showDivider1();
                statusBarColor(Color.rgb(189, 189, 187));
            } else if (pageScrollDis >= mHeadNormalMaxOffset / 2 && pageScrollDis < mHeadNormalMaxOffset) {
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));
                mTitleBar.getLeftButtonView().setAlpha(2 * alpha - 1);
                mTitleBar.getRightButtonView().setAlpha(2 * alpha - 1);
                mTitleBar.hideDividerView();
                statusBarColor(Color.rgb(189, 189, 187));
            } else {
                // 大于等于mHeadNormalMaxOffset时保持不变
                mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
                mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));
                mTitleBar.getLeftButtonView().setAlpha((float) 1.0);
                mTitleBar.getRightButtonView().setAlpha((float) 1.0);
                mTitleBar.hideDividerView();
                statusBarColor(Color.rgb(189, 189, 187));
            }
            // The placeholder overlay fades out as the page scrolls down.
            mIvZmtMengceng.setAlpha(1 - alpha);
        } else if (mHeaderMode == HEADER_MODE_MEDIA_JUHE) {
            // Uses a fixed 160dp threshold together with mTitleState, so the title moves down and
            // the follow button appears only when the scroll first passes it. An offset exactly
            // equal to 160dp changes nothing, and the follow PV is reported once per page.
            if (pageScrollDis > DensityUtil.dip2px(this, 160) && mTitleState == 0) {
                mTitleState = 1;
                mTitleBar.moveDown();
                if (!sTitleAttentionPvReported) {
                    sTitleAttentionPvReported = true;
                    ReportManager.reportNewsPvUrlBySceneCo(this, sceneCommData, "guanzhu_zm_top", "",
                            SdkConst.getNewsCommonPvReportUrl(), null, "");
                }
                mTitleBar.showRightImgLeft(true);
            } else if (pageScrollDis < DensityUtil.dip2px(this, 160) && mTitleState == 1) {
                mTitleState = 0;
                mTitleBar.moveUp();
                mTitleBar.showRightImgLeft(false);
            }
        }
    }

    /**
     * Recolours the title bar's first child, which is the status-bar spacer added by zmtModeTitle
     * or codePageModeTitle under the same ImmersiveUtils.isSupported check.
     */
    public void statusBarColor(int color) {
        if (ImmersiveUtils.isSupported()) {
            View v = mTitleBar.getChildAt(0);
            v.setBackgroundColor(color);
        }
    }

    @Override
    protected void onResume() {
        // Resumed status lets the timers count again and lets showNews display pushed news.
        mActivityStatus = 3;
        if (mWebView != null) {
            mWebView.onActivityResume();
        }
        // onPause and onStop remove the read-timer message, so here it is re-armed with a full
        // 120-second delay and the time counter is resumed. The check keeps a second resume from
        // queuing a duplicate.
        if (!mHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_READ_TIMER, LoopHandler.LOOP_CHECK_READ_TIME);
            TimeCalcSecMana.resumeCalc(timeData);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The 10-second loop keeps running while paused, but handleTimer adds nothing unless the
        // status is 3.
        mActivityStatus = 2;
        if (mHandler != null && mHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
            mHandler.removeMessages(LoopHandler.MSG_ON_READ_TIMER);
        }
        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Repeats the onPause cleanup so the read loop is removed and the counter paused when the
        // page stops.
        if (mHandler != null && mHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
            mHandler.removeMessages(LoopHandler.MSG_ON_READ_TIMER);
        }
        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onStop();
    }

    /**
     * Shows the comment bar only when login is supported, mWebInfoData exists, its URL lacks
     * "cmnt=0" and the Intent does not set KEY_HIDECOMMENTBAR; in every other case the bar is
     * hidden. When shown, it loads the comment count for rawurl and rptid before the click
     * handlers are attached.
     */
    private void initCommentBar() {
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.newswebviewpage_commentbar);
        if (NewsSDK.isSupportLogin() && mWebInfoData != null && !mWebInfoData.url.contains("cmnt=0")) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().getBoolean(KEY_HIDECOMMENTBAR, false)) {
                mCommentBar.setVisibility(View.GONE);
                return;
            } else {
                if (mWebInfoData != null) {
                    // 开始获取评论数
                    mCommentBar.startInitData(mWebInfoData.rawurl, mWebInfoData.rptid,
                            new LikeData(mWebInfoData.title, mWebInfoData.url));
                    mCommentBar.refreshCommentNum();
                }
                // 评论按钮
                mCommentBar.setCommentBtnClickL(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mWebInfoData != null) {
                            CommentInfoPage.launch(NewsWebViewPage.this, 1, null, mWebInfoData.rawurl, mWebInfoData.rptid,
                                    mCommentBar.getCommentNum() == 0, sceneCommData);
                        }
                    }
                });
                // 评论输入框点击
                mCommentBar.setInputOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mWebInfoData != null) {
                            CommentInfoPage.launch(NewsWebViewPage.this, 1, null, mWebInfoData.rawurl, mWebInfoData.rptid,
                                    true, sceneCommData);
                        }
                    }
                });
                // 分享按钮
                mCommentBar.setOnShareClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doShare(true);
                    }
                });
                mCommentBar.setVisibility(View.VISIBLE);
            }
        } else {
            mCommentBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Status 4 stops any further timer or showNews work, because each of them requires status
        // 3.
        mActivityStatus = 4;
        if (mWebView != null) {
            // The dislike and claim reports run before the web view is destroyed, since they use
            // it.
            mWebView.reportDislike();
            mWebView.reportClaim();
            try {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
                mWebView.destroy();
                mWebView = null;
            } catch (Throwable e) {
            }
        }
        // Closes the time records opened in onCreate: the per-scene counter that handleTimer feeds
        // and the per-article record held in timeData.
        if (sceneCommData != null) {
            TimeCalcManager.finish(sceneCommData, 1);
        }
        if (sceneCommData != null && timeData != null) {
            TimeCalcSecMana.finish(sceneCommData, timeData);
        }
        super.onDestroy();
    }

    /**
     * hasFocus 1 means the comment window opened and 2 means it closed; any other value does
     * nothing. On open, the current offset is saved and the header is forced to the comment
     * position; on close, the flag is cleared before restoring so pageScroll honours the saved
     * offset again.
     */
    public void onCommentWindowFocus(int hasFocus) {
        if (hasFocus == 1) {
            mCommentWindowShowing = true;
            mLastPageScrollDis = mPageScrollDis;
            if (mHeaderMode == HEADER_MODE_ZMT) {
                pageScroll(mHeadZmtMaxOffset);
            } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
                pageScroll(0);
            }
        } else if (hasFocus == 2) {
            mCommentWindowShowing = false;
            if (mHeaderMode == HEADER_MODE_ZMT) {
                pageScroll(mLastPageScrollDis);
            } else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
                pageScroll(mLastPageScrollDis);
            }
            mTitleBar.showTitle();
        }
    }

    /**
     * True when the web view had history to go back through and used it.
     */
    private boolean goBack() {
        return mWebView.tryGoBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first goes back in the web view; only without history does it
        // reach the default handling, which finishes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds mWebInfoData from the Intent, in priority order: a TemplateNews, then a plain URL,
     * then a "key_relateNews" JSON, then a "key_web_info" JSON. A plain URL becomes both url and
     * rawurl, and its MD5 becomes uniqueid.
     */
    private void initData() {
        Intent intent = getIntent();
        mWebInfoData = new NewsWebView.WebInfoData(sceneCommData);
        // 从intent中获取新闻模板，没有时为null
        TemplateNews template = (TemplateNews) ActivityParamUtil.getTemplateWithIntent(intent);
        if (template == null) {
            // 直接通过url启动
            final String url = ActivityParamUtil.getUrlWithIntent(intent);
            if (!TextUtils.isEmpty(url)) {
                mWebInfoData.url = url;
                mWebInfoData.rawurl = url;
                mWebInfoData.uniqueid = StringUtils.md5(url);
            } else {
                Bundle extras = ActivityParamUtil.getExtrasWithIntent(getIntent());
                if (extras != null) {
                    String relateNewsJson = extras.getString("key_relateNews");
                    if (!TextUtils.isEmpty(relateNewsJson)) {
                        TemplateRelateNews relatenews = TemplateRelateNews.createFromJsonString(relateNewsJson);
                        mWebInfoData.parseFrom(relatenews);
                    } else {
                        final String webinfo = extras.getString("key_web_info");
                        if (!TextUtils.isEmpty(webinfo)) {
                            // Replaces the object built above with the one parsed from JSON.
                            mWebInfoData = NewsWebView.WebInfoData.createFromJson(webinfo);
                        }
                    }
                }
            }
        } else {
            mWebInfoData.parseFrom(template);
        }
        if (!TextUtils.isEmpty(mWebInfoData.url)) {
            // The channel picks the index passed to the read-time record: 1 by default, 5 for
            // "duanzi", 6 for "beauty" and 7 for "pic"; for example, channel "pic" yields
            // TimeSecData(7, url, 0).
            int channelIndex = 1;
            if (mWebInfoData != null && mWebInfoData.otherData != null) {
                if ("duanzi".equals(mWebInfoData.otherData.channel)) {
                    channelIndex = 5;
                } else if ("beauty".equals(mWebInfoData.otherData.channel)) {
                    channelIndex = 6;
                } else if ("pic".equals(mWebInfoData.otherData.channel)) {
                    channelIndex = 7;
                }
            }
            timeData = new TimeCalcSecMana.TimeSecData(channelIndex, mWebInfoData.url, 0);
        }
    }

    /**
     * Resolves the scene's theme style, applies its root background and then, for the two
     * transparent styles, the scene background. Background type 0 is parsed as a colour string and
     * type 1 is decoded from an image file that must exist; if decoding throws, the root falls
     * back to white.
     */
    private void updateTheme(int scene, int subScene) {
        // 处理主题
        int themeResId = ThemeManager.getThemeRStyleWithScene(scene, subScene);
        TypedArray typedArray = getResources().obtainTypedArray(themeResId);
        if (typedArray == null) {
            mRoot.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The theme's root colour is applied first, so a transparent theme without a usable scene
        // background keeps this colour.
        int rootBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xFFFFFF);
        mRoot.setBackgroundColor(rootBgColor);
        BackgroundManager.BackgroundItem background = BackgroundManager.getBackground(scene, subScene);
        if (themeResId == ThemeManager.THEME_R_STYLE_TRANSPARENT
                || themeResId == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            if (background != null && !TextUtils.isEmpty(background.background)) {
                // 0: 颜色背景
                if (background.backgroundType == 0) {
                    mRoot.setBackgroundColor(Color.parseColor(background.background));
                }
                // 1: 图片文件背景
                if (background.backgroundType == 1) {
                    try {
                        final File data = new File(background.background);
                        if (data.exists()) {
                            Bitmap backgroundBitmap = BitmapFactory.decodeFile(background.background);
                            BitmapDrawable bd = new BitmapDrawable(backgroundBitmap);
                            mRoot.setBackgroundDrawable(bd);
                        }
                    } catch (Throwable e) {
                        mRoot.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }

        // In ZMT and CODE_PAGE modes the title bar's root is reset to transparent after theming so
        // the scrolling header shows through.
        if (mTitleBar != null) {
            mTitleBar.initTheme(themeResId);
            if (mHeaderMode == HEADER_MODE_ZMT || mHeaderMode == HEADER_MODE_CODE_PAGE) {
                mTitleBar.getRootView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (mCommentBar != null) {
            mCommentBar.initTheme(themeResId);
        }
        // The progress bar takes its drawable from the same theme attributes as the root.
        if (progressBar != null) {
            if (typedArray != null) {
                Drawable progressDrawable = typedArray
                        .getDrawable(R.styleable.NewsSDKTheme_newssdk_webview_progress_drawable);
                progressBar.setProgressDrawable(progressDrawable);
            }
        }
    }

    /**
     * Does nothing when enable is false. Soft input is closed before the popup opens, and report
     * data comes from the scene when there is one, with the source copied from a TemplateNews.
     */
    private void doShare(boolean enable) {
        if (!enable) {
            return;
        }
        if (mWebView != null) {
            Tools.closeSoftInput(this);
            ShareNewsData shareData = mWebView.getNewsData();
            ReportData reportData = mWebInfoData != null && mWebInfoData.sceneData != null
                    ? ReportData.createFromScene(mWebInfoData.sceneData) : new ReportData();
            if (mWebInfoData != null && mWebInfoData.otherData != null && mWebInfoData.otherData instanceof TemplateNews) {
                reportData.source = ((TemplateNews) mWebInfoData.otherData).source;
            }

            SharePopupWindow popupWindow = null;
            // When the web view supplies share data, a passing checkClaim hands the web view to
            // the popup, otherwise null is passed. Without share data, a ShareNewsData is built
            // from the web view's current title and URL; every path uses position "detail_top".
            if (shareData != null) {
                reportData.handleUrl = shareData.url;
                shareData.reportData = reportData;
                shareData.sharePosition = "detail_top";
                if (shareData.checkClaim()) {
                    popupWindow = SharePopupWindow.create(this, mRoot, mWebView, enable);
                    popupWindow.setJumpNewWebEnable(true);
                    popupWindow.show(shareData);
                } else {
                    popupWindow = SharePopupWindow.create(this, mRoot, null, enable);
                    popupWindow.setJumpNewWebEnable(true);
                    popupWindow.show(shareData);
                }
            } else {
                shareData = new ShareNewsData();
                shareData.title = mWebView.getTitle();
                shareData.url = mWebView.getUrl();
                shareData.share_url = mWebView.getUrl();
                reportData.handleUrl = mWebView.getUrl();
                shareData.reportData = reportData;
                shareData.sharePosition = "detail_top";
                popupWindow = SharePopupWindow.create(this, mRoot, null, enable);
                popupWindow.setJumpNewWebEnable(true);
                popupWindow.show(shareData);
            }
        }
    }

    // 用新闻详情数据更新zmt头部
    public void updateHeaderByNewsDetail(ShareNewsData shareData) {
        // 如果zmt对象已存在，不处理
        if (mWebInfoData != null && shareData != null && mWebInfoData.zmt == null && mHeaderMode == HEADER_MODE_ZMT) {
            String name = shareData.from;
            String img = shareData.zmt_head_img_url;
            String zmtPic = shareData.icon_url;
            ImageLoaderWrapper.getInstance().displayImage(img, mIvZmtBg,
                    ImageDownloaderConfig.getDefaultBannerOptions(this));
            ImageLoaderWrapper.getInstance().displayImage(zmtPic, mIvZmtLogo,
                    ImageDownloaderConfig.getDefaultCircleIconOptions(this));
            mTvZmtName.setText(name);
        }
    }

    /**
     * GlobalControlInterface callback that this page ignores; the other empty notify methods below
     * do the same.
     */
    @Override
    public void forceHideIgnoreButtonNotify(boolean hideIgnoreButton) {
    }

    @Override
    public void forceShowOnTopNotify(boolean show) {
    }

    /**
     * Adds or clears FLAG_FULLSCREEN together with FLAG_LAYOUT_NO_LIMITS and writes the attributes
     * back, so the change takes effect while the page is open.
     */
    @Override
    public void forceShowFullscreenNotify(boolean show) {
        if (show) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean isSupport) {
    }

    @Override
    public void enableNoImageModeNotify(boolean isEnable) {
    }

    /**
     * Shows pushed news over mRoot only while the page is resumed; otherwise it returns false to
     * report that nothing was shown.
     */
    @Override
    public boolean showNews(long taskId, String newsJsonStr) {
        if (DEBUG) {
            Log.d(TAG, "showNews taskId:" + taskId);
            Log.d(TAG, "showNews newsJsonStr:" + newsJsonStr);
            Log.d(TAG, "showNews mActivityStatus:" + mActivityStatus);
        }
        if (mActivityStatus == 3) {
            return PushNewsUtil.showNews(this, mRoot, taskId, newsJsonStr);
        }
        return false;
    }

    /**
     * Each 10-second tick adds 10000 / 1000 = 10 seconds to the scene's counter, using the same
     * type 1 that onDestroy passes to TimeCalcManager.finish, but only while resumed.
     */
    private void handleTimer() {
        if (sceneCommData != null && mActivityStatus == 3) {
            int loopTime = LoopHandler.LOOP_CHECK_TIME / 1000;
            TimeCalcManager.addSecond(sceneCommData, 1, loopTime);
        }
    }

    /**
     * Each 120-second tick sets readTime to 120000 / 1000 = 120 seconds and adds it for this
     * article, only while resumed and when timeData exists.
     */
    private void handleReadTimer() {
        if (sceneCommData != null && timeData != null && mActivityStatus == 3) {
            timeData.readTime = LoopHandler.LOOP_CHECK_READ_TIME / 1000;
            TimeCalcSecMana.addTime(sceneCommData, timeData);
        }
    }

    /**
     * Reads the file path of the returned image URI from the MediaStore DATA column and accepts it
     * only when it ends in ".png", ".PNG", ".jpg" or ".JPG". For example, "a.Jpg" is rejected with
     * a toast and null is returned.
     */
    private String afterChosePic(Intent imageReturnIntent) {
        String path = null;
        Uri targetUri = imageReturnIntent.getData();
        String[] filePath = new String[] { android.provider.MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(targetUri, filePath, null, null, null);
        cursor.moveToFirst();
        final String picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
        cursor.close();
        if (picturePath != null && (picturePath.endsWith(".png") || picturePath.endsWith(".PNG")
                || picturePath.endsWith(".jpg") || picturePath.endsWith(".JPG"))) {
            path = picturePath;
        } else {
            Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera capture, the "data" extra bitmap is saved to the gallery under a
        // millisecond-timestamp name, scaled with ratioCompressBitmap(300, 400), encoded as Base64
        // and passed to the web view. Any exception is swallowed, so a failure simply sends
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_CAPTURE && data != null) {
            try {
                Bundle extras;
                Bitmap bitmap = null;
                if ((extras = data.getExtras()) != null) {
                    bitmap = (Bitmap) extras.get("data");
                }
                if (bitmap != null) {
                    BitmapUtil.saveImageToGallery(this, bitmap, System.currentTimeMillis() + ".jpg");
                    Bitmap newBitmap = BitmapUtil.ratioCompressBitmap(bitmap, 300f, 400f);
                    String mBitmap = BitmapUtil.bitmapToBase64(newBitmap);
                    if (DEBUG) {
                        Log.d(TAG, "Base64的Bitmap数据：" + mBitmap);
                    }
                    if (mBitmap != null) {
                        mWebView.uploadImageMsg(mBitmap);
                    }
                }
            } catch (Exception e) {
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
            // For a picked image, BitmapUtil resolves the file path; when a path is found, the
            // file is decoded and goes through the same 300×400 scaling and Base64 upload as a
            // capture.
            try {
                String path = BitmapUtil.afterChosePic(data, NewsWebViewPage.this);
                if (DEBUG) {
                    Log.d(TAG, "pick image filename:" + path);
                }
                if (path != null) {
                    Bitmap bitmap = BitmapUtil.getBitmap(path);
                    Bitmap newBitmap = BitmapUtil.ratioCompressBitmap(bitmap, 300f, 400f);
                    String mBitmap = BitmapUtil.bitmapToBase64(newBitmap);
                    if (DEBUG) {
                        Log.d(TAG, "Base64的Bitmap数据：" + mBitmap);
                    }
                    if (mBitmap != null) {
                        mWebView.uploadImageMsg(mBitmap);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-applies the scene theme and sets the web view's night mode for themeMode 3; pages without
     * scene data ignore theme changes.
     */
    @Override
    public void onThemeChanged(int themeMode, int themeStyle) {
        // 处理主题
        if (mWebInfoData != null && mWebInfoData.sceneData != null) {
            updateTheme(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene);
            if (mWebView != null) {
                // 3: 夜间模式
                if (themeMode == 3) {
                    mWebView.setNightMode(true);
                } else {
                    mWebView.setNightMode(false);
                }
            }
        }
    }

    /**
     * Applies the size only when the event's scene and subscene equal this page's.
     * getTextZoomWithMode turns the size value into the percentage that WebSettings.setTextZoom
     * expects, so the text resizes without a reload.
     */
    @Override
    public void onWebViewTextSizeChanged(int scene, int subscene, int textSizeValue) {
        // 实时改变文字大小
        if (mWebView != null && mWebInfoData != null) {
            if (DEBUG) {
                Log.d(TAG, "onWebViewTextSizeChanged " + scene + " " + subscene + " " + textSizeValue);
            }
            if (mWebInfoData != null && mWebInfoData.sceneData != null && mWebInfoData.sceneData.scene == scene
                    && mWebInfoData.sceneData.subscene == subscene) {
                WebSettings settings = mWebView.getSettings();
                settings.setTextZoom(mWebView.getTextZoomWithMode(textSizeValue));
            }
        }

    }
}

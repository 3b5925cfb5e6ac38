/*
 * Shows one news article in a web view that sits as the header of a refreshable list, and fills
 * the list below it with related items, ads and paged comments. onCreate reads the intent in
 * initData, picks a header mode from the URL in initTitleMode, then builds the views in initView,
 * and that order matters because each step reads fields set by the one before. Native loading
 * starts on the page's first "$contentRendered" message or the first load-more request, then runs
 * in a chain: related request, MSG_RELATE, loadApullAd, MSG_APULLAD, loadCommentNext, with each
 * hop passing through the WeakHandler. List scrolling drives pageScroll, which fades and swaps the
 * overlaid title bar. Two repeating handler timers feed reading-time statistics, and
 * mActivityStatus lets them count only while the page is resumed.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.IWebViewTextSizeListener;
import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.TimeCalcSecMana;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.push.PushNewsUtil;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NativeWebAdapter;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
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
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.view.SimpleRefreshListView;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.action.ActionJumpUtil;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for comment-bar clicks, list item clicks, comment results,
 * theme and text-size changes, push news, next-page requests and handler messages, so each
 * callback reads and writes the shared fields below directly.
 */
public class NewsNativeWebPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, InfoPageCommentBar.OnCommentDone, IWebViewTextSizeListener, InViewNewsInterface, ThemeChangeInterface,
		SimpleRefreshListView.OnLoadNextPageListener, WeakHandler.IWeakHandleMsg {
	/**
	 * Read once when the class loads, so a later change to the SDK debug flag does not affect
	 * logging here.
	 */
	private static final boolean DEBUG = NewsSDK.isDebug();
	private static final String TAG = NewsNativeWebPage.class.getSimpleName();

	/**
	 * Intent extras read by initData only when the intent carries neither a news template nor a
	 * URL: KEY_RELATENEWS is tried first and holds related-news JSON, and KEY_WEB_INFO holds JSON
	 * for a whole WebInfoData.
	 */
	public static final String KEY_WEB_INFO = "key_web_info";
	public static final String KEY_RELATENEWS = "key_relateNews";

	/**
	 * Chosen by initTitleMode from substrings of the article URL. The mode decides which spacer
	 * header initListHeader adds above the web view, and how pageScroll restyles the title bar.
	 */
	private static final int HEADER_MODE_DEFAULT = 0;
	private static final int HEADER_MODE_ZMT = 1;
	private static final int HEADER_MODE_CODE_PAGE = 2;
	private static final int HEADER_MODE_MEDIA_JUHE = 3;

	/**
	 * Inflated list header that holds the web view and its progress bar; initTheme also paints its
	 * background.
	 */
	private ViewGroup mHeaderView;
	private CommonTitleBar mTitleBar;
	private SimpleRefreshListView mListView;
	private NewsWebView mWebView;
	private ProgressBar progressBar;

	private NativeWebAdapter mAdapter;

	private WeakHandler mWeakHandler;
	private InfoPageCommentBar mCommentBar;

	private NewsWebView.WebInfoData mWebInfoData;
	private SceneCommData sceneCommData;

	private View rootView;

	private int mHeaderMode;
	/**
	 * True while the title bar center has been moved down in ZMT mode, so pageScroll calls
	 * moveDown and moveUp only once per crossing instead of on every scroll event.
	 */
	private boolean mTitleBarCenterShow;

	private ImageView mIvZmtBg, mIvZmtMengceng, mIvZmtLogo, mIvZmtMengcengLogo;
	private RelativeLayout mRlZmtHead;
	private TextView mTvZmtName;

	/**
	 * Lifecycle marker: 0 before onCreate, 1 after onCreate, 3 in onResume, 2 in onPause, 4 in
	 * onDestroy. Only the value 3 lets the timers count and lets showNews display a push.
	 */
	private int mActivityStatus = 0;

	/**
	 * What codes the WeakHandler messages carry. The two loop delays are 10 seconds and 120
	 * seconds in milliseconds.
	 */
	private final int MSG_RELATE = 241;
	private final int MSG_APULLAD = 242;
	private final int MSG_ON_TIMER = 243;
	private final int MSG_ON_READ_TIMER = 244;
	private final int LOOP_CHECK_TIME = 10 * 1000;
	private final int LOOP_CHECK_READ_TIME = 120 * 1000;

	/**
	 * Guards for the native loading chain: isIniting is set when the chain starts and cleared at
	 * MSG_APULLAD, which also sets isInitDone; isNativeLoadStarted stops later web messages from
	 * restarting the chain.
	 */
	private boolean isIniting = false;
	private boolean isInitDone = false;
	private boolean isNativeLoadStarted = false;

	/**
	 * hasMore turns false once the server reports no next page or an error. pageNum is the next
	 * comment page to request and starts at 1.
	 */
	private boolean hasMore = true;
	private int pageNum = 1;
	/**
	 * List offset stored when the comment icon jumps down to the comments, and used to jump back
	 * to the top at that offset.
	 */
	private int scrollTop;
	/**
	 * Makes sure the title-bar page view is reported at most once per activity, the first time the
	 * ZMT title bar becomes fully opaque.
	 */
	private boolean sTitlePvReported;

	/**
	 * Page size passed to the comment list request.
	 */
	private final int num = 8;

	/**
	 * Set in initData when the URL contains "cmnt=0"; it hides the comment bar, turns off
	 * load-more and makes loadCommentNext return at once.
	 */
	private boolean isCommentForbidden = false;

	/** 是否显示大图广告 */
	private boolean isShowBigAd = true;
	/**
	 * isShowRelate decides whether loadNativeData requests related items first. relateCache keeps
	 * the last related list so the "more" row can insert the rest later.
	 */
	private boolean isShowRelate;
	private List<TemplateBase> relateCache;

	/**
	 * While true, a related list that has an entry with b_id 61 shows only its first minRelateNum
	 * (3) items plus a "more" row. Tapping that row turns this off.
	 */
	private boolean relateVideoNumLimit = true;
	private final int minRelateNum = 3;
	/**
	 * Fills mWebInfoData from the intent, in this order of priority: a news template, then a plain
	 * URL, then related-news JSON, then WebInfoData JSON. It also sets the ad, related, comment
	 * and timing flags that later steps read.
	 */
	private void initData() {
		Intent intent = getIntent();

		// Built with the scene data read in onCreate, which is why onCreate reads sceneCommData
		// before calling this method.
		mWebInfoData = new NewsWebView.WebInfoData(sceneCommData);
		mTemplateNews = (TemplateNews) ActivityParamUtil.getTemplateWithIntent(intent);

		// Stays empty unless a template is present, so only template-backed articles can take the
		// serialized branch below.
		String lianzaiTab = "";
		if (mTemplateNews == null) {
			String url = ActivityParamUtil.getUrlWithIntent(intent);
			if (!TextUtils.isEmpty(url)) {
				mWebInfoData.url = url;
				mWebInfoData.rawurl = url;
				// A bare URL gets its unique id from the MD5 of the URL, so opening the same URL
				// twice gives the same id.
				mWebInfoData.uniqueid = StringUtils.md5(url);
			} else {
				Bundle extras = ActivityParamUtil.getExtrasWithIntent(getIntent());
				if (extras != null) {
					String s = extras.getString(KEY_RELATENEWS);
					if (!TextUtils.isEmpty(s)) {
						TemplateRelateNews relateNews = TemplateRelateNews.createFromJsonString(s);
						mWebInfoData.parseFrom(relateNews);

					} else {
						s = extras.getString(KEY_WEB_INFO);
						if (!TextUtils.isEmpty(s)) {
							// This replaces the object built above when parsing succeeds. The
							// result can lose the sceneCommData passed in.
							NewsWebView.WebInfoData parsed = NewsWebView.WebInfoData.createFromJson(s);
							if (parsed != null) {
								mWebInfoData = parsed;
							}
						}
					}

				}
			}
		} else {
			mWebInfoData.parseFrom(mTemplateNews);

			lianzaiTab = mTemplateNews.s;
		}

		// The template's s field marks serialized content when it equals "duanzi" or "q".
		boolean isLianZai = "duanzi".equals(lianzaiTab) || "q".equals(lianzaiTab);

		if (isLianZai) {
			// 不显示大图广告，不显示相关新闻
			isShowBigAd = false;
			isShowRelate = false;

			// Setting isInitDone here makes onLoadNextPage go straight to comment paging.
			// loadApullAd also skips ads for these pages, so MSG_APULLAD, which normally sets this
			// flag, never arrives.
			isInitDone = true;
		} else {
			isShowBigAd = true;

			// 页面类型为2且有相关新闻接口时，显示相关新闻
			int type = ActionJumpUtil.parseWebViewType(mWebInfoData.url);
			if (type == 2 && !TextUtils.isEmpty(mWebInfoData.relate_api)) {
				isShowRelate = true;
			} else {
				isShowRelate = false;
			}
		}

		if (!TextUtils.isEmpty(mWebInfoData.url)) {
			isCommentForbidden = mWebInfoData.url.contains("cmnt=0");
		}

		// Picks the time-statistics tab level from the channel: 1 by default, 5 for "duanzi", 6
		// for "beauty", 7 for "pic". Without a URL timeData stays null, and handleReadTimer and
		// onDestroy check for that before using it.
		if (!TextUtils.isEmpty(mWebInfoData.url)) {
			int tablevel = 1;
			if (mWebInfoData != null && mWebInfoData.otherData != null) {
				if ("duanzi".equals(mWebInfoData.otherData.channel)) {
					tablevel = 5;
				} else if ("beauty".equals(mWebInfoData.otherData.channel)) {
					tablevel = 6;
				} else if ("pic".equals(mWebInfoData.otherData.channel)) {
					tablevel = 7;
				}
			}

			timeData = new TimeCalcSecMana.TimeSecData(tablevel, mWebInfoData.url, 0);
		}
	}

	/**
	 * Looks up the title bar and ZMT header views first, because initListHeader, called next, uses
	 * them through the mode-specific title setup.
	 */
	private void initView() {

		mTitleBar = (CommonTitleBar) findViewById(R.id.newswebnative_newstitlebar);
		mRlZmtHead = (RelativeLayout) findViewById(R.id.rl_zmt_head);
		mIvZmtLogo = (ImageView) findViewById(R.id.iv_zmt_head_logo);
		mIvZmtMengcengLogo = (ImageView) findViewById(R.id.iv_zmt_mengceng_logo);
		mTvZmtName = (TextView) findViewById(R.id.tv_zmt_head_name);
		mIvZmtBg = (ImageView) findViewById(R.id.iv_zmt_head_bg);
		mIvZmtMengceng = (ImageView) findViewById(R.id.iv_zmt_head_mengceng);

		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The title bar's right button opens sharing with top set to true, which doShare reports
		// as "detail_top".
		mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doShare(true);
			}
		});

		mListView = (SimpleRefreshListView) findViewById(R.id.newswebnative_listview);
		initListHeader();
		// Pull-to-refresh is off and load-more is on. Reaching the end of the list calls
		// onLoadNextPage, which either starts the native chain or pages in comments.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setOnLoadNextPageListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setSmoothScrollbarEnabled(true);

		// Turns list scrolling into title bar changes. While the first row is visible, the
		// absolute value of its top drives pageScroll; for example, a top of -30 px gives
		// pageScroll(30). Once the first row has scrolled away, the title bar is pinned at the
		// mode's maximum offset.
		mListView.setOnInterceptScrollListener(new SimpleRefreshListView.OnInterceptScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if (firstVisibleItem == 0) {
						View firstVisibleItemView = view.getChildAt(0);

						if (DEBUG) {
							Log.d(TAG, "top=" + firstVisibleItemView.getTop());
						}

						int top = Math.abs(firstVisibleItemView.getTop());
						pageScroll(top);
					}

					if (firstVisibleItem > 0) {
						if (mHeaderMode == HEADER_MODE_ZMT) {
							pageScroll(mHeadZmtMaxOffset);
						} else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
							pageScroll(mHeadNormalMaxOffset);
						}
					}

					// The scroll offset goes to the web page only while the web view container is
					// the top child. The offset is clamped at 0, so a container top of -120 gives
					// y = 120 and a positive top gives 0.
					View topView = view.getChildAt(0);
					if (topView != null && topView.getId() == R.id.newswebnative_container) {
						int y = Math.max(-topView.getTop(), 0);
						if (mWebView != null)
							mWebView.callWebScrollEvent(y);
					}
				} catch (Exception e) {
				}
			}
		});

		// Runs after initData has set isCommentForbidden and after mListView is assigned, since
		// the forbidden branch turns load-more off on the list.
		initCommentBar();

		// The adapter theme follows the root scene from the web info, with scene 0,0 used as the
		// fallback when there is no scene data.
		int theme;
		if (mWebInfoData != null && mWebInfoData.sceneData != null) {
			 theme = ThemeManager.getThemeRStyleWithScene(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
		} else {
			theme = ThemeManager.getThemeRStyleWithScene(0, 0);
		}

		// The adapter starts with no rows and is keyed by the article's rawurl and rptid. The
		// native chain fills it with related items, ads, tags and comments.
		mAdapter = new NativeWebAdapter(this, null, mWebInfoData.rawurl, mWebInfoData.rptid, theme, sceneCommData);
		mListView.setAdapter(mAdapter);

		// Created before onCreate posts its timers and before any network callback can call
		// obtainMessage on it.
		mWeakHandler = new WeakHandler(this);

		try {
			WebViewResourceHelper.addChromeResourceIfNeeded(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the ZMT header from data the web page reports, but only in ZMT mode and only when the
	 * intent gave no zmt JSON; otherwise zmtModeTitle has already filled these views.
	 */
	public void updateHeaderByNewsDetail(ShareNewsData shareNewsData) {
		if (mWebInfoData != null && shareNewsData != null) {
			if (mWebInfoData.zmt == null && mHeaderMode == HEADER_MODE_ZMT) {
				String name = shareNewsData.from;
				String textimg = shareNewsData.zmt_head_img_url;
				String pic = shareNewsData.icon_url;

				ImageLoaderWrapper.getInstance().displayImage(textimg, mIvZmtBg, ImageDownloaderConfig.getDefaultBannerOptions(this));
				ImageLoaderWrapper.getInstance().displayImage(pic, mIvZmtLogo, ImageDownloaderConfig.getDefaultCircleIconOptions(this));
				mTvZmtName.setText(name);
			}
		}
	}

	/**
	 * Builds the list header around the web view. It must run after initTitleMode, because
	 * mHeaderMode selects which spacer and title bar setup is used.
	 */
	private void initListHeader() {
		mHeaderView = (ViewGroup) View.inflate(this, R.layout.newssdk_nativeweb_header, null);
		mWebView = (NewsWebView) mHeaderView.findViewById(R.id.newswebnative_newswebview);
		mWebView.setSupportNativeCmtList(true);
		// Returning true marks the message as handled by this activity; any other message returns
		// false.
		mWebView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
			@Override
			public boolean handleWebMessage(WebView v, String s) {
				boolean ret = false;
				// The first "$contentRendered" message from the page starts native loading. Later
				// messages fall through once native loading has started.
				if (!isIniting && !isNativeLoadStarted && s != null && s.startsWith("$contentRendered")) {
					isIniting = true;
					loadNativeData();
					ret = true;
				}

				return ret;
			}
		});
		// Reacts to page navigation inside the header web view.
		mWebView.setWebContentChangedListener(new NewsWebView.IWebContentChanged() {
			@Override
			public void onTitleChanged(String title) {

			}

			@Override
			public void onPageFinished(String url) {

			}

			@Override
			public void onUrlChanged(String url) {

				try {
					// Landing on the site's fixed 404 page turns off comment paging and the
					// comment bar, and any other URL turns the bar back on. mCommentBar can still
					// be null here, because initCommentBar runs after this header setup.
					if ("http://m.look.360.cn/404.html".equals(url)) {
						mListView.setPullLoadEnable(false);
						if (mCommentBar != null) {
							mCommentBar.setEnabled(false);
						}
					} else {
						if (mCommentBar != null && !mCommentBar.isEnabled()) {
							mCommentBar.setEnabled(true);
						}
					}

					// Resets the height to WRAP_CONTENT so the header measures itself again for
					// the new page's content.
					ViewGroup.LayoutParams params = mWebView.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mWebView.setLayoutParams(params);
				} catch (Throwable e) {
				}
			}
		});

		// Each mode adds its spacer header before mHeaderView is added, so the spacer sits above
		// the web view and leaves room for the title bar overlaid on top.
		if (HEADER_MODE_ZMT == mHeaderMode) {
			zmtModeTitle();
		} else if (mHeaderMode == HEADER_MODE_MEDIA_JUHE) {
			mediaJuheModelTilte();
		} else if (HEADER_MODE_CODE_PAGE == mHeaderMode) {
			codePageModeTitle();
		} else {
			defaultModeTitle();
		}

		mListView.addHeaderView(mHeaderView);

		// Hands the web view its title bar, progress bar, loading view and error view. Tapping the
		// error view reloads the page.
		if (mWebInfoData != null) {
			progressBar = (ProgressBar) mHeaderView.findViewById(R.id.newswebnative_pb_progress);
			LoadingView loadingView = (LoadingView) findViewById(R.id.newswebnative_loading);
			View errorview = findViewById(R.id.newswebnative_neterror);
			errorview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						mWebView.reload();
					}
				}
			});

			mWebView.setNews(this, mWebInfoData, mTitleBar, progressBar, loadingView, errorview);
			mWebView.setActivityName("NewsNativeWebPage");
		}
	}

	/**
	 * The bar is hidden when the SDK has no login support, and in that case load-more stays on. It
	 * is hidden with load-more off when comments are forbidden. Otherwise it is shown, given
	 * rawurl, rptid and like data, and wired so its comment icon and share button reach onClick.
	 */
	private void initCommentBar() {
		mCommentBar = (InfoPageCommentBar) findViewById(R.id.newswebnative_commentbar);
		if (!NewsSDK.isSupportLogin()) {
			mCommentBar.setVisibility(View.GONE);
		} else {
			if (isCommentForbidden) {
				mListView.setPullLoadEnable(false);
				mCommentBar.setVisibility(View.GONE);
			} else {
				mCommentBar.setVisibility(View.VISIBLE);
				if (mWebInfoData != null) {
					mCommentBar.startInitData(mWebInfoData.rawurl, mWebInfoData.rptid, new LikeData(mWebInfoData.title, mWebInfoData.url));
					mCommentBar.refreshCommentNum();
				}
				mCommentBar.setCommentDoneListener(this);
				mCommentBar.setCommentBtnClickL(this);
				mCommentBar.setOnShareClick(this);
			}
		}
	}

	/**
	 * Scroll distances at which the title bar finishes changing style, set in onCreate: 106 dp
	 * minus the status bar height for ZMT, and 44 dp for the code page mode.
	 */
	private int mHeadZmtMaxOffset;
	private int mHeadNormalMaxOffset;
	/**
	 * The first match wins, so a URL holding both "articlety=zmt" and "360newsdetail=1" gets ZMT.
	 * An empty URL leaves the default mode 0. ZMT and code page modes make the status bar
	 * translucent so their header shows under it.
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
	 * Set to 150 dp in onCreate; it is the spacer height in ZMT mode and matches the media header
	 * height.
	 */
	private int mMengCengHeight;
	/**
	 * Sets up the ZMT header: a 150 dp image header and overlay, a matching list spacer, and a
	 * transparent title bar with extra icons and no divider.
	 */
	public void zmtModeTitle() {
		mRlZmtHead.setVisibility(View.VISIBLE);
		mRlZmtHead.getLayoutParams().height = DensityUtil.dip2px(this, 150);

		mIvZmtMengceng.setVisibility(View.VISIBLE);
		mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 150);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMengCengHeight));

		mTitleBar.setBackgroundColor(Color.TRANSPARENT);
		mTitleBar.showRightImgLeft(true);
		mTitleBar.showCenterRightImg(true);
		mTitleBar.hideDividerView();
		mListView.addHeaderView(linearLayout);

		// The transparent view placed at index 0 of the title bar pads it below the status bar.
		// statusBarColor later colors child 0, so it relies on this view being first.
		if (ImmersiveUtils.isSupported()) {
			View bar = new View(this);
			bar.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImmersiveUtils.getStatusBarHeightIfNeeded());
			mTitleBar.addView(bar, 0, layoutParams);
		}

		// The zmt JSON supplies the name, the banner image and the round logo. A missing key makes
		// optString return an empty string rather than fail.
		JSONObject zmtobj = null;
		if (mWebInfoData != null) {
			zmtobj = mWebInfoData.zmt;
		}
		if (zmtobj != null) {
			String name = zmtobj.optString("name");
			String textimg = zmtobj.optString("textimg");
			String pic = zmtobj.optString("pic");

			ImageLoaderWrapper.getInstance().displayImage(textimg, mIvZmtBg, ImageDownloaderConfig.getDefaultBannerOptions(this));
			ImageLoaderWrapper.getInstance().displayImage(pic, mIvZmtLogo, ImageDownloaderConfig.getDefaultCircleIconOptions(this));

			mTvZmtName.setText(name);
		}

		// The follow button asks the web page to follow with the "t_detail_titlebar" source.
		mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.attention("t_detail_titlebar");
			}
		});

		// The center text, the center-left image and the overlay logo all forward to the title
		// center's click. The first two report ext "titlebar", the logo reports "contentop", and a
		// page view with "contentop" is reported once during setup.
		mTitleBar.getCenterTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleBar.getTitleBarCenter().callOnClick();
				ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail",
						SdkConst.getNewsCommonClickReportUrl(), null, "&ext=titlebar");
			}
		});

		mTitleBar.getCenterLeftImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleBar.getTitleBarCenter().callOnClick();

				ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail",
						SdkConst.getNewsCommonClickReportUrl(), null, "&ext=titlebar");
			}
		});

		mIvZmtMengcengLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleBar.getTitleBarCenter().callOnClick();

				ReportManager.reportNewsNormalClickBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail",
						SdkConst.getNewsCommonClickReportUrl(), null, "&ext=contentop");
			}
		});

		ReportManager.reportNewsPvUrlBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail",
				SdkConst.getNewsCommonPvReportUrl(), null, "&ext=contentop");
	}

	/**
	 * Uses a 44 dp overlay and spacer with no status-bar padding view and no translucent status
	 * bar. pageScroll has no branch for this mode, so the title bar keeps this setup while
	 * scrolling.
	 */
	public void mediaJuheModelTilte() {
		mIvZmtMengceng.setVisibility(View.VISIBLE);
		mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44)));
		mTitleBar.setBackgroundColor(Color.TRANSPARENT);
		mTitleBar.showRightImgLeft(true);
		mTitleBar.showCenterRightImg(true);
		mTitleBar.hideDividerView();

		mListView.addHeaderView(linearLayout);

		mTitleBar.setRightButtonLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In this mode the follow button reports the "guanzhu_zm_top" source instead of
				// the ZMT one.
				mWebView.attention("guanzhu_zm_top");
			}
		});
	}

	/**
	 * The spacer and overlay are 44 dp plus the status bar height, because initTitleMode made the
	 * status bar translucent for this mode.
	 */
	public void codePageModeTitle() {
		mIvZmtMengceng.setVisibility(View.VISIBLE);
		mIvZmtMengceng.getLayoutParams().height = DensityUtil.dip2px(this, 44) + ImmersiveUtils.getStatusBarHeightIfNeeded();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44) + ImmersiveUtils.getStatusBarHeightIfNeeded()));
		mListView.addHeaderView(linearLayout);

		mTitleBar.setBackgroundColor(Color.TRANSPARENT);
		mTitleBar.showRightImgLeft(true);
		mTitleBar.showCenterRightImg(true);
		mTitleBar.hideDividerView();

		if (ImmersiveUtils.isSupported()) {
			View bar = new View(this);
			bar.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImmersiveUtils.getStatusBarHeightIfNeeded());
			mTitleBar.addView(bar, 0, layoutParams);
		}
	}

	/**
	 * Only reserves 44 dp for the overlaid title bar; this mode has no overlay image, and
	 * pageScroll does nothing for it.
	 */
	public void defaultModeTitle() {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44)));
		mListView.addHeaderView(linearLayout);
		mTitleBar.setBackgroundColor(Color.TRANSPARENT);

		mTitleBar.showRightImgLeft(true);
		mTitleBar.showCenterRightImg(true);
		mTitleBar.hideDividerView();
	}

	/**
	 * Colors child 0 of the title bar, which is the status-bar padding view only in the ZMT and
	 * code page modes when immersive mode is supported; pageScroll calls this only in those modes.
	 */
	public void statusBarColor(int color) {
		if (ImmersiveUtils.isSupported()) {
			mTitleBar.getChildAt(0).setBackgroundColor(color);
		}
	}

	/**
	 * Splits the scroll distance into three bands against the mode's maximum offset and restyles
	 * the title bar for each. For example, in ZMT with a maximum of 200 px, top 60 gives a ratio
	 * of 0.3 in the first band, white icons at alpha 0.4 and a header scrolled to 45. Top 150
	 * gives a ratio of 0.75 in the second band, dark icons at alpha 0.5. Top 200 or more gives the
	 * fixed opaque style with the ratio forced to 1.
	 */
	public void pageScroll(int top) {
		if (mHeaderMode == HEADER_MODE_ZMT) {
			float rato = top * 1.0f / mHeadZmtMaxOffset;
			if (top < mHeadZmtMaxOffset / 2) {
				// The header image moves at three quarters of the scroll speed, while the overlay
				// and its logo move with it one to one.
				mRlZmtHead.scrollTo(0, top * 3 / 4);
				mIvZmtMengcengLogo.scrollTo(0, top);
				mIvZmtMengceng.scrollTo(0, top);

				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_common_title_bar_back_white));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_white));

				// The tag_titlebar_two tag holding "attention" picks the already-followed icon.
				// tag_titlebar_one records "0" for the white icon set and "1" for the dark set.
				Object tag = mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
				if ("attention".equals((String) tag)) {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already));
				} else {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention));
				}
				mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "0");

				mIvZmtMengcengLogo.setVisibility(View.VISIBLE);
				mTitleBar.getLeftButtonView().setAlpha(1 - rato * 2);
				mTitleBar.getRightButtonView().setAlpha(1 - rato * 2);
				mTitleBar.getRightButtonLeftView().setAlpha(1 - rato * 2);
				mTitleBar.hideDividerView();
				statusBarColor(Color.TRANSPARENT);

				if (mTitleBarCenterShow) {
					mTitleBar.moveUp();
					mTitleBarCenterShow = false;
				}
			} else if (top >= mHeadZmtMaxOffset / 2 && top < mHeadZmtMaxOffset) {
				mRlZmtHead.scrollTo(0, top * 3 / 4);
				mIvZmtMengceng.scrollTo(0, top);

				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));

				Object tag = mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
				if ("attention".equals((String) tag)) {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
				} else {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_black));
				}

				mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");

				mIvZmtMengcengLogo.setVisibility(View.GONE);
				mTitleBar.getLeftButtonView().setAlpha(rato * 2 - 1);
				mTitleBar.getRightButtonView().setAlpha(rato * 2 - 1);
				mTitleBar.getRightButtonLeftView().setAlpha(rato * 2 - 1);
				mTitleBar.hideDividerView();

				statusBarColor(Color.TRANSPARENT);

				if (mTitleBarCenterShow) {
					mTitleBar.moveUp();
					mTitleBarCenterShow = false;
				}
			} else {
				mRlZmtHead.scrollTo(0, mHeadZmtMaxOffset);
				mIvZmtMengceng.scrollTo(0, mHeadZmtMaxOffset);

				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));

				Object tag = mTitleBar.getRightButtonLeftView().getTag(R.id.tag_titlebar_two);
				if ("attention".equals((String) tag)) {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_already_black));
				} else {
					mTitleBar.setRightButtonImgLeft(getResources().getDrawable(R.drawable.newssdk_newswebview_title_attention_black));
				}
				mTitleBar.getRightButtonLeftView().setTag(R.id.tag_titlebar_one, "1");

				mIvZmtMengcengLogo.setVisibility(View.GONE);
				mTitleBar.getLeftButtonView().setAlpha(1);
				mTitleBar.getRightButtonView().setAlpha(1);
				mTitleBar.getRightButtonLeftView().setAlpha(1);
				mTitleBar.showDivider1();
				statusBarColor(0xffbdbdbb);

				// Only the first time the fully scrolled state is reached is the center moved
				// down, and it moves back up as soon as the top goes back into either lower band.
				if (!mTitleBarCenterShow) {
					mTitleBar.moveDown();
					mTitleBarCenterShow = true;
				}

				if (!sTitlePvReported) {
					sTitlePvReported = true;
					ReportManager.reportNewsPvUrlBySceneCo(NewsNativeWebPage.this, sceneCommData, "zmtlink", "t_detail",
							SdkConst.getNewsCommonPvReportUrl(), null, "&ext=titlebar");
				}
				rato = 1;
			}

			mIvZmtMengceng.setAlpha(rato);
			// The round logo's top padding grows with the ratio, from 0 up to 16 dp.
			mIvZmtLogo.setPadding(0, (int) (rato * DensityUtil.dip2px(this, 16)), 0, 0);
		} else if (mHeaderMode == HEADER_MODE_CODE_PAGE) {
			// In code page mode the first band fades out dark icons with a divider, and the other
			// bands use round icons with no divider. The overlay fades as 1 - ratio while the
			// status bar stays grey.
			float rato = top * 1.0f / mHeadNormalMaxOffset;
			if (top < mHeadNormalMaxOffset / 2) {
				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_detail));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_setting_detail_black));
				mTitleBar.getLeftButtonView().setAlpha(1 - rato * 2);
				mTitleBar.getRightButtonView().setAlpha(1 - rato * 2);
				mTitleBar.showDivider1();
				statusBarColor(0xffbdbdbb);
			} else if (top >= mHeadNormalMaxOffset / 2 && top < mHeadNormalMaxOffset) {
				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));
				mTitleBar.getLeftButtonView().setAlpha(rato * 2 - 1);
				mTitleBar.getRightButtonView().setAlpha(rato * 2 - 1);
				mTitleBar.hideDividerView();
				statusBarColor(0xffbdbdbb);
			} else {
				mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_newswebview_back_arrow_round));
				mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_newswebview_setting_round));
				mTitleBar.getLeftButtonView().setAlpha(1);
				mTitleBar.getRightButtonView().setAlpha(1);
				mTitleBar.hideDividerView();
				statusBarColor(0xffbdbdbb);
			}
			mIvZmtMengceng.setAlpha(1 - rato);
		}
	}

	/**
	 * Computes the header offsets, reads the scene, applies window flags, wraps the layout in a
	 * drag-to-close container, then runs initData, initTitleMode and initView in that order before
	 * starting the timers and registering for theme and text-size changes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityStatus = 1;

		mHeadZmtMaxOffset = DensityUtil.dip2px(this, 106) - ImmersiveUtils.getStatusBarHeightIfNeeded();
		mHeadNormalMaxOffset = DensityUtil.dip2px(this, 44);
		mMengCengHeight = DensityUtil.dip2px(this, 150);

		sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

		// For scenes that force the page on top, the window shows over the lock screen, dismisses
		// the keyguard and goes fullscreen. Another scene setting can ask for fullscreen alone.
		if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		if(sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)){
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		try {
			// Keeps the keyboard hidden on entry and stops it from resizing the layout; failures
			// are ignored.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} catch (Exception e) {
		}

		DragRightDownLayout rightDownLayout = new DragRightDownLayout(this);
		rootView = View.inflate(this, R.layout.newssdk_page_news_native_webview, null);
		rightDownLayout.addView(rootView);
		rightDownLayout.setDragEnable(true, false);
		// Dragging the page far enough toward the lower right finishes the activity.
		rightDownLayout.setChangeListener(new DragRightDownLayout.OnDragListener() {
			@Override
			public void onScrollFinish(boolean isFinish) {
				if (isFinish) {
					finish();
				}
			}
		});
		setContentView(rightDownLayout);

		initData();
		initTitleMode();
		initView();

		mWebView.setActivityTitleMode(mHeaderMode);

		// Starts the two loops; handleMsg re-posts each one after it fires, giving a 10-second
		// usage tick and a 120-second read tick.
		mWeakHandler.sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
		mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);

		TimeCalcSecMana.addCalc(timeData);

		if (mWebInfoData != null && mWebInfoData.sceneData != null) {
			initTheme(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
		} else {
			initTheme(0, 0);
		}

		// Both registrations use the instance hashCode as their key, so several open article pages
		// register separately. They are skipped when there is no scene data.
		if (mWebInfoData != null && mWebInfoData.sceneData != null)
			ThemeManager.registerSceneThemeChangeByUniqueidInDetail(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene, hashCode() + "", this);
		if (mWebInfoData != null && mWebInfoData.sceneData != null) {
			WebViewTextSizeManager.register(mWebInfoData.sceneData.scene, mWebInfoData.sceneData.subscene, hashCode() + "", this);
		}
	}

	/**
	 * Reading-time record built in initData; it stays null when the article has no URL.
	 */
	private TimeCalcSecMana.TimeSecData timeData;
	/**
	 * Sets status 3 before anything else so timer ticks count. The read timer is posted again only
	 * if onPause or onStop removed it, and resumeCalc is paired with that restart.
	 */
	@Override
	protected void onResume() {
		if (mCommentBar != null) {
			mCommentBar.onResume();
		}

		mActivityStatus = 3;

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (mWebView != null) {
			mWebView.onActivityResume();
		}

		if (mWeakHandler != null && !mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
			mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);

			TimeCalcSecMana.resumeCalc(timeData);
		}

		super.onResume();
	}

	/**
	 * Stops the read timer and pauses read-time counting. The 10-second loop keeps running, but
	 * handleTimer ignores it while the status is not 3.
	 */
	@Override
	protected void onPause() {
		mActivityStatus = 2;

		if (mWeakHandler != null && mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
			mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
		}

		TimeCalcSecMana.pauseCalc(sceneCommData, timeData);

		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mWeakHandler != null && mWeakHandler.hasMessages(MSG_ON_READ_TIMER)) {
			mWeakHandler.removeMessages(MSG_ON_READ_TIMER);
		}

		TimeCalcSecMana.pauseCalc(sceneCommData, timeData);

		super.onStop();
	}

	/**
	 * Reports dislike and claim state from the page, detaches and destroys the web view, writes
	 * locally posted comments to disk when the cache changed, cancels a running comment task, and
	 * closes both time counters.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityStatus = 4;
		mWebView.reportDislike();
		mWebView.reportClaim();

		try {
			if (mWebView != null) {
				((ViewGroup) mWebView.getParent()).removeAllViews();
				mWebView.destroy();
				mWebView = null;
			}

			if (needSaveCache && mWebInfoData != null) {
				CommentUtils.writeCachetoDisk(this, mWebInfoData.rawurl, cacheList);
			}

			Tools.checkTaskAndCancle(true, loadCommentTask);
		} catch (Exception e) {
		}

		if (sceneCommData != null) {
			TimeCalcManager.finish(sceneCommData, 1);
		}

		if (sceneCommData != null && timeData != null) {
			TimeCalcSecMana.finish(sceneCommData, timeData);
		}
	}

	/**
	 * Comments posted on this page plus the disk cache merged on the first page load.
	 * needSaveCache marks the list as changed so onDestroy writes it back.
	 */
	private List<InfoCommentData> cacheList;
	private boolean needSaveCache;
	/**
	 * Synchronized on the activity, the same lock the background comment task takes when merging
	 * the disk cache into this list. The newest comment goes to index 0.
	 */
	private synchronized void saveToCache(InfoCommentData commentData) {
		if (commentData != null) {
			if (cacheList == null) {
				cacheList = new ArrayList<InfoCommentData>();
			}

			cacheList.add(0, commentData);
			needSaveCache = true;
		}
	}

	/**
	 * Makes sure the disk cache is read and merged into the first comment page fetched, and never
	 * again.
	 */
	private boolean hasCheckCache;
	private AsyncTask<String, CommentListReturn, Object> loadCommentTask;
	/**
	 * Loads the next comment page on a background thread. A new task is started only when none
	 * exists or the last one has finished, so a call made while a page is still loading is
	 * dropped.
	 */
	private void loadCommentNext() {
		if (isCommentForbidden) {
			return;
		}

		if (loadCommentTask == null || loadCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadCommentTask = new AsyncTask<String, CommentListReturn, Object>() {

				@Override
				protected Object doInBackground(String... params) {
					CommentListReturn clr = null;

					try {
						// The first page also fetches hot comments and publishes them at once, so
						// the hot section is added to the list before the normal list arrives.
						if (pageNum == 1) {
							CommentListReturn clrHot = CommentsHelper.getHotCommentList(NewsNativeWebPage.this, mWebInfoData.rawurl, mWebInfoData.rptid);
							publishProgress(clrHot);
						}

						clr = CommentsHelper.getCommentList(NewsNativeWebPage.this, 1, null, mWebInfoData.rawurl, mWebInfoData.rptid, pageNum, num);

						if (!hasCheckCache) {
							hasCheckCache = true;

							List<InfoCommentData> diskList = CommentUtils.getCacheData(NewsNativeWebPage.this, mWebInfoData.rawurl);
							if (diskList != null && diskList.size() > 0) {
								int size = diskList.size();
								// Merges cached comments into the fetched list. If diskList's size
								// differs after combining, the cache is marked to be written again
								// on destroy.
								clr.commentListData = CommentUtils.combineComments(clr.commentListData, diskList);

								if (size != diskList.size()) {
									needSaveCache = true;
								}
							}
							synchronized (NewsNativeWebPage.this) {
								if (cacheList == null) {
									cacheList = diskList;
								} else if (diskList != null) {
									cacheList.addAll(diskList);
								}
							}
						}

						// The shown total is at least the number of loaded comments and at least
						// the stored count. For example, a server total of 3 with 5 rows and a
						// stored 7 gives 7.
						if (clr.total < clr.commentListData.size()) {
							clr.total = clr.commentListData.size();
						}

						int cn = NewsStatusPersistence.getCommentNum(mWebInfoData.rawurl);
						clr.total = Math.max(clr.total, cn);
					} catch (Throwable e) {
					}

					// Any failure leaves clr null or partly filled. A null result makes
					// onPostExecute end the load without changing hasMore, so a later scroll can
					// try again.
					return clr;
				}

				@Override
				protected void onProgressUpdate(CommentListReturn... values) {
					try {
						if (values != null && values.length > 0) {
							CommentListReturn tmpclr = values[0];
							if (tmpclr != null && tmpclr.commentListData != null && tmpclr.commentListData.size() > 0) {
								/** 添加tagview */
								String heatcmt = "tagTip_" + getString(R.string.news_native_hotcomment);
								// The hot-comment tag row is removed before being added so it
								// appears once. The first hot position points just past the tag,
								// and at most 5 hot comments are shown.
								mAdapter.removeData(heatcmt);
								mAdapter.addData(heatcmt);
								mAdapter.setFirstHotPosition(mAdapter.getCount());

								if (tmpclr.commentListData.size() > 5) {
									mAdapter.addAll(tmpclr.commentListData.subList(0, 5));
								} else {
									mAdapter.addAll(tmpclr.commentListData);
								}

								mAdapter.notifyDataSetChanged();

							}
						}

						// Even with no hot comments, the comment section is marked to start at the
						// current end of the list.
						mAdapter.setFirstCommentPosition(mAdapter.getCount());
					} catch (Exception e) {
					}
					super.onProgressUpdate(values);
				}

				@Override
				protected void onPostExecute(Object result) {

					try {
						// The row count before this page is added, used below to tell whether page
						// 1 added anything.
						int preCount = mAdapter.getCount();

						if (result != null) {
							showEmptyComment(false);

							CommentListReturn clr = (CommentListReturn) result;
							if (clr.errno == 0) {
								// Only the first page adds the "new comments" tag, and the section
								// start then moves just past that tag.
								if (pageNum == 1) {
									if (clr.commentListData != null && clr.commentListData.size() > 0) {
										String tiptext = "tagTip_" + getString(R.string.news_native_newcomment);
										mAdapter.removeData(tiptext);
										mAdapter.addData(tiptext);
										mAdapter.setFirstCommentPosition(mAdapter.getCount());
									}
								}

								mAdapter.addAll(clr.commentListData);
								mAdapter.notifyDataSetChanged();

								mCommentBar.setCommentNum(clr.total);
								NewsStatusPersistence.setCommentNum(mWebInfoData.rawurl, clr.total);

								// next == 0 ends paging with footer state 2. Otherwise pageNum
								// moves on and the footer goes back to state 1 for another load.
								if (clr.next == 0) {
									mListView.loadFinish(2);
									hasMore = false;
								} else {
									pageNum++;
									mListView.loadFinish(1);
								}
							} else {
								mListView.loadFinish(2);
								hasMore = false;
							}
						} else {
							mListView.loadFinish(2);
						}

						// pageNum is still 1 only if the first page did not move it forward; if no
						// rows were added either, paging stops and the empty placeholder is shown.
						if (pageNum == 1 && preCount >= mAdapter.getCount()) {
							hasMore = false;
							showEmptyComment(true);
						}

					} catch (Exception e) {
					}

					super.onPostExecute(result);
				}

			};

			// The string argument is not read by doInBackground.
			loadCommentTask.execute("");
		}

	}

	/**
	 * Clears the adapter before refilling it and marks native loading as started, so later
	 * "$contentRendered" messages cannot start the chain again.
	 */
	private void loadNativeData() {
		isNativeLoadStarted = true;
		if (mAdapter != null) {
			mAdapter.clearData();
			mAdapter.notifyDataSetChanged();
		}

		if (isShowRelate) { // 显示相关推荐
			loadRelateItem();
		} else {
			loadApullAd();
		}
	}

	/**
	 * Requests related items under the info-page news subscene, copying the refer, root and stype
	 * values from the activity's scene. The response is posted as MSG_RELATE so the adapter is
	 * updated in handleMsg.
	 */
	private void loadRelateItem() {
		if (mWebInfoData != null) {
			String channel = "";

			if (mWebInfoData.otherData != null && !TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
				channel = mWebInfoData.otherData.channel;
			}

			SceneCommData sceneCommData = new SceneCommData();

			sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
			sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneNews();

			if (this.sceneCommData != null) {
				sceneCommData.referScene = this.sceneCommData.referScene;
				sceneCommData.referSubscene = this.sceneCommData.referSubscene;
				sceneCommData.rootScene = this.sceneCommData.rootScene;
				sceneCommData.rootSubscene = this.sceneCommData.rootSubscene;
				sceneCommData.stype = this.sceneCommData.stype;
			}

			sceneCommData.showBottomDivider = true;

			PolicyApply.requestRelateNewsByPolicy(this, sceneCommData, 0, channel, 0, 0, mWebInfoData.relate_api, new PolicyApply.PolicyListener() {
				@Override
				public void onResponse(List<TemplateBase> list) {
					Message msg = mWeakHandler.obtainMessage(MSG_RELATE);
					msg.obj = list;
					msg.sendToTarget();
				}
			});
		}
	}

	/**
	 * Requests ads under the info-page ad subscene, using scene values from the web info rather
	 * than the activity's own scene. Pages with big ads turned off skip to comments directly.
	 */
	private void loadApullAd() {
		if (isShowBigAd) {
			String channel = "";

			if (mWebInfoData != null && mWebInfoData.otherData != null && !TextUtils.isEmpty(mWebInfoData.otherData.channel)
					&& !TextUtils.isEmpty(mWebInfoData.otherData.channel)) {
				channel = mWebInfoData.otherData.channel;
			}

			// With no sceneData no request is made, so MSG_APULLAD is sent with no ads and
			// comments still load from this path.
			if (mWebInfoData != null && mWebInfoData.sceneData != null) {
				SceneCommData sceneCommData = new SceneCommData();
				sceneCommData.scene = NewsSDK.getNewsInfoPageScene();
				sceneCommData.subscene = NewsSDK.getNewsInfoPageSubsceneAd();
				sceneCommData.referScene = mWebInfoData.sceneData.referScene;
				sceneCommData.referSubscene = mWebInfoData.sceneData.referSubscene;
				sceneCommData.rootScene = mWebInfoData.sceneData.rootScene;
				sceneCommData.rootSubscene = mWebInfoData.sceneData.rootSubscene;
				sceneCommData.stype = mWebInfoData.sceneData.stype;

				ApullRequestManager.requestApull(this, sceneCommData, 0, channel, 0,
						2, null, new ApullRequestManager.Listener() {
					@Override
					public void onResponse(ApullRequestBase request,
							List<TemplateBase> list, int errno) {
						Message msg = mWeakHandler
								.obtainMessage(MSG_APULLAD);
						msg.obj = list;
						msg.sendToTarget();
					}
				});
			} else {
				// Sent with no list so the chain still reaches MSG_APULLAD, which marks init done
				// and starts the comments.
				mWeakHandler.sendEmptyMessage(MSG_APULLAD);
			}
		} else {
			loadCommentNext();
		}
	}

	/**
	 * The placeholder is a plain string row. It is always removed first, so showing it twice never
	 * leaves two copies.
	 */
	private void showEmptyComment(boolean isShow) {
		if (isShow) {
			if (mAdapter != null) {
				mAdapter.removeData("暂无评论");
				mAdapter.addData("暂无评论");
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (mAdapter != null) {
				mAdapter.removeData("暂无评论");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Before init is done, the first call starts the native chain and further calls do nothing
	 * until it ends. After that, each call loads a comment page or sets the footer to the finished
	 * state.
	 */
	@Override
	public void onLoadNextPage() {
		if (!isInitDone) {
			if (!isIniting) {
				isIniting = true;
				loadNativeData();
			}
		} else {
			if (hasMore) {
				loadCommentNext();
			} else {
				mListView.loadFinish(2);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// While the loading view is visible the comment icon does nothing, since the list is not
		// filled yet.
		if (view.getId() == R.id.cbar_commenticon) {// 跳到评论位置
			View loadingView = findViewById(R.id.newswebnative_loading);
			if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
				return;
			}

			int sPos = mListView.getFirstVisiblePosition();
			// The jump goes to the hot comments, or to the first comment when there is no hot
			// section (a negative position). Header rows are added and one is subtracted, clamped
			// to the list: with 3 headers and a hot position of 5 the target is 7.
			int hotCommentPos = mAdapter.getFirstHotPosition();
			if (hotCommentPos < 0) {
				hotCommentPos = mAdapter.getFirstCommentPosition();
			}
			int dPos = Math.max(0, hotCommentPos + mListView.getHeaderViewsCount() - 1);
			dPos = Math.min(dPos, mListView.getCount() - 1);

			int lastP = mListView.getLastVisiblePosition();
			// The list jumps down only when the target is below the visible window. Any other tap
			// jumps back to the top at the saved offset.
			if (dPos > sPos && dPos > lastP) {
				mListView.setSelectionFromTop(dPos, mTitleBar.getHeight());
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After the jump settles, if the end of the list is visible the footer is
						// set to the finished state.
						if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
							mListView.loadFinish(2);
						}
					}
				}, 200);

				
				int top = 0;
				View childAt = mListView.getChildAt(0);
				if (childAt != null) {
					top = childAt.getTop();
				}
				
				scrollTop = top;
			} else {
				mListView.setSelectionFromTop(0, scrollTop);
			}
		} else if (view.getId() == R.id.cbar_sharebtn) {
			doShare(false);
		}
	}

	/**
	 * Shows a comment the user just posted at the top of the new-comments section. The "new
	 * comments" tag is inserted first when it is missing, and the comment is then cached, the
	 * count goes up by one and the empty placeholder is removed.
	 */
	@Override
	public void onCommentDone(CommentSendReturn resultData) {

		if (resultData != null && resultData.errno == 0) {
			String tiptext = "tagTip_" + getString(R.string.news_native_newcomment);
			if (!mAdapter.containData(tiptext)) {
				mAdapter.addData(tiptext, mAdapter.getFirstCommentPosition());
				mAdapter.setFirstCommentPosition(mAdapter.getCount() - 1);
			}

			mAdapter.addData(resultData.commentData, mAdapter.getFirstCommentPosition());
			mAdapter.notifyDataSetChanged();

			saveToCache(resultData.commentData);

			if (mCommentBar != null) {
				mCommentBar.setCommentNum(mCommentBar.getCommentNum() + 1);
			}

			showEmptyComment(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// Click positions include the header rows, so they are shifted to adapter positions
			// before the view type is read.
			position = position - mListView.getHeaderViewsCount();
			switch (mAdapter.getItemViewTypeFixed(position)) {
			case 1:
				InfoCommentData data = (InfoCommentData) mAdapter.getItem(position);
				// Comment rows open the comment detail page, and the flag passed in is true when
				// the comment has no replies.
				CommentInfoPage.launch(this, 0, data, mWebInfoData.rawurl, mWebInfoData.rptid, data.sub_num == 0, sceneCommData);

				break;
			case 2:
				// The "more" row is replaced by the related items beyond the first three. The hot
				// and comment positions move by the number added minus the removed row: with 7
				// cached items, 4 are added and both positions move by 3.
				mAdapter.removeData(position);
				if (relateCache.size() > minRelateNum) {
					List<TemplateBase> subList = relateCache.subList(minRelateNum, relateCache.size());
					mAdapter.addAll(subList, position);

					if (subList != null) {
						int firstHotPosition = mAdapter.getFirstHotPosition();
						mAdapter.setFirstHotPosition(firstHotPosition - 1 + subList.size());
						mAdapter.setFirstCommentPosition(mAdapter.getFirstCommentPosition() - 1 + subList.size());
					}
				}

				relateVideoNumLimit = false;

				mAdapter.notifyDataSetChanged();

				ReportManager.reportNewsNormalClickBySceneCo(this, sceneCommData, "read_more", "t_detail", "", "", "");
				break;
			case 3:
				// A view type 3 tap opens the comment input, but only when login is supported.
				if (NewsSDK.isSupportLogin()) {
					mCommentBar.showCommentInput();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

			if (DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the loading chain and the timers on the handler. Exceptions from any step are caught so
	 * one bad message does not stop the others.
	 */
	@Override
	public void handleMsg(Message msg) {

		try {
			switch (msg.what) {
			case MSG_RELATE:
				try {
					relateCache = (List<TemplateBase>) msg.obj;
					if (relateCache != null && relateCache.size() > 0) {

						// Counts TemplateRelateNews entries and notes whether any has b_id 61. The
						// tag and items are added only when at least one related-news entry
						// exists.
						int nr = 0;
						boolean hasZhibo = false;
						for (int i = 0; i < relateCache.size(); i++) {
							TemplateBase tb = relateCache.get(i);
							if (tb != null && tb instanceof TemplateRelateNews) {
								nr++;

								TemplateRelateNews newsTb = (TemplateRelateNews) tb;
								hasZhibo = hasZhibo || newsTb.b_id == 61;
							}
						}

						if (nr > 0) {
							String strRelationNews = "tagTip_" + getString(R.string.news_native_recommend);
							mAdapter.removeData(strRelationNews);
							mAdapter.addData(strRelationNews);

							// With the limit on and a b_id 61 entry present, a list of 5 shows 3
							// items plus a "more" row, and a list of 3 or fewer is shown whole.
							if (relateVideoNumLimit && hasZhibo) {
								if (relateCache.size() > minRelateNum) {
									mAdapter.addAll(relateCache.subList(0, minRelateNum));

									NativeWebAdapter.SubTypeData subTypeData = new NativeWebAdapter.SubTypeData("查看更多");
									subTypeData.sceneData = sceneCommData;
									mAdapter.addData(subTypeData);
								} else {
									mAdapter.addAll(relateCache);
								}
							} else {
								mAdapter.addAll(relateCache);
							}

							mAdapter.notifyDataSetChanged();

							// Comments start after the related rows; later steps move this start
							// when they add more rows.
							mAdapter.setFirstCommentPosition(mAdapter.getCount());
						}
					}
				} catch (Exception e) {
				}

				// Runs even when the related list is empty or its handling failed, so ads and
				// comments still load.
				loadApullAd();
				break;
			case MSG_APULLAD:
				// Ends the native chain: later load-more calls go straight to comment paging.
				isIniting = false;
				isInitDone = true;
				if (msg.obj != null) {
					List<TemplateBase> list = (List<TemplateBase>) msg.obj;
					if (list != null && list.size() > 0) {
						mAdapter.addAll(list);
						mAdapter.notifyDataSetChanged();

						mAdapter.setFirstCommentPosition(mAdapter.getCount());
					}
				}

				loadCommentNext();
				break;
			case MSG_ON_TIMER:
				// Pending copies are removed before rescheduling, so each loop has only one
				// message waiting at a time.
				mWeakHandler.removeMessages(MSG_ON_TIMER);

				handleTimer();
				mWeakHandler.sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
				break;
			case MSG_ON_READ_TIMER:
				mWeakHandler.removeMessages(MSG_ON_READ_TIMER);

				handleReadTimer();
				mWeakHandler.sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);

				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Counts usage only while resumed; the 10 passed matches the 10-second LOOP_CHECK_TIME.
	 */
	private void handleTimer() {
		if (sceneCommData != null && mActivityStatus == 3) {
			TimeCalcManager.addSecond(sceneCommData, 1, 10);
		}
	}

	/**
	 * Every 120-second tick while resumed records 120 seconds of reading time for this article.
	 */
	private void handleReadTimer() {
		if (sceneCommData != null && timeData != null && mActivityStatus == 3) {
			timeData.readTime = 120;

			TimeCalcSecMana.addTime(sceneCommData, timeData);
		}
	}

	/**
	 * Shows a pushed news item over this page only while it is resumed, and returns false
	 * otherwise so the caller knows it was not shown.
	 */
	@Override
	public boolean showNews(long taskId, String content) {
		if (DEBUG) {
			Log.d(TAG, "showNews taskId:" + taskId);
			Log.d(TAG, "showNews newsJsonStr:" + content);
			Log.d(TAG, "showNews mActivityStatus:" + mActivityStatus);
		}

		return mActivityStatus == 3 ? PushNewsUtil.showNews(this, rootView, taskId, content) : false;
	}

	/**
	 * Opens the share popup with report data taken from the scene, the template source when there
	 * is one, and the shared URL. Without news data from the web view, the title and URL are read
	 * from the web view itself.
	 */
	private void doShare(boolean top) {
		if (mWebView != null) {
			Tools.closeSoftInput(this);

			String sharePosition = top ? "detail_top" : "detail_bottom";
			ShareNewsData shareNewsData = mWebView.getNewsData();
			ReportData reportData = mWebInfoData != null && mWebInfoData.sceneData != null
					? ReportData.createFromScene(mWebInfoData.sceneData) : new ReportData();
			if (mWebInfoData != null && mWebInfoData.otherData != null && mWebInfoData.otherData instanceof TemplateNews) {
				reportData.source = ((TemplateNews) mWebInfoData.otherData).source;
			}

			if (shareNewsData != null) {
				reportData.handleUrl = shareNewsData.url;
				shareNewsData.reportData = reportData;
				shareNewsData.sharePosition = sharePosition;

				// Only when the claim check passes does the popup receive the web view.
				if (shareNewsData.checkClaim()) {
					SharePopupWindow popupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, mWebView, top);
					popupWindow.setJumpNewWebEnable(true);
					popupWindow.show(shareNewsData);
				} else {
					SharePopupWindow popupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, null, top);
					popupWindow.setJumpNewWebEnable(true);
					popupWindow.show(shareNewsData);
				}
			} else {
				ShareNewsData shareNewsDataTmp = new ShareNewsData();
				shareNewsDataTmp.title = mWebView.getTitle();
				shareNewsDataTmp.url = mWebView.getUrl();
				shareNewsDataTmp.share_url = mWebView.getUrl();
				reportData.handleUrl = shareNewsDataTmp.url;
				shareNewsDataTmp.reportData = reportData;
				shareNewsDataTmp.sharePosition = sharePosition;

				SharePopupWindow popupWindow = SharePopupWindow.create(NewsNativeWebPage.this, rootView, null, top);
				popupWindow.setJumpNewWebEnable(true);
				popupWindow.show(shareNewsDataTmp);
			}
		}
	}

	/**
	 * Turns a camera or gallery result into a Base64 image, scaled by ratioCompressBitmap with the
	 * sizes 300 and 400, and sends it to the web page; any failure is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_CAPTURE && data != null) {// 拍照
			try {
				Bundle extras = data.getExtras();
				Bitmap bmp = null;
				if (extras != null) {
					// The camera result's "data" extra holds the picture as a Bitmap. It is saved
					// to the gallery under the current time in milliseconds before it is
					// compressed.
					bmp = (Bitmap) extras.get("data");
				}

				if (bmp != null) {
					BitmapUtil.saveImageToGallery(this, bmp, System.currentTimeMillis() + ".jpg");

					bmp = BitmapUtil.ratioCompressBitmap(bmp, 300, 400);
					String resultBase64 = BitmapUtil.bitmapToBase64(bmp);
					if (DEBUG) {
						Log.d(TAG, "Base64的Bitmap数据：" + resultBase64);
					}
					if (resultBase64 != null) {
						mWebView.uploadImageMsg(resultBase64);
					}
				}

			} catch (Exception e) {
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {// 选择图片
			try {
				// For gallery picks the chosen image is first turned into a file path, and the
				// bitmap is loaded from that path.
				String pathName = BitmapUtil.afterChosePic(data, this);
				if (DEBUG) {
					Log.d(TAG, "pick image filename:" + pathName);
				}

				if (pathName != null) {
					Bitmap bmp = BitmapUtil.getBitmap(pathName);

					bmp = BitmapUtil.ratioCompressBitmap(bmp, 300, 400);

					String resultBase64 = BitmapUtil.bitmapToBase64(bmp);
					if (DEBUG) {
						Log.d(TAG, "Base64的Bitmap数据：" + resultBase64);
					}
					if (resultBase64 != null) {
						mWebView.uploadImageMsg(resultBase64);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private static final int REQUEST_CODE_IMAGE_CAPTURE = 0x01;
	private static final int REQUEST_CODE_PICK_IMAGE = 0x00;

	/**
	 * Applies the scene's theme to the root, header, title bar, comment bar and progress bar.
	 * Transparent themes may first use a configured color (type 0) or image file (type 1), and a
	 * failed image decode falls back to white.
	 */
	private void initTheme(int scene, int subscene) {
		int theme = ThemeManager.getThemeRStyleWithScene(scene, subscene);
		TypedArray typedArray = getResources().obtainTypedArray(theme);
		if (typedArray == null) {
			rootView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
		rootView.setBackgroundColor(color);
		mHeaderView.setBackgroundColor(color);

		BackgroundManager.BackgroundItem item = BackgroundManager.getBackground(scene, subscene);
		if (theme == ThemeManager.THEME_R_STYLE_TRANSPARENT || theme == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
			if (item != null && !TextUtils.isEmpty(item.background)) {
				// 0：纯色背景
				if (item.backgroundType == 0) {
					rootView.setBackgroundColor(Color.parseColor(item.background));
				}

				// 1：图片文件背景
				if (item.backgroundType == 1) {
					try {
						File file = new File(item.background);
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(item.background);
							Drawable drawable = new BitmapDrawable(bitmap);
							rootView.setBackgroundDrawable(drawable);
						}
					} catch (Throwable throwable) {
						rootView.setBackgroundColor(0xffffffff);
					}

				}
			}
		}
		
		// Any theme other than the night style ends with a white root background.
		if(theme != ThemeManager.THEME_R_STYLE_NIGHT){
			rootView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		if (mTitleBar != null) {
			mTitleBar.initTheme(theme);
			// In the ZMT and code page modes the title bar root stays transparent, so the header
			// image and overlay show through it.
			if (mHeaderMode == HEADER_MODE_ZMT || mHeaderMode == HEADER_MODE_CODE_PAGE) {
				mTitleBar.getRootView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
		if (mCommentBar != null) {
			mCommentBar.initTheme(theme);
		}

		if (progressBar != null && typedArray != null) {
			Drawable progressDrawable = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_webview_progress_drawable);
			progressBar.setProgressDrawable(progressDrawable);
		}

		if (typedArray != null) {
			typedArray.recycle();
		}
	}

	/**
	 * Template read from the intent in initData; its s field decides the serialized-content case.
	 */
	private TemplateNews mTemplateNews;
	/**
	 * Re-applies the theme from the root scene and switches the web view's night mode.
	 */
	@Override
	public void onThemeChanged(int themeId, int themeSubId) {
		if (mWebInfoData != null && mWebInfoData.sceneData != null) {
			initTheme(mWebInfoData.sceneData.rootScene, mWebInfoData.sceneData.rootSubscene);
		}

		if (mWebView != null) {
			// 3：夜间模式
			if (themeId == 3) {
				mWebView.setNightMode(true);
			} else {
				mWebView.setNightMode(false);
			}
		}
	}

	/**
	 * Applies the new zoom only when the change targets this page's own scene and subscene; the
	 * web view converts the setting into a zoom value.
	 */
	@Override
	public void onWebViewTextSizeChanged(int scene, int subscene, int value) {
		if (mWebView == null || mWebInfoData == null) {
			return;
		}

		if (DEBUG) {
			Log.d(TAG, "onWebViewTextSizeChanged " + scene + " " + subscene + " " + value);
		}

		if (mWebInfoData != null && mWebInfoData.sceneData != null && mWebInfoData.sceneData.scene == scene && mWebInfoData.sceneData.subscene == subscene) {
			mWebView.getSettings().setTextZoom(mWebView.getTextZoomWithMode(value));
		}

	}
}

/*
 * Shows a comment screen in one of two modes: a news article's comment list (loadType 1), or a
 * single parent comment shown as a list header with its replies beneath (loadType 0). launch packs
 * the arguments into a Bundle, and onCreate and initData read them back. loadNext then fetches
 * pages on an AsyncTask into CommentAdapter, whose items mix InfoCommentData rows with String
 * labels that mark sections and the empty or no-network states. The input dialog, sendComment and
 * saveToCache put the user's new comment at the top of the newest section and keep it in
 * cacheList, which is merged into the first loaded page and written to disk in onDestroy.
 * Pull-to-refresh, enabled only in list mode, and a completed drag of the root layout both close
 * the page.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.CommentInputDialog;
import com.qihoo360.newssdk.comment.CommentListView;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论详情页
 *
 */
public class CommentInfoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CommentListView.OnInterceptScrollListener, CommentListView.OnLoadNextPageListener, CommentListView.OnRefreshListener, ThemeChangeInterface {

    /**
     * Bundle keys that launch writes and initData reads back; the scene data goes under its own
     * literal key.
     */
    private static final String EXTRA_KEY_COMMENT_INFO_RAWURL = "comment_info_page_rawurl";
    private static final String EXTRA_KEY_COMMENT_INFO_COMMENT_DATA = "comment_info_page_comment_data";
    private static final String EXTRA_KEY_COMMENT_INFO_RPTID = "comment_info_page_rptid";
    private static final String EXTRA_KEY_COMMENT_INFO_LOADTYPE = "comment_info_page_loadtype";

    /**
     * When this boolean is true, initData opens the input dialog shortly after the page is built.
     */
    private static final String EXTRA_KEY_COMMENT_INFO_INPUTTYPE = "comment_info_page_input_outtype";

    /**
     * Scene identifiers that choose the window flags, theme and background override; when null,
     * the theme for scene 0/0 is used and no background override applies.
     */
    private SceneCommData sceneCommData;

    /**
     * 加载类型：新闻评论，对评论评论
     */
    private int loadType;

    /**
     * The article URL; in list mode it is also the cache key, and in both modes it keys the stored
     * comment count in NewsStatusPersistence.
     */
    private String rawUrl;

    /**
     * Passed unchanged to every CommentsHelper call and item view.
     */
    private String rptid;

    private View mRootView;

    /**
     * 标题栏
     */
    private CommonTitleBar mTitleBar;

    /**
     * 输入框
     */
    private TextView mHintText;

    /**
     * 赞按钮
     */
    private TextView mZanBtn;

    /**
     * 评论列表
     */
    private CommentListView mListView;

    /**
     * 评论类型提示
     */
    private TextView mTypeTipV;

    /**
     * Adapter position of the section label last shown in the sticky tip; onScroll hides the tip
     * once the first visible row is at or above it again.
     */
    private int typeTipPosition;

    /**
     * 父评论
     */
    private InfoCommentData mInfoCommentData;

    /**
     * 子评论
     */
    private InfoCommentData childCommentToReply;

    /**
     * 当前页
     */
    private int pageNum = 1;

    /**
     * Page size 5: it limits each page request, caps the hot comments shown, and is the base of
     * the load-more test in onPostExecute.
     */
    private final int num = 5;

    /**
     * Created lazily by whichever of showParentComment, setEmptyShow, the load result or the send
     * result needs it first.
     */
    private CommentAdapter mAdapter;

    /**
     * Label text for the newest section, and also the marker object the adapter compares items
     * against with equals; initData sets its final value before the first load adds it to the
     * list.
     */
    private String tipRefresh = "最新评论";

    /**
     * Label placed above hot comments; only list mode on its first page adds it.
     */
    private String tipHot = "热门评论";

    /**
     * Marker row that the adapter draws as a NetErrorView with a retry action.
     */
    private final String tipNoNet = "网络不给力";

    /**
     * Marker row that the adapter draws as an EmptyCommentView.
     */
    private final String tipNoComments = "暂无评论";

    /**
     * Built on the first showInputDialog call and reused for every later one.
     */
    private CommentInputDialog mInputDailog;

    /**
     * Header row for the parent comment in reply mode; null in list mode. It gets a reply count of
     * +1 after each successful send and likes from the zan button.
     */
    private InfoCommentItemView parentView;

    /**
     * Style resource id from ThemeManager; obtainTypedArray on it gives the NewsSDKTheme colors
     * used throughout.
     */
    private int mTheme;

    /**
     * Only one load runs at a time: loadNext ignores calls while this task is pending or running.
     */
    private AsyncTask<String, CommentListReturn, Object> loadCommentTask;

    /**
     * Only one send runs at a time; a send request made while this task is unfinished is dropped.
     */
    private AsyncTask<String, String, Object> sendTask;

    /**
     * rawUrl in list mode or the parent comment id in reply mode; set on the background thread
     * during each load and used by onDestroy when writing the cache.
     */
    private String cacheId;

    /**
     * The user's own sent comments, newest first; read from disk once and prepended to by
     * saveToCache.
     */
    private List<InfoCommentData> cacheList;

    /**
     * Makes the disk cache be read and merged only during the first load attempt, so later pages
     * are not merged again.
     */
    private boolean hasCheckCache;

    /**
     * Set when the cached list changes; onDestroy writes to disk only in that case.
     */
    private boolean needSaveCache;

    /**
     * Wraps the inflated layout so the open and close animations run on the whole page and a drag
     * can finish the activity.
     */
    private DragRightDownLayout rootContainer;

    /**
     * @param activity activity
     * @param loadType loadType
     * @param commentData commentData
     * @param rawUrl rawUrl
     * @param rptid rptid
     * @param inputState inputState
     * @param commData commData
     */
    public static void launch(Activity activity, int loadType, InfoCommentData commentData, String rawUrl, String rptid, boolean inputState, SceneCommData commData) {
        // All arguments go in one Bundle that ActionJump uses to start the page; initData reads
        // the same keys back.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_COMMENT_INFO_LOADTYPE, loadType);
        bundle.putString(EXTRA_KEY_COMMENT_INFO_RAWURL, rawUrl);
        bundle.putString(EXTRA_KEY_COMMENT_INFO_RPTID, rptid);
        // The comment is optional; it is stored as the JSON it was parsed from so initData can
        // rebuild it with InfoCommentData.create.
        if (commentData != null) {
            bundle.putString(EXTRA_KEY_COMMENT_INFO_COMMENT_DATA, commentData.getOrgJson().toString());
        }
        bundle.putBoolean(EXTRA_KEY_COMMENT_INFO_INPUTTYPE, inputState);
        // commData is serialized unconditionally, so callers must pass a non-null value.
        bundle.putString("extra_key_scene_comm_data", commData.toJsonString());
        ActionJump.actionJumpCommentInfoPage(activity, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scene data is read first because it decides the window flags and the theme before any
        // view exists.
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());

        // For scenes flagged as force-on-top, the window shows over the lock screen, dismisses the
        // keyguard and goes fullscreen.
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // Without scene data the theme falls back to the one for scene 0, subscene 0.
        if (sceneCommData != null) {
            mTheme = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
        } else {
            mTheme = ThemeManager.getThemeRStyleWithScene(0, 0);
        }

        // The keyboard stays hidden on entry and the window is not resized, because text entry
        // happens in a separate dialog; an exception here is ignored and setup continues.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {

        }

        mRootView = View.inflate(this, R.layout.newssdk_activity_commentlist, null);

        // The drag layout becomes the content view, with the inflated layout as its child.
        rootContainer = new DragRightDownLayout(this);
        rootContainer.addView(mRootView);
        rootContainer.setDragEnable(true, false);
        rootContainer.setChangeListener(new DragListener());
        setContentView(rootContainer);

        // initView must come first: initData configures those views, sets tipRefresh and starts
        // the first load.
        initView();
        initData();

        // The cast assumes the animation resource's root element is a set.
        Animation r = AnimationUtils.loadAnimation(this, R.anim.newssdk_activity_right_in);
        AnimationSet set = (AnimationSet) r;
        set.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        set.setFillBefore(true);
        rootContainer.startAnimation(set);
        // The theme is applied last so its colors replace those set while building the views.
        updateTheme(mTheme);
    }

    @Override
    protected void onResume() {
        // Rebinds the visible rows when the page comes back to the front, for example after
        // returning from a reply page opened by onItemClick.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Writes the cached own comments only if a merge or a successful send changed them.
        if (needSaveCache) {
            CommentUtils.writeCachetoDisk(CommentInfoPage.this, cacheId, cacheList);
        }
        super.onDestroy();
    }

    /**
     * initView
     */
    private void initView() {
        mTitleBar = (CommonTitleBar) findViewById(R.id.commentlist_title_bar);
        // The title bar starts white with a fixed text style; updateTheme later calls initTheme on
        // it with the current theme.
        mTitleBar.getRootView().setBackgroundColor(Color.WHITE);
        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_back_button_image_detail));
        mTitleBar.setLeftButtonOnClickListener(this);

        mTitleBar.getSolidTextView().setTextColor(getResources().getColor(R.color.common_titlebar_solidtext));
        mTitleBar.getSolidTextView().setTextSize(17);
        mTitleBar.setSolidTextView(getResources().getString(R.string.comment_info));
        mTitleBar.showRightButton(false);

        mTitleBar.hideDividerView();

        initCommentBar();

        // This activity listens to the list for pull-refresh, next-page, clicks, long clicks and
        // scroll events.
        mListView = (CommentListView) findViewById(R.id.commentlist_refreshlist);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadNextPageListener(this);
        mListView.setFooterDividersEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnInterceptScrollListener(this);

        mTypeTipV = (TextView) findViewById(R.id.commentlist_typetip);
    }

    /**
     * initCommentBar
     */
    private void initCommentBar() {
        // Tapping the hint text opens the input dialog rather than typing in place.
        mHintText = (TextView) findViewById(R.id.commentlist_inputhinttext);
        mHintText.setHintTextColor(getResources().getColor(R.color.news_comment_inputhint));
        mHintText.setOnClickListener(this);

        // The zan button likes the parent comment; initData shows it only in reply mode.
        mZanBtn = (TextView) findViewById(R.id.commentlist_zanbtn);
        mZanBtn.setOnClickListener(this);

        if (!NewsSDK.isSupportLogin()) {
            // 不需要底部的评论输入框
            findViewById(R.id.commentlist_bottombar).setVisibility(View.GONE);
        }
    }

    /**
     * initData
     */
    private void initData() {
        try {
            // If the Bundle is missing, loadType stays 0 and there is no parent comment.
            Bundle b = ActivityParamUtil.getExtrasWithIntent(getIntent());
            if (b != null) {
                loadType = b.getInt(EXTRA_KEY_COMMENT_INFO_LOADTYPE, 0);
                rawUrl = b.getString(EXTRA_KEY_COMMENT_INFO_RAWURL);
                rptid = b.getString(EXTRA_KEY_COMMENT_INFO_RPTID);
                String commentData = b.getString(EXTRA_KEY_COMMENT_INFO_COMMENT_DATA);
                if (!TextUtils.isEmpty(commentData)) {
                    // A JSON parse failure here jumps to the catch below, and nothing is loaded.
                    mInfoCommentData = InfoCommentData.create(new JSONObject(commentData));
                }
            }
            TypedArray typedArray = getResources().obtainTypedArray(mTheme);
            // Reply mode: the parent comment becomes the list header, pull-refresh (which would
            // close the page) is off, and the background uses the gray themed color.
            if (loadType == 0) {
                showParentComment(mInfoCommentData);
                mListView.setPullRefreshEnable(false);
                mZanBtn.setVisibility(View.VISIBLE);
                int bgColor = getResources().getColor(R.color.news_comment_bg_gray);
                if (typedArray != null) {
                    bgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5);
                }
                mListView.setBackgroundColor(bgColor);
                mTypeTipV.setBackgroundColor(bgColor);
                // In this mode the section label reads differently; it must be set before loadNext
                // adds it.
                tipRefresh = "全部评论";
                mTitleBar.setSolidTextView(getResources().getString(R.string.comment_info));

            } else {
                // List mode: no zan button, no title text, pull-refresh enabled as a close
                // gesture, and the background uses the adapter color.
                mZanBtn.setVisibility(View.GONE);
                mListView.setPullRefreshEnable(true);
                mTitleBar.setSolidTextView("");
                int bgColor = getResources().getColor(R.color.news_comment_bg);
                if (typedArray != null) {
                    bgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                }
                mListView.setBackgroundColor(bgColor);
                mTypeTipV.setBackgroundColor(bgColor);
                tipRefresh = "最新评论";
            }
            // Posting with a 100 ms delay shows the dialog after the page's setup has finished
            // rather than during onCreate.
            if (getIntent().getExtras().getBoolean(EXTRA_KEY_COMMENT_INFO_INPUTTYPE)) {
                mHintText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputDialog();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Any failure above skips the first load entirely.
            return;
        }
        loadNext();
    }

    /**
     * show comment Dialog
     */
    private void showInputDialog() {
        // The send listener and dismiss listener are attached only once, when the dialog is first
        // created.
        if (mInputDailog == null) {
            Activity activity = getActivity(this);
            mInputDailog = new CommentInputDialog(activity);
            mInputDailog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
                @Override
                public void onSendClick(String text) {
                    // Sending is allowed only after CommentsHelper.isLogin passes; the reply
                    // target picked in onItemClick decides whether it is a reply to a child
                    // comment.
                    if (CommentsHelper.isLogin(CommentInfoPage.this, true)) {
                        if (childCommentToReply != null) {
                            sendComment(childCommentToReply, text);
                        } else {
                            sendComment(null, text);
                        }
                    }
                }

            });
            // Dismissing clears the reply target, so the next send from the hint text is not
            // mistaken for a reply to the last tapped child.
            mInputDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    childCommentToReply = null;
                }
            });
        }
        mInputDailog.show();
        // The dialog style follows the night theme and is set again on every show.
        if (mTheme == ThemeManager.THEME_R_STYLE_NIGHT) {
            mInputDailog.setStyle(true);
        } else {
            mInputDailog.setStyle(false);
        }
    }

    /**
     * Returns the context itself when it is an Activity, as it is in the one call shown, which
     * passes this; otherwise it walks up mListView's parents and returns the first parent whose
     * context is an Activity, or null.
     */
    private Activity getActivity(Context fromContext) {
        if (!(fromContext instanceof Activity)) {
            // 通过逐层追朔parent来找到Activity对象
            Object object = mListView;
            while (object != null) {
                ViewParent pObj = ((View) object).getParent();
                if (pObj != null && pObj instanceof View) {
                    // get ViewParent's Context
                    Context context = ((View) pObj).getContext();
                    if (context != null && context instanceof Activity) {
                        return (Activity) context;
                    }
                    // 未获取到, 则继续循环
                    object = pObj;
                } else {
                    object = null;
                }
            }

            // 未获取到Activity, 则返回null
            return null;
        } else {
            return (Activity) fromContext;
        }

    }

    /**
     * showParentComment
     */
    private void showParentComment(InfoCommentData data) {
        // With null data neither the header nor the adapter is created here; a later step creates
        // the adapter when first needed.
        if (data != null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundResource(R.color.white);
            layout.setOrientation(LinearLayout.VERTICAL);
            parentView = InfoCommentItemView.create(this);
            // A high line limit lets the parent comment show its full text, where list rows are
            // limited to 8 lines.
            parentView.setContentMaxline(200);
            parentView.setVisibility(View.VISIBLE);
            parentView.setIsParentMode(true);
            parentView.setCommentItemData(rawUrl, rptid, data, mTheme, sceneCommData);
            // A like made on the header row also marks the bottom zan button, and the button
            // starts in the row's current liked state.
            parentView.setZanListener(new InfoCommentItemView.OnZanListener() {
                @Override
                public void onZanAdd() {
                    mZanBtn.setSelected(true);
                }
            });
            mZanBtn.setSelected(parentView.isZaned());
            layout.addView(parentView);
            View topdivider = new View(this);
            topdivider.setBackgroundColor(Color.parseColor("#e7e7e7"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            topdivider.setLayoutParams(lp);
            layout.addView(topdivider);
            if (mTheme == ThemeManager.THEME_R_STYLE_NIGHT) {
                layout.setBackgroundColor(Color.parseColor("#252525"));
                parentView.setBackgroundColor(Color.parseColor("#252525"));
                topdivider.setBackgroundColor(Color.parseColor("#19ffffff"));
            }
            // The header is added before setAdapter, which ListView requires on older platform
            // versions.
            mListView.addHeaderView(layout);

            mAdapter = new CommentAdapter();
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * loadNext
     */
    private void loadNext() {
        // A new task is created only when none exists or the previous one has finished, so
        // repeated next-page triggers cannot overlap.
        if (loadCommentTask == null || loadCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadCommentTask = new AsyncTask<String, CommentListReturn, Object>() {

                @Override
                protected void onPreExecute() {
                    // Removes any empty-state row before loading; the loading indicator shows only
                    // for page 1.
                    setEmptyShow(false);
                    if (pageNum == 1) {
                        showInitLoading();
                    }
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(String... params) {
                    CommentListReturn clr = null;
                    try {
                        // List mode fetches the hot comments once on page 1 and passes them to the
                        // UI thread through publishProgress, before the regular page request.
                        if (loadType == 1) {
                            if (pageNum == 1) {
                                //请求热门评论
                                CommentListReturn retur = CommentsHelper.getHotCommentList(CommentInfoPage.this, rawUrl, rptid);
                                publishProgress(retur);
                            }
                            // List mode requests type 1 keyed by rawUrl; reply mode requests type
                            // 2 keyed by the parent id. If there is no parent comment in reply
                            // mode, this throws, the result stays null and page 1 shows the empty
                            // state.
                            clr = CommentsHelper.getCommentList(CommentInfoPage.this, 1, null, rawUrl, rptid, pageNum, num);
                            cacheId = rawUrl;
                        } else {
                            clr = CommentsHelper.getCommentList(CommentInfoPage.this, 2, mInfoCommentData.id, rawUrl, rptid, pageNum, num);
                            cacheId = mInfoCommentData.id;
                        }
                        // On the first attempt the disk cache for cacheId is merged into this
                        // page; needSaveCache is set if cacheList's size differs before and after
                        // combineComments.
                        if (!hasCheckCache) {
                            hasCheckCache = true;
                            cacheList = CommentUtils.getCacheData(CommentInfoPage.this, cacheId);
                            if (cacheList != null && cacheList.size() > 0) {
                                int oldSize = cacheList.size();
                                List<InfoCommentData> combineList = CommentUtils.combineComments(clr.commentListData, cacheList);
                                clr.commentListData = combineList;
                                int newSize = cacheList.size();
                                if (oldSize != newSize) {
                                    needSaveCache = true;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Any exception leaves clr null, which onPostExecute treats like a failed
                    // request.
                    return clr;
                }

                @Override
                protected void onProgressUpdate(CommentListReturn... values) {
                    try {
                        if (values != null && values.length > 0) {
                            CommentListReturn clr = values[0];
                            // An empty or missing hot list adds nothing, so no hot label appears.
                            if (clr != null && clr.commentListData != null && clr.commentListData.size() > 0) {
                                mAdapter.addData(tipHot);
                                // At most num hot comments are shown: with 8 returned, only the
                                // first 5 are added.
                                if (clr.commentListData.size() > num) {
                                    mAdapter.addAll(clr.commentListData.subList(0, num));
                                } else {
                                    mAdapter.addAll(clr.commentListData);
                                }
                                // Records where the newest comments start: the label plus 5 hot
                                // rows give a count of 6 and firstCommentPosition 7, i.e. index 6
                                // is tipRefresh and index 7 is the first newest comment.
                                mAdapter.setHotCommentNum(mAdapter.getCount());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {

                    }
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        // The loading indicator is hidden before the result is checked, whether
                        // the load succeeded or failed.
                        closeInitLoading();
                        if (result != null) {
                            CommentListReturn clr = (CommentListReturn) result;
                            if (clr.commentListData != null && clr.commentListData.size() > 0) {
                                setEmptyShow(false);
                                if (mAdapter == null) {
                                    mAdapter = new CommentAdapter();
                                    mListView.setAdapter(mAdapter);
                                }
                                // The section label goes in only above the first page; later pages
                                // are appended directly.
                                if (pageNum == 1) {
                                    mAdapter.addData(tipRefresh);
                                }
                                mAdapter.addAll(clr.commentListData);
                                mAdapter.notifyDataSetChanged();
                                // pageNum advances only after a non-empty page, so a failed page
                                // is requested again on retry.
                                pageNum++;
                                // Load-more stays on while the total exceeds the rows requested so
                                // far: with total 12, pageNum 2 gives 12 > 5 (on), pageNum 3 gives
                                // 12 > 10 (on), pageNum 4 gives 12 > 15 (off); a total below 5
                                // turns it off at once.
                                if (clr.total >= num && clr.total > (pageNum - 1) * num) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                                // In list mode the stored comment count for the article only
                                // grows, taking the larger of the server total and the saved
                                // value.
                                if (loadType == 1) {
                                    int num = NewsStatusPersistence.getCommentNum(rawUrl);
                                    num = Math.max(clr.total, num);
                                    NewsStatusPersistence.setCommentNum(rawUrl, num);
                                }
                                mListView.loadFinish(1);
                            } else {
                                mListView.setPullLoadEnable(false);
                                mListView.loadFinish(2);
                                // An empty result on page 1 means no comments and shows the empty
                                // row; on a later page it adds the no-network row, whose retry
                                // resumes loading.
                                if (pageNum == 1) {
                                    // 设置显示
                                    setEmptyShow(true);
                                } else {
                                    mAdapter.addData(tipNoNet);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            mListView.setPullLoadEnable(false);
                            mListView.loadFinish(2);
                            // 异常
                            if (pageNum == 1) {
                                // 设置显示
                                setEmptyShow(true);
                            } else {
                                mAdapter.addData(tipNoNet);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {

                    }
                    super.onPostExecute(result);
                }

            };

            loadCommentTask.execute("");
        }

    }

    /**
     * Adds or removes the tipNoComments marker row and creates the adapter if needed; each load's
     * onPreExecute hides the row, and an empty or failed first page shows it.
     */
    private void setEmptyShow(boolean show) {
        if (mAdapter == null) {
            mAdapter = new CommentAdapter();
            mListView.setAdapter(mAdapter);
        }
        if (show) {
            mAdapter.addData(tipNoComments);
        } else {
            mAdapter.removeData(tipNoComments);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showInitLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.VISIBLE);
    }

    private void closeInitLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.GONE);
    }

    /**
     * sendComment
     *
     * @param childToReplyData childToReplyData
     * @param val              val
     */
    private void sendComment(final InfoCommentData childToReplyData, final String val) {
        // Checks run in order: network, then empty text, then a 200-character limit; each failure
        // shows a toast and sends nothing.
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.tip_comment_nonet), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(val)) {
            Toast.makeText(this, getResources().getString(R.string.tip_inputnone), Toast.LENGTH_SHORT).show();
        } else if (val.length() > 200) {
            Toast.makeText(this, getResources().getString(R.string.tip_comment_maxlength), Toast.LENGTH_SHORT).show();
        } else {
            if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendTask = new AsyncTask<String, String, Object>() {

                    @Override
                    protected void onPreExecute() {
                        if (mInputDailog != null) {
                            mInputDailog.showProgress();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected Object doInBackground(String... params) {
                        CommentSendReturn csr = null;
                        try {
                            // In reply mode the comment goes under the parent id, with the tapped
                            // child's id as reply target when one is set; in list mode both ids
                            // are null and the comment goes on the article.
                            if (loadType == 0) {
                                String replyId = childToReplyData != null ? childToReplyData.id : null;
                                csr = CommentsHelper.sendComment(CommentInfoPage.this, mInfoCommentData.id, rawUrl, rptid, replyId, val);
                            } else {
                                csr = CommentsHelper.sendComment(CommentInfoPage.this, null, rawUrl, rptid, null, val);
                            }
                            // The stored comment count for the article increases by one only when
                            // the server reports errno 0.
                            if (csr != null && csr.errno == 0) {
                                int curNum = NewsStatusPersistence.getCommentNum(rawUrl);
                                curNum++;
                                NewsStatusPersistence.setCommentNum(rawUrl, curNum);
                            }
                        } catch (Exception e) {

                        }
                        return csr;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        try {
                            if (mInputDailog != null) {
                                mInputDailog.hideProgress();
                            }
                            if (result != null) {
                                CommentSendReturn csr = (CommentSendReturn) result;
                                if (csr.errno == 0) {
                                    if (mAdapter == null) {
                                        mAdapter = new CommentAdapter();
                                        mListView.setAdapter(mAdapter);
                                    }
                                    // If a no-network row was showing, removing it also turns
                                    // load-more back on.
                                    if (mAdapter.removeData(tipNoNet)) {
                                        mListView.setPullLoadEnable(true);
                                    }
                                    // On an empty list the section label is added first, so the
                                    // new comment still sits under a label.
                                    if (mAdapter.getCount() == 0) {
                                        mAdapter.addData(tipRefresh);
                                    }
                                    // The new comment goes at the first position of the newest
                                    // section, above older newest comments and below any hot
                                    // block.
                                    mAdapter.addData(csr.commentData, mAdapter.getFirstNewsCommentPosition());
                                    mAdapter.notifyDataSetChanged();
                                    // The sent comment is also kept locally, so the merge in
                                    // loadNext shows it again the next time this page loads.
                                    saveToCache(csr.commentData);
                                    // 隐藏无评论显示
                                    setEmptyShow(false);
                                    // The parent header's reply count goes up by one in reply
                                    // mode.
                                    if (parentView != null) {
                                        parentView.addReply(1);// 评论数加1
                                    }
                                    if (csr.errno == 0) {
                                        Toast.makeText(CommentInfoPage.this, getResources().getString(R.string.tip_comment_success), Toast.LENGTH_SHORT).show();
                                        if (mInputDailog != null) {
                                            mInputDailog.onSendDone();// 通知评论框输入完毕
                                        }
                                    }
                                } else {
                                    // A rejected send shows the server's message, or a generic
                                    // failure text when the server sent none.
                                    String message = csr.message;
                                    if (TextUtils.isEmpty(message)) {
                                        message = getResources().getString(R.string.tip_comment_fail);
                                    }
                                    Toast.makeText(CommentInfoPage.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(CommentInfoPage.this, getResources().getString(R.string.tip_comment_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                        super.onPostExecute(result);
                    }
                };
                sendTask.execute("");
            }
        }
    }

    /**
     * Puts the comment at the head of cacheList, creating the list on first use, and marks the
     * cache for writing in onDestroy.
     */
    private void saveToCache(InfoCommentData commentData) {
        if (commentData != null) {
            if (cacheList == null) {
                cacheList = new ArrayList<InfoCommentData>();
            }
            cacheList.add(0, commentData);
            needSaveCache = true;

        }
    }

    /**
     * Pull-to-refresh here closes the page: it plays the bottom-out animation and finishes the
     * activity when the animation ends.
     */
    @Override
    public void onRefresh() {
        Animation r = AnimationUtils.loadAnimation(this, R.anim.newssdk_activity_bottom_out);
        AnimationSet set = (AnimationSet) r;
        set.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        set.setFillBefore(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        rootContainer.startAnimation(set);
    }

    /**
     * The list calls this for the next page; loadNext drops the call if a load is already running.
     */
    @Override
    public void onLoadNextPage() {
        loadNext();
    }

    @Override
    public void onClick(View v) {
        try {
            // The back button simply finishes the activity.
            if (v.getId() == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (v.getId() == R.id.commentlist_zanbtn) {
                // A second tap on an already liked button only shows a toast; the first tap marks
                // it and forwards the like to the parent row.
                if (mZanBtn.isSelected()) {
                    Toast.makeText(this, getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT).show();
                } else {
                    mZanBtn.setSelected(true);
                    if (parentView != null) {
                        parentView.doAddLike();
                    }
                }
            } else if (v.getId() == R.id.commentlist_inputhinttext) {
                // The hint is reset after showing because an earlier reply may have left a
                // reply-to-user hint in the dialog.
                showInputDialog();
                mInputDailog.setInputHint("写评论...");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Click positions include header views, so the header count is subtracted to get the
            // adapter index; a tap on the header gives a negative index, and the exception is
            // swallowed.
            int p = position - mListView.getHeaderViewsCount();
            Object obj = mAdapter.getItem(p);
            // In reply mode, tapping a child comment makes it the reply target and opens the
            // dialog with a reply-to-name hint.
            if (loadType == 0) {
                if (obj != null && obj instanceof InfoCommentData) {// 数据对象
                    childCommentToReply = (InfoCommentData) obj;
                    showInputDialog();
                    if (childCommentToReply.userInfo != null) {
                        mInputDailog.setInputHint("回复 " + childCommentToReply.userInfo.getName() + ":");
                    }
                }
            } else {
                if (obj != null && obj instanceof InfoCommentData) {// 数据对象
                    InfoCommentData data = (InfoCommentData) obj;
                    // In list mode a tapped comment opens its own reply page; the input dialog
                    // opens automatically only when the comment has no replies yet.
                    if (data.sub_num == 0) {
                        CommentInfoPage.launch(this, 0, data, rawUrl, rptid, true, sceneCommData);
                    } else {
                        CommentInfoPage.launch(this, 0, data, rawUrl, rptid, false, sceneCommData);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the operation dialog for a comment row and returns true to consume the long press, so
     * the item click does not fire after it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int p = position - mListView.getHeaderViewsCount();
            Object obj = mAdapter.getItem(p);
            if (obj != null && obj instanceof InfoCommentData) {
                InfoCommentData infoCommentData = (InfoCommentData) obj;
                CommentOperationDialog operationDialog = new CommentOperationDialog(this);
                operationDialog.setOperationData(infoCommentData);
                operationDialog.show();
            }
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps a sticky section label at the top: p is the first visible adapter index, and a
        // negative p means the header is visible, which hides the tip.
        if (mAdapter != null) {
            int p = firstVisibleItem - mListView.getHeaderViewsCount();
            if (p < 0) {
                mTypeTipV.setVisibility(View.GONE);
                return;
            }
            // Scrolling back to or above the last shown label hides the tip, because the label row
            // itself is visible again.
            if (p <= typeTipPosition) {
                mTypeTipV.setVisibility(View.GONE);
            }
            // When the first visible row is a label (view type 1), the tip copies its text and
            // remembers its position.
            if (mAdapter.getItemViewType(p) == 1) {
                Object obj = mAdapter.getItem(p);
                if (obj != null) {
                    mTypeTipV.setVisibility(View.VISIBLE);
                    mTypeTipV.setText(obj.toString());
                    typeTipPosition = p;
                }
            }
        }
    }

    /**
     * List data is a single Object list: InfoCommentData items are comment rows, and the page's
     * tip String instances are markers matched with equals to pick a row type.
     */
    class CommentAdapter extends SimpleBaseAdapter<Object> {
        /**
         * Index where the next sent comment goes; -1 until the hot block is counted or a
         * tipRefresh row is typed.
         */
        private int firstCommentPosition = -1;
        /**
         * When false, getView returns convertView without binding it.
         */
        private boolean refreshEnable = true;

        private CommentAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Declares five view types, while getItemViewType returns 0 to 3 for the known items.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 0 comment, 1 section label (newest and hot share it), 2 no-network row, 3
            // empty row; typing the tipRefresh row also records that the first newest comment sits
            // right after it.
            Object obj = getItem(position);
            if (obj instanceof InfoCommentData) {// 数据对象
                return 0;
            } else {
                if (tipRefresh.equals(obj)) {
                    firstCommentPosition = position + 1;
                    return 1;
                } else if (tipHot.equals(obj)) {
                    return 1;
                } else if (tipNoNet.equals(obj)) {
                    return 2;
                } else if (tipNoComments.equals(obj)) {
                    return 3;
                }
            }
            // Items matching none of the markers fall back to the base adapter's type.
            return super.getItemViewType(position);
        }

        public int getFirstNewsCommentPosition() {
            return firstCommentPosition;
        }

        /**
         * Newest comments start one row after the hot block, whose count includes its label.
         */
        public void setHotCommentNum(int hotnum) {
            firstCommentPosition = hotnum + 1;
        }

        public void setRefreshEnable(boolean refreshEnable) {
            this.refreshEnable = refreshEnable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Each type creates its view only when convertView is null and otherwise reuses
                // it, relying on the list passing back a view of the same type.
                if (refreshEnable) {
                    int viewType = getItemViewType(position);
                    // Theme colors come from the typed array for the current theme; each branch
                    // falls back to a default when the array is null.
                    TypedArray typedArray = getResources().obtainTypedArray(mTheme);
                    switch (viewType) {
                        case 0:
                            InfoCommentItemView curItemView;
                            if (convertView == null) {
                                curItemView = InfoCommentItemView.create(CommentInfoPage.this);
                                curItemView.setBackgroundColor(getResources().getColor(R.color.transparent));
                                // Reply rows show up to 200 lines, while list rows are limited to
                                // 8.
                                if (loadType == 0) {
                                    curItemView.setContentMaxline(200);
                                } else {
                                    curItemView.setContentMaxline(8);
                                }
                                convertView = curItemView;

                            } else {
                                curItemView = (InfoCommentItemView) convertView;
                            }
                            curItemView.setCommentItemData(rawUrl, rptid, (InfoCommentData) getItem(position), mTheme, sceneCommData);
                            if (typedArray != null) {
                                convertView.setBackgroundColor(typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff));
                            }
                            break;
                        case 1:
                            TextView tv;
                            if (convertView == null) {
                                tv = new TextView(CommentInfoPage.this);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                // Label rows use the same background as the list, gray in reply
                                // mode and the adapter color in list mode, so the label blends
                                // with the list.
                                tv.setPadding(DensityUtil.dip2px(CommentInfoPage.this, 15), DensityUtil.dip2px(CommentInfoPage.this, 5), 0, 0);
                                if (loadType == 0) {
                                    int bgColor = getResources().getColor(R.color.news_comment_bg_gray);
                                    tv.setBackgroundColor(typedArray != null ? typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5) : bgColor);
                                } else {
                                    int bgColor = getResources().getColor(R.color.news_comment_bg);
                                    tv.setBackgroundColor(typedArray != null ? typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff) : bgColor);
                                }
                                tv.setTextColor(getResources().getColor(R.color.comment_commontext));
                                tv.setTextSize(16);
                                convertView = tv;
                            } else {
                                tv = (TextView) convertView;
                            }
                            tv.setText(getItem(position).toString());
                            break;
                        case 2:

                            if (convertView == null) {
                                final NetErrorView netErrorView = new NetErrorView(CommentInfoPage.this);
                                netErrorView.setContentGravity(Gravity.CENTER);
                                netErrorView.setOnRetryClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry first checks the connection; if connected it
                                        // re-enables load-more, drops the marker row and asks the
                                        // list to load the next page.
                                        if (!NetUtil.isConnected(CommentInfoPage.this)) {
                                            Toast.makeText(CommentInfoPage.this, getResources().getString(R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                                        } else {
                                            mListView.setPullLoadEnable(true);
                                            mAdapter.removeData(tipNoNet);
                                            mAdapter.notifyDataSetChanged();
                                            mListView.manualLoadNext();
                                        }
                                    }
                                });
                                convertView = netErrorView;
                            }
                            if (typedArray != null) {
                                convertView.setBackgroundColor(typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5));
                            }
                            break;
                        case 3:

                            if (convertView == null) {
                                EmptyCommentView emptyCommentView = new EmptyCommentView(CommentInfoPage.this);
                                emptyCommentView.setContentGravity(Gravity.CENTER);
                                emptyCommentView.setOnRetryClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The empty row's action opens the comment dialog, but
                                            // only when login is supported.
                                            if (NewsSDK.isSupportLogin()) {
                                                showInputDialog();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // The minimum height is half of the list's current height,
                                // measured when the view is created.
                                emptyCommentView.setMinimumHeight(mListView.getHeight() / 2);
                                convertView = emptyCommentView;
                            }
                            if (typedArray != null) {
                                convertView.setBackgroundColor(typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5));
                            }
                            break;
                    }
                }
            } catch (Exception e) {

            }
            return convertView;
        }
    }

    /**
     * Sets the page background from the theme, lets transparent themes use a scene background,
     * then sets the bottom bar and divider colors for night or day.
     */
    private void updateTheme(int theme) {
        TypedArray typedArray = getResources().obtainTypedArray(theme);
        if (typedArray == null) {
            mRootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
        mRootView.setBackgroundColor(color);

        // The scene background applies only when scene data exists and the theme is one of the two
        // transparent styles.
        BackgroundManager.BackgroundItem bgItem = sceneCommData != null ? BackgroundManager.getBackground(sceneCommData.scene, sceneCommData.subscene) : null;

        if (theme == ThemeManager.THEME_R_STYLE_TRANSPARENT || theme == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            if (bgItem != null && !TextUtils.isEmpty(bgItem.background)) {
                // backgroundType 0 treats background as a color string; type 1 treats it as an
                // image file path that is decoded only if the file exists.
                if (bgItem.backgroundType == 0) {
                    mRootView.setBackgroundColor(Color.parseColor(bgItem.background));
                }
                if (bgItem.backgroundType == 1) {
                    try {
                        if (new File(bgItem.background).exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(bgItem.background);
                            mRootView.setBackgroundDrawable(new BitmapDrawable(bm));
                        }
                    } catch (Throwable t) {
                        mRootView.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }
        // Night theme gets the dark bar background and hint drawable; every other theme gets the
        // light ones.
        if (theme == ThemeManager.THEME_R_STYLE_NIGHT) {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
        } else {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#c8c8c8"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#e7e7e7"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.news_comment_bg));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
        }
        // The title bar follows the same theme.
        if (mTitleBar != null) {
            mTitleBar.initTheme(theme);
        }
    }

    @Override
    public void onThemeChanged(int oldTheme, int newTheme) {
        // A theme change reapplies only the page-level colors; rows already drawn keep their
        // colors until they are rebound.
        updateTheme(newTheme);
    }

    /**
     * Finishes the activity when the drag layout reports a drag that ended with a positive result.
     */
    private class DragListener implements DragRightDownLayout.OnDragListener {
        @Override
        public void onScrollFinish(boolean result) {
            if (result) {
                CommentInfoPage.this.finish();
            }
        }
    }

}

/*
 * Shows one channel's media feed in a pull-to-refresh list, with a full-screen loading spinner, a
 * network-error view and an empty panel. start() registers the view with the sync and theme
 * registries; only when the scene is above zero and the channel is non-empty does it inflate the
 * layout, wire the list and fire the first request. requestNews queues a 6-second timeout and
 * sends a request. A non-empty result comes back through LoopHandler, which cancels the timeouts
 * and calls handleResponse. mFirstRequested picks between full-screen states and simply ending a
 * pull refresh. mIsShowing and mEmptyIsShowing decide what onResume reloads.
 */
package com.qihoo360.newssdk.page.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LoginUtil;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.TokenUtil;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The implemented interfaces are the callbacks that start() hands to the registries, so removals,
 * tab switches, lifecycle events and theme changes for this scene and channel all arrive here.
 */
public class NewsPortalMediaNoView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {
    private static final String TAG = "NewsPortalMediaNoView";
    private final static boolean DEBUG = NewsSDK.isDebug();

    /**
     * Used as a set shared by every instance, with each id stored as both key and value;
     * showMediaRedDot reports whether any id is present.
     */
    private static HashMap<String, String> mMediaNo = new HashMap<String, String>();

    protected String mChannel;
    /**
     * The three constructors that take no scene data keep this default object, and start()
     * inflates views only if its scene is above zero.
     */
    protected SceneCommData mSceneCommData = new SceneCommData();

    // 加载相关控件
    private View mNoDataView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;

    private RefreshListView mListView;
    private NewsPortalListAdapter mAdapter;
    private LoadingView mLoading;
    private LinearLayout mZhongmeiNormal;
    private TextView mZhongmeiAdd;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the view; response and timeout handling therefore run on that thread.
     */
    private final LoopHandler mHandler = new LoopHandler(this);
    /**
     * True while a full-screen load is pending: a timeout then shows the error view, and a
     * response reveals the list instead of only ending a pull refresh.
     */
    private boolean mFirstRequested;

    /**
     * Set only by onTabSelected; onResume reloads only while this is true.
     */
    private boolean mIsShowing;
    /**
     * Set once the empty panel has been shown, after which onResume uses a full first load instead
     * of a quiet refresh.
     */
    private boolean mEmptyIsShowing;

    public NewsPortalMediaNoView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        start();
    }

    public NewsPortalMediaNoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        start();
    }

    public NewsPortalMediaNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        start();
    }


    /**
     * mSceneCommData and mChannel must be assigned before start(), because every registration key
     * and the inflate check read them.
     */
    public NewsPortalMediaNoView(Context context, SceneCommData sceneCommData, String channel) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mSceneCommData = sceneCommData;
        mChannel = channel;
        start();
    }

    /**
     * The registrations run even when nothing is inflated; view and tab sync are keyed by the MD5
     * of the channel, the others by the raw channel. Methods that touch mListView, mLoading or the
     * panel assume the inflate branch below has run.
     */
    public void start() {
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        if (mSceneCommData.scene > 0 && !TextUtils.isEmpty(mChannel)) {

            inflate(getContext(), R.layout.newssdk_layout_listview_zhongmei, this);

            // 响应绑定的Ｌａｙｏｕｔ
            mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
            mAdapter = new NewsPortalListAdapter(getContext());
            mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
            mZhongmeiNormal = (LinearLayout) findViewById(R.id.ll_portal_zhongmei);
            mZhongmeiAdd = (TextView) findViewById(R.id.text_portal_addzhongmei);
            mZhongmeiAdd.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5), Color.parseColor("#d6d6d6"), 0, false));

            mListView.setAdapter(mAdapter);

            mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh(boolean pullAuto) {
                    // Pull refreshes use action 0, like every request in this view, and pass the
                    // auto-pull flag through to the response message.
                    requestNews(0, pullAuto);

                    ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_pull", "&channel=imedia");
                }
            });
            // Only pull-down refresh is offered; there is no load-more at the bottom.
            mListView.setPullLoadEnable(false);
            mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Queued page-view reports are flushed when scrolling stops, not on every
                    // frame.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mListView == null || mAdapter == null) {
                        return;
                    }
                    // Each visible position is checked on every scroll callback; pv_added ensures
                    // a template is queued at most once, and only the listed apull and mv template
                    // types are queued.
                    for (int i = 0; i < visibleItemCount; i++) {
                        TemplateBase template = mAdapter.getPosTemplate(firstVisibleItem + i);
                        if (template != null && !template.pv_reported && !template.pv_added && (template instanceof TemplateApullApp
                                || template instanceof TemplateApullMv
                                || template instanceof TemplateApullNews
                                || template instanceof TemplateApullActivity
                                || template instanceof TemplateApullTongCheng
                                || template instanceof TemplateApullInmobi
                                || template instanceof TemplateMvSdk)) {
                            template.pv_added = true;
                            PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel, template);
                        }
                    }
                }
            });

            initTheme();

            firstRequestNews();
        }
    }

    @Override
    public void remove(TemplateBase template) {
        // The template's own scene, subscene and channel locate the stored list, and the list
        // returned after the removal replaces the adapter's data.
        List<TemplateBase> list = ChannelStatusSync.removeData(template.scene, template.subscene, template.channel, template);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void jump2Top() {
        this.mListView.setSelection(0);
    }

    public void jump2TopAndRefresh() {
        jump2Top();
        // jump2Top runs first, so the refresh starts with the list at position 0.
        this.mListView.manualRefresh(false);
    }

    /**
     * Hides the list, the empty panel and any error view behind the spinner, and marks the load as
     * first so that either the response or the timeout ends the full-screen state.
     */
    public void firstRequestNews() {
        if (DEBUG) {
            Log.d(TAG, "firstRequestNews");
        }

        mFirstRequested = true;

        mListView.setVisibility(View.GONE);
        mZhongmeiNormal.setVisibility(View.GONE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }

        mLoading.startLoading();
        mLoading.setVisibility(View.VISIBLE);
        requestNews(0, false);
    }

    private void requestNews(int act, final boolean bAutoRefresh) {
        if (DEBUG) {
            Log.d(TAG, "reuestNews");
        }
        final int action = act;

        // 启动超时控制
        Message msg = mHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = action;
        mHandler.sendMessageDelayed(msg, 6000L);

        // 发出请求
        String htm = MediaUpdateCount.getRequestHtm(getContext());
        // An empty stored value is sent as "0".
        if (TextUtils.isEmpty(htm)) {
            htm = "0";
        }
        // A token is sent only when the user is not logged in; the cookie is built in both cases.
        final String token = LoginUtil.isLogin(getContext()) ? null : TokenUtil.getToken(getContext());
        final String cookie = LoginUtil.buildCookie(getContext());

        RequestManager.requestMedia(getContext(), mSceneCommData, action, mChannel, token, cookie, htm, new RequestManager.Listener() {

            @Override
            public void onResponse(RequestBase request, List<TemplateBase> templates, int scene) {
                // correctCheck runs before the emptiness test, so the size check sees the list as
                // it is after that call.
                ContainerFactory.correctCheck(templates);
                if (templates != null && templates.size() > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LoopHandler.MSG_ON_RESPONSE;
                    msg.obj = templates;
                    msg.arg1 = action;
                    msg.arg2 = bAutoRefresh ? 1 : 0;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Message msg) {
        // An empty list from handleResponse's caller cannot reach here, since requestNews posts
        // only non-empty lists.
        if (msg == null || msg.obj == null) {
            return;
        }
        List<TemplateBase> templates = (List<TemplateBase>) msg.obj;
        // The flag is cleared here, so a timeout that fires later for this load only ends a pull
        // refresh instead of showing the error view.
        if (mFirstRequested) {
            mFirstRequested = false;
            mAdapter.refreshList(templates);
            mAdapter.notifyDataSetChanged();

            mListView.setVisibility(View.VISIBLE);
            mLoading.stopLoading();
            mLoading.setVisibility(View.GONE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.refreshList(templates);
            mAdapter.notifyDataSetChanged();

            mListView.refreshFinish();
        }
        // Example: a one-item list holding a TemplateMedia with no related media switches to the
        // empty panel; a two-item list, or one item of another type, leaves the list as just
        // filled.
        if (templates.size() == 1 && templates.get(0) instanceof TemplateMedia) {
            final TemplateMedia media = (TemplateMedia) templates.get(0);
            // 只有一条TemplateMedia且没有关联自媒体的情况
            if (media.native_relative_media == null) {
                mLoading.stopLoading();
                mLoading.setVisibility(View.GONE);

                mZhongmeiNormal.setVisibility(View.VISIBLE);
                // Tapping the empty panel hides it and shows the spinner again. It re-requests
                // without going through firstRequestNews, but sets mFirstRequested as a first load.
                mZhongmeiNormal.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mZhongmeiNormal.setVisibility(View.GONE);
                        mLoading.startLoading();
                        mLoading.setVisibility(View.VISIBLE);
                        mFirstRequested = true;
                        requestNews(0, false);
                    }
                });

                mListView.setVisibility(View.GONE);

                // Opens media.url, passing the scene data as JSON under
                // "extra_key_scene_comm_data" when it exists, then reports the tap.
                mZhongmeiAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        if (mSceneCommData != null) {
                            bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                        }
                        ActionJump.actionJumpUrl(getContext(), media.url, bundle);

                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "guanzhu", "&where=guanzhu_channel");
                    }
                });

                // From now on onResume reloads through firstRequestNews.
                mEmptyIsShowing = true;
            }
        }
    }

    /**
     * A timeout during a first load shows the error view; during a refresh it only ends the pull
     * indicator. A response that arrives after the error view is shown still reveals the list,
     * because mFirstRequested stays true until handleResponse runs.
     */
    private void handleTimeout(Message msg) {
        if (msg != null) {
            // 请求超时提示网络异常
            if (mFirstRequested) {
                showNetError();
            } else {
                mListView.refreshFinish();
            }
        }
    }

    private void showNetError() {
        if (mNoDataView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept in mNoDataView
            // and reused on later errors.
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        mListView.setVisibility(View.GONE);
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Registered only on the error view, so a tap retries with a full first load.
        firstRequestNews();
    }

    /**
     * The weak reference lets the view be collected while messages are still queued; messages for
     * a collected view are dropped.
     */
    static class LoopHandler extends Handler {
        public final static int MSG_ON_RESPONSE = 0;
        public final static int MSG_REQUEST_TIME_OUT = 1;
        private final WeakReference<NewsPortalMediaNoView> outer;

        public LoopHandler(NewsPortalMediaNoView outer) {
            this.outer = new WeakReference<NewsPortalMediaNoView>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsPortalMediaNoView outerClass = outer.get();
            if (outerClass == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_RESPONSE:
                    // All pending timeouts are removed before the response is handled, so a
                    // response within 6 seconds keeps the error view from appearing.
                    this.removeMessages(MSG_REQUEST_TIME_OUT);
                    outerClass.handleResponse(msg);
                    break;
                case MSG_REQUEST_TIME_OUT:
                    outerClass.handleTimeout(msg);
                    break;
            }
        }
    }

    // 控制生命周期

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume");
        }

        // Only the selected tab reloads: with the empty panel shown it goes back to the
        // full-screen spinner, otherwise it refreshes quietly.
        if (mIsShowing) {
            if (mEmptyIsShowing) {
                firstRequestNews();
            } else {
                requestNews(0, false);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFocus(boolean hasFocus) {

    }

    @Override
    public void onTimer() {

    }

    // 支持新闻上方的动画
    private Animation createHeaderAnimation() {
        // Slides the view horizontally from one width left of its place to one width right, with
        // no vertical movement, over 3 seconds, restarting without end at constant speed.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(3000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }


    // 支持自媒体未读按钮
    public static void addMediaNo(String id) {
        // Adding an id that is already present leaves a single entry, so the red dot depends on
        // distinct ids.
        mMediaNo.put(id, id);
    }

    public static void removeMedia(String id) {
        mMediaNo.remove(id);
    }

    public static void clearMediaNo() {
        mMediaNo.clear();
    }

    public static boolean showMediaRedDot() {
        // True when at least one id is present, e.g. after addMediaNo("a") and before
        // removeMedia("a") or clearMediaNo().
        return mMediaNo.size() > 0;
    }

    private void initTheme() {
        // Applies the scene's current theme during setup through the same path used for later
        // theme changes.
        this.onThemeChanged(ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene), ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
    }

    @Override
    public void onThemeChanged(int themeId, int theme) {
        if (DEBUG) {
            Log.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        }

        TypedArray a = getContext().obtainStyledAttributes(theme, R.styleable.NewsSDKTheme);
        if (a != null) {
            Drawable divider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            // If the theme leaves an attribute unset, the color resource and the literal colour
            // are used instead.
            int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, getResources().getColor(R.color.common_font_color_5));
            int bgColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            mZhongmeiAdd.setTextColor(color);

            // The divider Drawable has already been read, so the array can be recycled before the
            // list uses it.
            a.recycle();

            mListView.setDivider(divider);
            // Divider thickness is half a dp, converted to pixels for this screen's density.
            mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5f));
        }
    }

    @Override
    public void onTabSelected(int position, String channel) {
        // An empty channel never matches, so that view never reloads or counts as showing. A first
        // load that is still pending is restarted in full; otherwise the selection triggers a
        // quiet refresh.
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(channel)) {
            if (mFirstRequested) {
                firstRequestNews();
            } else {
                requestNews(0, false);
            }
            mIsShowing = true;
        } else {
            mIsShowing = false;
        }
    }
}

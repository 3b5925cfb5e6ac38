/*
 * Shows one news channel as a pull-to-refresh list and keeps it filled, either from the
 * per-channel store in ChannelStatusSync or from network requests made through PolicyApply.
 * start() builds the list, wires its refresh, next-page and scroll listeners, and registers the
 * view with the scene sync and theme registries; show() (reached from onTabSelected) then picks
 * cached data or a request. requestNews hands results, empty replies and a 6-second timeout to
 * LoopHandler, which runs response handling, tip pops, auto refresh and pv reports in order on the
 * handler's thread. Per-channel enter, refresh and cache-clean timestamps live in
 * SceneChannelStatus, and scroll positions live in a static map shared by every instance.
 */
package com.qihoo360.newssdk.page.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.control.PvReportManager;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.SceneChannelStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPortalSingleView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface, RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "NewsPortalSingleView";
    /**
     * Keyed by channel id alone, so views for the same channel in different scenes read and
     * overwrite one saved position; filled on every scroll state change and read back in
     * showRequestData.
     */
    private static Map<String, Integer> mChannelScrollPos = new HashMap<>();
    public RefreshListView mListView;
    public String mChannel;
    /**
     * Delayed messages posted here call back into this view; the handler holds it only weakly, so
     * a collected view makes pending messages do nothing.
     */
    private final LoopHandler mHandler = new LoopHandler(this);
    private View mNoDataView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;
    private RelativeLayout mPopView;
    private TextView mPopText;
    private NewsPortalListAdapter mAdapter;
    private LoadingView mLoading;
    /**
     * Channels in this list get the video divider with no height override; filled in start(), so
     * it is empty until start() gets past its early return.
     */
    private List<String> mNoDividerListChannel = new ArrayList<>();
    public SceneCommData mSceneCommData = new SceneCommData();
    private SecondLevelHeader mSecondLevel;
    private TemplateChannel mChannelObj;
    protected String mCurrentHitChannel;
    /**
     * Set in every constructor; onScroll compares against it so scroll reports are sent only once
     * the view is more than 10 seconds old.
     */
    private long mCreateTs = 0;

    public NewsPortalSingleView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    public NewsPortalSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * mChannel is taken from channelObj.channelId and stays null when channelObj is null, which
     * makes start() return before building any child views.
     */
    public NewsPortalSingleView(Context context, SceneCommData sceneCommData, TemplateChannel channelObj) {
        super(context);
        this.setOrientation(VERTICAL);
        mCreateTs = System.currentTimeMillis();
        mSceneCommData = sceneCommData;
        mChannelObj = channelObj;
        if (mChannelObj != null) {
            mChannel = channelObj.channelId;
        }
    }

    /**
     * Must run before show(), the theme callback or any method that touches mListView, mAdapter,
     * mLoading or the pop views, since those are only assigned after the early return below. The
     * sync and theme registrations happen first, even for a scene or channel that is then
     * rejected.
     */
    public void start() {
        if (DEBUG) Log.d(TAG, "start channel=" + mChannel);

        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);

        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);

        // With a non-positive scene or empty channel the view stays registered but empty, and
        // every list field is still null.
        if (mSceneCommData.scene <= 0 || TextUtils.isEmpty(mChannel)) {
            return;
        }

        // Appended on each call, so calling start() twice duplicates entries; contains() in
        // onThemeChanged still behaves the same.
        mNoDividerListChannel.add("duanzi");
        mNoDividerListChannel.add("pic");
        mNoDividerListChannel.add("beauty");
        mNoDividerListChannel.add("video");
        mNoDividerListChannel.add("photoGallery");

        // Inflates the list layout directly into this LinearLayout, so the findViewById calls
        // below search the new children.
        inflate(getContext(), R.layout.newssdk_layout_listview, NewsPortalSingleView.this);
        mListView = findViewById(R.id.lv_portal_fragment);
        mListView.setReportData(mSceneCommData, mChannel);

        mAdapter = new NewsPortalListAdapter(getContext());
        mLoading = findViewById(R.id.news_listview_loading);
        mPopText = findViewById(R.id.news_portal_pop_text);
        mPopView = findViewById(R.id.news_portal_pop_text_parent);

        mListView.setAdapter(mAdapter);
        // Has to follow the lookups above because onThemeChanged writes to mListView, mPopText,
        // mPopView and mAdapter.
        initTheme();

        // With forceRequestFirst the spinner stays hidden here, and showRequestData also skips
        // starting it for that case.
        if (!mSceneCommData.forceRequestFirst) {
            mLoading.setVisibility(VISIBLE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(GONE);
        }

        if (!mSceneCommData.enablePullToRefresh) {
            mListView.setPullRefreshEnable(false);
        }

        // Pull refresh uses action 1; the listener's enterSoon flag travels as bAutoRefresh into
        // handleResponse, where a true value allows the cache clean-up that action 0 always gets.
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean enterSoon) {
                NewsPortalSingleView.this.requestNews(1, enterSoon);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_pull", "&channel=" + mChannel);
            }
        });
        mListView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                NewsPortalSingleView.this.requestNews(2, false);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_slip", "&channel=" + mChannel);
            }
        });
        mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Going idle flushes the pv reports queued by onScroll for ad templates that came
                // into view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                }
                // Saved on every state change, not only on idle, so the position restored later is
                // the last one seen here.
                mChannelScrollPos.put(mChannel, mListView.getFirstVisiblePosition());

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListView != null && mAdapter != null) {
                    for (int i = 0; i < visibleItemCount; i++) {
                        TemplateBase pos = mAdapter.getPosTemplate(firstVisibleItem + i);
                        // pv_added keeps a template from being queued twice while it stays on
                        // screen; templates already marked pv_reported are skipped as well.
                        if (pos != null && !pos.pv_reported && !pos.pv_added) {
                            // Only these ad and promotion template types are queued for pv
                            // reporting; plain news items never are.
                            if (pos instanceof TemplateApullApp
                                    || pos instanceof TemplateApullMv
                                    || pos instanceof TemplateApullNews
                                    || pos instanceof TemplateApullActivity
                                    || pos instanceof TemplateApullTongCheng
                                    || pos instanceof TemplateMvSdk
                                    || pos instanceof TemplateGdt
                                    || pos instanceof TemplateApullInmobi
                                    || pos instanceof TemplateAdx
                            ) {
                                pos.pv_added = true;
                                PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel, pos);
                            }
                        }
                    }
                }

                // Math.abs of the elapsed milliseconds; for example a view created 12 000 ms ago
                // passes, so every later onScroll call sends a scroll report.
                if (Math.abs(System.currentTimeMillis() - mCreateTs) > 10000) {
                    PvReportManager.reportScroll(getContext(), mSceneCommData);
                }
            }
        });
        mListView.setSelection(0);

        // The earlier isEmpty check guarantees mChannel is non-null here.
        if (mSceneCommData.enableInviewSearchbar && mChannel.equals("youlike")) {
            addSecondLevelSearchHeader();
        }
        // A sub-channel header is added only when the channel object has at least one sub-channel;
        // both headers can appear together.
        if (mChannelObj != null && mChannelObj.subChannel_list != null && mChannelObj.subChannel_list.size() > 0) {
            addSecondLevelHeader(mChannelObj.subChannel_list);
        }
    }

    /**
     * The header gets the scene's theme style at creation, and onThemeChanged forwards later theme
     * switches to it.
     */
    private void addSecondLevelHeader(List<SubChannel> subChannelList) {
        mListView.setHeaderDividersEnabled(true);
        mSecondLevel = new SecondLevelHeader(getContext(), subChannelList, mSceneCommData, ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
        mListView.addHeaderBelowRefresh(mSecondLevel);
    }

    private void addSecondLevelSearchHeader() {
        mListView.setHeaderDividersEnabled(true);
        // Inflated with a null parent, which is why explicit layout params are set a few lines
        // below.
        RelativeLayout searchHeader = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_secord_level_search, null);
        LinearLayout searchParent = searchHeader.findViewById(R.id.search_parent);
        TextView searchtext = searchHeader.findViewById(R.id.search_text);
        if (CloudDisplayControl.userCustomSerarchContent && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            searchtext.setText(CloudDisplayControl.searchContent);
        }
        searchParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 15), 0, Color.parseColor("#cdf5f5f3"), false));
        // Fixed 40dp height with full width, converted to pixels for the current density.
        searchHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 40)));
        mListView.addHeaderBelowRefresh(searchHeader);
        // Tapping the search box opens the search page for this scene and reports the tap with
        // "where=top".
        searchParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionJump.actionJumpSearch(getContext(), mSceneCommData);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "opensearch", "&where=top");
            }
        });
    }

    /**
     * Returns true when the list is missing, has no content rows, or sits exactly at the top.
     * Example: adapter count 3 with 1 header and 1 footer leaves 1 content row, so the result
     * depends on the first visible position being 0 and the first child's top being 0.
     */
    public boolean enableIntentcept() {
        if (mListView == null) return true;

        // Subtracts header and footer views so a list holding only headers, such as the
        // second-level bars, still counts as empty.
        if (mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount() == 0) {
            return true;
        }

        return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0;
    }

    /**
     * Runs each time this channel's tab is selected, so the cache-or-request decision is made
     * again on every selection.
     */
    public void show() {
        if (DEBUG) Log.d(TAG, "newinit --> show");
        if (DEBUG) Log.d(TAG, "show channel =" + mChannel);
        showRequestData();
    }

    /**
     * Stamps each news item with the current time in native_keep_top_timestamp, then lets
     * ChannelStatusSync merge them at the top. The adapter is only refreshed when the merged list
     * is non-empty; a null newsList is still passed to addTopData.
     */
    public void refreshOnTop(List<TemplateBase> newsList) {
        if (newsList != null && newsList.size() > 0) {
            for (TemplateBase templateBase : newsList) {
                if (templateBase instanceof TemplateNews) {
                    ((TemplateNews) templateBase).native_keep_top_timestamp = System.currentTimeMillis();
                } else if (templateBase instanceof TemplateApullNews) {
                    ((TemplateApullNews) templateBase).native_keep_top_timestamp = System.currentTimeMillis();
                }
            }
        }
        List<TemplateBase> list = ChannelStatusSync.addTopData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, newsList);
        if (list != null && list.size() > 0) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves from cache when forceRequestFirst is off and the channel was last entered less than
     * cleanCacheTime seconds ago; otherwise it requests. Example: cleanCacheTime 1800 gives 1 800
     * 000 ms, so an entry 600 000 ms ago uses the cache.
     */
    private void showRequestData() {
        if (DEBUG) Log.d(TAG, "newinit --> important ------> showRequestData");

        final long now = System.currentTimeMillis();
        String sceneChannelId = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long lastTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), sceneChannelId);
        long deltaTime = Math.abs(now - lastTime);
        if (DEBUG) Log.d(TAG, "showRequestData now:" + now + " lastTime:" + lastTime + " deltaTime:" + deltaTime);
        if (!mSceneCommData.forceRequestFirst && deltaTime < mSceneCommData.cleanCacheTime * 1000L) {
            // The first show after firstEntered loads only 12 cached items and clears the flag, so
            // later shows load up to 300.
            int size = 300;
            if (mSceneCommData.firstEntered) {
                size = 12;
                mSceneCommData.firstEntered = false;
            }
            List<TemplateBase> list = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, size);
            if (list != null && list.size() > 0) {
                mAdapter.refreshList(list);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(GONE);

                // Below KitKat a layout pass is requested again 10 ms after the new data is set.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    }, 10);
                }
                // Restores the position saved by the scroll listener for this channel, if any.
                if (mChannelScrollPos.get(mChannel) != null) {
                    mListView.setSelection(mChannelScrollPos.get(mChannel).intValue());
                }
            } else {
                // An empty cache falls back to an action-0 request with the spinner on, even
                // inside the cache window.
                requestNews(0, false);

                mLoading.startLoading();
                mLoading.setVisibility(VISIBLE);
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(GONE);
                }
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
            }
        } else {
            requestNews(0, false);
            // The spinner is started only without forceRequestFirst, mirroring the choice made in
            // start().
            if (!mSceneCommData.forceRequestFirst) {
                mLoading.startLoading();
                mLoading.setVisibility(VISIBLE);
            }
            if (mNoDataView != null) {
                mNoDataView.setVisibility(GONE);
            }
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }

        // Recorded after the decision above, so this show's timestamp affects only the next one.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), sceneChannelId, now);
        // requestNews stamps the last-refresh time just before this check, so an auto refresh can
        // normally only fire on the cached path.
        this.autoRefreshCheck();
        // The first pv report waits 3 seconds so the list has had time to lay out its visible
        // rows.
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_FIRST_PV_REPORT, 3000);
    }

    @Override
    public void remove(TemplateBase templateBase) {
        // Removes the item from the store picked by the template's own scene, subscene and
        // channel, then shows the list that call returns; the adapter is null if start() returned
        // early.
        List<TemplateBase> list = ChannelStatusSync.removeData(templateBase.scene, templateBase.subscene, templateBase.channel, templateBase);
        if (mAdapter != null) {
            mAdapter.refreshList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void jump2Top() {
        mListView.setSelection(0);
    }

    /**
     * Scrolls to the top and starts the list's own refresh with false; autoRefresh does the same
     * with true.
     */
    public void jump2TopAndRefresh() {
        jump2Top();
        mListView.manualRefresh(false);
    }

    private void autoRefresh() {
        if (DEBUG) Log.d(TAG, "autoRefresh");
        jump2Top();
        mListView.manualRefresh(true);
    }

    /**
     * Collects visible containers whose templates are one of the ad types and not yet pv_reported,
     * then sends them as the first report; the list may be empty and is still passed on.
     */
    private void handleFirstPvReport() {
        if (DEBUG) Log.d(TAG, "handleFirstPvReport");
        List<TemplateBase> list = new ArrayList<TemplateBase>();
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mListView.getChildAt(i);
            if (v != null && DEBUG) Log.d(TAG, "v:" + v);
            if (v != null && DEBUG) Log.d(TAG, "v isSee:" + isSee(v));
            // Only children that are ContainerBase and that isSee places on screen are considered.
            if (v != null && v instanceof ContainerBase && isSee(v)) {
                TemplateBase base = ((ContainerBase) v).getTemplate();
                if (base != null && !base.pv_reported) {
                    if (base instanceof TemplateApullApp
                            || base instanceof TemplateApullMv
                            || base instanceof TemplateApullNews
                            || base instanceof TemplateApullActivity
                            || base instanceof TemplateApullTongCheng
                            || base instanceof TemplateMvSdk
                            || base instanceof TemplateGdt
                            || base instanceof TemplateApullInmobi
                            || base instanceof TemplateAdx
                    ) {
                        list.add(base);
                    }
                }
            }
        }
        PvReportManager.doFirstReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel, list);
    }

    /**
     * Sent 200 ms after a refresh response to flush pv reports queued for the new rows.
     */
    private void handleRefreshPvReport() {
        if (DEBUG) Log.d(TAG, "handleRefreshPvReport");
        PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
    }

    /**
     * Stamps the last-refresh time, arms a 6-second timeout carrying the action, and passes the
     * newest and oldest showtime among the TemplateNews in the adapter. Example: showtimes 0, 500,
     * 300 give lastTime 500 and firstTime 300; the leading 0 is replaced because both bounds are
     * still 0 when 500 arrives.
     */
    private void requestNews(int action, boolean bAutoRefresh) {
        long currTime = System.currentTimeMillis();
        String sceneChannelId = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);

        SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), sceneChannelId, currTime);

        Message message = mHandler.obtainMessage();
        message.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        message.arg1 = action;
        // Cancelled when MSG_ON_RESPONSE or MSG_ON_RESPONSE_EMPTY_DATA is handled; removeMessages
        // drops every pending timeout, including those from other requests still in flight.
        mHandler.sendMessageDelayed(message, 6000);

        long lastTime = 0;
        long firstTime = 0;
        List<TemplateBase> list = mAdapter.getList();
        if (list != null && list.size() > 0) {
            for (TemplateBase base : list) {
                if (base != null && base instanceof TemplateNews) {
                    TemplateNews news = (TemplateNews) base;

                    if (lastTime == 0 && firstTime == 0) {
                        lastTime = news.showtime;
                        firstTime = news.showtime;
                    }

                    if (lastTime < news.showtime) {
                        lastTime = news.showtime;
                    }

                    // Showtimes of 0 or below never become the lower bound.
                    if (firstTime > news.showtime && news.showtime > 0) {
                        firstTime = news.showtime;
                    }
                }
            }
        }

        // Results go through mHandler, so adapter and view updates run on the handler's thread
        // whatever thread the policy listener is called on.
        PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, action, mChannel, lastTime, firstTime, new PolicyApply.PolicyListener() {
            @Override
            public void onResponse(List<TemplateBase> list) {
                // correctCheck runs before the size check, so the emptiness test sees the list as
                // it stands afterwards.
                ContainerFactory.correctCheck(list);
                if (list != null && list.size() > 0) {
                    Message message = mHandler.obtainMessage();
                    message.what = LoopHandler.MSG_ON_RESPONSE;
                    message.obj = list;
                    message.arg1 = action;
                    message.arg2 = bAutoRefresh ? 1 : 0;
                    // Example: a first item requested 300 ms ago gives deltaTime 300, so the
                    // message is sent after 700 ms; at 1000 ms or more it is sent at once.
                    long deltaTime = System.currentTimeMillis() - list.get(0).requestTs;
                    // keep the response visible for at least one second after the request
                    if (deltaTime < 1000L) {
                        mHandler.sendMessageDelayed(message, 1000L - deltaTime);
                    } else {
                        mHandler.sendMessage(message);
                    }
                    reportToutiaonum(list);
                } else if (action == 1) {
                    // An empty pull refresh reports a timeout text when offline and a no-more text
                    // otherwise, delivered after 1 second and acted on only if the timeout is
                    // still pending.
                    Message message = mHandler.obtainMessage();
                    if (!NetUtil.isConnected(getContext())) {
                        message.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_time_out);
                    } else {
                        message.obj = getResources().getString(R.string.news_portal_title_bar_pop_text_no_more);
                    }
                    message.what = LoopHandler.MSG_ON_RESPONSE_EMPTY_DATA;
                    message.arg1 = action;
                    mHandler.sendMessageDelayed(message, 1000);
                } else if (action == 0) {
                    // An empty first load falls back to up to 300 cached items and cancels the
                    // timeout; if the cache is empty too, nothing is done and the timeout later
                    // shows the error view. An empty next-page reply posts nothing and waits for
                    // the timeout.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<TemplateBase> list = ChannelStatusSync.getInitData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                            if (list != null && list.size() > 0) {
                                if (mHandler.hasMessages(LoopHandler.MSG_REQUEST_TIME_OUT)) {
                                    mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
                                }
                                mAdapter.refreshList(list);
                                mAdapter.notifyDataSetChanged();
                                mListView.setVisibility(VISIBLE);
                                mLoading.stopLoading();
                                mLoading.setVisibility(GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Schedules an auto refresh 1 second later when the last refresh is older than autoRefreshTime
     * seconds, and stamps the refresh time at once so a repeat check does not fire again. Example:
     * autoRefreshTime 600 gives 600 000 ms, so a refresh 900 000 ms ago triggers it.
     */
    private void autoRefreshCheck() {
        String sceneChannelId = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastRefreshTime = SceneChannelStatus.getLastRefreshSceneChannelTs(getContext(), sceneChannelId);
        long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);
        if (DEBUG) Log.d(TAG, "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime);
        if (autoRefreshDeltaTime > mSceneCommData.autoRefreshTime * 1000L) {
            if (DEBUG) Log.d(TAG, "autoRefreshCheck refresh");
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_AUTO_REFRESH, 1000);

            SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), sceneChannelId, now);
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }
        // Written even when no refresh is scheduled; showRequestData also writes the same
        // timestamp just before calling this.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), sceneChannelId, now);
    }

    /**
     * Merges the network list into the channel store and updates the list per action: 0 replaces
     * content and hides the spinner and error view, 1 updates and pops a count, 2 updates and ends
     * the page load.
     */
    private void handleResponse(Message message) {
        if (DEBUG) Log.d(TAG, "handleResponse");
        if (message != null && message.obj != null) {
            List<TemplateBase> list = (List<TemplateBase>) message.obj;
            int action = message.arg1;
            boolean bAutoRefresh = message.arg2 == 1;
            // Taken before the merge, so the pop shows how many items the server sent, not the
            // merged size.
            int count = list.size();

            if (DEBUG) Log.d(TAG, "handleResponse action:" + action + " autoRefresh:" + message.arg2 + " count:" + count);

            // clear cache (contains action == default)
            if (action == 0 || (action == 1 && bAutoRefresh)) {
                long now = System.currentTimeMillis();
                String sceneChannelId = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                // Cleans at most once per cleanCacheTime window: a reply of 5 or more items clears
                // the stored data before merging, while a smaller reply only trims it to 300.
                // Example: 3 new items keep up to 300 old ones.
                if (Math.abs(now - SceneChannelStatus.getLastCleanCacheTs(getContext(), sceneChannelId)) > mSceneCommData.cleanCacheTime * 1000L) {
                    SceneChannelStatus.setLastCleanCacheTs(getContext(), sceneChannelId, now);
                    if (list.size() >= 5) {
                        ChannelStatusSync.removeAllData(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                    } else {
                        ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                    }
                }
            }

            // Broadcasts the reply size, action, scene and subscene locally; any failure while
            // sending is ignored so the list update below still happens.
            if (list != null) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.qihoo360.newssdk.REFRESH_SUCCESS");
                    intent.putExtra("size", list.size());
                    intent.putExtra("action", action);
                    intent.putExtra("scene", mSceneCommData.scene);
                    intent.putExtra("subscene", mSceneCommData.subscene);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } catch (Throwable e) {
                }
            }

            // refreshNetData merges by action and returns the full list the adapter should show.
            list = ChannelStatusSync.refreshNetData(mSceneCommData.scene, mSceneCommData.subscene, mChannel, action, list);

            if (action == 0) {
                mAdapter.refreshList(list);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(GONE);
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(GONE);
                }
                // The count pop after a first load is skipped when forceRequestFirst is set, since
                // no spinner was shown for it.
                if (!mSceneCommData.forceRequestFirst) {
                    mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);

                    Message msgPop = Message.obtain();
                    msgPop.what = LoopHandler.MSG_SHOW_POP;
                    msgPop.arg1 = count;
                    mHandler.sendMessage(msgPop);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    }, 10);
                }
            } else if (action == 1) {
                mAdapter.refreshList(list);
                mAdapter.notifyDataSetChanged();

                // Drops any pending pop so only the newest count is shown.
                mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);

                Message msgPop = Message.obtain();
                msgPop.what = LoopHandler.MSG_SHOW_POP;
                msgPop.arg1 = count;
                mHandler.sendMessage(msgPop);
            } else if (action == 2) {
                mAdapter.refreshList(list);
                mAdapter.notifyDataSetChanged();
                // 1 ends a successful page load; the timeout path passes 2 instead.
                mListView.loadFinish(1);
            }

            if (action == 1) {
                mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_REFRESH_PV_REPORT, 200);
            }

        }
    }

    /**
     * Shows the text carried by the message, or the default no-more text when it is null or empty,
     * through the count-0 branch of showPop.
     */
    private void handleResponseEmptyData(Message message) {
        String tips = null;
        if (message.obj != null) {
            tips = (String) message.obj;
        }

        showPop(tips, 0);
    }

    /**
     * The action saved with the timeout decides the outcome: 1 shows the timeout pop, 0 shows the
     * full error view, any other value ends the page load with 2.
     */
    private void handleTimeout(Message message) {
        if (DEBUG) Log.d(TAG, "handleTimeout");
        if (message != null) {
            int action = message.arg1;
            if (action == 1) {
                showPop(null, -1);
            } else if (action == 0) {
                showNetError();
            } else {
                mListView.loadFinish(2);
            }
        }
    }

    /**
     * count above 0 shows the count with a scale animation, 0 shows the given tips or the default
     * no-more text, -1 shows the timeout text, and any other negative value does nothing. Each
     * shown pop schedules a close after 1 second, replacing an earlier one.
     */
    private void showPop(String tips, int count) {
        if (count > 0) {
            mPopView.setVisibility(VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text, Integer.toString(count)));
            mPopView.clearAnimation();

            final AnimatorSet animatorSet = new AnimatorSet();
            // Text scales from 0.8 to 1.05 and settles at 1.0 over 300 ms on both axes.
            animatorSet.playTogether(ObjectAnimator.ofFloat(mPopText, View.SCALE_X, 0.8f, 1.05f, 1.0f), ObjectAnimator.ofFloat(mPopText, View.SCALE_Y, 0.8f, 1.05f, 1.0f));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(300);
            animatorSet.start();

            mListView.refreshFinishAndShowTip();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (count == 0) {
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(tips)) {
                mPopText.setText(tips);
            } else {
                mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more));
            }

            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (count == -1) {
            mListView.refreshFinishAndShowTip();
            mPopView.setVisibility(VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out));

            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        }
    }

    /**
     * Slides the pop up by its own height over 300 ms and sets it GONE at once, then lets the list
     * finish its refresh state.
     */
    private void closePop() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        mPopView.startAnimation(animation);
        mPopView.setVisibility(GONE);

        mListView.refreshFinish();
    }

    /**
     * Inflates the error stub on first use only; afterwards mNoDataView is non-null and is just
     * made visible again. Connected shows only the editor image, offline shows the net-error image
     * with its text.
     */
    private void showNetError() {
        if (mNoDataView == null) {
            ViewStub newsNoDataStub = findViewById(R.id.vs_net_error);
            mNoDataView = newsNoDataStub.inflate();
            mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
            mNoDataTxt = (TextView) findViewById(R.id.no_data_txt);
            mNoDataView.setVisibility(View.VISIBLE);
            // The error view is the only view given this click listener, so onClick acts as a
            // retry.
            mNoDataView.setOnClickListener(this);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.GONE);
            mNoDataImg.setImageResource(R.drawable.in_the_editor);
        } else {
            mNoDataImg.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.newssdk_icon_net_error);
        }

        mListView.setVisibility(View.GONE);
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Retry from the error view: hides it, starts the spinner and makes a fresh action-0 request.
     */
    @Override
    public void onClick(View v) {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        mLoading.startLoading();
        mLoading.setVisibility(View.VISIBLE);
        requestNews(0, false);
    }


    public String getChannel() {
        return mChannel;
    }

    @Override
    public void onPause() {
        if (DEBUG) Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.d(TAG, "onResume");

        // Only the view whose channel matches the last selected tab runs the auto refresh check on
        // resume; mChannel must be non-null here.
        if (mChannel.equals(mCurrentHitChannel)) {
            this.autoRefreshCheck();
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onBackPressed() {
        if (DEBUG) Log.d(TAG, "onBackPressed");
        return false;
    }

    @Override
    public void onFocus(boolean focus) {
        if (DEBUG) Log.d(TAG, "onFocus");
    }

    @Override
    public void onTimer() {
        if (DEBUG) Log.d(TAG, "onTimer");
    }

    /**
     * Records the selected channel for onResume, then runs show() only on the view whose channel
     * matches.
     */
    @Override
    public void onTabSelected(int i, String channel) {
        if (DEBUG) Log.d(TAG, "newinit --> onTabSelected position[" + i + "] channel:" + channel);
        mCurrentHitChannel = channel;
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(channel)) {
            this.show();
        }
    }

    private void initTheme() {
        onThemeChanged(ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene), ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene));
    }

    /**
     * Reads the list dividers and tip colours from the theme's typed array, using fixed colour
     * defaults when an attribute is absent, and recycles the array before applying them. Needs
     * start() to have built the list and pop views.
     */
    @Override
    public void onThemeChanged(int themeid, int themeStyle) {
        if (DEBUG) Log.d(TAG, "channel " + mChannel + " themeRStyle chanege");
        TypedArray a = getResources().obtainTypedArray(themeStyle);
        Drawable imageDivider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        Drawable videoDivider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider_video);
        int tipFontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 2592726);
        int tipBgColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 13953781);
        a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);

        a.recycle();

        // Channels in the no-divider list get the video divider and keep its own height; others
        // get the image divider at 0.5dp.
        if (mNoDividerListChannel.contains(mChannel)) {
            mListView.setDivider(videoDivider);
        } else {
            mListView.setDivider(imageDivider);
            mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5f));
        }

        mPopText.setTextColor(tipFontColor);
        mPopView.setBackgroundColor(tipBgColor);

        if (mSecondLevel != null) {
            mSecondLevel.onThemeChanged(themeStyle);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A view counts as seen when its top screen y is strictly between 0 and the screen height. If
     * getLocationOnScreen throws, location stays at 0, so the view counts as not seen; a row whose
     * top is exactly 0 is also excluded.
     */
    private boolean isSee(View v) {
        boolean result = false;
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (Throwable e) {
        }
        if (location[1] > 0 && location[1] < NewsSDK.getScreenHeight()) {
            result = true;
        }
        return result;
    }

    /**
     * Counts the TtNewsItem entries and sends one report using the first such item, with the count
     * in ext. Example: three such items send "&ext=3"; none sends nothing.
     */
    private void reportToutiaonum(List<TemplateBase> list) {
        if (list != null && list.size() > 0) {
            int num = 0;
            TtNewsItem newsItem = null;
            for (TemplateBase b : list) {
                if (b instanceof TtNewsItem) {
                    newsItem = newsItem == null ? (TtNewsItem) b : newsItem;
                    num++;
                }
            }
            if (newsItem != null) {
                ReportManager.ReportTTNormal(getContext(), newsItem, "show", "reitemn", "list", "&ext=" + num);
            }
        }
    }

    public void manualLoadMore() {
        if (mListView != null) {
            mListView.manualLoadMore();
        }
    }

    /**
     * Requests a refresh directly as action 1 without starting the list's pull-refresh animation,
     * unlike jump2TopAndRefresh.
     */
    public void manualRefresh() {
        if (DEBUG) {
            LogX.logDebug("NewsPortalSingleView", "manualRefresh in portalsingleview");
        }
        this.requestNews(1, false);
    }

    /**
     * Codes for every deferred step of this view. Built with the no-argument Handler constructor,
     * so it runs on the looper of the thread that created the view.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_CLOSE_POP = 2;
        public static final int MSG_SHOW_POP = 3;
        public static final int MSG_AUTO_REFRESH = 4;
        public static final int MSG_FIRST_PV_REPORT = 5;
        public static final int MSG_REFRESH_PV_REPORT = 6;
        public static final int MSG_ON_RESPONSE_EMPTY_DATA = 7;
        private final WeakReference<NewsPortalSingleView> outer;

        public LoopHandler(NewsPortalSingleView outer) {
            this.outer = new WeakReference<NewsPortalSingleView>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            final NewsPortalSingleView outerInstance = outer.get();
            if (outerInstance != null) {
                switch (msg.what) {
                    case MSG_ON_RESPONSE:
                        // The timeout is cleared before handling so a late timeout cannot undo a
                        // successful response.
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        outerInstance.handleResponse(msg);
                        break;
                    case MSG_REQUEST_TIME_OUT:
                        outerInstance.handleTimeout(msg);
                        break;
                    case MSG_CLOSE_POP:
                        outerInstance.closePop();
                        // After handling, further queued copies of this message are removed, so
                        // duplicates collapse into one run; the other single-shot cases below do
                        // the same.
                        removeMessages(MSG_CLOSE_POP);
                        break;
                    case MSG_SHOW_POP:
                        outerInstance.showPop(null, msg.arg1);
                        removeMessages(MSG_SHOW_POP);
                        break;
                    case MSG_AUTO_REFRESH:
                        outerInstance.autoRefresh();
                        removeMessages(MSG_AUTO_REFRESH);
                        break;
                    case MSG_FIRST_PV_REPORT:
                        outerInstance.handleFirstPvReport();
                        removeMessages(MSG_FIRST_PV_REPORT);
                        break;
                    case MSG_REFRESH_PV_REPORT:
                        outerInstance.handleRefreshPvReport();
                        removeMessages(MSG_REFRESH_PV_REPORT);
                        break;
                    case MSG_ON_RESPONSE_EMPTY_DATA:
                        // Acted on only while a timeout is still pending; if the timeout already
                        // fired, its tip stands and this message is ignored.
                        if (hasMessages(MSG_REQUEST_TIME_OUT)) {
                            removeMessages(MSG_REQUEST_TIME_OUT);
                            outerInstance.handleResponseEmptyData(msg);
                        }
                        break;
                }
            }
        }
    }

}

/*
 * Shows a city-based news channel as a vertical list page. start() inflates the list layout,
 * registers this view with the sync hubs and the theme manager, and wires the list listeners;
 * show() then loads weather for the shown city and either displays cached channel items or
 * requests fresh ones. Network replies, request timeouts, the count pop-up, auto refresh, weather
 * headers and the first ad pv report are all delivered as LoopHandler messages, and each news
 * request arms a 6 second timeout that its response cancels. onTabSelected picks which city code
 * becomes the channel and may open a window-level tip offering to switch to the located city.
 * start() must run before show() and before any list event, because those paths use the views,
 * adapter and handler state that start() creates.
 */
package com.qihoo360.newssdk.page.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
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
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalListAdapter;
import com.qihoo360.newssdk.page.sync.ChannelStatusSync;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.pref.SceneChannelStatus;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.ui.common.LoadingView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.ContainerWeather;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page for one channel keyed by mChannel, which on the local tab is replaced by a city code; the
 * implemented interfaces let the sync hubs call back into it for removal, tab selection, lifecycle
 * and theme changes.
 */
public class NewsPortalLocalView extends LinearLayout implements View.OnClickListener, ThemeChangeInterface,
        RemoveSync.IRemoveAble, TabControlInterface, ViewControlInterface {
    private static final String TAG = "NewsPortalLocalView";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Holds this view only weakly, so delayed messages queued by requests, pop-ups and weather
     * loads do not keep a discarded page alive.
     */
    private final LoopHandler mHandler = new LoopHandler(this);
    /**
     * Channel key used raw for ChannelStatusSync, RemoveSync, theme and SceneChannelStatus keys,
     * and as an MD5 for ViewStatusSync and TabStatusSync; onTabSelected may overwrite it with a
     * city code.
     */
    protected String mChannel;
    protected RefreshListView mListView;
    /**
     * Replaced by the constructor's argument; start() only builds the list when its scene is above
     * zero.
     */
    protected SceneCommData mSceneCommData = new SceneCommData();
    private SecondLevelHeader mSecondLevel;
    private RelativeLayout mPopView;
    private TextView mPopText;
    private LoadingView mLoading;
    private NewsPortalListAdapter mAdapter;
    /**
     * Inflated lazily from a ViewStub the first time showNetError runs, so every other use checks
     * it for null first.
     */
    private View mNoDataView;
    private ImageView mNoDataImg;
    private TextView mNoDataTxt;
    /**
     * Creation time; onScroll sends no scroll report until more than 10 seconds have passed since
     * it.
     */
    private long mCreateTs;
    private TextView mTvSelectCity;
    private View mSelectCity;
    private View mSelectDivider;
    private View mHeaderSelectDivider;
    private TemplateChannel mChannelObj;
    /**
     * Set only when this view's channel is the selected tab; onResume runs the auto refresh check
     * only while it equals mChannel.
     */
    protected String mCurrentHitChannel;
    /**
     * Static, so one pull-down on any instance affects the weather decision in every instance;
     * cleared by backFromCiryList and by a new-day weather request.
     */
    private static boolean hasPullDown = false;
    /**
     * Set by backFromCiryList so the next loadWeatherInfo call requests weather unconditionally,
     * then cleared there.
     */
    private boolean backFromCity = false;
    /**
     * Guards against adding the city header twice; addHeaderWeatherView clears it when the city
     * header is dropped so a pull refresh can add it back.
     */
    private boolean mHasAddHeaderView;
    private TextView mHeaderSelectCity;
    private View mNoLocationSelectCity;
    private TemplateWeather mTemplateWeather;
    /**
     * The tip view added to the WindowManager, kept so the tip buttons and onDestroy can remove
     * it; null while no tip is showing.
     */
    private View mLocationTipView;
    /**
     * Static weather cache keyed by template uniqueid, filled by addHeaderWeatherView and read by
     * loadRequestWeather through the request id stored per city.
     */
    private static HashMap<String, TemplateWeather> templateWeathers = new HashMap<String, TemplateWeather>();

    /**
     * Leaves the default scene data and a null channel, so start() skips inflating the list
     * because the channel is empty.
     */
    public NewsPortalLocalView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * Takes the channel id from the channel object; with a null channel object mChannel stays null
     * and start() builds no list.
     */
    public NewsPortalLocalView(Context context, SceneCommData sceneCommData, TemplateChannel channel) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        mCreateTs = System.currentTimeMillis();
        mSceneCommData = sceneCommData;
        mChannelObj = channel;
        if (this.mChannelObj != null) {
            mChannel = channel.channelId;
        }
        mCreateTs = System.currentTimeMillis();
    }

    /**
     * Registration with the five hubs happens before the scene and channel check, so it runs even
     * when no list is built; onTabSelected calls this again after switching to a city code, which
     * registers the new key as well.
     */
    public void start() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "start channel=" + mChannel);
        }
        // ViewStatusSync and TabStatusSync are keyed by the MD5 of the channel while the other
        // hubs get the raw channel string, so code looking this view up must hash the same way.
        ViewStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        TabStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, Md5Util.md5(mChannel), this);
        ThemeManager.registerSceneThemeChangeByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);
        if (mSceneCommData.scene > 0 && !TextUtils.isEmpty(mChannel)) {
            // Attaches the local list layout directly under this LinearLayout; every later
            // findViewById in this class searches that inflated tree.
            inflate(getContext(), R.layout.newssdk_layout_listview_local, this);
            mListView = (RefreshListView) findViewById(R.id.lv_portal_fragment);
            mListView.setReportData(mSceneCommData, mChannel);
            mTvSelectCity = (TextView) findViewById(R.id.tv_select_city);
            mSelectDivider = findViewById(R.id.v_local_divider);
            mAdapter = new NewsPortalListAdapter(getContext());
            mLoading = (LoadingView) findViewById(R.id.news_listview_loading);
            mPopText = (TextView) findViewById(R.id.news_portal_pop_text);
            mPopView = (RelativeLayout) findViewById(R.id.news_portal_pop_text_parent);
            mSelectCity = findViewById(R.id.rl_select_city);
            mNoLocationSelectCity = findViewById(R.id.rl_select_city_no_location);
            // The adapter starts empty and the loading view stays visible until showRequestData or
            // handleResponse puts data in and hides it.
            mListView.setAdapter(mAdapter);
            mLoading.setVisibility(View.VISIBLE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }
            // 不可以下拉时刷新
            if (!mSceneCommData.enablePullToRefresh) {
                mListView.setPullRefreshEnable(false);
            }
            setListener();
            // Checks both the list and the flag because start() can run a second time for the same
            // view, which would otherwise add a second city header.
            if (!mListView.hasAddHeaderView() && !mHasAddHeaderView) {
                addHeaderView();
                mHasAddHeaderView = true;
            }
            // Runs last because onThemeChanged colors the list, pop-up, selector and header views
            // created above.
            initTheme();
        }
    }

    //add select city view
    private void addHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_local_header, this, false);
        mHeaderSelectCity = (TextView) headerView.findViewById(R.id.tv_header_select_city);
        mHeaderSelectDivider = headerView.findViewById(R.id.v_header_divider);
        mListView.addHeaderAndShow(headerView);
        headerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle options = new Bundle();
                options.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), options);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });
    }

    /**
     * Handles MSG_SHOW_WEATHER_INFO on the handler thread: the first template is cast to
     * TemplateWeather, cached in the static map by uniqueid for loadRequestWeather, and shown as
     * the weather header if none is present yet.
     */
    private void addHeaderWeatherView(Message msg) {
        if (msg != null) {
            List<TemplateBase> objList = (List<TemplateBase>) msg.obj;
            if (objList != null && objList.size() > 0) {
                mTemplateWeather = (TemplateWeather) objList.get(0);
                templateWeathers.put(mTemplateWeather.uniqueid, mTemplateWeather);
                ContainerWeather weatherView = new ContainerWeather(getContext(), mTemplateWeather);
                // The hasAddHeaderWeatherView check keeps repeated weather messages from stacking
                // several weather headers.
                if (weatherView != null && !mListView.hasAddHeaderWeatherView()) {
                    mListView.addHeaderWeatherAndShow(weatherView);
                }
            }
            // Once a weather header is present, the other header views are dropped and the flag
            // cleared, so the weather header takes the place of the city header; this also runs
            // when the message carried no weather but an earlier header remains.
            if (mListView.hasAddHeaderWeatherView()) {
                mListView.removeHeaderAllViews();
                mHasAddHeaderView = false;
            }
        }
    }

    /**
     * Expects a stored show city, since loadWeatherInfo reads its cityCode and name; the weather
     * load runs before the list decision, but both only start work and return.
     */
    public void show() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "show channel =" + mChannel);
        }
        //加载天气信息
        CityModel selectCity = LocalPrefHelper.getShowCity(getContext());
        loadWeatherInfo(selectCity);
        // 展示缓存或者是自动刷新
        showRequestData();
    }

    /**
     * Chooses between cache and network by the time since this channel was last entered, then
     * stamps the entry time, checks auto refresh and schedules the first pv report 3 seconds
     * later.
     */
    private void showRequestData() {

        long now = System.currentTimeMillis();
        String channelKey = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long lastTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), channelKey);
        // Math.abs keeps the gap positive even if the stored time is later than the current clock.
        long deltaTime = Math.abs(now - lastTime);

        if (DEBUG) {
            Log.d("NewsPortalLocalView", "showRequestData now:" + now + " lastTime:" + lastTime + " deltaTime:"
                    + deltaTime);
        }

        // cleanCacheTime is in seconds and is widened to long before multiplying; for example 600
        // gives 600000 ms, so a gap of 400000 ms shows the cache and a gap of 700000 ms requests
        // anew.
        if (deltaTime < (((long) mSceneCommData.cleanCacheTime) * 1000)) {
            // Reads the cached channel items with 300 as the size argument, the same figure
            // cutToSize uses in handleResponse.
            List<TemplateBase> currentData = ChannelStatusSync.getInitData(mSceneCommData.scene,
                    mSceneCommData.subscene, mChannel, 300);
            if (currentData != null && currentData.size() > 0) {
                // 展示缓存
                mAdapter.refreshList(currentData);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(View.GONE);

                // Below KitKat a second layout pass is requested 10 ms after the list content is
                // replaced.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NewsPortalLocalView.this.requestLayout();
                        }
                    }, 10);
                }
                //有缓存数据时不显示当前城市和定位失败
                mSelectCity.setVisibility(View.GONE);
            } else {
                // 展示无数据，界面，同时主动请求数据，缓存是空的，所以等待请求回来 MSG_ON_RESPONSE 后更新UI
                // 请求回来的都是全新的数据，没有离线数据，不需考虑clean cache
                requestNews(0, false);
                mLoading.startLoading();
                mLoading.setVisibility(View.VISIBLE);
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
            }
        } else {
            // 展示无数据，界面，同时主动请求数据，缓存是空的，所以等待请求回来 MSG_ON_RESPONSE 后更新UI
            // 请求回来的都是全新的数据，没有离线数据，不需考虑clean cache
            requestNews(0, false);
            mLoading.startLoading();
            mLoading.setVisibility(View.VISIBLE);
            if (mNoDataView != null) {
                mNoDataView.setVisibility(View.GONE);
            }
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }
        // Written after the decision so the next call measures from this entry; autoRefreshCheck
        // writes the same time again.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), channelKey, now);
        // requestNews has just stamped the refresh time on the network paths, so the gap seen here
        // is near zero and no auto refresh is queued; only the cache path can trigger one.
        autoRefreshCheck();
        // Delayed so the list has time to lay out its rows before handleFirstPvReport checks which
        // ad rows are on screen.
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_FIRST_PV_REPORT, 3 * 1000);
    }

    /**
     * Stamps each news item with the current time as its keep-top time before ChannelStatusSync
     * merges the list at the top; the adapter is only replaced when the merged result is
     * non-empty.
     */
    public void refreshOnTop(List<TemplateBase> templateList) {

        if (templateList != null && templateList.size() > 0) {
            for (TemplateBase template : templateList) {
                if (template instanceof TemplateNews) {
                    ((TemplateNews) template).native_keep_top_timestamp = System.currentTimeMillis();
                }
            }
        }

        List<TemplateBase> newDataList = ChannelStatusSync.addTopData(mSceneCommData.scene, mSceneCommData.subscene,
                mChannel, templateList);
        if (newDataList != null && newDataList.size() > 0) {
            mAdapter.refreshList(newDataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void remove(TemplateBase templateToBeRemoved) {
        List<TemplateBase> newDataList = ChannelStatusSync.removeData(templateToBeRemoved.scene,
                templateToBeRemoved.subscene, templateToBeRemoved.channel, templateToBeRemoved);
        if (mAdapter != null) {
            mAdapter.refreshList(newDataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs mListView, so it may only be called after start() built the list.
     */
    public void jump2Top() {
        mListView.setSelection(0);
    }

    /**
     * Same steps as autoRefresh except that manualRefresh receives false instead of true.
     */
    public void jump2TopAndRefresh() {
        jump2Top();
        mListView.manualRefresh(false);
    }

    private void autoRefresh() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "autoRefresh");
        }
        jump2Top();
        mListView.manualRefresh(true);
    }

    /**
     * Callers use type 0 for the initial load (show and retry), 1 for pull refresh and 2 for the
     * next page. The method stamps the refresh time, arms a timeout carrying the type, sends the
     * newest and oldest showtime of the shown news to PolicyApply, and turns its reply into
     * handler messages.
     */
    private void requestNews(final int type, final boolean bAutoRefresh) {
        long now = System.currentTimeMillis();
        String channelKey = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), channelKey, now);

        Message msg = mHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = type;
        // After 6000 ms handleTimeout acts on the type in arg1 unless MSG_ON_RESPONSE or an
        // empty-data reply removed this message first.
        mHandler.sendMessageDelayed(msg, 1000 * 6);

        // The first news item seeds both bounds; later items raise the max and lower the min only
        // with a positive showtime. Showtimes 500, 0, 300 give max 500 and min 300; 0, 200 give
        // 200 and 200 because both bounds are still zero when 200 arrives; no news items give 0
        // and 0.
        long maxShowTime = 0;
        long minShowTime = 0;
        List<TemplateBase> currentData = mAdapter.getList();
        if (currentData != null && currentData.size() > 0) {
            for (TemplateBase template : currentData) {
                if (template != null && template instanceof TemplateNews) {
                    TemplateNews news = (TemplateNews) template;
                    if ((maxShowTime == 0) && (minShowTime == 0)) {
                        maxShowTime = news.showtime;
                        minShowTime = news.showtime;
                    }
                    if (maxShowTime < news.showtime) {
                        maxShowTime = news.showtime;
                    }
                    if ((minShowTime > news.showtime) && (news.showtime > 0)) {
                        minShowTime = news.showtime;
                    }
                }
            }
        }
        PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, type, mChannel, maxShowTime, minShowTime,
                new PolicyApply.PolicyListener() {
                    @Override
                    public void onResponse(List<TemplateBase> templateList) {

                        // Every reply, including an empty one, passes through
                        // ContainerFactory.correctCheck before its size is inspected.
                        ContainerFactory.correctCheck(templateList);

                        if (templateList != null && templateList.size() > 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = LoopHandler.MSG_ON_RESPONSE;
                            msg.obj = templateList;
                            msg.arg1 = type;
                            // arg2 carries the auto refresh flag as 1 or 0 alongside the type in
                            // arg1.
                            msg.arg2 = bAutoRefresh ? 1 : 0;

                            // Holds the reply until at least one second after the first template's
                            // requestTs: a request made 400 ms ago is delivered after 600 more ms,
                            // one made 1500 ms ago at once.
                            long delta = System.currentTimeMillis() - templateList.get(0).requestTs;
                            if (delta < 1000) {
                                mHandler.sendMessageDelayed(msg, 1000 - delta);
                            } else {
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // An empty pull refresh shows a time-out text when offline and a
                            // no-more text when online, one second later; the handler only shows
                            // it if the timeout is still pending.
                            if (type == 1) {
                                Message msg = mHandler.obtainMessage();
                                if (!NetUtil.isConnected(NewsPortalLocalView.this.getContext())) {
                                    msg.obj = getResources().getString(
                                            R.string.news_portal_title_bar_pop_text_time_out);
                                } else {
                                    msg.obj = getResources().getString(
                                            R.string.news_portal_title_bar_pop_text_no_more);
                                }
                                msg.what = LoopHandler.MSG_ON_RESPONSE_EMPTY_DATA;
                                msg.arg1 = type;
                                mHandler.sendMessageDelayed(msg, 1000);
                            } else if (type == 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<TemplateBase> currentData = ChannelStatusSync.getInitData(
                                                mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                                        if (currentData != null && currentData.size() > 0) {
                                            if (mHandler.hasMessages(LoopHandler.MSG_REQUEST_TIME_OUT)) {
                                                mHandler.removeMessages(LoopHandler.MSG_REQUEST_TIME_OUT);
                                            }
                                            // 展示缓存
                                            mAdapter.refreshList(currentData);
                                            mAdapter.notifyDataSetChanged();
                                            mListView.setVisibility(View.VISIBLE);
                                            mLoading.stopLoading();
                                            mLoading.setVisibility(View.GONE);
                                            mSelectCity.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Queues MSG_AUTO_REFRESH one second later when the last refresh is older than autoRefreshTime
     * seconds, and stamps the refresh time at once so an onResume soon after does not queue
     * another; with autoRefreshTime 600 a refresh 700 s ago triggers it and one 500 s ago does
     * not.
     */
    private void autoRefreshCheck() {
        String channelKey = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
        long now = System.currentTimeMillis();
        long lastTime = SceneChannelStatus.getLastRefreshSceneChannelTs(getContext(), channelKey);
        long deltaTime = Math.abs(now - lastTime);

        if (DEBUG) {
            Log.d("NewsPortalLocalView", "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastTime
                    + " autoRefreshDeltaTime:" + deltaTime);
        }

        if (deltaTime > (((long) mSceneCommData.autoRefreshTime) * 1000)) {
            // 展示无数据，界面，同时主动请求数据，缓存是空的，所以等待请求回来 MSG_ON_RESPONSE 后更新UI
            // 请求回来的都是全新的数据，没有离线数据，不需考虑clean cache
            if (DEBUG) {
                Log.d("NewsPortalLocalView", "autoRefreshCheck refresh");
            }
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_AUTO_REFRESH, 1000);
            SceneChannelStatus.setLastRefreshSceneChannelTs(getContext(), channelKey, now);
            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "auto_refresh", null);
        }
        // Written whether or not a refresh was queued, moving the entry time that showRequestData
        // compares with cleanCacheTime.
        SceneChannelStatus.setLastEnterSceneChannelTs(getContext(), channelKey, now);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Message msg) {
        if (msg != null && msg.obj != null) {
            List<TemplateBase> allData = (List<TemplateBase>) msg.obj;
            int updateType = msg.arg1;
            int autoRefreshFlag = msg.arg2;
            // The count shown in the pop-up is the number of items received, taken before the
            // merge, not the number that ended up new in the list.
            int updateSize = allData.size();
            //如果距离上次进入和上次清除缓存的时间都大于cleanCacheTime，则清除缓存
            if (updateType == 1 || updateType == 0) {
                long now = System.currentTimeMillis();
                String channelKey = SceneKeyUtil.getChannelId(mSceneCommData.scene, mSceneCommData.subscene,
                        mChannel);
                long lastEnterTime = SceneChannelStatus.getLastEnterSceneChannelTs(getContext(), channelKey);
                //得到该频道上次清除缓存的时间
                long lastTime = SceneChannelStatus.getLastCleanCacheTs(getContext(), channelKey);
                long deltaTime = Math.abs(now - lastEnterTime);
                long cleanTime = Math.abs(now - lastTime);
                //并且上次缓存清楚大于规定时间
                if ((deltaTime > (((long) mSceneCommData.cleanCacheTime) * 1000))
                        && (cleanTime > (((long) mSceneCommData.cleanCacheTime) * 1000))) {
                    // The clean step runs only when both the last entry and the last clean are
                    // older than cleanCacheTime, and the clean time is stamped before cleaning so
                    // the next reply within that window skips it.
                    SceneChannelStatus.setLastCleanCacheTs(getContext(), channelKey, now);
                    //当上次请求的数据小于5条时，应该先不删除缓存(换成清除300条缓存)
                    if (allData.size() >= 5) {
                        // 更新成本次的数据
                        ChannelStatusSync.removeAllData(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                    } else {
                        ChannelStatusSync.cutToSize(mSceneCommData.scene, mSceneCommData.subscene, mChannel, 300);
                    }
                }
            }
            // 获取，当前最新的数据
            List<TemplateBase> newDataList = ChannelStatusSync.refreshNetData(mSceneCommData.scene,
                    mSceneCommData.subscene, mChannel, updateType, allData);
            if (updateType == 0) {
                mAdapter.refreshList(newDataList);
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                mLoading.stopLoading();
                mLoading.setVisibility(View.GONE);
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }
                // Drops any pop-up still queued so only this reply's count is shown.
                mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
                Message showPopMsg = Message.obtain();
                showPopMsg.what = LoopHandler.MSG_SHOW_POP;
                showPopMsg.arg1 = updateSize;
                mHandler.sendMessage(showPopMsg);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NewsPortalLocalView.this.requestLayout();

                        }
                    }, 10);
                }
                // Once fresh items are shown the city selector bar is hidden, as on the cache path
                // in showRequestData.
                mSelectCity.setVisibility(View.GONE);

            } else if (updateType == 1) {
                mAdapter.refreshList(newDataList);
                mAdapter.notifyDataSetChanged();
                mHandler.removeMessages(LoopHandler.MSG_SHOW_POP);
                Message showPopMsg = Message.obtain();
                showPopMsg.what = LoopHandler.MSG_SHOW_POP;
                showPopMsg.arg1 = updateSize;
                mHandler.sendMessage(showPopMsg);
            } else if (updateType == 2) {
                // Type 2 only appends and closes the footer with loadFinish(1); handleTimeout uses
                // loadFinish(2) for the same footer.
                mAdapter.refreshList(newDataList);
                mAdapter.notifyDataSetChanged();
                mListView.loadFinish(1);
            }
        }
    }

    /**
     * Shows the pop-up with count 0, so a null tip falls back to the no-more string.
     */
    private void handleResponseEmptyData(Message msg) {
        String tip = null;
        if (msg.obj != null) {
            tip = (String) msg.obj;
        }
        showPop(tip, 0);
    }

    /**
     * The request type in arg1 picks the failure display: a time-out pop-up for pull refresh, the
     * net error page for the initial load, and loadFinish(2) on the footer for any other type.
     */
    private void handleTimeout(Message msg) {
        if (msg != null) {
            if (msg.arg1 == 1) {
                showPop(null, -1);
            } else if (msg.arg1 == 0) {
                showNetError();
            } else {
                mListView.loadFinish(2);
            }
        }
    }

    /**
     * Counts above zero show the formatted count with a 300 ms scale bounce from 0.8 through 1.05
     * to 1.0; zero shows the given tip or the no-more text; -1 shows the time-out text; other
     * negatives do nothing. Each shown case replaces any pending close so the pop-up stays for one
     * full second.
     */
    private void showPop(String tip, int newsCount) {
        if (newsCount > 0) {
            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text,
                    Integer.toString(newsCount)));
            mPopView.clearAnimation();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mPopText, View.SCALE_X, 0.8F, 1.05F, 1.0F),
                    ObjectAnimator.ofFloat(mPopText, View.SCALE_Y, 0.8F, 1.05F, 1.0F));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(300);
            animatorSet.start();
            // Ends the list's refresh state with a tip; closePop later calls refreshFinish to
            // complete it.
            mListView.refreshFinishAndShowTip();

            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (newsCount == 0) {
            mListView.refreshFinishAndShowTip();

            mPopView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tip)) {
                mPopText.setText(tip);
            } else {
                mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more,
                        Integer.toString(newsCount)));
            }
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        } else if (newsCount == -1) {
            mListView.refreshFinishAndShowTip();

            mPopView.setVisibility(View.VISIBLE);
            mPopText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out,
                    Integer.toString(newsCount)));
            mPopView.clearAnimation();
            mHandler.removeMessages(LoopHandler.MSG_CLOSE_POP);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_CLOSE_POP, 1000);
        }
    }

    /**
     * Slides the pop-up up by its own height over 300 ms with fillAfter; visibility is set to GONE
     * right after the animation starts.
     */
    private void closePop() {
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        slide.setDuration(300);
        slide.setFillAfter(true);
        mPopView.startAnimation(slide);
        mPopView.setVisibility(View.GONE);
        mListView.refreshFinish();
    }

    /**
     * Inflates the ViewStub only once and wires its click to onClick for a retry. When the network
     * is connected only the in_the_editor image shows; when offline both the net error icon and
     * the text show. The list and loading view are hidden in both cases.
     */
    private void showNetError() {
        if (mNoDataView == null) {
            mNoDataView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
            mNoDataTxt = (TextView) findViewById(R.id.no_data_txt);
            mNoDataView.setVisibility(View.VISIBLE);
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
     * Registered only on the no-data view, so it acts as a retry: it hides the error page, shows
     * the city selector and spinner, repeats the initial load and reloads weather for the shown
     * city.
     */
    @Override
    public void onClick(View v) {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
        mSelectCity.setVisibility(View.VISIBLE);
        mLoading.startLoading();
        mLoading.setVisibility(View.VISIBLE);
        requestNews(0, false);
        CityModel selectCity = LocalPrefHelper.getShowCity(getContext());
        loadWeatherInfo(selectCity);
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * mChannel must be non-null here; the auto refresh check only runs when this channel is the
     * tab last selected.
     */
    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onResume");
        }

        if (mChannel.equals(mCurrentHitChannel)) {
            autoRefreshCheck();
        }
    }

    @Override
    public void onTabSelected(int selectedTabIndex, String selectedTabChannel) {
        // 触发自动刷新逻辑的点位
        if (!TextUtils.isEmpty(mChannel) && mChannel.equals(selectedTabChannel)) {
            mCurrentHitChannel = selectedTabChannel;
            CityModel selectCity = LocalPrefHelper.getSelectCity(getContext());
            CityModel showCity = LocalPrefHelper.getShowCity(getContext());
            CityModel locationCity = NewsSDK.getCityModel();
            CityModel lastLocationCity = LocalPrefHelper.getLastTipCity(getContext());
            if (selectCity == null && showCity == null) {
                // 首次进本地tab，没有选择过也没有展示过城市
                if (locationCity == null) {
                    // 如果这个频道没有请求到城市
                    mNoLocationSelectCity.setVisibility(View.VISIBLE);
                    if (DEBUG) {
                        Log.d("NewsPortalLocalView", "no request location");
                    }
                } else {
                    // 如果获取到了定位城市，将其设为展示城市
                    if (DEBUG) {
                        Log.d("NewsPortalLocalView", "request location = " + locationCity.toJson());
                    }
                    // Here the view runs start() a second time on the new city code, registering
                    // it with the hubs and re-inflating before show().
                    NewsChannelManager.locationChange(locationCity);
                    LocalPrefHelper.setShowCity(getContext(), locationCity.toJsonString());
                    mChannel = locationCity.cityCode;
                    start();
                    show();
                }
            } else {
                String oldChannel = mChannel;
                if (selectCity != null) {
                    mChannel = selectCity.cityCode;
                } else if (showCity != null) {
                    mChannel = showCity.cityCode;
                } else if (locationCity != null) {
                    mChannel = locationCity.cityCode;
                }
                // The tab may still carry the unrenamed "local" key: the city's list needs its own
                // entry before its first answer comes in.
                if (!oldChannel.equals(mChannel)) {
                    ChannelStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                }
                show();
            }
            // 如果当前选择的城市是空，且展示过城市，且当前获取到了城市，且定位城市和已展示城市不同，且如果上次tips 城市不为空，则可以如果定位的城市和上次弹过tip的城市不同，需要弹tips
            if (selectCity == null && showCity != null && locationCity != null && !TextUtils.isEmpty(locationCity.cityCode)) {
                if ((locationCity.cityCode.equals(showCity.cityCode))) {
                    // 定位城市和展示城市同一个，不需要展示location pop。
                } else {
                    // 城市不同的时候，判断是否上次tip的不是这个城市
                    if (lastLocationCity == null || (lastLocationCity != null && !locationCity.cityCode.equals(lastLocationCity.cityCode))) {
                        // 没有tip过这个城市，可以
                        if (DEBUG) {
                            Log.d("NewsPortalLocalView", "change to location pop = " + locationCity.toJson());
                        }
                        LocalPrefHelper.setLastTipCity(getContext(), locationCity.toJsonString());
                        // Adding the tip window can throw, for example when this view has no
                        // window token yet; the failure is swallowed so tab selection still
                        // completes.
                        try {
                            showChangeLocationTip();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }
    }

    // 当切换到本地tab需要判断是否需要弹popup，需要定位的城市非空且和展示的城市不相同
    private void showChangeLocationTip() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        // The panel is tied to this view's window token, so it only works while the view is
        // attached to a window.
        params.token = getWindowToken();
        final ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_local_change_location, null);
        TextView cancel = (TextView) view.findViewById(R.id.tv_local_cancel);
        TextView change = (TextView) view.findViewById(R.id.tv_local_change);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_local_tip_content);
        CityModel locationCity = NewsSDK.getCityModel();
        if (locationCity != null) {
            tvContent.setText(String.format(getContext().getString(R.string.newssdk_local_pop_content), locationCity.name));
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    wm.removeView(view);
                    mLocationTipView = null;
                }
            });
            change.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    wm.removeView(view);
                    mLocationTipView = null;
                    changeToRequestCity();
                    CityModel showCity = LocalPrefHelper.getShowCity(getContext());
                    CityModel lastTipCity = LocalPrefHelper.getLastTipCity(getContext());

                    if (showCity == null) { //首次进行切换
                        // lastTipCity is read back from preferences here; onTabSelected stored it
                        // just before opening the tip.
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-change", "&ext=" + "0_none" + "&where=" + "1_" + lastTipCity.cityCode);

                    } else {
                        loadWeatherInfo(showCity);
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-change", "&ext=" + showCity.cityCode + "&where=" + "1_" + lastTipCity.cityCode);
                    }

                }
            });
            wm.addView(view, params);
            // Kept so cancel, change and onDestroy can remove the same window view.
            mLocationTipView = view;
        }
    }

    // 切换为定位城市的频道，获取最新数据
    // 界面跳转到最新城市的频道上
    // 修改当前展示城市
    private void changeToRequestCity() {
        CityModel locationCity = NewsSDK.getCityModel();
        if (locationCity != null) {
            NewsChannelManager.locationChange(locationCity);
            //当用户点击了popup跳转到定位城市新tab时，此时默认不保存用户当前选择频道，因此只需要设置当前频道到sp即可。
            SceneStatusSync.jumpToChannelInner(mSceneCommData.scene, mSceneCommData.subscene, locationCity.cityCode);
            LocalPrefHelper.setShowCity(getContext(), locationCity.toJsonString());
        }
    }

    /**
     * Applies the theme currently set for this scene, using the same path as a later theme change.
     */
    private void initTheme() {
        onThemeChanged(
                ThemeManager.getThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene),
                ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene)
        );
    }

    @Override
    public void onThemeChanged(int themeId, int themeRStyle) {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "channel " + mChannel + " themeRStyle chanege");
        }
        TypedArray a = getResources().obtainTypedArray(themeRStyle);
        Drawable divider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        int popColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_tip_font_color, 0x278fd6);
        int backColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xd4eaf5);
        a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xFFF5F5F5);
        int newsCardDivider = a.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0x19FFFFFF);
        int selectCity = a.getColor(R.styleable.NewsSDKTheme_newssdk_local_select_city_text_color, 0x66FFFFFF);
        a.recycle();
        mListView.setDivider(divider);
        // The divider height is 0.5 dp converted to pixels for the device density.
        mListView.setDividerHeight(DensityUtil.dip2px(getContext(), 0.5F));
        mPopText.setTextColor(popColor);
        mPopView.setBackgroundColor(backColor);
        // mSecondLevel is only themed when it has been set.
        if (mSecondLevel != null) {
            mSecondLevel.onThemeChanged(themeRStyle);
        }
        mTvSelectCity.setTextColor(selectCity);
        mSelectDivider.setBackgroundColor(newsCardDivider);
        // The header views exist only after addHeaderView has run, so they are themed only then.
        if (mHeaderSelectCity != null && mHeaderSelectDivider != null) {
            mHeaderSelectCity.setTextColor(selectCity);
            mHeaderSelectDivider.setBackgroundColor(newsCardDivider);
        }
        // Rebinds the visible rows so item views pick up the new theme.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts a view as visible only when its top edge is strictly between 0 and the screen height
     * on screen. If getLocationOnScreen throws, the location stays {0, 0} and the view counts as
     * hidden; a top of exactly 0 also counts as hidden.
     */
    private boolean isSee(View view) {
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
        } catch (Throwable e) {
        }
        return !(location[1] <= 0 || location[1] >= NewsSDK.getScreenHeight());
    }

    /**
     * Forces the next weather load to request (backFromCity) and clears the static pull-down flag
     * for every instance.
     */
    public void backFromCiryList() {
        backFromCity = true;
        hasPullDown = false;
    }

    /**
     * Static and holding only a weak reference, so queued messages never keep the view alive; a
     * message whose view has been collected is dropped. It uses the looper of the thread that
     * constructs the view.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0X00;
        public static final int MSG_REQUEST_TIME_OUT = 0x01;
        public static final int MSG_CLOSE_POP = 0x02;
        public static final int MSG_SHOW_POP = 0x03;
        public static final int MSG_AUTO_REFRESH = 0x04;
        public static final int MSG_FIRST_PV_REPORT = 0X05;
        public static final int MSG_ON_RESPONSE_EMPTY_DATA = 0X06;
        public static final int MSG_SHOW_WEATHER_INFO = 0X07;


        private final WeakReference<NewsPortalLocalView> outer;

        public LoopHandler(NewsPortalLocalView outer) {
            this.outer = new WeakReference<NewsPortalLocalView>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsPortalLocalView out = outer.get();
            if (out != null) {
                switch (msg.what) {
                    case MSG_ON_RESPONSE:
                        // A reply cancels the pending timeout first, so a reply that arrives in
                        // time never also shows the failure display.
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        out.handleResponse(msg);
                        break;
                    case MSG_REQUEST_TIME_OUT:
                        out.handleTimeout(msg);
                        break;
                    case MSG_CLOSE_POP:
                        out.closePop();
                        // Removing the same message type after handling drops copies queued
                        // meanwhile, so two close requests close the pop-up once.
                        removeMessages(MSG_CLOSE_POP);
                        break;
                    case MSG_SHOW_POP:
                        out.showPop(null, msg.arg1);
                        removeMessages(MSG_SHOW_POP);
                        break;
                    case MSG_AUTO_REFRESH:
                        out.autoRefresh();
                        removeMessages(MSG_AUTO_REFRESH);
                        break;
                    case MSG_FIRST_PV_REPORT:
                        out.handleFirstPvReport();
                        removeMessages(MSG_FIRST_PV_REPORT);
                        break;
                    // The empty-data tip only shows while the timeout is still pending and
                    // consumes it; if the timeout already fired, its display wins and the tip is
                    // dropped.
                    case MSG_ON_RESPONSE_EMPTY_DATA:
                        // 服务器没结果不要影响loading时的超时请求
                        if (hasMessages(MSG_REQUEST_TIME_OUT)) {
                            removeMessages(MSG_REQUEST_TIME_OUT);
                            out.handleResponseEmptyData(msg);
                        }
                        break;
                    case MSG_SHOW_WEATHER_INFO:
                        out.addHeaderWeatherView(msg);
                        removeMessages(MSG_SHOW_WEATHER_INFO);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Wires pull refresh to type 1 requests, load-next-page to type 2, scroll events to pv
     * reporting, and both city selector bars to the city list page. Must run after the views are
     * found in start().
     */
    private void setListener() {
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean autoRefresh) {
                // A pull refresh replaces the weather header with the city header: the weather
                // header is removed, hasPullDown is set, and the city header is added if the flag
                // allows.
                requestNews(1, autoRefresh);
                if (mListView.hasAddHeaderWeatherView()) {
                    mListView.removeHeaderWeatherAllViews();
                    hasPullDown = true;
                }
                //下拉刷新需要判断是否有selectcity
                if (!mListView.hasAddHeaderView() && !mHasAddHeaderView) {
                    addHeaderView();
                    mHasAddHeaderView = true;
                    // The newly added header needs the current theme colors, so the theme is
                    // applied again.
                    initTheme();
                }
                String ext = "&channel=" + mChannel;
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_pull", ext);
            }
        });
        mListView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                requestNews(2, false);
                String ext = "&channel=" + mChannel;
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "refresh_slip", ext);
            }
        });
        mListView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the ads queued by onScroll are reported for this channel.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    PvReportManager.doReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (mListView != null && mAdapter != null) {
                    for (int i = 0; i < visibleItemCount; i++) {
                        TemplateBase template = mAdapter.getPosTemplate(firstVisibleItem + i);
                        // pv_added marks a template as queued, so scrolling back over it does not
                        // queue it again before it is reported.
                        if (template != null && !template.pv_reported && !template.pv_added) {
                            if (template instanceof TemplateApullApp || template instanceof TemplateApullMv
                                    || template instanceof TemplateApullNews
                                    || template instanceof TemplateApullActivity
                                    || template instanceof TemplateApullTongCheng || template instanceof TemplateMvSdk
                                    || template instanceof TemplateGdt || template instanceof TemplateApullInmobi
                                    || template instanceof TemplateAdx) {
                                template.pv_added = true;
                                PvReportManager.addReport(mSceneCommData.scene, mSceneCommData.subscene, mChannel,
                                        template);
                            }
                        }
                    }
                }
                // 界面创建10秒后才给滑动打点
                if (Math.abs(System.currentTimeMillis() - mCreateTs) > 10 * 1000) {
                    PvReportManager.reportScroll(getContext(), mSceneCommData);
                }
            }
        });
        //选择城市布局点击事件
        mSelectCity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle options = new Bundle();
                options.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), options);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });
        // Shown by onTabSelected when no city is known at all; it opens the city list the same
        // way.
        mNoLocationSelectCity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle options = new Bundle();
                options.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                ActionJump.actionJumpCityListPage(getContext(), options);
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city", "");
            }
        });
    }

    /**
     * Runs 3 seconds after show(): collects ad templates from attached list rows whose top edge is
     * on screen and that are not yet reported, and passes the list, possibly empty, to
     * doFirstReport.
     */
    private void handleFirstPvReport() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "handleFirstPvReport");
        }
        List<TemplateBase> listPvTemplate = new ArrayList<TemplateBase>();
        // 遍历当前显示的列表，找到可以pv上报的adx和api广告
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View v = mListView.getChildAt(i);

            if (v != null && DEBUG) {
                Log.d("NewsPortalLocalView", "v:" + v);
                Log.d("NewsPortalLocalView", "v isSee:" + isSee(v));
            }

            // Only ContainerBase rows carry a template; other child views such as headers are
            // skipped.
            if (v != null && v instanceof ContainerBase && isSee(v)) {
                TemplateBase template = ((ContainerBase) v).getTemplate();
                if (template != null && !template.pv_reported) {
                    if (template instanceof TemplateApullApp || template instanceof TemplateApullMv
                            || template instanceof TemplateApullNews
                            || template instanceof TemplateApullActivity
                            || template instanceof TemplateApullTongCheng
                            || template instanceof TemplateMvSdk || template instanceof TemplateGdt
                            || template instanceof TemplateAdx) {
                        listPvTemplate.add(template);
                    }
                }
            }

        }
        PvReportManager.doFirstReport(getContext(), mSceneCommData.scene, mSceneCommData.subscene, mChannel,
                listPvTemplate);
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onPause");
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onDestroy");
        }
        // Removes the location tip window if it is still open, so it does not outlive this view.
        if (mLocationTipView != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mLocationTipView);
            mLocationTipView = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onBackPressed");
        }
        // Returns false, so back presses are never consumed by this view.
        return false;
    }

    @Override
    public void onFocus(boolean focus) {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onFocus");
        }
    }

    @Override
    public void onTimer() {
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "onTimer");
        }
    }

    /**
     * selectCity must be non-null. sameDay compares today's yyyy-MM-dd string with the date
     * weather was last shown for that city. backFromCity always requests; with a pull-down or
     * first entry, a new day with a city name requests and clears hasPullDown, while on the same
     * day only a first entry without pull-down requests and clears firstEntered; otherwise it
     * always requests. Today's date is stored at the end in every case.
     */
    private void loadWeatherInfo(CityModel selectCity) {
        //请求天气数据
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = sdf.format(now);
        String lastWeatherShowTime = LocalPrefHelper.getCityLastWeatherShowTime(getContext(), selectCity.cityCode);
        boolean sameDay = nowDate.equals(lastWeatherShowTime);
        if (DEBUG) {
            Log.d("NewsPortalLocalView", "nowDate:" + nowDate + " lastWeatherShowTime:" + lastWeatherShowTime);
        }
        if (backFromCity) {
            backFromCity = false;
            loadRequestWeather(selectCity, sameDay);
        } else if (hasPullDown || mSceneCommData.firstEntered) {
            if (sameDay || TextUtils.isEmpty(selectCity.name)) {
                // On a first entry the same day without a pull-down, weather is requested once and
                // firstEntered is cleared, so later calls take the plain request branch.
                if (sameDay && !TextUtils.isEmpty(selectCity.name) && mSceneCommData.firstEntered && !hasPullDown) {
                    mSceneCommData.firstEntered = false;
                    loadRequestWeather(selectCity, sameDay);
                }
            } else {
                loadRequestWeather(selectCity, sameDay);
                hasPullDown = false;
            }
        } else {
            loadRequestWeather(selectCity, sameDay);
        }
        LocalPrefHelper.setCityLastWeatherShowTime(getContext(), selectCity.cityCode, nowDate);
    }


    /**
     * Reuses the cached weather when the last fetch for this city was under 300000 ms (5 minutes)
     * ago on the same day and the static map still holds the template for the stored request id;
     * otherwise it asks the network and resets the city's cache time. A fetch 2 minutes ago on the
     * same day with a map hit posts the cached weather straight to the handler.
     */
    public void loadRequestWeather(CityModel selectCity, boolean sameDay) {
        long now = System.currentTimeMillis();
        Long cityLastWeatherCacheTime = LocalPrefHelper.getCityLastWeatherCacheTime(getContext(), selectCity.cityCode);
        //如果在5分钟以内直接取缓存,且同一天
        //如果在5分钟以外或过了隔天,查询是否有城市缓存的时间,重置缓存时间
        long deltaTime = Math.abs(now - cityLastWeatherCacheTime);

        if (deltaTime < 300000L && sameDay) {
            String lastWeatherId = LocalPrefHelper.getCityLastWeatherReqId(getContext(), selectCity.cityCode);
            List<TemplateBase> objList = new ArrayList<TemplateBase>();
            TemplateWeather currentWeather = templateWeathers.get(lastWeatherId);
            if (currentWeather != null) {
                objList.add(currentWeather);
                Message msg = mHandler.obtainMessage();
                msg.what = LoopHandler.MSG_SHOW_WEATHER_INFO;
                msg.obj = objList;
                mHandler.sendMessage(msg);
            } else {
                //map中缓存为空需要重新获取
                requestWeather(selectCity);
                LocalPrefHelper.setCityLastWeatherCacheTime(getContext(), selectCity.cityCode, now);
            }

        } else {
            //重新获取数据，并且重置城市的最后缓存时间
            requestWeather(selectCity);
            LocalPrefHelper.setCityLastWeatherCacheTime(getContext(), selectCity.cityCode, now);
        }
    }

    /**
     * Posts the reply to the handler even when it is null or empty, where addHeaderWeatherView
     * adds nothing. The first template's uniqueid is stored as the city's request id, the same key
     * addHeaderWeatherView uses in the static map, which lets loadRequestWeather find it later.
     */
    public void requestWeather(final CityModel selectCity) {
        RequestManager.requestWeather(getContext(), selectCity.name, mSceneCommData, new RequestManager.Listener() {
            @Override
            public void onResponse(RequestBase req, List<TemplateBase> templateList, int unused) {
                Message msg = mHandler.obtainMessage();
                msg.what = LoopHandler.MSG_SHOW_WEATHER_INFO;
                msg.obj = templateList;
                mHandler.sendMessage(msg);
                if (templateList != null && templateList.size() > 0 && templateList.get(0) != null) {
                    LocalPrefHelper.setCityLastWeatherReqId(getContext(), selectCity.cityCode, templateList.get(0).uniqueid);
                }

            }
        });
    }
}

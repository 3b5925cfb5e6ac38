/*
 * Embeds a news feed portal inside a host layout. Scene settings come either from XML attributes
 * read in the constructor or from a Bundle passed to manualStart, and both paths fill the shared
 * SceneCommData and push per-scene flags into ThemeManager and GlobalControlManager. innerStart
 * then runs once: it queries remote channel, policy, location and sqid data, registers this view
 * with several sync managers, inflates the layout and creates NewsPortalViewHelper, which most
 * later calls delegate to. Host lifecycle callbacks record an activity status and a focus status.
 * The ten-second LoopHandler timer and showNews read those values to decide whether the view
 * currently counts as visible. Media-number update results travel from a network callback to the
 * handler before the channel red dot is changed.
 */
package com.qihoo360.newssdk.exportui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.support.ApullActionCalc;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.SqidManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.local.LocationManager;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.control.push.PushNewsUtil;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.page.helper.NewsPortalViewHelper;
import com.qihoo360.newssdk.page.helper.NewsPortalWebview;
import com.qihoo360.newssdk.page.sync.ActivityResultSync;
import com.qihoo360.newssdk.page.sync.SceneControlInterface;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.MediaManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.LoginUtil;
import com.qihoo360.newssdk.utils.TokenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景集成主view压缩版
 */
public class NewsEmbedPortalView extends LinearLayout implements
        InViewNewsInterface, ThemeChangeInterface,
        LifeCycleInterface,
        StartInterface,
        ActivityResultSync.IActivityResult,
        SceneControlInterface {

    /**
     * The tag and the debug flag are fixed when the class loads, so every debug log line in this
     * file depends on NewsSDK.isDebug() at that moment.
     */
    private static final String TAG = "NewsEmbedPortalView";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * This counter is static, so one count is shared by every instance. handleTimer
     * post-increments it on each tick and notifies listeners only when the old value is a multiple
     * of six.
     */
    private static int sTimeIndex = 0;

    //场景Id/子场景id
    private final SceneCommData mSceneCommData;

    //当前的UI助手类
    private NewsPortalViewHelper mUiHelper;

    //当前View所在的Activity
    private Activity mActivity;

    // 消息循环处理器
    private final LoopHandler mHandler = new LoopHandler(this);

    // 启动标志位
    private boolean bInited = false;

    // 自动启动标志位
    private boolean bAutoStart = false;

    //Activity状态：0 未设置，1 已创建，2 暂停，3 恢复，4 销毁
    private int mActivityStatus = 0;

    //聚焦状态：0 聚焦，1 非聚焦
    private int mFocusStatus = 0;

    //频道名称
    private String mChannel;

    //场景上方区域百分比
    private int mSceneTitlePos;

    //场景主题(有场景定义，无则为系统默认，范围同资讯)
    private int mSceneTheme;

    //加频道小红点是否展示
    private boolean isNewChannelGuideShow = false;

    /**
     * The code-only constructor reads no attributes and leaves bAutoStart false, so nothing starts
     * on attach and the host must call manualStart with a Bundle.
     */
    public NewsEmbedPortalView(final Context context) {
        super(context);
        mSceneCommData = new SceneCommData();
        setOrientation(VERTICAL);
    }

    /**
     * Delegates to the three-argument constructor with a defStyle of 0, so XML inflation reads
     * attributes and can auto-start.
     */
    public NewsEmbedPortalView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every newssdk_* attribute up front, but copies them into mSceneCommData and enables
     * auto start only when a positive scene id was configured.
     */
    public NewsEmbedPortalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSceneCommData = new SceneCommData();
        setOrientation(VERTICAL);

        //获取xml里配置的值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        // A default of 0 means no scene was set in XML, which fails the scene > 0 check below.
        final int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        final int subScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        final String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        final int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        final int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // A default of 100 matters because showAddNewChannelGuide acts only when the title
        // position is exactly 100.
        final int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);//外部没有透传，默认为100
        // The -1 default is never applied by itself: the theme is written to ThemeManager only
        // when the attribute is actually present.
        final int sceneTheme = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);

        //是否启用下拉刷新
        final boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);

        //是否启用inview搜索框
        final boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);

        //是否在信息流项目的左上角强制不显示"忽略"按钮
        final boolean forceHideIgnoreButton = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);

        //是否在视频信息流项目来到的时候，强制跳转到详情页面播放。
        final boolean forceJumpVideoDetail = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);

        //是否在视频中插信息流项目来到的时候，强制置顶显示
        final boolean forceShowOnTop = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);

        //是否在视频中插信息流项目来到的时候，强制全屏显示
        final boolean forceShowFullscreen = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);

        //是否开启无图模式
        final boolean enableNoImageMode = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);

        //自定义样式的容器宽度
        final int customViewWidth = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        //是否强制没有padding
        final boolean forceIgnorePadding = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        //按场景统计的自定义stype
        final String customStype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        //是否支持频道返回首页
        final boolean supportReturnHome = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_support_return_home, false);
        //自动刷新时间间隔（秒）
        final int autoRefreshTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_auto_refresh_time, 2 * 3600);
        //缓存自动清除时间间隔（秒）
        final int cleanCacheTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_clean_cache_time, 2 * 3600);

        // With no scene or a scene of 0, none of the values read above are kept, bAutoStart stays
        // false, and only manualStart can start the view.
        if (scene > 0) {
            //赋值公共参数
            mSceneCommData.isPortal = true;
            mSceneCommData.scene = scene;
            mSceneCommData.subscene = subScene;
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
            // The root scene starts equal to the configured scene and subscene, while refer values
            // may differ and can later be changed by refreshRefer.
            mSceneCommData.rootScene = scene;
            mSceneCommData.rootSubscene = subScene;
            mSceneCommData.enablePullToRefresh = enablePullToRefresh;
            mSceneCommData.enableInviewSearchbar = enableInviewSearchbar;
            mSceneCommData.customViewWidth = customViewWidth;
            mSceneCommData.forceIgnorePadding = forceIgnorePadding;
            mSceneCommData.supportReturnHome = supportReturnHome;
            mSceneCommData.autoRefreshTime = autoRefreshTime;
            mSceneCommData.cleanCacheTime = cleanCacheTime;
            //按场景统计stype
            if (!TextUtils.isEmpty(customStype)) {
                // A null or empty custom stype falls back to the literal "portal", which
                // manualStart does as well.
                mSceneCommData.stype = customStype;
            } else {
                mSceneCommData.stype = "portal";
            }

            mChannel = channel;
            mSceneTitlePos = sceneTitlePos;

            //场景主题
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                // Writing only when the attribute exists keeps any theme already stored for this
                // scene. The next line then reads the resolved style back from ThemeManager in
                // either case.
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
            }
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            //自定义强制隐藏忽略按钮
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                // Each force flag follows the same rule: an absent attribute leaves the global
                // per-scene setting untouched instead of resetting it to false.
                GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, forceHideIgnoreButton);
            }
            //自定义强制跳转详情页播放
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, forceJumpVideoDetail);
            }
            //强制置顶显示
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, forceShowOnTop);
            }
            //强制全屏播放
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, forceShowFullscreen);
            }
            //开启无图模式
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, enableNoImageMode);
            }

            //允许启动
            bAutoStart = true;
        }

        // Recycling happens last because the hasValue checks above still need the TypedArray.
        a.recycle();
    }

    /*
     *  xml中配置了场景时，挂载到窗口后自动启动
     */
    @Override
    protected void onAttachedToWindow() {
        // innerStart runs on every attach, but its bInited guard turns every attach after the
        // first into a no-op.
        super.onAttachedToWindow();
        if (bAutoStart) {
            innerStart();
        }
    }

    /**
     * Call this before the view starts: mActivity is passed into the helper's constructor in
     * innerStart, so a later call does not reach the helper.
     */
    public void setNewsActivity(Activity activity) {
        mActivity = activity;
    }

    /*
     *  启动初始化
     */
    private void innerStart() {

        // Both the XML path (onAttachedToWindow) and the Bundle path (manualStart) funnel into
        // this method. It performs all registrations and builds mUiHelper.
        if (DEBUG) Log.d(TAG, "innerStart");

        // The start runs once per instance. If the scene is not positive, it returns without
        // setting bInited, so a later call with a valid scene can still start.
        if (bInited || mSceneCommData.scene <= 0) {
            return;
        }

        // 标志位已初始化
        bInited = true;

        // 频道参数检测
        NewsChannelManager.queryNetwork();

        // 策略检测
        PolicyConfig.queryNetwork(false);
        LocationManager.queryNetwork();
        SqidManager.queryNetwork();

        // 首次展示标志位
        mSceneCommData.firstEntered = true;

        // 发起动作计算
        ApullActionCalc.resetAction(mSceneCommData.scene, mSceneCommData.subscene);

        // 消息循环启动
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);

        //注册场景控制回调
        SceneStatusSync.register(mSceneCommData.scene, mSceneCommData.subscene, this);

        // 注册主题改变回调事件
        ThemeManager.registerSceneThemeChange(mSceneCommData.scene, mSceneCommData.subscene, this);

        //注册ActivityResult消息
        ActivityResultSync.register(CityListActivity.class.getSimpleName(), this);

        //注册inview接口
        InViewNewsManager.registerView(this);

        //注册包版上传图片监听
        registerReceiverUploadImage();

        //填充View并初始化引擎
        inflate(getContext(), R.layout.newssdk_page_news_portal_view, this);
        // mUiHelper stays null until this line, so every method below that dereferences it needs
        // the view to have started first.
        mUiHelper = new NewsPortalViewHelper(this, mSceneCommData, getContext(), mActivity);

        //设置top bar显示界限
        mUiHelper.setTitleShowPercent(mSceneTitlePos);

        setOrientation(VERTICAL);

        // Jumps to the configured channel only when one was supplied; otherwise the helper's
        // default channel is kept.
        if (!TextUtils.isEmpty(mChannel)) {
            mUiHelper.jump2Channel(mChannel);
        }

        // Applies the style resolved from ThemeManager in the constructor or in manualStart.
        initTheme(mSceneTheme);
    }

    @Override
    public boolean canJumpToChannel(String channel) {
        if (DEBUG) {
            Log.d(TAG, "canJumpToChannel channel:" + channel);
        }

        // This answer comes from NewsChannelManager directly, so it works even before the view has
        // started.
        return NewsChannelManager.canJump2Channel(channel);
    }

    @Override
    public void jumpToTop(boolean needRefresh) {

        if (DEBUG) {
            Log.d(TAG, "jumpToTop needRefresh:" + needRefresh);
        }

        // Forwards needRefresh to the helper's jump to the current channel.
        mUiHelper.jumpToCurrentChannel(needRefresh);
    }

    @Override
    public void jumpToChannelTop(String channel, boolean needRefresh) {

        if (DEBUG) {
            Log.d(TAG, "jumpToChannelTop channel:" + channel + " needRefresh:" + needRefresh);
        }

        // Only the channel is forwarded to the helper's refresh-and-jump call.
        mUiHelper.refreshAndJump2Channel(channel);
    }

    @Override
    public void manualStart(Bundle parameters) {
        // This is the Bundle-based alternative to XML configuration. It fills the same
        // SceneCommData fields, then starts the view and seeds the channel with initial items.
        if (DEBUG) {
            Log.d(TAG, "manualStart");
        }

        //如果是自动接入的直接去掉
        if (bAutoStart) {
            // A view already configured from XML ignores the whole Bundle, including its initial
            // template list.
            return;
        }

        //获取出常用的参数
        mSceneCommData.scene = NewsExportArgsUtil.fetchScene(parameters);
        mSceneCommData.subscene = NewsExportArgsUtil.fetchSubscene(parameters);
        mSceneCommData.referScene = NewsExportArgsUtil.fetchReferScene(parameters);
        mSceneCommData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(parameters);
        // The root scene is fetched again with the same accessors, so the root always equals the
        // starting scene and subscene.
        mSceneCommData.rootScene = NewsExportArgsUtil.fetchScene(parameters);
        mSceneCommData.rootSubscene = NewsExportArgsUtil.fetchSubscene(parameters);
        mSceneCommData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(parameters);
        mSceneCommData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(parameters);
        mSceneCommData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(parameters);
        mSceneCommData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(parameters);
        mSceneCommData.supportReturnHome = NewsExportArgsUtil.fetchSupportReturnHome(parameters);
        mSceneCommData.autoRefreshTime = NewsExportArgsUtil.fetchAutoRefreshTime(parameters);
        mSceneCommData.cleanCacheTime = NewsExportArgsUtil.fetchCleanCacheTime(parameters);
        // forceRequestFirst can be set only from the Bundle; the XML path has no matching
        // attribute.
        mSceneCommData.forceRequestFirst = NewsExportArgsUtil.fetchForceRequestFirst(parameters);
        //按场景统计stype
        String customStype = NewsExportArgsUtil.fetchCustomStype(parameters);
        if (!TextUtils.isEmpty(customStype)) {
            mSceneCommData.stype = customStype;
        } else {
            mSceneCommData.stype = "portal";
        }

        mChannel = NewsExportArgsUtil.fetchChannel(parameters);
        mSceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(parameters);

        //场景主题
        int theme = NewsExportArgsUtil.fetchSceneTheme(parameters);
        // The keys are checked by their literal names, so only settings present in the Bundle
        // override the per-scene values stored in ThemeManager and GlobalControlManager.
        if (parameters.containsKey("extra_key_scene_theme")) {
            ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, theme);
        }
        mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

        //自定义强制隐藏忽略按钮
        if (parameters.containsKey("extra_key_force_hide_ignore_button")) {
            GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(parameters));
        }
        //自定义强制跳转详情页播放
        if (parameters.containsKey("extra_key_force_jump_video_detail")) {
            GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(parameters));
        }
        //强制置顶显示
        if (parameters.containsKey("extra_key_force_show_on_top")) {
            GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowOnTop(parameters));
        }
        //强制全屏播放
        if (parameters.containsKey("extra_key_force_show_fullscreen")) {
            GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(parameters));
        }
        //开启无图模式
        if (parameters.containsKey("extra_key_enable_no_image_mode")) {
            GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(parameters));
        }

        // This must run before addOnChannelTop below, because that call uses mUiHelper, which is
        // created here.
        innerStart();

        //向此开始方法添加新闻数据(添加到频道栏)
        addOnChannelTop(mChannel, NewsExportArgsUtil.fetchInitialTemplateList(parameters));
    }

    @Override
    public void addOnTop(String jsonStrs) {
        // Seeds the channel that was configured at start; the Bundle overload below unpacks its
        // template list and comes here.
        addOnChannelTop(mChannel, jsonStrs);
    }

    @Override
    public void addOnTop(Bundle bundle) {
        addOnTop(NewsExportArgsUtil.fetchInitialTemplateList(bundle));
    }

    @Override
    public void addOnChannelTop(String channel, String jsonStrs) {

        // Each JSON string is parsed into a TemplateBase and null results are dropped. For
        // example, three strings with one unparsable give a list of two. A null or empty input
        // still passes an empty list to the helper.
        List<TemplateBase> tempList = new ArrayList<>();
        List<String> jsonList = NewsExportArgsUtil.conventJsonStringToListData(jsonStrs);
        if (jsonList != null && jsonList.size() > 0) {
            for (String json : jsonList) {
                TemplateBase temp = TemplateBase.createFromJsonString(json);
                if (temp != null) {
                    tempList.add(temp);
                }
            }
        }

        // A null or empty channel name falls back to the "youlike" channel.
        if (TextUtils.isEmpty(channel)) {
            mUiHelper.addOnTop("youlike", tempList);
        } else {
            mUiHelper.addOnTop(channel, tempList);
        }
    }

    @Override
    public void addOnChannelTop(String channel, Bundle bundle) {
        addOnChannelTop(channel, NewsExportArgsUtil.fetchInitialTemplateList(bundle));
    }

    @Override
    public List<String> getViewDatas() {

        if (DEBUG) {
            Log.d(TAG, "getViewDatas");
        }

        return null;
    }

    /*
     *  关于activity的生命周期控制函数
     */
    @Override
    public void callOnCreate() {

        if (DEBUG) {
            Log.d(TAG, "callOnCreate");
        }

        //记录最新Activity状态：已创建
        mActivityStatus = 1;
    }

    @Override
    public void callOnNewIntent() {

        if (DEBUG) {
            Log.d(TAG, "callOnNewIntent");
        }

        //记录最新Activity状态：已创建
        mActivityStatus = 1;
    }

    @Override
    public void callOnDestroy() {

        if (DEBUG) {
            Log.d(TAG, "callOnDestroy");
        }

        //记录最新Activity状态：销毁
        mActivityStatus = 4;

        // 通知界面生命周期结束
        ViewStatusSync.notifyOnDestroy(mSceneCommData.scene, mSceneCommData.subscene);

        //停止计时
        TimeCalcManager.finish(mSceneCommData, 0);

        //反注册包版上传图片
        unRegisterReceiverUploadImage();
    }

    @Override
    public void callOnPause() {

        if (DEBUG) {
            Log.d(TAG, "callOnPause");
        }

        //记录最新Activity状态：暂停
        mActivityStatus = 2;

        // 通知界面暂停业务
        ViewStatusSync.notifyOnPause(mSceneCommData.scene, mSceneCommData.subscene);

    }

    @Override
    public void callOnResume() {

        if (DEBUG) {
            Log.d(TAG, "callOnResume");
        }

        //记录最新Activity状态：恢复
        mActivityStatus = 3;

        // 通知界面恢复业务
        ViewStatusSync.notifyOnResume(mSceneCommData.scene, mSceneCommData.subscene);

        // The media-number red dot is shown once and its record cleared, so later resumes do not
        // show it again unless the record is set anew.
        if (NewsPortalMediaNoView.showMediaRedDot()) {
            mUiHelper.showMediaNoRedDot(true);
            //清除媒体号红点记录
            NewsPortalMediaNoView.clearMediaNo();
        }
    }

    @Override
    public boolean callOnBackPressed() {

        if (DEBUG) {
            Log.d(TAG, "callOnBackPressed");
        }

        // 通知界面处理backPress
        if (ViewStatusSync.notifyOnBackPressed(mSceneCommData.scene, mSceneCommData.subscene)) {
            return true;
        }

        return false;
    }

    @Override
    public void callOnFocus(boolean isBecomes) {
        if (DEBUG) {
            Log.d(TAG, "callOnBackPressed");
        }
        //聚焦，非聚焦状态记录
        if (isBecomes) {
            // Focus codes: 0 focused, 1 not focused. They matter only when
            // NewsSDK.isSupportFocus() is true.
            mFocusStatus = 0;
        } else {
            mFocusStatus = 1;
        }

        // 通知界面聚焦状态
        ViewStatusSync.notifyOnFocus(mSceneCommData.scene, mSceneCommData.subscene, isBecomes);
    }

    /*
     *  计时检测
     */
    private void handleTimer() {

        if (DEBUG) {
            Log.d(TAG, "handleTimer");
        }

        // Because the increment is post-fix, the notification fires when the old value is 0, 6, 12
        // and so on. At 10 s per tick that is once every 60 s, starting with the first tick.
        if (sTimeIndex++ % 6 == 0) {
            // 每分钟检测系统组件
            ViewStatusSync.notifyOnTimer(mSceneCommData.scene, mSceneCommData.subscene);
        }

        // 判定Activity的显示状态（非暂停、非销毁）
        boolean showValid = ((mActivityStatus != 2) && (mActivityStatus != 4));

        // 如果是多任务聚焦检测
        if (NewsSDK.isSupportFocus()) {
            if (mFocusStatus == 1) showValid = false;//非聚焦，退出
        }

        // 计时模块
        if (showValid) {
            // Each visible tick adds 10000 / 1000 = 10 seconds to slot 0 of this scene's timing.
            TimeCalcManager.addSecond(mSceneCommData, 0, LoopHandler.LOOP_CHECK_TIME / 1000);
        }
    }

    private void showAddNewChannelGuide() {
        // The guide shows at most once per instance. It needs a title position of exactly 100,
        // focus, and no earlier display. It is reached from MSG_NEW_CHANNEL_GUIDE or
        // changeSceneTitlePos.
        if (mSceneTitlePos == 100 && mFocusStatus == 0 && !isNewChannelGuideShow) {
            //有百分之百顶部，聚焦（非聚焦弹出留作屏蔽）未展示过引导
            mUiHelper.showAddNewChannelGuide();
            isNewChannelGuideShow = true;
        }
    }

    /**
     * 处理媒体号更新检测的请求回调
     *
     * @param msg
     */
    private void handleMediaUpdate(Message msg) {

        if (DEBUG) {
            Log.d(TAG, ",media no update response");
        }

        // obj is expected to be the updateTime string posted by doDelayWork's callback; a message
        // without one is ignored.
        if (msg != null && msg.obj != null) {
            String saveTime = (String) msg.obj;

            //保持新的请求记录
            NewsSdkStatus.setLastMediaNoUpdateRequest(getContext(), saveTime);

            NewsChannelManager.addChannelToUpdate("imedia");//插入imedia到顶部
            mUiHelper.showChannelRedDot("imedia", true);//红点显示
            // Resetting the clicked flag to false stops doDelayWork from asking again until the
            // user clicks the new red dot.
            NewsSdkStatus.setMediaNoRedDotClicked(getContext(), false);//清空图标点击状态
        }
    }

    /**
     * 检测媒体号数据更新
     */
    private void doDelayWork() {

        // A query runs only after the previous red dot was clicked. A token is sent only for users
        // who are not logged in (otherwise it stays null), while the cookie is always built.
        if (NewsSdkStatus.getMediaNoRedDotClicked(getContext())) {
            String token = null;
            if (!LoginUtil.isLogin(getContext())) {
                token = TokenUtil.getToken(getContext());
            }
            String cookie = LoginUtil.buildCookie(getContext());
            String lastSaveTime = NewsSdkStatus.getLastMediaNoUpdateRequest(getContext());

            MediaManager.newUpdateMedia(
                    getContext(),
                    lastSaveTime,
                    token,
                    cookie,
                    new MediaManager.ResponseListener() {
                        @Override
                        public void onResponse(RequestBase requestEntity, MediaManager.MediaResponse responseEntity) {
                            if (null != responseEntity) {
                                // New data means errno 0 and data >= 1. The result goes through
                                // mHandler, so handleMediaUpdate runs on the handler's thread
                                // rather than in the network callback.
                                if (responseEntity.errno == 0 && responseEntity.data >= 1) {

                                    //android 客户端收到200返回码，做数据的协议解析收到errno返回0，取data返回1的时候，
                                    //android 客户端认为有新数据，在频道栏，闪存“我家”频道，在我家频道前方闪烁小红点。同时记录返回的saveTime。
                                    final Message msg = mHandler.obtainMessage();
                                    msg.what = LoopHandler.MSG_CHECK_MEDIA_UPDATE;
                                    msg.obj = responseEntity.updateTime;
                                    mHandler.sendMessage(msg);
                                    if (DEBUG) {
                                        Log.d(TAG, ",media no update response and no update");
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 循环处理器
     */
    static class LoopHandler extends Handler {
        // 计时消息
        public static final int MSG_ON_TIMER = 0;

        /**
         * These message codes pick a branch in handleMessage. MSG_ON_TIMER re-posts itself, while
         * the other two run once per message.
         */
        public static final int MSG_NEW_CHANNEL_GUIDE = 1;//加频道引导

        /**
         * Posted from doDelayWork's response listener with the update time in obj.
         */
        public static final int MSG_CHECK_MEDIA_UPDATE = 2;//我家数据更新检测

        // 消息循环调用间隔时间
        public static final int LOOP_CHECK_TIME = 10 * 1000;

        /**
         * The weak reference keeps delayed messages from holding the view alive. The handler is
         * created in a field initializer with no Looper argument, so it uses the looper of the
         * thread that built the view.
         */
        private final WeakReference<NewsEmbedPortalView> outer;

        public LoopHandler(NewsEmbedPortalView outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedPortalView theOuter = outer.get();

            // Once the view has been collected, the message is dropped. Because the re-post below
            // is never reached, the timer chain ends too.
            if (theOuter == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ON_TIMER: {

                    // 移除重复的计时消息
                    removeMessages(MSG_ON_TIMER);

                    // 处理计时循环
                    theOuter.handleTimer();

                    // 发送下一次计时消息
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
                }
                case MSG_NEW_CHANNEL_GUIDE: {
                    theOuter.showAddNewChannelGuide();
                    break;
                }
                case MSG_CHECK_MEDIA_UPDATE: {
                    theOuter.handleMediaUpdate(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void jumpToChannelInner(String channel, boolean needRefresh) {
        mUiHelper.jumpToChannelInner(channel);
    }

    @Override
    public void onThemeChanged(int scene, int theme) {
        // The scene argument is not checked; registration in innerStart already ties this callback
        // to this view's scene.
        mUiHelper.onThemeChanged(theme);
    }

    public void initTheme(int theme) {
        // This is public but uses mUiHelper, so it works only after innerStart.
        mUiHelper.initWithTheme(theme);
    }

    @Override
    public void changeSceneTitlePos(final int percent) {
        // The new percent is stored so showAddNewChannelGuide can test it; setting exactly 100 may
        // show the guide right away if it has not been shown.
        mSceneTitlePos = percent;
        mUiHelper.setTitleShowPercent(percent);
        showAddNewChannelGuide();
    }

    @Override
    public void changeSceneTheme(final int theme) {
        // Negative ids are ignored, which matches the -1 "unset" default used for the XML
        // attribute.
        if (theme >= 0) {
            ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, theme);
        }
    }

    @Override
    public void forceHideIgnoreButton(final boolean enable) {
        // These pass-through setters write the same per-scene GlobalControlManager flags that the
        // constructor and manualStart set at startup. They can therefore change behaviour at run
        // time without restarting.
        GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, enable);
    }

    @Override
    public void forceJumpVideoDetail(final boolean enable) {
        GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, enable);
    }

    @Override
    public void forceShowOnTop(final boolean enable) {
        GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, enable);
    }

    @Override
    public void forceShowFullscreen(final boolean enable) {
        GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, enable);
    }

    @Override
    public void enableNoImageMode(final boolean enable) {
        GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, enable);
    }

    @Override
    public boolean showNews(long taskId, String source) {

        if (DEBUG) {
            Log.d(TAG, "showNews taskId:" + taskId);
            Log.d(TAG, "showNews newsJsonStr:" + source);
            Log.d(TAG, "showNews mActivityStatus:" + mActivityStatus);
            Log.d(TAG, "showNews mFocusStatus:" + mFocusStatus);
        }

        // 判定Activity的显示状态（非暂停、非销毁）
        boolean canShow = ((mActivityStatus != 2) && (mActivityStatus != 4));

        // 如果是多任务聚焦检测
        if (NewsSDK.isSupportFocus()) {
            if (mFocusStatus == 1) canShow = false;
        }

        if (!canShow) {
            return false;
        } else {
            // The return value comes from PushNewsUtil, which receives this view as the target.
            return PushNewsUtil.showNews(getContext(), this, taskId, source);
        }
    }

    @Override
    public void jumpToTopInner(String channel, boolean needRefresh) {
        mUiHelper.jumpToCurrentChannelInner(channel, needRefresh);
    }

    /*
     * 从城市列表返回
     */
    @Override
    public void callback(int resultCode, Bundle extras) {
        // resultCode is not inspected; only the extras are forwarded to the helper.
        mUiHelper.backFromCityList(extras);
    }


    /**
     * 用于修改stype
     *
     * @param stype
     */
    @Override
    public void changeStype(String stype) {
        // Changes the stype that later code reads from the shared SceneCommData.
        mSceneCommData.stype = stype;
    }

    /**
     * 用于修改上传的refer场景
     *
     * @param scene
     */
    @Override
    public void refreshRefer(int scene, int subScene) {
        //修改上传的refer
        if (mSceneCommData != null) {
            // Only the refer pair changes; the root scene and current scene stay as set at start.
            mSceneCommData.referScene = scene;
            mSceneCommData.referSubscene = subScene;
        }
    }

    /**
     * 注册接收上传照片的回调
     */
    public void registerReceiverUploadImage() {
        try {
            IntentFilter filter = new IntentFilter();
            // This action string must match the one sendBrocastUploadImage uses. The receiver
            // object is NewsPortalWebview's static onActivityResultReceiver.
            filter.addAction("ACTION_QIHOO_NEWSDK_UPLOADIMG_ONACTIVITYRESULT");

            getContext().registerReceiver(NewsPortalWebview.onActivityResultReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * 反注册包版上传图片监听
     */
    public void unRegisterReceiverUploadImage() {
        try {
            // Any exception from unregistering is caught and discarded, and the same holds for
            // registering.
            getContext().unregisterReceiver(NewsPortalWebview.onActivityResultReceiver);
        } catch (Exception e) {
        }
    }

    public void sendBrocastUploadImage(int requestCode, int resultCode, Intent data) {
        // The host forwards its onActivityResult data here. The broadcast is rebuilt with the same
        // action so the registered receiver gets requestCode, resultCode and the original Intent
        // as "data".
        Intent intent = new Intent("ACTION_QIHOO_NEWSDK_UPLOADIMG_ONACTIVITYRESULT");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", resultCode);

        intent.putExtra("data", data);

        getContext().sendBroadcast(intent);
    }

    public void setCanScroll(boolean canScroll) {
        // Like the two methods below, this delegates to mUiHelper, so it needs the view to have
        // started.
        mUiHelper.setCanScroll(canScroll);
    }

    public void manualLoadMore() {
        mUiHelper.manualLoadMore();
    }

    public void manualRefresh() {
        if (DEBUG) LogX.logDebug(TAG, "manualRefresh in protalview");
        mUiHelper.manualRefresh();
    }
}

/*
 * Embeds a news feed list that can be configured from XML layout attributes or from a Bundle
 * passed to manualStart, and lets the host app drive it. If the layout gives a scene above zero,
 * the constructor fills mSceneCommData and the feed starts when the view is attached to a window;
 * otherwise nothing starts until manualStart supplies the arguments. Both paths end in innerStart,
 * which runs once per instance: it registers with SceneStatusSync for the channel, starts a
 * repeating one-minute timer, then starts and shows the list. Host lifecycle callbacks, the timer
 * and the per-scene control setters are all forwarded to ViewStatusSync, GlobalControlManager or
 * ThemeManager, keyed by the current scene and subscene.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.page.sync.SceneControlInterface;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The view serves as the lifecycle target, the start target and the scene-control target for the
 * host, so every callback reaches the same mSceneCommData.
 */
public class NewsEmbedListView extends NewsPortalSingleView implements LifeCycleInterface, StartInterface, SceneControlInterface {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "NewsEmbedListView";

    /**
     * Created with the view and started by innerStart. It holds the view weakly, so a pending
     * timer message does not keep a detached view alive.
     */
    private final LoopHandler mHandler = new LoopHandler(this);

    /**
     * Set by the first innerStart call. Later calls from attach or manualStart see it and return
     * without registering again or posting a second timer.
     */
    private boolean bInited = false;
    /**
     * True only when the layout attributes gave a scene above zero. It makes onAttachedToWindow
     * start the feed and makes manualStart ignore its Bundle.
     */
    private boolean bAutoStart = false;

    /**
     * Taken from the layout attribute (default 100) or from the manualStart arguments;
     * changeSceneTitlePos does not change it.
     */
    private int mSceneTitlePos;
    /**
     * Style resource that ThemeManager resolves for the scene and subscene at configuration time.
     */
    private int mSceneTheme;

    public NewsEmbedListView(Context context) {
        super(context);
    }

    public NewsEmbedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each attribute is read with a fallback default. For example, an absent theme gives -1,
        // and absent refresh and cache times give 7200. The values are applied only if a positive
        // scene is given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // A default value here only matters when the attribute is absent, and it is stored only
        // when the scene is positive.
        int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int themeId = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        boolean forceHideIgnoreButton = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        int customViewWidth = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        String customStype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        boolean supportReturnHome = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_support_return_home, false);
        int autoRefreshTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_auto_refresh_time, 7200);
        int cleanCacheTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_clean_cache_time, 7200);

        // A scene of 0 (the default when the attribute is absent) or a negative value leaves every
        // field untouched. The view then waits for manualStart, and the channel stays null.
        if (scene > 0) {
            bAutoStart = true;
            mSceneCommData.scene = scene;
            mSceneCommData.subscene = subscene;
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
            // The root scene and subscene start out equal to the configured scene and subscene.
            mSceneCommData.rootScene = scene;
            mSceneCommData.rootSubscene = subscene;
            mSceneCommData.enablePullToRefresh = enablePullToRefresh;
            mSceneCommData.enableInviewSearchbar = enableInviewSearchbar;
            mSceneCommData.customViewWidth = customViewWidth;
            mSceneCommData.forceIgnorePadding = forceIgnorePadding;
            mSceneCommData.stype = customStype;
            mSceneCommData.supportReturnHome = supportReturnHome;
            mSceneCommData.autoRefreshTime = autoRefreshTime;
            mSceneCommData.cleanCacheTime = cleanCacheTime;

            mChannel = channel;
            mSceneTitlePos = sceneTitlePos;

            // hasValue separates an explicit attribute from its default. Only an explicit theme
            // overwrites the ThemeManager entry for this scene, and the resolved style is then
            // read back whether or not it was written.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, themeId);
            }
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            // Each global control is written only when its attribute is present. An absent
            // attribute leaves any value already registered for this scene and subscene in
            // GlobalControlManager unchanged, rather than resetting it to false.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, forceHideIgnoreButton);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, forceJumpVideoDetail);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, forceShowOnTop);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, forceShowFullscreen);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, enableNoImageMode);
            }
        }

        // The TypedArray is released only after every hasValue check above has used it.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching only starts views configured from XML. The bInited guard in innerStart makes
        // repeated attach and detach cycles start the feed once.
        if (bAutoStart) {
            innerStart();
        }
    }

    @Override
    public void manualStart(Bundle args) {
        if (DEBUG)
            Log.d(TAG, "manualStart");

        // The Bundle is never checked for null, so args must be non-null here. A view configured
        // from XML silently ignores manualStart.
        if (!bAutoStart) { //如果未自动启动则需要初始化所有场景参数和控制参数
            mSceneCommData.scene = NewsExportArgsUtil.fetchScene(args);
            mSceneCommData.subscene = NewsExportArgsUtil.fetchSubscene(args);
            mSceneCommData.referScene = NewsExportArgsUtil.fetchReferScene(args);
            mSceneCommData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(args);
            // The root scene and root subscene are read from the same keys as scene and subscene,
            // so at start they are the same.
            mSceneCommData.rootScene = NewsExportArgsUtil.fetchScene(args);
            mSceneCommData.rootSubscene = NewsExportArgsUtil.fetchSubscene(args);
            mSceneCommData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(args);
            mSceneCommData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(args);
            mSceneCommData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(args);
            mSceneCommData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(args);
            mSceneCommData.stype = NewsExportArgsUtil.fetchCustomStype(args);
            mSceneCommData.supportReturnHome = NewsExportArgsUtil.fetchSupportReturnHome(args);
            mSceneCommData.autoRefreshTime = NewsExportArgsUtil.fetchAutoRefreshTime(args);
            mSceneCommData.cleanCacheTime = NewsExportArgsUtil.fetchCleanCacheTime(args);

            mChannel = NewsExportArgsUtil.fetchChannel(args);
            mSceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(args);
            int themeId = NewsExportArgsUtil.fetchSceneTheme(args);

            // As in the constructor, a control or theme is written only when its key is present in
            // the Bundle, so an absent key keeps the earlier per-scene setting.
            if (args.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, themeId);
            }
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            if (args.containsKey("extra_key_force_hide_ignore_button")) {
                GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(args));
            }

            if (args.containsKey("extra_key_force_jump_video_detail")) {
                GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(args));
            }

            if (args.containsKey("extra_key_force_show_on_top")) {
                GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowOnTop(args));
            }

            if (args.containsKey("extra_key_force_show_fullscreen")) {
                GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(args));
            }

            if (args.containsKey("extra_key_enable_no_image_mode")) {
                GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(args));
            }

            // The feed is started before the initial templates are pushed, so refreshOnTop runs on
            // a list that is already started and shown.
            innerStart();
            addOnTop(NewsExportArgsUtil.fetchInitialTemplateList(args));
        }
    }

    @Override
    public void addOnTop(String datas) {
        List<TemplateBase> tmpTmpls = new ArrayList<>();
        List<String> tmpList = NewsExportArgsUtil.conventJsonStringToListData(datas);
        if (tmpList != null && tmpList.size() > 0) {
            for (String json : tmpList) {
                TemplateBase tmpTmpl = TemplateBase.createFromJsonString(json);
                if (tmpTmpl != null)
                    tmpTmpls.add(tmpTmpl);
            }
        }

        refreshOnTop(tmpTmpls);
    }

    @Override
    public void addOnTop(Bundle datas) {
        // Pulls the template list string out of the Bundle with the same helper manualStart uses,
        // then parses it as above.
        addOnTop(NewsExportArgsUtil.fetchInitialTemplateList(datas));
    }

    @Override
    public void addOnChannelTop(String channel, String datas) {
        if (!TextUtils.equals(mChannel, channel)) {
            return;
        }
        List<TemplateBase> tmpTmpls = new ArrayList<>();
        List<String> tmpList = NewsExportArgsUtil.conventJsonStringToListData(datas);
        if (tmpList != null && tmpList.size() > 0) {
            for (String json : tmpList) {
                TemplateBase tmpTmpl = TemplateBase.createFromJsonString(json);
                if (tmpTmpl != null)
                    tmpTmpls.add(tmpTmpl);
            }
        }

        refreshOnTop(tmpTmpls);
    }

    @Override
    public void addOnChannelTop(String channel, Bundle datas) {
        addOnChannelTop(channel, NewsExportArgsUtil.fetchInitialTemplateList(datas));
    }

    /**
     * Order matters here: the view registers with SceneStatusSync and arms the timer before
     * start() and show(). The bInited flag makes every call after the first a no-op.
     */
    private void innerStart() {
        if (DEBUG)
            Log.d(TAG, "innerStart");

        if (!bInited) {
            bInited = true;

            SceneStatusSync.registerByChannel(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);

            // The first timer tick comes LOOP_CHECK_TIME (60 * 1000 = 60000 ms) after start, and
            // LoopHandler re-posts each later tick.
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);

            start();
            show();
        }
    }

    @Override
    public List<String> getViewDatas() {
        if (DEBUG)
            Log.d(TAG, "getViewDatas");

        return null;
    }

    @Override
    public void callOnCreate() {
        if (DEBUG)
            Log.d(TAG, "callOnCreate");
    }

    @Override
    public void callOnNewIntent() {
        if (DEBUG)
            Log.d(TAG, "callOnNewIntent");
    }

    @Override
    public void callOnDestroy() {
        if (DEBUG)
            Log.d(TAG, "callOnDestroy");

        ViewStatusSync.notifyOnDestroy(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnPause() {
        if (DEBUG)
            Log.d(TAG, "callOnPause");

        ViewStatusSync.notifyOnPause(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnResume() {
        if (DEBUG)
            Log.d(TAG, "callOnResume");

        ViewStatusSync.notifyOnResume(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (DEBUG)
            Log.d(TAG, "callOnBackPressed");

        return ViewStatusSync.notifyOnBackPressed(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnFocus(boolean gain) {
        if (DEBUG)
            Log.d(TAG, "callOnFocus");

        ViewStatusSync.notifyOnFocus(mSceneCommData.scene, mSceneCommData.subscene, gain);
    }

    /**
     * Called by LoopHandler about once a minute while the view is still reachable; it broadcasts a
     * timer tick for this scene and subscene.
     */
    private void handleTimer() {
        if (DEBUG)
            Log.d(TAG, "handleTimer");

        ViewStatusSync.notifyOnTimer(mSceneCommData.scene, mSceneCommData.subscene);
    }

    /**
     * Drives the repeating timer. Each tick re-posts itself, so one message stays in the queue
     * until the view has been collected.
     */
    static class LoopHandler extends Handler {

        public static final int MSG_ON_TIMER = 0;
        public static final int LOOP_CHECK_TIME = 60 * 1000;

        private final WeakReference<NewsEmbedListView> outer;

        public LoopHandler(NewsEmbedListView view) {
            this.outer = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view has been garbage-collected, get() returns null and the message is
            // dropped without re-posting, which ends the loop.
            NewsEmbedListView tmpListView = outer.get();
            if (tmpListView != null) {
                switch (msg.what) {
                    case MSG_ON_TIMER: {
                        // Clearing queued timer messages before re-posting keeps at most one
                        // pending, even if a second message was posted elsewhere.
                        removeMessages(MSG_ON_TIMER);
                        tmpListView.handleTimer();
                        sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean enableIntentcept() {
        if (mListView == null || ((mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount()) == 0)) {
            return true;
        } else if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0) {

            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean canJumpToChannel(String channel) {
        throw new RuntimeException("NewsEmbedListView not support canJumpToChannel");
    }

    @Override
    public void jumpToTop(boolean refresh) {
        if (refresh)
            jump2TopAndRefresh();
        else
            jump2Top();
    }

    @Override
    public void jumpToChannelTop(String channel, boolean refresh) {
        throw new RuntimeException("NewsEmbedListView not support jumpToChannelTop");
    }

    @Override
    public void jumpToChannelInner(String channel, boolean inner) {
        throw new RuntimeException("NewsEmbedListView not support jumpToChannelInner");
    }

    @Override
    public void changeSceneTitlePos(int titlePos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    @Override
    public void changeSceneTheme(int themeId) {
        ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, themeId);
    }

    @Override
    public void forceHideIgnoreButton(boolean forceHideIgnoreButton) {
        GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, forceHideIgnoreButton);
    }

    @Override
    public void forceJumpVideoDetail(boolean forceJumpVideoDetail) {
        GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, forceJumpVideoDetail);
    }

    @Override
    public void forceShowOnTop(boolean forceShowOnTop) {
        GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, forceShowOnTop);
    }

    @Override
    public void forceShowFullscreen(boolean forceShowFullscreen) {
        GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, forceShowFullscreen);
    }

    @Override
    public void enableNoImageMode(boolean enableNoImageMode) {
        GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, enableNoImageMode);
    }

    @Override
    public void jumpToTopInner(String channel, boolean inner) {
        // mChannel may be null when no channel was supplied, and then only a null channel matches. The inner flag is
        // passed through as the refresh flag.
        if (TextUtils.equals(mChannel, channel)) {
            jumpToTop(inner);
        }
    }

    @Override
    public void changeStype(String stype) {
        mSceneCommData.stype = stype;
    }

    @Override
    public void refreshRefer(int referScene, int referSubscene) {
        // Only the refer pair changes; the scene, subscene and root values stay as they were at
        // configuration time.
        if (mSceneCommData != null) {
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
        }
    }
}

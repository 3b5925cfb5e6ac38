/*
 * Shows a single content card from the SDK inside a vertical LinearLayout, tied to a scene and
 * subscene. Settings come from one of two places: XML attributes read in the constructor, which
 * make the view start itself in onAttachedToWindow, or a Bundle passed to manualStart. Both paths
 * end in innerStart, whose work runs at most once per instance. innerStart either posts templates
 * supplied by the caller or asks PolicyApply for content, and LoopHandler passes the list to
 * handleResponse, which adds the first template as a child. The same handler polls every 500 ms to
 * report page views for ad templates once they are on screen, while theme, flag and lifecycle
 * calls go to managers keyed by scene.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.AdStatusListener;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedSingleView extends LinearLayout implements ThemeChangeInterface, LifeCycleInterface, StartInterface, RemoveSync.IRemoveAble {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "NewsEmbedSingleView";

    /**
     * Set in innerStart once all its checks pass; later calls to innerStart return at once, so the
     * request and the theme registration happen only once per instance.
     */
    private boolean bInited = false;
    /**
     * True only when the XML gave a scene above zero; then onAttachedToWindow starts the view and
     * manualStart ignores its bundle.
     */
    private boolean bAutoStart = false;
    /**
     * Scene settings passed to PolicyApply and used as keys for ThemeManager, GlobalControlManager
     * and ViewStatusSync; filled by the constructor or manualStart before innerStart.
     */
    private final SceneCommData mSceneCommData = new SceneCommData();
    /**
     * Must be non-empty for innerStart to proceed.
     */
    private String mChannel;
    /**
     * Hears load success or failure from handleResponse and ad removal from remove; may be null.
     */
    private AdStatusListener mAdStatusListener;

    /**
     * These two fields belong to each instance. The constructor or manualStart sets them for
     * this instance only.
     */
    private int mSceneTheme;
    private int mSceneTitlePos;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view; both response handling and page-view polling run there.
     */
    private final LoopHandler mHandler = new LoopHandler(this);

    /**
     * No attributes are read, so bAutoStart stays false and the view stays empty until manualStart
     * supplies a scene and channel.
     */
    public NewsEmbedSingleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NewsEmbedSingleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Defaults when an attribute is absent: title position 100, theme -1, pull-to-refresh on,
        // refresh and cache-clean times 7200, other integers 0 and other flags false.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NewsSDKAttr);
        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);

        int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int sceneTheme = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);

        boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);

        boolean forceHideIgnoreButton = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);

        int customViewWidth = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);

        String stype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        boolean supportReturnHome = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_support_return_home, false);
        int autoRefreshTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_auto_refresh_time, 7200);
        int cleanCacheTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_clean_cache_time, 7200);

        // A scene of zero or less, including an absent scene attribute, leaves every attribute
        // unused and the view waiting for manualStart. Example: newssdk_scene set to 5 with a
        // channel gives bAutoStart true, so attaching the view starts loading.
        if (scene > 0) {
            mSceneCommData.scene = scene;
            mSceneCommData.subscene = subscene;
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
            mSceneCommData.rootScene = scene;
            mSceneCommData.rootSubscene = subscene;
            mSceneCommData.enablePullToRefresh = enablePullToRefresh;
            mSceneCommData.enableInviewSearchbar = enableInviewSearchbar;
            mSceneCommData.customViewWidth = customViewWidth;
            mSceneCommData.forceIgnorePadding = forceIgnorePadding;
            mSceneCommData.stype = stype;
            mSceneCommData.supportReturnHome = supportReturnHome;
            mSceneCommData.autoRefreshTime = autoRefreshTime;
            mSceneCommData.cleanCacheTime = cleanCacheTime;
            mChannel = channel;
            mSceneTitlePos = sceneTitlePos;

            // The theme is written to ThemeManager only when the attribute is set, so an unset
            // attribute keeps the theme the scene already has; the style is then read back from
            // ThemeManager rather than taken from the attribute.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
            }
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            // These flags are stored per scene and subscene in GlobalControlManager and only
            // attributes given explicitly are written; an absent one leaves any value set earlier
            // for the same scene pair.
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

            bAutoStart = true;
        }
        // Recycled only after every read, including the hasValue checks above.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the page-view poll 500 ms after attach; with no children yet checkAndReportPv
        // returns true and the poll stops until handleResponse schedules it again.
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP_CHECK_PV_REPORT, LoopHandler.LOOP_CHECK_PV_REPORT_TIME);
        if (bAutoStart) {
            // Null makes innerStart fetch content through PolicyApply, since XML carries no
            // initial templates.
            innerStart(null);
        }
    }

    public void setAdStatusListener(final AdStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
    }

    public void removeAdStatusListener() {
        if (mAdStatusListener != null) {
            mAdStatusListener = null;
        }
    }

    /**
     * Starts loading once, after checking that the view is not started, the scene is positive and
     * the channel is non-empty; a failed check marks nothing, so a later call with corrected
     * settings can still start.
     */
    private void innerStart(final List<TemplateBase> initialTemplateList) {
        if (DEBUG) {
            Log.d(TAG, "innerStart");
        }
        if (bInited) {
            return;
        }
        if (mSceneCommData.scene <= 0) {
            return;
        }
        if (TextUtils.isEmpty(mChannel)) {
            return;
        }
        // Set before any request, so a second attach or a later manualStart that reaches here does
        // nothing more.
        bInited = true;
        ThemeManager.registerSceneThemeChange(mSceneCommData.scene, mSceneCommData.subscene, this);
        // Paints the background from mSceneTheme, which the constructor or manualStart must
        // already have set.
        initThem();

        // Supplied templates skip the request but still go through the handler, so handleResponse
        // always runs on the handler's looper; an empty list falls back to PolicyApply.
        if (initialTemplateList != null && initialTemplateList.size() > 0) {
            mHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, initialTemplateList).sendToTarget();
        } else {
            PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, 0, mChannel, 0L, 0L, new PolicyApply.PolicyListener() {
                @Override
                public void onResponse(final List<TemplateBase> list) {
                    // Whatever thread the listener runs on, the list is posted to the handler; a
                    // null or empty list reaches handleResponse and is reported as a failure.
                    mHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, list).sendToTarget();
                }
            });
        }
    }

    /**
     * Builds a view only for the first template in the list; later entries are ignored.
     */
    private void handleResponse(final List<TemplateBase> list) {
        // Runs before the emptiness check, so it also receives a null list.
        ContainerFactory.correctCheck(list);
        if (list != null && list.size() > 0) {
            TemplateBase itemData = list.get(0);
            ContainerBase itemView = ContainerFactory.build(getContext(), itemData);
            // If ContainerFactory builds no view, nothing is added and no broadcast is sent, yet
            // the listener below still gets onDataLoad because the list was not empty.
            if (itemView != null) {
                addView(itemView);
                // Clearing pending checks first keeps a single poll chain, then a fresh check runs
                // 500 ms after the card is added.
                mHandler.removeMessages(LoopHandler.MSG_LOOP_CHECK_PV_REPORT);
                mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP_CHECK_PV_REPORT, LoopHandler.LOOP_CHECK_PV_REPORT_TIME);
                // Announces a refresh of one item for this scene and subscene through the local
                // broadcast manager; any failure is swallowed so the listener call below still
                // runs.
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.qihoo360.newssdk.REFRESH_SUCCESS");
                    intent.putExtra("size", 1);
                    intent.putExtra("action", 0);
                    intent.putExtra("scene", mSceneCommData.scene);
                    intent.putExtra("subscene", mSceneCommData.subscene);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } catch (Throwable e) {
                }
            }
            if (mAdStatusListener != null) {
                mAdStatusListener.onDataLoad(null);
            }
        } else {
            // A null or empty list counts as failed loading.
            if (mAdStatusListener != null) {
                mAdStatusListener.onDataLoadFailed();
            }
        }
    }

    /**
     * Walks every child, reports page views for unreported templates on screen and tells the poll
     * whether to stop. The result is false when any of the nine listed ad types was still
     * unreported when its check began, even if this same pass reports it. Example: an unseen ad
     * card returns false; 500 ms later it has scrolled into view, is reported, and the pass still
     * returns false; the next pass returns true and polling stops.
     */
    private boolean checkAndReportPv() {
        boolean allReported = true;
        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v != null) {
                if (DEBUG) {
                    Log.d(TAG, "v:" + v);
                    Log.d(TAG, "v isSee:" + isSee(v));
                }
            }

            if (v != null && v instanceof ContainerBase) {
                TemplateBase template = ((ContainerBase) v).getTemplate();
                if (template != null) {
                    if (!template.pv_reported) {
                        // Only these nine types keep polling alive; other templates never hold the
                        // loop open.
                        if (template instanceof TemplateApullApp ||
                                template instanceof TemplateApullMv ||
                                template instanceof TemplateApullNews ||
                                template instanceof TemplateApullActivity ||
                                template instanceof TemplateApullTongCheng ||
                                template instanceof TemplateMvSdk ||
                                template instanceof TemplateGdt ||
                                template instanceof TemplateAdx ||
                                template instanceof TemplateApullInmobi) {
                            allReported = false;
                        }
                    }

                    // Each branch sends the report calls for its own type; a template of any other
                    // type sends nothing but is still marked reported once seen.
                    if (!template.pv_reported && isSee(v)) {
                        if (template instanceof TemplateApullApp) {
                            ApullReportManager.reportApullSspAppPv(getContext(), (TemplateApullApp) template);
                            ApullReportManager.reportApullDjAppPv(getContext(), (TemplateApullApp) template);
                            ApullReportManager.reportApullWifiDjAppPv(getContext(), (TemplateApullApp) template);
                        } else if (template instanceof TemplateApullMv) {
                            ApullReportManager.reportApullSspMvPv(getContext(), (TemplateApullMv) template);
                            ApullReportManager.reportApullMvPv(getContext(), (TemplateApullMv) template);
                        } else if (template instanceof TemplateApullNews) {
                            ApullReportManager.reportApullSspNewsPv(getContext(), (TemplateApullNews) template);
                            ApullReportManager.reportApullNewsPv(getContext(), (TemplateApullNews) template);
                        } else if (template instanceof TemplateApullActivity) {
                            ApullReportManager.reportApullSspActivityPv(getContext(), (TemplateApullActivity) template);
                        } else if (template instanceof TemplateApullTongCheng) {
                            ApullReportManager.reportApullSspTongChengPv(getContext(), (TemplateApullTongCheng) template);
                        } else if (template instanceof TemplateMvSdk) {
                            ApullSdkReportManager.reportMvSdkPv(getContext(), (TemplateMvSdk) template);
                        } else if (template instanceof TemplateGdt) {
                            ApullSdkReportManager.reportGdtPv(getContext(), (TemplateGdt) template);
                        } else if (template instanceof TemplateAdx) {
                            ApullSdkReportManager.reportAdxPv(getContext(), (TemplateAdx) template);
                        } else if (template instanceof TemplateApullInmobi) {
                            ApullReportManager.reportInmobiPv(getContext(), (TemplateApullInmobi) template);
                        }
                        // Marked after reporting so later passes skip this template.
                        template.pv_reported = true;
                    }
                }
            }
        }

        return allReported;
    }

    /**
     * Treats a view as seen when the top edge on screen lies strictly between 0 and the screen
     * height; only the top edge is tested. Example: with a screen height of 1920, a top at 800 is
     * seen, while a top at 0, below 0 or at 1920 is not.
     */
    private boolean isSee(final View v) {
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (Throwable e) {
        }
        // A failed location lookup leaves location[1] at 0, which counts as unseen.
        return location[1] > 0 && location[1] < NewsSDK.getScreenHeight();
    }

    /**
     * Starts a view that got no scene from XML, using values read from the bundle; it returns at
     * once when the XML already set a scene. The bundle is used directly by containsKey below, so
     * it must not be null.
     */
    @Override
    public void manualStart(Bundle bundle) {
        if (DEBUG) {
            Log.d(TAG, "manualStart");
        }

        if (bAutoStart) {
            return;
        }

        // A repeated call still overwrites these scene fields and the global flags below, even
        // though innerStart then returns early because the view is already started.
        mSceneCommData.scene = NewsExportArgsUtil.fetchScene(bundle);
        mSceneCommData.subscene = NewsExportArgsUtil.fetchSubscene(bundle);
        mSceneCommData.referScene = NewsExportArgsUtil.fetchReferScene(bundle);
        mSceneCommData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
        // The root scene and subscene repeat the starting scene, as in the constructor.
        mSceneCommData.rootScene = NewsExportArgsUtil.fetchScene(bundle);
        mSceneCommData.rootSubscene = NewsExportArgsUtil.fetchSubscene(bundle);
        mSceneCommData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(bundle);
        mSceneCommData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(bundle);
        mSceneCommData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(bundle);
        mSceneCommData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(bundle);
        mSceneCommData.stype = NewsExportArgsUtil.fetchCustomStype(bundle);
        mSceneCommData.supportReturnHome = NewsExportArgsUtil.fetchSupportReturnHome(bundle);
        mSceneCommData.autoRefreshTime = NewsExportArgsUtil.fetchAutoRefreshTime(bundle);
        mSceneCommData.cleanCacheTime = NewsExportArgsUtil.fetchCleanCacheTime(bundle);
        mChannel = NewsExportArgsUtil.fetchChannel(bundle);
        mSceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(bundle);
        int sceneTheme = NewsExportArgsUtil.fetchSceneTheme(bundle);
        // As in the constructor, the theme and the flags are written only when their keys are
        // present, so absent keys keep the existing per-scene values.
        if (bundle.containsKey("extra_key_scene_theme")) {
            ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
        }
        mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

        if (bundle.containsKey("extra_key_force_hide_ignore_button")) {
            GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(bundle));
        }
        if (bundle.containsKey("extra_key_force_jump_video_detail")) {
            GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(bundle));
        }
        if (bundle.containsKey("extra_key_force_show_on_top")) {
            GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowOnTop(bundle));
        }
        if (bundle.containsKey("extra_key_force_show_fullscreen")) {
            GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(bundle));
        }
        if (bundle.containsKey("extra_key_enable_no_image_mode")) {
            GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(bundle));
        }

        // Builds initial templates from the bundle's JSON strings; strings TemplateBase cannot
        // parse are dropped, and an empty result makes innerStart fetch from PolicyApply instead.
        List<TemplateBase> initialTemplateList = new ArrayList<>();
        List<String> jsonList = NewsExportArgsUtil.conventJsonStringToListData(NewsExportArgsUtil.fetchInitialTemplateList(bundle));
        TemplateBase t;
        if (jsonList != null && jsonList.size() > 0) {
            for (String jsonString : jsonList) {
                t = TemplateBase.createFromJsonString(jsonString);
                if (t != null) {
                    initialTemplateList.add(t);
                }
            }
        }
        innerStart(initialTemplateList);
    }

    /**
     * Returns each child's template as a JSON string in child order; children that are not
     * ContainerBase or have no template are skipped, so the list is empty before any card is
     * added.
     */
    @Override
    public List<String> getViewDatas() {
        if (DEBUG) {
            Log.d(TAG, "getViewDatas");
        }

        List<String> result = new ArrayList<>();
        View v;
        TemplateBase template;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v instanceof ContainerBase) {
                template = ((ContainerBase) v).getTemplate();
                if (template != null) {
                    result.add(template.toJsonString());
                }
            }
        }
        return result;
    }

    /**
     * callOnCreate and callOnNewIntent only log in debug builds; the other lifecycle callbacks
     * forward the event to ViewStatusSync keyed by this view's scene and subscene.
     */
    @Override
    public void callOnCreate() {
        if (DEBUG) {
            Log.d(TAG, "callOnCreate");
        }
    }

    @Override
    public void callOnNewIntent() {
        if (DEBUG) {
            Log.d(TAG, "callOnNewIntent");
        }
    }

    @Override
    public void callOnDestroy() {
        if (DEBUG) {
            Log.d(TAG, "callOnDestroy");
        }
        ViewStatusSync.notifyOnDestroy(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnPause() {
        if (DEBUG) {
            Log.d(TAG, "callOnPause");
        }
        ViewStatusSync.notifyOnPause(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnResume() {
        if (DEBUG) {
            Log.d(TAG, "callOnResume");
        }
        ViewStatusSync.notifyOnResume(mSceneCommData.scene, mSceneCommData.subscene);
    }

    /**
     * Returns whatever ViewStatusSync reports for the scene pair; this view adds no back handling
     * of its own.
     */
    @Override
    public boolean callOnBackPressed() {
        if (DEBUG) {
            Log.d(TAG, "callOnBackPressed");
        }
        return ViewStatusSync.notifyOnBackPressed(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (DEBUG) {
            Log.d(TAG, "callOnFocus");
        }
        ViewStatusSync.notifyOnFocus(mSceneCommData.scene, mSceneCommData.subscene, hasFocus);
    }

    /**
     * Ignores the template and removes no child; it only tells the listener, if any, that an ad
     * was removed.
     */
    @Override
    public void remove(final TemplateBase template) {
        if (DEBUG) {
            Log.d(TAG, "remove");
        }
        if (mAdStatusListener != null) {
            mAdStatusListener.onAdRemoved();
        }
    }

    /**
     * The four add methods always throw, so callers must not use them on this view.
     */
    @Override
    public void addOnTop(final String jsonString) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(final String channel, final String jsonString) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void addOnTop(Bundle bundle) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, Bundle bundle) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    /**
     * Only stores the theme id in ThemeManager; the background changes when onThemeChanged is
     * called, which innerStart registered this view for.
     */
    @Override
    public void changeSceneTheme(final int sceneTheme) {
        ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
    }

    /**
     * Reads the portal background color from the theme array named by mSceneTheme; if the array
     * cannot be obtained, the exception is printed only in debug builds and the background is left
     * as it was.
     */
    private void initThem() {
        TypedArray attributes = null;
        try {
            attributes = getResources().obtainTypedArray(
                    mSceneTheme);
        } catch (final Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        if (attributes != null) {
            // The fallback color applies when the theme array lacks the attribute; the array is
            // recycled before the color is applied.
            final int color = attributes.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, -657931);
            attributes.recycle();

            setBackgroundColor(color);
        }
    }

    @Override
    public void changeSceneTitlePos(final int sceneTitlePos) {
        // Always throws; title position cannot change on this view.
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    /**
     * The sceneId argument is not checked. Any change delivered to this listener replaces this
     * view's mSceneTheme and repaints the background.
     */
    @Override
    public void onThemeChanged(int sceneId, int sceneTheme) {
        // Stored before the lookup, so if the lookup fails the new id is kept while the old
        // background stays.
        mSceneTheme = sceneTheme;
        TypedArray attributes = null;
        try {
            attributes = getResources().obtainTypedArray(
                    mSceneTheme);
        } catch (final Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        if (attributes != null) {
            final int color = attributes.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, -657931);
            attributes.recycle();

            setBackgroundColor(color);
        }
    }

    /**
     * These five setters write the flag for this scene pair into GlobalControlManager at any time,
     * even before the view starts.
     */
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
    public void changeStype(final String stype) {
        // Only updates the scene data; no new request is made here.
        mSceneCommData.stype = stype;
    }

    @Override
    public void refreshRefer(int referScene, int referSubscene) {
        // Changes only the refer pair; the current and root scene stay as set at start.
        if (mSceneCommData != null) {
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
        }
    }

    /**
     * Holds the view weakly so delayed checks do not keep it alive; once the view is collected,
     * messages are ignored and polling ends.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_LOOP_CHECK_PV_REPORT = 1;
        /**
         * Poll interval in milliseconds, used for both the first check and each repeat.
         */
        public static final int LOOP_CHECK_PV_REPORT_TIME = 500;
        private final WeakReference<NewsEmbedSingleView> outer;

        public LoopHandler(final NewsEmbedSingleView embedSingleView) {
            outer = new WeakReference<>(embedSingleView);
        }

        @Override
        public void handleMessage(final Message msg) {
            final NewsEmbedSingleView embedSingleView = outer.get();
            if (embedSingleView != null) {
                switch (msg.what) {
                    case MSG_ON_RESPONSE:
                        // The object is the template list posted by innerStart or the PolicyApply
                        // listener, and it may be null.
                        embedSingleView.handleResponse((List<TemplateBase>) msg.obj);
                        break;
                    case MSG_LOOP_CHECK_PV_REPORT:
                        boolean allReported = embedSingleView.checkAndReportPv();
                        // Reschedules only while some ad template is still unreported, so the poll
                        // stops by itself once all are reported.
                        if (!allReported) {
                            sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
                        }
                        break;
                }
            }
        }
    }
}

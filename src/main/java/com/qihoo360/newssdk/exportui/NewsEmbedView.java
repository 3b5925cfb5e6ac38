/*
 * Shows a vertical, non-scrolling stack of news and ad cards for one scene, subscene and channel.
 * It is configured either from XML attributes in the constructor or from a Bundle in manualStart.
 * innerStart then loads the cards, either from templates passed in or from PolicyApply. Each
 * response goes through LoopHandler onto the thread that built the view, where handleResponse
 * turns the templates into ContainerBase children. A polling loop then reports page views for ad
 * templates as their cards scroll onto the screen. Theme changes recolor the background and every
 * divider, and RemoveSync can remove a card that matches a template's uniqueid.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.newssdk.ui.common.DividerView;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedView extends LinearLayout implements ThemeChangeInterface, LifeCycleInterface, StartInterface, RemoveSync.IRemoveAble {

    private static final String TAG = "NewsEmbedView";
    /**
     * Handler for this view's two messages. A Handler built without a Looper argument binds to the
     * Looper of the constructing thread, so handleResponse and checkAndReportPv run on that thread
     * even when the policy response arrives elsewhere.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_LOOP_CHECK_PV_REPORT = 1;
        public static final int LOOP_CHECK_PV_REPORT_TIME = 500;

        /**
         * Held weakly so that pending delayed messages do not keep a detached view alive. When the
         * view has been collected, get() returns null and every message is dropped silently.
         */
        private final WeakReference<NewsEmbedView> outer;

        public LoopHandler(NewsEmbedView design_listView) {
            outer = new WeakReference<NewsEmbedView>(design_listView);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the view is gone, so the message is ignored and the PV loop is
            // not rescheduled.
            final NewsEmbedView outContext = outer.get();
            if (outContext != null) {
                switch (msg.what) {
                    case MSG_ON_RESPONSE:
                        // The sender always puts a List<TemplateBase> in obj, either the initial
                        // list from innerStart or the policy response, so this unchecked cast
                        // matches.
                        outContext.handleResponse((List<TemplateBase>) msg.obj);
                        break;

                    case MSG_LOOP_CHECK_PV_REPORT:
                        // Polls every 500 ms until every ad-type template among the current
                        // children has been reported. Once checkAndReportPv returns true the loop
                        // stops, and the next attach to a window or added response restarts it.
                        if (!outContext.checkAndReportPv()) {
                            sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
                        }
                        break;
                }
            }
        }
    }

    /**
     * One handler per view, created at field initialization, so it is bound to the Looper of the
     * thread that runs the constructor.
     */
    private final LoopHandler mHandler = new LoopHandler(this);

    /**
     * A theme resource id that is read with obtainTypedArray. It is set from ThemeManager during
     * configuration and replaced in onThemeChanged, so dividers created later pick up the current
     * theme.
     */
    private int mSceneTheme;

    /**
     * Static, so every NewsEmbedView instance shares one value. The last constructor or
     * manualStart that sets it wins.
     */
    private static int mSceneTitlePos;
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Becomes true once innerStart has registered listeners and started loading. Later calls from
     * attach or manualStart then do nothing.
     */
    private boolean bInited = false;
    /**
     * True only when XML attributes supplied a scene above zero. It makes onAttachedToWindow start
     * loading by itself, and it makes manualStart ignore its Bundle entirely.
     */
    private boolean bAutoStart = false;
    /**
     * Scene settings that are passed to PolicyApply and read by the global control and sync calls.
     * Each of those calls is keyed by scene and subscene.
     */
    private final SceneCommData mSceneCommData = new SceneCommData();
    private String mChannel;

    /**
     * Every divider added by handleResponse, kept in creation order so onThemeChanged can apply
     * the new divider drawable to each one.
     */
    private List<DividerView> mDividers = new ArrayList<>();

    /**
     * Optional callback, told once per handled response whether the load produced templates.
     */
    private AdStatusListener mAdStatusListener;

    public NewsEmbedView(Context context) {
        super(context);

        setOrientation(VERTICAL);
    }

    /**
     * XML path. All attributes are read first, but they are applied only when newssdk_scene is
     * above zero. Without a scene, nothing is stored and the view waits for manualStart.
     */
    public NewsEmbedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // The TypedArray is recycled at the end of the constructor on both branches, so any new
        // attribute must be read before that point.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // Defaults when an attribute is absent: title position 100, theme -1, and 7200 for both
        // the refresh and cache times.
        int titlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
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
        int autoRefreshTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_auto_refresh_time, 7200);//自动刷新时间
        int cleanCacheTime = a.getInt(R.styleable.NewsSDKAttr_newssdk_clean_cache_time, 7200);//清除缓存时间
        // Zero is the default, so a layout without newssdk_scene skips this block and leaves
        // bAutoStart false.
        if (scene > 0) {
            mSceneCommData.scene = scene;
            mSceneCommData.subscene = subscene;
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
            // The root scene is the configured scene itself. manualStart keeps the same rule by
            // fetching the scene a second time.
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

            mSceneTitlePos = titlePos;
            // The theme id is pushed only when the attribute is present, so a missing attribute
            // keeps whatever ThemeManager already holds for this scene. It is pushed before the
            // read below so that the read reflects it.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
            }
            // The theme is resolved through ThemeManager rather than from the raw attribute, so a
            // theme that is set elsewhere for this scene and subscene also applies here.
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            // Each global flag is written only when its attribute is declared. An absent attribute
            // leaves the existing GlobalControlManager setting for this scene untouched instead of
            // resetting it to false.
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

            // From here on, manualStart ignores its arguments and loading begins at attach time.
            bAutoStart = true;
        }
        // Recycled on both branches, because every value was copied into locals or fields above.
        a.recycle();
    }

    /**
     * Delegates with defStyleAttr 0, so views inflated from XML take the configuring constructor.
     */
    public NewsEmbedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs on every attach, so the PV loop restarts after each reattach. innerStart is reached
     * only on the XML path, and its bInited guard stops a second load.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts the visibility poll even before any children exist. With no ad children,
        // checkAndReportPv returns true on the first tick and the loop ends until a response
        // arrives.
        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP_CHECK_PV_REPORT, LoopHandler.LOOP_CHECK_PV_REPORT_TIME);

        // A null list tells innerStart to request data through PolicyApply.
        if (bAutoStart) {
            innerStart(null);
        }
    }

    public void setAdStatusListener(AdStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
    }

    public void removeAdStatusListener() {
        if (mAdStatusListener != null) {
            mAdStatusListener = null;
        }
    }

    /**
     * Loads data at most once. It needs a scene above zero and a non-empty channel, otherwise it
     * returns without setting bInited, so a later call with valid settings can still start the
     * view.
     */
    private void innerStart(final List<TemplateBase> initialTemplateList) {
        if (DEBUG) Log.d(TAG, "innerStart");

        // With the XML path, a layout that gives a scene but no channel never loads.
        if (!bInited && mSceneCommData.scene > 0 && !TextUtils.isEmpty(mChannel)) {
            bInited = true;

            // Registration comes before any data so that theme changes and removals for this
            // scene, subscene and channel reach the view from its first card onward.
            ThemeManager.registerSceneThemeChange(mSceneCommData.scene, mSceneCommData.subscene, this);
            RemoveSync.register(mSceneCommData.scene, mSceneCommData.subscene, mChannel, this);

            // Applies the theme background before cards arrive. It uses mSceneTheme, which
            // configuration has already set.
            initThem();

            // A non-empty initial list skips the network. It is still posted through the handler,
            // so cards are built after innerStart returns, in the same way as a policy response.
            if (initialTemplateList != null && initialTemplateList.size() > 0) {
                mHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, initialTemplateList).sendToTarget();
            } else {
                // The policy callback may arrive on another thread, so it only posts the list, and
                // the handler builds the views on its own thread.
                PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, 0, mChannel, 0, 0, new PolicyApply.PolicyListener() {
                        @Override
                        public void onResponse(List<TemplateBase> responseList) {
                            mHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, responseList).sendToTarget();
                        }
                    }
                );
            }
        }
    }

    /**
     * Turns each template into a card followed by a divider, in list order. For every card it
     * sends a broadcast and then re-arms the PV loop. A null or empty list counts as a failed load
     * for the listener.
     */
    private void handleResponse(List<TemplateBase> templateList) {
        // This runs before the emptiness check, so the list is passed to correctCheck even when it
        // is null or empty.
        ContainerFactory.correctCheck(templateList);
        if (templateList != null && templateList.size() > 0) {
            for (TemplateBase mTemplate : templateList) {
                // Templates for which the factory builds no container are skipped without a
                // divider or broadcast. onDataLoad still receives the full list.
                ContainerBase container = ContainerFactory.build(getContext(), mTemplate);
                if (container != null) {
                    // The divider is created from the current mSceneTheme and recorded so later
                    // theme changes can restyle it.
                    DividerView divider = getDivider();
                    mDividers.add(divider);
                    // Adding the divider at index getChildCount places it after all of the card's
                    // own children, so it draws at the bottom of the card.
                    container.addView(divider, container.getChildCount());

                    addView(container);
                    // One local broadcast per added card, always with size 1. Any failure in
                    // building or sending the broadcast is swallowed, so the card stays added.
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
            }
            // Removing pending ticks first keeps a single loop running. The new cards are then
            // checked 500 ms later, even if an earlier loop had already stopped.
            mHandler.removeMessages(LoopHandler.MSG_LOOP_CHECK_PV_REPORT);
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP_CHECK_PV_REPORT, LoopHandler.LOOP_CHECK_PV_REPORT_TIME);
            // Called once per non-empty response with the original list, including templates that
            // produced no container.
            if (mAdStatusListener != null) {
                mAdStatusListener.onDataLoad(templateList);
            }
        } else {
            // Both a null and an empty response land here.
            if (mAdStatusListener != null) {
                mAdStatusListener.onDataLoadFailed();
            }
        }
    }

    /**
     * Runs one pass over the direct children. It sends a page view for each unreported template
     * whose card top is on screen, and it returns true only if no ad-type template was unreported
     * at the start of the pass. For example, with two unreported ad cards at y=300 and y=2500 on a
     * 1920 px screen, the first card is reported and the pass returns false. The poll continues
     * until the second card scrolls into range and a later pass finds both flagged.
     */
    private boolean checkAndReportPv() {
        // Only the nine ad template types below can clear this flag, so children that are plain
        // news never keep the loop alive.
        boolean is_all_reoprt = true;

        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v != null && DEBUG) {
                Log.d(TAG, "v:" + v);
                Log.d(TAG, "v isSee:" + isSee(v));
            }

            if (v != null && (v instanceof ContainerBase)) {
                TemplateBase t = ((ContainerBase) v).getTemplate();
                if (t != null) {
                    // The check happens before reporting, so an ad that is reported in this same
                    // pass still yields false once. The next tick then sees it flagged.
                    if (!t.pv_reported && (
                        t instanceof TemplateApullApp
                        || t instanceof TemplateApullMv
                        || t instanceof TemplateApullNews
                        || t instanceof TemplateApullActivity
                        || t instanceof TemplateApullTongCheng
                        || t instanceof TemplateMvSdk
                        || t instanceof TemplateGdt
                        || t instanceof TemplateAdx
                        || t instanceof TemplateApullInmobi)) {
                        is_all_reoprt = false;
                    }

                    // Any template type that passes this test gets flagged, but only the types in
                    // the chain below trigger a report call. A visible non-ad card is simply
                    // marked reported.
                    if (!t.pv_reported && isSee(v)) {
                        if (t instanceof TemplateApullApp) {
                            ApullReportManager.reportApullSspAppPv(getContext(),
                                (TemplateApullApp) t);
                            ApullReportManager.reportApullDjAppPv(getContext(),
                                (TemplateApullApp) t);
                            ApullReportManager.reportApullWifiDjAppPv(getContext(),
                                (TemplateApullApp) t);
                        } else if (t instanceof TemplateApullMv) {
                            ApullReportManager.reportApullSspMvPv(getContext(),
                                (TemplateApullMv) t);
                            ApullReportManager.reportApullMvPv(getContext(),
                                (TemplateApullMv) t);
                        } else if (t instanceof TemplateApullNews) {
                            ApullReportManager.reportApullSspNewsPv(getContext(),
                                (TemplateApullNews) t);
                            ApullReportManager.reportApullNewsPv(getContext(),
                                (TemplateApullNews) t);
                        } else if (t instanceof TemplateApullActivity) {
                            ApullReportManager.reportApullSspActivityPv(getContext(),
                                (TemplateApullActivity) t);
                        } else if (t instanceof TemplateApullTongCheng) {
                            ApullReportManager.reportApullSspTongChengPv(getContext(),
                                (TemplateApullTongCheng) t);
                        } else if (t instanceof TemplateMvSdk) {
                            ApullSdkReportManager.reportMvSdkPv(getContext(),
                                (TemplateMvSdk) t);
                        } else if (t instanceof TemplateGdt) {
                            ApullSdkReportManager.reportGdtPv(getContext(),
                                (TemplateGdt) t);
                        } else if (t instanceof TemplateAdx) {
                            ApullSdkReportManager.reportAdxPv(getContext(),
                                (TemplateAdx) t);
                        } else if (t instanceof TemplateApullInmobi) {
                            ApullReportManager.reportInmobiPv(getContext(),
                                    (TemplateApullInmobi) t);
                        }
                        // The flag lives on the template, so a card is reported at most once even
                        // across many ticks. A template object that is reused keeps the flag set.
                        t.pv_reported = true;
                    }
                }
            }
        }

        // True also when the view has no children.
        return is_all_reoprt;
    }

    /**
     * Tests visibility using only the top edge on screen, which must be strictly between 0 and the
     * SDK's screen height. On a 1920 px screen, y=1919 counts as seen and y=1920 does not. A card
     * whose top sits above the screen reads as unseen, even if most of it is showing.
     */
    private boolean isSee(View v) {
        boolean ret = true;
        int[] location = new int[2];
        // If getLocationOnScreen throws, the array stays {0, 0}, so y is 0 and the view counts as
        // not seen.
        try {
            v.getLocationOnScreen(location);
        } catch (Throwable e) {
        }
        int y = location[1];
        // Zero is excluded as well, so a card whose top sits exactly at the screen top is not
        // counted.
        if (y <= 0 || y >= NewsSDK.getScreenHeight()) {
            ret = false;
        }
        return ret;
    }

    /***************** Begin IRemoveAble **********************/

    @Override
    public void remove(TemplateBase t) {
        // Called through RemoveSync for this scene, subscene and channel. Only the first card with
        // a matching uniqueid is removed. Its divider goes with it, because the divider is a child
        // of the card.
        if (DEBUG) Log.d(TAG, "remove");

        View findV = findTemplateContainer(t);
        if (findV != null) {
            removeView(findV);
        }
    }

    /**
     * Linear scan over the direct children by uniqueid. It returns null for a null template, an
     * empty uniqueid or no match, and the first match wins when ids repeat.
     */
    private View findTemplateContainer(TemplateBase t) {
        View findV = null;

        if (t == null || TextUtils.isEmpty(t.uniqueid)) {
            return findV;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof ContainerBase) {
                TemplateBase tt = ((ContainerBase) v).getTemplate();
                // Children without a template, or that are not ContainerBase views such as the
                // cards' own contents, never match.
                if (tt != null && t.uniqueid.equals(tt.uniqueid)) {
                    findV = v;
                    break;
                }
            }
        }

        return findV;
    }
    /***************** End IRemoveAble **********************/

    /***************** Begin StartInterface **********************/

    @Override
    public void manualStart(Bundle args) {
        if (DEBUG) Log.d(TAG, "manualStart");

        // Only for views with no XML scene. When bAutoStart is set, the Bundle is ignored
        // completely, including any initial templates.
        if (!bAutoStart) {
            mSceneCommData.scene = NewsExportArgsUtil.fetchScene(args);
            mSceneCommData.subscene = NewsExportArgsUtil.fetchSubscene(args);
            mSceneCommData.referScene = NewsExportArgsUtil.fetchReferScene(args);
            mSceneCommData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(args);
            // The root scene and subscene mirror the scene, as on the XML path.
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
            int sceneTheme = NewsExportArgsUtil.fetchSceneTheme(args);
            // As with the XML attributes, the theme and the global flags are pushed only when
            // their keys are present in the Bundle, so absent keys leave the existing per-scene
            // settings alone.
            if (args.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneTheme);
            }
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);


            if (args.containsKey("extra_key_force_hide_ignore_button")) {
                GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene,
                        NewsExportArgsUtil.fetchForceHideIgnoreButton(args));
            }

            if (args.containsKey("extra_key_force_jump_video_detail")) {
                GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene,
                        NewsExportArgsUtil.fetchForceJumpVideoDetail(args));
            }

            if (args.containsKey("extra_key_force_show_on_top")) {
                GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene,
                        NewsExportArgsUtil.fetchForceShowOnTop(args));
            }

            if (args.containsKey("extra_key_force_show_fullscreen")) {
                GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene,
                        NewsExportArgsUtil.fetchForceShowFullscreen(args));
            }

            if (args.containsKey("extra_key_enable_no_image_mode")) {
                GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene,
                        NewsExportArgsUtil.fetchEnableNoImageMode(args));
            }

            // Builds the initial cards from the Bundle's template list. Strings that TemplateBase
            // cannot parse are dropped. If none survive, innerStart falls back to a policy
            // request.
            List<TemplateBase> initialTemplateList = new ArrayList<>();
            List<String> initialTemplateStringList = NewsExportArgsUtil.conventJsonStringToListData(
                    NewsExportArgsUtil.fetchInitialTemplateList(args));
            if (initialTemplateStringList != null && initialTemplateStringList.size() > 0) {
                for (String one : initialTemplateStringList) {
                   TemplateBase t = TemplateBase.createFromJsonString(one);
                   if (t != null) {
                       initialTemplateList.add(t);
                   }
                }
            }
            // Repeated calls rewrite mSceneCommData and mChannel. After the first successful
            // start, though, innerStart does not register again or request again.
            innerStart(initialTemplateList);
        }
    }
    /***************** End StartInterface **********************/

    /***************** Begin LifeCycleInterface **********************/
    @Override
    public List<String> getViewDatas() {
        // Serializes each card's template to JSON in display order. Dividers and other
        // non-container children are skipped.
        if (DEBUG) Log.d(TAG, "getViewDatas");

        List<String> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof ContainerBase) {
                TemplateBase t = ((ContainerBase) v).getTemplate();
                if (t != null) {
                    result.add(t.toJsonString());
                }
            }
        }

        return result;
    }
    @Override
    public void callOnCreate() {
        if (DEBUG) Log.d(TAG, "callOnCreate");
    }

    @Override
    public void callOnNewIntent() {
        if (DEBUG) Log.d(TAG, "callOnNewIntent");
    }

    @Override
    public void callOnDestroy() {
        if (DEBUG) Log.d(TAG, "callOnDestroy");
        // The lifecycle calls are not handled by this view itself. They are forwarded to
        // ViewStatusSync, keyed by the configured scene and subscene, so before configuration they
        // go out with scene 0.
        ViewStatusSync.notifyOnDestroy(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnPause() {
        if (DEBUG) Log.d(TAG, "callOnPause");
        ViewStatusSync.notifyOnPause(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnResume() {
        if (DEBUG) Log.d(TAG, "callOnResume");
        ViewStatusSync.notifyOnResume(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (DEBUG) Log.d(TAG, "callOnBackPressed");
        // Returns whatever ViewStatusSync reports for this scene, which the caller can use to
        // decide whether the back press was consumed.
        return ViewStatusSync.notifyOnBackPressed(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnFocus(boolean focus) {
        if (DEBUG) Log.d(TAG, "callOnFocus");
        ViewStatusSync.notifyOnFocus(mSceneCommData.scene, mSceneCommData.subscene, focus);
    }
    /***************** End LifeCycleInterface **********************/


    @Override
    public void addOnTop(String data) {
        // This embedded view has no top-insertion support. All four add-on-top variants throw
        // instead of doing nothing.
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }


    @Override
    public void addOnChannelTop(String channel, String data) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }


    @Override
    public void addOnTop(Bundle args) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, Bundle args) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void changeSceneTheme(int stheme) {
        // Only records the new theme id with ThemeManager for this scene. This view's own colors
        // change in onThemeChanged, not here.
        ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, stheme);
    }

    /**
     * Sets the background from the theme's portal color, which defaults to 0xfff5f5f5 when the
     * theme lacks that attribute. If the theme resource cannot be loaded, the background is left
     * unchanged.
     */
    private void initThem() {
        TypedArray theme = null;
        try {
            // The exception is caught and leaves theme null, so a bad theme id never stops
            // startup.
            theme = getResources().obtainTypedArray(mSceneTheme);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (theme != null) {
            int colorBG = theme.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            theme.recycle();
            setBackgroundColor(colorBG);
        }
    }

    /**
     * Builds one divider styled from the current theme. If the theme cannot be loaded, the divider
     * is created without a drawable.
     */
    private DividerView getDivider() {
        TypedArray theme = null;
        try {
            theme = getResources().obtainTypedArray(mSceneTheme);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        DividerView divider;
        // This divider is still recorded in mDividers, so a later theme change gives it a
        // drawable.
        if (theme == null) {
            divider = new DividerView(getContext());
        } else {
            Drawable drawable = theme.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            theme.recycle();
            divider = new DividerView(getContext());
            divider.setDividerDrawable(drawable);
        }
        return divider;
    }

    @Override
    public void changeSceneTitlePos(int pos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    @Override
    public void onThemeChanged(int scene, int stheme) {
        // Stored before anything else, even if loading fails below, so dividers built later use
        // the new theme.
        mSceneTheme = stheme;

        TypedArray theme = null;
        try {
            theme = getResources().obtainTypedArray(stheme);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (theme != null) {
            Drawable dividerDrawable = theme.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            // Reads the same attributes as initThem and getDivider, so a theme change produces the
            // same look as a fresh start with that theme.
            int colorBG = theme.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            theme.recycle();
            setBackgroundColor(colorBG);

            // One drawable instance is shared by all existing dividers.
            for (DividerView divider: mDividers) {
                divider.setDividerDrawable(dividerDrawable);
            }
        }
    }

    @Override
    public void forceHideIgnoreButton(boolean state) {
        GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, state);
    }

    @Override
    public void forceJumpVideoDetail(boolean state) {
        GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, state);
    }

    @Override
    public void forceShowOnTop(boolean state) {
        GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, state);
    }

    @Override
    public void forceShowFullscreen(boolean state) {
        GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, state);
    }

    @Override
    public void enableNoImageMode(boolean state) {
        GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, state);
    }

    @Override
    public void changeStype(String stype) {
        // Only stored here. It takes effect in later calls that read mSceneCommData, such as a
        // policy request that has not been made yet.
        mSceneCommData.stype = stype;
    }

    /**
     * Only the refer pair changes. The scene, subscene and root scene stay as configured.
     */
    @Override
    public void refreshRefer(int referScene, int referSubscene) {
        if (mSceneCommData != null) {
            mSceneCommData.referScene = referScene;
            mSceneCommData.referSubscene = referSubscene;
        }
    }
}

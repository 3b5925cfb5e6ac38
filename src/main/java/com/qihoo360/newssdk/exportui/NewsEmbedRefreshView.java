/*
 * Shows a feed of news and ad templates as a vertical list inside an enclosing ScrollView, and
 * loads more pages as the user nears the bottom. Loading starts either from layout attributes (a
 * scene above zero starts it on attach) or from manualStart with a Bundle; both fill the shared
 * SceneCommData, and then innerStart builds the footer and asks PolicyApply for the first page.
 * Responses and 6-second timeouts come back through LoopHandler, which also polls for a ScrollView
 * ancestor to hook a scroll listener and polls every half second to report first sightings of ad
 * templates. Each non-empty response adds its containers before the footer, and after five pages
 * no further loads start.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.ui.common.DividerView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoveSync.IRemoveAble so templates can be taken out by uniqueid; the addOnTop,
 * addOnChannelTop and changeSceneTitlePos overrides all throw RuntimeException, so callers must
 * not use them with this view.
 */
public class NewsEmbedRefreshView extends LinearLayout implements ThemeChangeInterface, LifeCycleInterface, StartInterface,RemoveSync.IRemoveAble{
    private static final String TAG = "NewsEmbedRefreshView";
    /**
     * Read once at class load; every log call and stack trace in this class depends on it.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Count of non-empty responses after which mAllLoaded stops scroll loads; with 5, the first
     * page plus four scroll-triggered pages fill the list.
     */
    private static final int MAX_PAGE = 5;

    /**
     * Static and holding only a weak reference, so queued or delayed messages do not keep the view
     * alive; once the view is collected, every message is dropped without effect.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_RESPONSE = 0;
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_LOOP_CHECK_PARRENT = 2;
        /**
         * Delays in ms for the two polls; onAttachedToWindow passes the literals 50 and 500, which
         * match these values.
         */
        public static final int LOOP_CHECK_PARENT_TIME = 50;
        public static final int LOOP_CHECK_PV_REPORT_TIME = 500;

        public static final int MSG_LOOP_CHECK_PV_REPORT = 3;

        private final WeakReference<NewsEmbedRefreshView> outer;

        public LoopHandler(NewsEmbedRefreshView mother) {
            outer = new WeakReference<>(mother);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedRefreshView mother = outer.get();
            if (mother != null) {
                switch (msg.what) {
                    case MSG_ON_RESPONSE:
                        // A response cancels any pending timeout, so the timeout's footer-hiding
                        // scroll cannot run after data has arrived.
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        mother.handleResponse(msg);
                        break;
                    case MSG_REQUEST_TIME_OUT:
                        mother.handleTimeout(msg);
                        break;
                    case MSG_LOOP_CHECK_PARRENT:
                        // Registration waits for a ScrollView ancestor, a measured non-zero height
                        // for this view and a footer, which exists only after innerStart. Once all
                        // three hold, registerScrollListener runs once and the poll chain ends,
                        // whether or not the listener is actually attached.
                        if (mother.hasScrollParent() && mother.getMeasuredHeight() > 0 && mother.mFooter != null) {
                            mother.registerScrollListener();
                        } else {
                            mother.findEmbedViewScrollParent();
                            sendEmptyMessageDelayed(MSG_LOOP_CHECK_PARRENT, LOOP_CHECK_PARENT_TIME);
                        }
                        break;

                    case MSG_LOOP_CHECK_PV_REPORT:
                        // Repeats every 500ms until checkAndReportPv finds no unreported ad
                        // template among the children, so an ad template that never scrolls into
                        // view keeps the chain going.
                        boolean isAllTemplateReported = mother.checkAndReportPv();
                        if(!isAllTemplateReported) {
                            sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Built by the no-argument Handler constructor on the constructing thread, so response,
     * timeout and poll handling all run on that thread's Looper.
     */
    private final  LoopHandler mHandler = new LoopHandler(this);

    /**
     * Holds the load tip and spinner; null until innerStart, and kept as the last child by
     * handleResponse.
     */
    private View mFooter;
    private TextView mLoadTip;
    private ImageView mLoadingProgress;

    /**
     * Nearest ScrollView ancestor; set once by findEmbedViewScrollParent and kept across detach.
     */
    private ScrollView mScrollParent;
    /**
     * A single final instance, so it can be removed before re-adding and removed again on detach.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            scrollChange();
        }
    };
    /**
     * Non-empty responses handled so far, compared with MAX_PAGE.
     */
    private int mPageCount = 0;
    /**
     * Once true, scrollChange never starts another load.
     */
    private boolean mAllLoaded = false;
    /**
     * Set by scrollChange before a page load and cleared by the response callback or the timeout,
     * so only one scroll-triggered request runs at a time.
     */
    private boolean mIsLoading = false;
    /**
     * Guards innerStart so footer inflation, registrations and the first request happen once per
     * instance.
     */
    private boolean bInited = false;
    /**
     * True when layout attributes gave a scene above zero; then onAttachedToWindow starts loading
     * and manualStart is ignored.
     */
    private boolean bAutoStart = false;

    /**
     * Scene settings sent with every request; filled either by the constructor or by manualStart.
     */
    private final SceneCommData mSceneCommData = new SceneCommData();
    /**
     * Theme style and title position of this instance.
     */
    private int mSceneTheme;
    private int mSceneTitlePos;
    /**
     * Channel sent with each request and used as a RemoveSync key.
     */
    private String mChannel;

    /**
     * Every divider made by getDivider, so onThemeChanged can restyle the dividers already shown.
     */
    private List<DividerView> mDividers = new ArrayList<>();

    /**
     * Without attributes bAutoStart stays false, so loading begins only through manualStart.
     */
    public NewsEmbedRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NewsEmbedRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // Defaults: 100 for title position, -1 for theme, 7200 for both auto-refresh and
        // cache-clean times, and pull-to-refresh enabled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int sceneThemeId = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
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
        // A scene of zero or below, the value when the attribute is absent, leaves every setting
        // unset and leaves the start to manualStart.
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

            // Per-scene globals are written only when the attribute is explicitly present, so the
            // defaults read above never overwrite values already set for the same scene and
            // subscene.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneThemeId);
            }
            // Resolved after the optional theme write so an attribute theme takes effect; the
            // style id is later read with obtainTypedArray for background and dividers.
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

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

        a.recycle();
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polls every 50ms until a ScrollView ancestor is found, this view has been measured and
        // started. Only then is the scroll listener registered, and the polling ends. Without a ScrollView
        // ancestor the polling never stops.
        mHandler.sendEmptyMessageDelayed(mHandler.MSG_LOOP_CHECK_PARRENT, 50);
        // First PV check; handleResponse starts a further chain after each page.
        mHandler.sendEmptyMessageDelayed(mHandler.MSG_LOOP_CHECK_PV_REPORT, 500);
        // Auto-start runs on attach, not in the constructor; innerStart ignores repeat calls, so
        // reattaching does not reload.
        if (bAutoStart)
            innerStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the parent poll; the next attach starts a new one, which finds mScrollParent
        // already set.
        mHandler.removeMessages(LoopHandler.MSG_LOOP_CHECK_PARRENT);
        if (mScrollParent != null) {
            ViewTreeObserver vto = mScrollParent.getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, hence the check.
            if (vto.isAlive()) {
                vto.removeOnScrollChangedListener(mScrollListener);
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * 查找父容器，只支持ScrollView
     */
    private void findEmbedViewScrollParent() {
        if (DEBUG) Log.d(TAG, "finding scroll parent");
        // Once found, the ancestor is never searched for again.
        if (mScrollParent == null) {
            View parent = this;
            try {
                // Walks up getParent and keeps the nearest ScrollView. When attached, the topmost
                // parent is not a View, so the cast throws ClassCastException and the catch ends a
                // search that found no ScrollView; when detached, the walk ends at null.
                do {
                    parent = (View) parent.getParent();
                    if (parent != null && parent instanceof ScrollView) {
                        mScrollParent = (ScrollView) parent;
                        if (DEBUG) Log.d(TAG, "finded scroll parent = " + mScrollParent.toString());
                        break;
                    }
                } while (parent != null);
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
            }
        }
    }

    /**
     * 为父容器加上监听器，为了支持Pull加载动画
     */
    private void registerScrollListener() {
        if (mScrollParent != null) {
            int scrollViewMeasuredHeight = mScrollParent.getHeight();
            int scrollViewAdHeight = mScrollParent.getChildAt(0).getMeasuredHeight();
            if (DEBUG)
                Log.d(TAG, "register scroll listener:ScrolllViewHeight="+scrollViewMeasuredHeight+",first child = "+scrollViewAdHeight);
            // Footer and listener are enabled only when the content is taller than the viewport by
            // more than 10dp. Example, if 10dp is 20px: a viewport of 1000px and content of 1010px
            // gives 1010 > 1020, which is false, so nothing is registered and, since the poll has
            // ended, scrolling never loads more.
            if(scrollViewAdHeight > scrollViewMeasuredHeight + DensityUtil.dip2px(getContext(), 10)){
                //scrollview有足够高时，才显示footer
                mFooter.setVisibility(View.VISIBLE);
                // Removing first keeps a single registration even if this runs more than once.
                mScrollParent.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
                mScrollParent.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
            }
        }
    }

    /**
     * Called on every scroll change of the ScrollView; starts a load when the viewport's bottom
     * edge is within 160dp of the content's bottom. Example, with 160dp as 480px: content 3000,
     * viewport 1000 and scrollY 1600 give 1600+1000+480 = 3080 > 3000, so a load starts; at
     * scrollY 1500 the sum is 2980 and nothing happens.
     */
    protected void scrollChange() {
        int scrollY = mScrollParent.getScrollY();
        int scrollViewMeasuredHeight = mScrollParent.getHeight();
        int scrollViewAdHeight = mScrollParent.getChildAt(0).getMeasuredHeight();
        if (DEBUG)
            Log.d(TAG, "scrollY:" + scrollY +
                    "height:" + scrollViewMeasuredHeight +
                    "scrollViewMeasuredHeight:" + scrollViewAdHeight);

        if (scrollY + scrollViewMeasuredHeight + DensityUtil.dip2px(getContext(), 160) > scrollViewAdHeight
                && !mIsLoading
                && !mAllLoaded) {
            // Set before the request so scroll events during the request start no second one.
            mIsLoading = true;
            loadNextPage();
        }

    }

    private void loadNextPage() {
        if (DEBUG) Log.d(TAG, "loadNextPage");
        // The spinner turns until handleResponseNoData clears its animation.
        mLoadingProgress.startAnimation(createHeaderAnimation());
        mLoadingProgress.setVisibility(VISIBLE);
        // Action 2 marks a scroll-triggered page; innerStart sends 0 for the first page.
        requestNews(2);
    }

    private void innerStart() {
        if (DEBUG) Log.d(TAG, "innerStart");
        if (!bInited) {
            bInited = true;

            setOrientation(VERTICAL);

            //获取结束View
            mFooter = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_listview_footer, null);
            mFooter.setPadding(0, DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 10));
            mLoadTip = (TextView) mFooter.findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter.findViewById(R.id.iv_loading_progress);

            // Registers this view as removable for this scene, subscene and channel; see remove.
            RemoveSync.register(mSceneCommData.scene,mSceneCommData.subscene,mChannel,this);
            ThemeManager.registerSceneThemeChange(mSceneCommData.scene,mSceneCommData.subscene, this);
            initThem();
            // First page, action 0; its timeout and response go through the handler like later
            // pages.
            requestNews(0);
        }
    }

    /**
     * Arms a 6-second timeout first, then sends the request. A non-empty response posts
     * MSG_ON_RESPONSE, which cancels the timeout; an empty or null response only clears
     * mIsLoading, so the timeout still fires later and runs handleResponseNoData.
     */
    private void requestNews(int action) {
        Message msg = mHandler.obtainMessage();
        msg.what = mHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = action;
        mHandler.sendMessageDelayed(msg, 6000L);
        PolicyApply.requestNewsByPolicy(getContext(), mSceneCommData, action, mChannel, 0, 0, new PolicyApply.PolicyListener() {
            @Override
            public void onResponse(List<TemplateBase> tempArr) {
                ContainerFactory.correctCheck(tempArr);
                // Views are changed only through the handler message, not in this callback.
                mIsLoading = false;
                if (null != tempArr && tempArr.size() > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = mHandler.MSG_ON_RESPONSE;
                    msg.obj = tempArr;
                    // arg1 carries the action and arg2 the template count to handleResponse.
                    msg.arg1 = action;
                    msg.arg2 = tempArr.size();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void handleResponse(Message msg) {
        if (msg == null || msg.obj == null)
            return;


        //启动展示上报检测
        mHandler.sendEmptyMessageDelayed(mHandler.MSG_LOOP_CHECK_PV_REPORT, mHandler.LOOP_CHECK_PV_REPORT_TIME);

        List<TemplateBase> tempArr = (List<TemplateBase>) msg.obj;
        int action = msg.arg1;
        int size = msg.arg2;
        if (tempArr != null && tempArr.size() > 0) {
            // The footer is taken out and re-added after the new containers so it stays last;
            // removing it before it was ever added does nothing.
            removeView(mFooter);
            for (TemplateBase temp : tempArr) {
                // Templates for which ContainerFactory builds no container are skipped and get no
                // divider.
                ContainerBase cb = ContainerFactory.build(getContext(), temp);
                if (cb != null) {
                    DividerView dv = getDivider();
                    mDividers.add(dv);
                    // The divider becomes the container's last child, so removing a container
                    // removes its divider with it.
                    cb.addView(dv,cb.getChildCount());
                    addView(cb);
                }
            }

            addView(mFooter);
            // Counts the response as a page; with MAX_PAGE 5, the fifth response sets mAllLoaded,
            // shows the load_full text and hides the spinner.
            mPageCount++;

            if (mPageCount >= MAX_PAGE) {
                mAllLoaded = true;
                mLoadTip.setText(R.string.load_full);
                mLoadingProgress.setVisibility(GONE);
            }

            try {
                // Announces the load through a local broadcast with fixed size 1 and action 0 plus
                // scene and subscene; any failure while sending is ignored.
                Intent it = new Intent();
                it.setAction("com.qihoo360.newssdk.REFRESH_SUCCESS");
                it.putExtra("size", 1);
                it.putExtra("action", 0);
                it.putExtra("scene", mSceneCommData.scene);
                it.putExtra("subscene", mSceneCommData.subscene);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(it);
            } catch (Throwable th) {
            }

        } else {
            handleResponseNoData(action);
        }
    }

    /**
     * Reports each template's first sighting once by setting pv_reported, and returns true only
     * when no template of the listed ad types is still unreported. The unreported check runs
     * before the report in the same pass, so a template reported now still makes this pass return
     * false, and the next pass, 500ms later, is the one that ends the loop. Templates of other
     * types are also marked when seen but never keep the loop open.
     */
    private boolean checkAndReportPv(){
        boolean isReportAll = true;
        for(int i =0;i<getChildCount();i++){
            View v = getChildAt(i);
            if(v!=null && DEBUG){
                Log.d(TAG,"v:"+v);
                Log.d(TAG,"v isSee:"+isSee(v));
            }
            // Only ContainerBase children carry templates, so the footer is skipped.
            if (v != null && v instanceof ContainerBase) {
                TemplateBase templateBase = ((ContainerBase) v).getTemplate();

                if (templateBase != null) {
                    if(!templateBase.pv_reported && (templateBase instanceof TemplateApullApp
                            || templateBase instanceof TemplateApullMv
                            || templateBase instanceof TemplateApullNews
                            || templateBase instanceof TemplateApullActivity
                            || templateBase instanceof TemplateApullTongCheng
                            || templateBase instanceof TemplateMvSdk
                            || templateBase instanceof TemplateGdt
                            || templateBase instanceof TemplateAdx
                            || templateBase instanceof TemplateApullInmobi)
                            ){
                        isReportAll = false;
                    }

                    if (!templateBase.pv_reported && isSee(v)) {
                        // Each ad type has its own report calls: TemplateApullApp sends three, the
                        // MV and news types two, and the rest one.
                        if (templateBase instanceof TemplateApullApp) {
                            ApullReportManager.reportApullSspAppPv(getContext(), (TemplateApullApp) templateBase);
                            ApullReportManager.reportApullDjAppPv(getContext(), (TemplateApullApp) templateBase);
                            ApullReportManager.reportApullWifiDjAppPv(getContext(), (TemplateApullApp) templateBase);
                        }else if (templateBase instanceof TemplateApullMv) {
                            ApullReportManager.reportApullSspMvPv(getContext(), (TemplateApullMv) templateBase);
                            ApullReportManager.reportApullMvPv(getContext(), (TemplateApullMv) templateBase);
                        }else if(templateBase instanceof TemplateApullNews){
                            ApullReportManager.reportApullSspNewsPv(getContext(),(TemplateApullNews)templateBase);
                            ApullReportManager.reportApullNewsPv(getContext(),(TemplateApullNews)templateBase);
                        }else if(templateBase instanceof TemplateApullActivity){
                            ApullReportManager.reportApullSspActivityPv(getContext(),(TemplateApullActivity) templateBase);
                        }else if(templateBase instanceof TemplateApullTongCheng){
                            ApullReportManager.reportApullSspTongChengPv(getContext(),(TemplateApullTongCheng) templateBase);
                        }else if(templateBase instanceof TemplateMvSdk){
                            ApullSdkReportManager.reportMvSdkPv(getContext(),(TemplateMvSdk) templateBase);
                        }else if(templateBase instanceof TemplateGdt){
                            ApullSdkReportManager.reportGdtPv(getContext(),(TemplateGdt) templateBase);
                        }else if(templateBase instanceof TemplateAdx){
                            ApullSdkReportManager.reportAdxPv(getContext(),(TemplateAdx) templateBase);
                        }else if(templateBase instanceof TemplateApullInmobi){
                            ApullReportManager.reportInmobiPv(getContext(),(TemplateApullInmobi) templateBase);
                        }
                        // The flag lives on the template, so later passes never report it again.
                        templateBase.pv_reported = true;
                    }
                }
            }
        }

        return isReportAll;
    }

    /**
     * Treats a view as seen when its top edge lies strictly between 0 and the screen height.
     * Example with a 1920px screen: a top at 1900 counts even though only 20px show, while a top
     * at -10 does not, though most of the view may be visible. If getLocationOnScreen throws, the
     * location stays 0 and the result is false.
     */
    private boolean isSee(View view) {
        int[] v_location = new int[2];
        try {
            view.getLocationOnScreen(v_location);
        }catch (Throwable th){
        }
        if(v_location[1]>0 && v_location[1]< NewsSDK.getScreenHeight()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs 6 seconds after a request that got no non-empty response; hides the footer as for an
     * empty result and clears mIsLoading so the next scroll can retry.
     */
    private void handleTimeout(Message msg) {
        if (msg == null)
            return;
        int action = msg.arg1;
        handleResponseNoData(action);
        mIsLoading = false;
    }


    /**
     * Scrolls the footer back out of view after a load brings nothing. yoffest is how far the
     * content's bottom sits below the viewport's bottom, and footerHeight minus that is how much
     * footer shows. Example: content 3000, scrollY 2050 and viewport 900 give yoffest 50; a 120px
     * footer then shows 70px, so after 200ms the ScrollView scrolls up 72px. A negative value
     * means the footer is already out of view: no scroll happens and the spinner keeps its
     * animation.
     */
    private void handleResponseNoData(int action) {
        int yoffest = 0;
        if (mScrollParent != null) {
            int scrollY = mScrollParent.getScrollY();
            int scrollViewMeasuredHeight = mScrollParent.getHeight();
            int footerHeight = mFooter.getHeight();
            int scrollViewAdHeight = mScrollParent.getChildAt(0).getHeight();
            yoffest = scrollViewAdHeight - scrollY - scrollViewMeasuredHeight;
            int footerVisibleaheight = footerHeight-yoffest;
            if (DEBUG) {
                Log.d(TAG, "handleResponseNodata");
                Log.d(TAG, scrollY + ":" + footerHeight + ":" + scrollViewAdHeight + ":" + footerVisibleaheight);
            }
            if(mFooter != null && mScrollParent != null && footerVisibleaheight>=0) {
                final int finalFooterVisibleaheight = footerVisibleaheight;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The extra 2px puts the footer fully past the viewport's bottom edge.
                        mScrollParent.smoothScrollBy(0, -finalFooterVisibleaheight - 2);
                        mLoadingProgress.clearAnimation();
                    }
                }, 200);
            }
        }
    }

    private boolean hasScrollParent() {
        return mScrollParent != null;
    }

    /**
     * One full turn per second about the view's center at constant speed, repeating until cleared.
     */
    private Animation createHeaderAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }


    @Override
    public void remove(TemplateBase templateBase) {
        View target = findTemplateContainer(templateBase);
        if(target != null){
            removeView(target);
        }
    }


    private View findTemplateContainer(TemplateBase templateBase){
        View ret = null;
        // A null template or empty uniqueid returns null, so such templates are never matched.
        if(templateBase != null && !TextUtils.isEmpty(templateBase.uniqueid)) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                //跳过footer
                if (view instanceof ContainerBase) {
                    TemplateBase target = ((ContainerBase) view).getTemplate();
                    if (target != null) {
                        if (templateBase.uniqueid.equals(target.uniqueid)) {
                            ret = view;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void manualStart(Bundle bundle) {
        if (DEBUG) Log.d(TAG, "manualStart");
        if (!bAutoStart) {
            mSceneCommData.scene = NewsExportArgsUtil.fetchScene(bundle);
            mSceneCommData.subscene = NewsExportArgsUtil.fetchSubscene(bundle);
            mSceneCommData.referScene = NewsExportArgsUtil.fetchReferScene(bundle);
            mSceneCommData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
            // Root scene and subscene take the same values as scene and subscene.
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

            int sceneThemeId = NewsExportArgsUtil.fetchSceneTheme(bundle);
            if (bundle.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, sceneThemeId);
            }
            // Resolved after the optional theme write so a theme passed in the Bundle takes
            // effect.
            mSceneTheme = ThemeManager.getThemeRStyleWithScene(mSceneCommData.scene, mSceneCommData.subscene);

            if (bundle.containsKey("extra_key_force_hide_ignore_button")) {
                boolean forceHideIgnoreButton = NewsExportArgsUtil.fetchForceHideIgnoreButton(bundle);
                GlobalControlManager.forceHideIgnoreButton(mSceneCommData.scene, mSceneCommData.subscene, forceHideIgnoreButton);
            }

            if (bundle.containsKey("extra_key_force_jump_video_detail")) {
                boolean forceJumpVideoDetail = NewsExportArgsUtil.fetchForceJumpVideoDetail(bundle);
                GlobalControlManager.forceJumpVideoDetail(mSceneCommData.scene, mSceneCommData.subscene, forceJumpVideoDetail);
            }

            if (bundle.containsKey("extra_key_force_show_on_top")) {
                boolean forceShowOnTop = NewsExportArgsUtil.fetchForceShowOnTop(bundle);
                GlobalControlManager.forceShowOnTop(mSceneCommData.scene, mSceneCommData.subscene, forceShowOnTop);
            }

            if (bundle.containsKey("extra_key_force_show_fullscreen")) {
                boolean forceShowFullscreen = NewsExportArgsUtil.fetchForceShowFullscreen(bundle);
                GlobalControlManager.forceShowFullscreen(mSceneCommData.scene, mSceneCommData.subscene, forceShowFullscreen);
            }

            if (bundle.containsKey("extra_key_enable_no_image_mode")) {
                boolean enableNoImageMode = NewsExportArgsUtil.fetchEnableNoImageMode(bundle);
                GlobalControlManager.enableNoImageMode(mSceneCommData.scene, mSceneCommData.subscene, enableNoImageMode);
            }

            innerStart();
        }
    }

    @Override
    public List<String> getViewDatas() {
        if (DEBUG) Log.d(TAG, "getViewDatas");
        // This view provides no view data.
        return null;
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
        // This and the following lifecycle callbacks forward to ViewStatusSync, keyed by this
        // scene and subscene.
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
        // The result is whatever ViewStatusSync reports for this scene; the view adds no handling
        // of its own.
        return ViewStatusSync.notifyOnBackPressed(mSceneCommData.scene, mSceneCommData.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (DEBUG) Log.d(TAG, "callOnFocus");
        ViewStatusSync.notifyOnFocus(mSceneCommData.scene, mSceneCommData.subscene, hasFocus);
    }

    @Override
    public void addOnTop(String stype) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, String stype) {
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
    public void changeSceneTheme(int theme) {
        // Only stores the theme id for this scene and subscene in ThemeManager; this view is
        // restyled in onThemeChanged.
        ThemeManager.setThemeIdWithScene(mSceneCommData.scene, mSceneCommData.subscene, theme);
    }

    /**
     * Builds a divider styled by the current scene theme; if the theme array cannot be obtained,
     * the divider keeps DividerView's default look.
     */
    private DividerView getDivider() {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(mSceneTheme);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }

        DividerView dv;
        if (a == null) {
            dv = new DividerView(getContext());
        } else {
            Drawable divider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            a.recycle();
            dv = new DividerView(getContext());
            dv.setDividerDrawable(divider);
        }
        return dv;
    }

    /**
     * Sets the background from the theme, with 0xfff5f5f5 when the theme lacks the color; if the
     * array cannot be obtained, the background is left as it is.
     */
    private void initThem() {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(mSceneTheme);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        if (a != null) {
            int colorBg = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
            a.recycle();
            setBackgroundColor(colorBg);
        }
    }

    @Override
    public void changeSceneTitlePos(int pos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    /**
     * Updates this instance's theme. The background and every divider already created are
     * restyled, and new dividers take the new style from getDivider.
     */
    @Override
    public void onThemeChanged(int scene, int theme) {
        // Stored before reading, so later getDivider calls use the new theme even if reading fails
        // here.
        mSceneTheme = theme;

        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(mSceneTheme);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }

        if (a != null) {
            Drawable divider = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
            int colorBg = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);

            a.recycle();
            setBackgroundColor(colorBg);
            for (DividerView dv : mDividers) {
                dv.setDividerDrawable(divider);
            }
        }
    }

    /**
     * This and the following setters write the per-scene global flags at once, whether or not the
     * view has started.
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
    public void changeStype(String stype) {
        // Takes effect with the next request, since mSceneCommData goes with every request.
        mSceneCommData.stype = stype;
    }

    @Override
    public void refreshRefer(int referSclene,int referSubscene){
        if(mSceneCommData != null){
            mSceneCommData.referScene = referSclene;
            mSceneCommData.referSubscene = referSubscene;
        }
    }
}

/*
 * Renders one ad template as a card with a title, description, large image and type label. When
 * the template's actionType is 1 it also shows an app-name line and a progress button that drives
 * the download, install and open of an app. initView inflates the layout and registers with one of
 * two download status managers, chosen by NewsSDK.isSupportCustomMvadDownload(); updateView binds
 * a TemplateMvSdk and reports the impression. The integer status on the bound template is the
 * central state: click handlers read it to choose start, pause, cancel or open, and the download
 * callbacks write it and repaint the button through updateTextInUi. Clicks go through the Na
 * wrapper first, which answers through a reflective proxy before the container acts.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadStatusManager;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.DownloadUtil;
import com.qihoo360.newssdk.apull.proxy.mvsdk.other.news.Na;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives two families of status callbacks: one matched against the template's downloadid and
 * one, the onApk* methods, matched against its key. onIgnoreClick is the answer from the ignore
 * popup.
 */
public class ContainerMvSdk1701 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerMvSdk1701";
    /**
     * Read once when the class is initialised, so later changes to the SDK debug flag do not
     * switch logging on or off.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    // app
    private TextView mAppName;
    private TextProgressBar mAppProgress;
    /**
     * Whether the last render used the install-phase look (status 9 to 12), so updateText can
     * detect the moment the status leaves that range.
     */
    private boolean mInstallLook;
    /**
     * Null until the first accepted updateView. Its status and progress fields are written
     * directly by the click handlers and callbacks here.
     */
    private TemplateMvSdk templateMvSdk;

    // common
    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;
    private View mIngoreBtn;

    /**
     * Uptime in ms of the last click that was let through, shared by the card root and the
     * progress button, so a tap on one also blocks the other for the interval.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    /**
     * One handler for every instance, created without an explicit Looper, so it posts to the
     * looper of the thread that initialised this class.
     */
    private static Handler mHandler = new Handler();

    public ContainerMvSdk1701(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerMvSdk1701(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1701(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase tmpl) {
        // Inflates into this container itself, so the views found below are children of this view.
        inflate(getContext(), R.layout.newssdk_container_mvsdk_1701, this);

        // The cast requires the layout's root element for this id to be a LinearLayout; any other
        // type throws ClassCastException here.
        mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_1701);

        mTitle = (TextView) findViewById(R.id.mvsdk_title_1701);
        mDesc = (TextView) findViewById(R.id.mvsdk_desc_1701);
        mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_1701);
        mType = (TextView) findViewById(R.id.mvsdk_type_1701);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_1701);

        // app
        mAppName = (TextView) findViewById(R.id.mvsdk_appname_1701);
        mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_1701);

        // The same flag later picks the download backend in startDownloadApp, pauseDownloadApp,
        // cancelDownloadApp and openApp, so the status source and the actions follow the same
        // path.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        } else {
            MvDownloadStatusManager.register(this);
        }
    }

    @Override
    public void updateView(TemplateBase tmpl) {
        // Any other template type is ignored and the previous binding stays on screen.
        if (tmpl == null || !(tmpl instanceof TemplateMvSdk)) {
            return;
        }

        // Identity check: binding the same object again skips the re-render and, more importantly,
        // the repeated impression report. Status changes on that object are repainted through
        // updateTextInUi instead.
        if (tmpl == templateMvSdk) {
            return;
        }

        setVisibility(View.VISIBLE);

        templateMvSdk = (TemplateMvSdk) tmpl;

        // For app cards the status is reconciled with the installed packages before painting. For
        // example, a template left at status 3 whose package is now installed becomes 12, and one
        // at 12 whose package is gone becomes 1.
        if (templateMvSdk.actionType == 1) {
            mTitle.setVisibility(View.GONE);
            mAppName.setVisibility(View.VISIBLE);
            mAppProgress.setVisibility(View.VISIBLE);

            // 判断是否已经成功安装，如果已经安装直接设置为已安装状态
            if (!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 12;
            }
            // 如果当前状态显示为打开，但是实际上已经被卸载了，则，该状态更新为未下载状态
            if (templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 1;
            }
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mAppName.setVisibility(View.GONE);
            mAppProgress.setVisibility(View.GONE);
        }

        // Theme colours must be applied before updateText, because for status 9 to 12 updateText
        // replaces the themed progress drawable and text colour; in the reverse order the theme
        // would overwrite the install look.
        updateThemeColor();
        updateText();
        updateImage();

        // Runs on every accepted bind, replacing the listeners so they capture the current
        // template.
        addClickListener();

        // 展示上报
        Object naAd = templateMvSdk.getNativeAd();
        // The impression is reported only when the template carries a native ad object.
        if (naAd != null) {
            Na.create(naAd).onNaAdShowed(this, 1);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateMvSdk;
    }

    /**
     * Defers the repaint to the shared handler's thread instead of touching views on the thread
     * that delivered the status callback.
     */
    private void updateTextInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    /**
     * Each text is set only when the template value is non-empty, so an empty field keeps whatever
     * text the view already had. The title goes to both mTitle and mAppName; which one shows
     * depends on the actionType branch in updateView.
     */
    private void updateText() {
        if (null != mTitle
                && !TextUtils.isEmpty(templateMvSdk.title)) {
            mTitle.setText(templateMvSdk.title);
        }

        if (null != mAppName
                && !TextUtils.isEmpty(templateMvSdk.title)) {
            mAppName.setText(templateMvSdk.title);
        }

        if (null != mDesc && !TextUtils.isEmpty(templateMvSdk.desc)) {
            mDesc.setText(templateMvSdk.desc);
        }
        if(null != mType){
            // Re-applied on every call: 3dp left and right, and a negative half dp top and bottom,
            // converted to pixels.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }
        if (mAppProgress != null) {
            // Example: a template going from 12 back to 1 after an uninstall makes installLook
            // false while mInstallLook is still true, which triggers the theme restore below.
            boolean installLook = templateMvSdk.status >= 9 && templateMvSdk.status <= 12;
            if (mInstallLook && !installLook) {
                updateThemeColor();
            }
            mInstallLook = installLook;
            // Statuses 1, 5, 6 and 7 all render the same download label with an empty bar; 8 shows
            // the install label with an empty bar.
            switch (templateMvSdk.status) {
                case 1:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    // Status 2 shows a literal 0% and an empty bar, without reading the progress
                    // field.
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    // Example: progress 42 renders the text 42% with the bar filled to 42.
                    mAppProgress.setText(templateMvSdk.progress + "%", templateMvSdk.progress);
                    break;
                case 4:
                    // The resume label keeps the last reported progress, so the bar stays where
                    // the download stopped.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), templateMvSdk.progress);
                    break;
                case 5:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    // From here on the button switches to a solid orange fill and a different text
                    // colour. updateText() restores the theme look through updateThemeColor() once
                    // the status leaves 9 to 12.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);

                    Drawable darwable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(darwable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), templateMvSdk.progress);

                    darwable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(darwable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);

                    darwable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(darwable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), templateMvSdk.progress);

                    darwable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(darwable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                // Any other status leaves the button's text and bar unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Skipped when the template has no content image URL, so the view keeps its current image.
     * Also called from onImageEnableChange; the enable flag itself is not read here.
     */
    private void updateImage() {
        if (mLargeImage != null && !TextUtils.isEmpty(templateMvSdk.contentimg)) {
            ImageLoaderWrapper.getInstance()
                    .displayImage(templateMvSdk.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
        }
    }

    private void addClickListener() {
        // The whole card is a click target only for non-app cards. App cards clear the root
        // listener so a listener from an earlier binding of this view does not survive.
        if (mRoot != null && templateMvSdk.actionType != 1) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the 500 ms window the tap is dropped before any report or Na call.
                    if (isClickTooFast()) {
                        return;
                    }

                    // The click is reported before the Na call, whether or not the proxy callback
                    // later fires.
                    ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);

                    Object naAd = templateMvSdk.getNativeAd();
                    Na naAdWrapper = Na.create(naAd);
                    // Builds a dynamic proxy for the callback interface held in
                    // MvSdkProxyManager.classActCallBack, using that interface's own class loader.
                    // The Na wrapper calls it when it has decided on an action.
                    naAdWrapper.onNaAdClick(null, ContainerMvSdk1701.this, 1, Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String methodName = method.getName();
                            // Only onActionCall is handled; any other method on the proxy returns
                            // null.
                            if (TextUtils.isEmpty(methodName) || !methodName.equals("onActionCall")) {
                                return null;
                            }

                            if (args == null || args.length != 2) {
                                return null;
                            }

                            // The casts expect an Integer and a JSONObject; other argument types
                            // throw ClassCastException inside the handler.
                            int actionCode = (Integer) args[0];
                            JSONObject actionData = (JSONObject) args[1];
                            if (DEBUG) {
                                Log.d(TAG, "root onClick arg0:" + actionCode + " arg1:" + actionData);
                            }

                            // The root path acts only on action code 0 with data: it stores the
                            // jump info on the template, then opens the ad web view for the
                            // template's path.
                            if (actionCode == 0 && actionData != null) {
                                templateMvSdk.updateJumpInfo(actionData);
                                ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), templateMvSdk.path, templateMvSdk);
                            }

                            return null;
                        }
                    }));
                }
            });
        } else if (mRoot != null) {
            mRoot.setOnClickListener(null);
        }

        // Visibility is reset to VISIBLE on every bind before the force-hide flag is applied, so a
        // view reused from a hidden state shows the button again.
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (templateMvSdk.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets this container as its IgnoreListener, so a confirmed choice
                    // arrives in onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerMvSdk1701.this, mIngoreBtn, templateMvSdk, ContainerMvSdk1701.this);
                }
            });
        }

        if (mAppProgress != null) {
            // Set even for non-app cards, where the button is GONE and so receives no taps.
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    Object naAd = templateMvSdk.getNativeAd();
                    Na naAdWrapper = Na.create(naAd);
                    naAdWrapper.onNaAdClick(null, ContainerMvSdk1701.this, 1, Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String methodName = method.getName();
                            if (TextUtils.isEmpty(methodName) || !methodName.equals("onActionCall")) {
                                return null;
                            }

                            if (args == null || args.length != 2) {
                                return null;
                            }

                            int actionCode = (Integer) args[0];
                            JSONObject actionData = (JSONObject) args[1];
                            if (DEBUG) {
                                Log.d(TAG, "app onClick arg0:" + actionCode + " arg1:" + actionData);
                            }

                            // The button path acts only on action code 1 with data: it stores the
                            // download info on the template, then runs the status-driven
                            // handleAppClick.
                            if (actionCode == 1 && actionData != null) {
                                templateMvSdk.updateDownloadInfo(actionData);
                                handleAppClick();
                            }

                            return null;
                        }
                    }));
                }
            });

            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press that offers cancel consumes the click; otherwise a normal click
                    // still follows the long press.
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * Paints defaults first, then overrides each part when the theme lookup returns a non-zero
     * colour; zero means the scene theme has no colour. Every call builds new drawables. Example:
     * with an app colour of 0, the button text, background and progress edge all use
     * apull_common_font_color_4.
     */
    private void updateThemeColor() {

        int appColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable solid = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(solid);
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressDrawable);
        // The text size is 12dp converted to pixels.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (appColor != 0) {
            mAppProgress.setTextColor(appColor);
            solid = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appColor, 0, false);
            mAppProgress.setBackgroundDrawable(solid);
            progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progressDrawable);
        }
        // The same theme lookup as appColor, so the type label and the button share one colour.
        int typeColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (typeColor != 0) {
            mType.setTextColor(typeColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), typeColor, 0, false));
        }

        // mAppName and mTitle take the second-level colour with #878787 as fallback, while mDesc
        // takes the title colour with #2c2c2c as fallback.
        int descColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (descColor != 0) {
            mAppName.setTextColor(descColor);
        }
        int titleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (titleColor != 0) {
            mDesc.setTextColor(titleColor);
        }
        int scondroColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (scondroColor != 0) {
            mTitle.setTextColor(scondroColor);
        }
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    /**
     * The chosen reasons are reported first, then the template is passed to the ignore action.
     */
    @Override
    public void onIgnoreClick(List<String> reasonStringList) {
        ApullSdkReportManager.reportMvSdkIgnore(getContext(), templateMvSdk, reasonStringList);
        ApullActionJump.actionIngore(templateMvSdk);
    }

    /**
     * Example: an accepted click at uptime 10000 stores 10000; a click at 10300 differs by 300,
     * under 500, so it is refused and the stored time stays; a click at 10600 differs by 600 and
     * is accepted.
     */
    private boolean isClickTooFast() {
        long current = SystemClock.uptimeMillis();
        if (Math.abs(current - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = current;
            return false;
        }
    }

    /**
     * Entered only from the proxy callback after the Na wrapper reports action code 1.
     */
    private void handleAppClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // Downloads need the md5, app name, package and path; if any is empty the tap only logs an
        // error.
        if (TextUtils.isEmpty(templateMvSdk.app_md5)
                || TextUtils.isEmpty(templateMvSdk.app_name)
                || TextUtils.isEmpty(templateMvSdk.app_pkg)
                || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppClick args wrong");
            return;
        }

        // 判断是否已经成功安装，如果已经安装直接设置为已安装状态
        if (!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
            templateMvSdk.status = 12;
        }
        // 如果当前状态显示为打开，但是实际上已经被卸载了，则，该状态更新为未下载状态
        if (templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
            templateMvSdk.status = 1;
        }

        // Example: a paused download at status 4 goes to startDownloadAppWithTips, a running one
        // at 3 is paused, and 12 opens the app. Status 10 matches no branch, so tapping while it
        // is installing does nothing.
        if (templateMvSdk.status == 1
                || templateMvSdk.status == 4
                || templateMvSdk.status == 5
                || templateMvSdk.status == 6
                || templateMvSdk.status == 7
                || templateMvSdk.status == 8
                || templateMvSdk.status == 9
                || templateMvSdk.status == 11) {

            // 弹框提示，开始下载
            startDownloadAppWithTips();
        } else if (templateMvSdk.status == 2 || templateMvSdk.status == 3) {
            // 暂停下载
            pauseDownloadApp();
        } else if (templateMvSdk.status == 12) {
            openApp();
        }
    }

    /**
     * Returns true only when a cancel dialog was offered, which tells the view system the long
     * press was consumed.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (TextUtils.isEmpty(templateMvSdk.app_md5)
                || TextUtils.isEmpty(templateMvSdk.app_name)
                || TextUtils.isEmpty(templateMvSdk.app_pkg)
                || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppLongClick args wrong");
            return false;
        }

        // Cancel is offered only for statuses 2, 3, 4 and 7; for any other status the long press
        // falls through.
        if (templateMvSdk.status == 2
                || templateMvSdk.status == 3
                || templateMvSdk.status == 4
                || templateMvSdk.status == 7) {
            String title = getContext().getString(R.string.tips_title);
            String content = getContext().getString(R.string.tips_body_cancel_download, templateMvSdk.app_name);

            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, content, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    // 执行取消下载操作
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            // Errors from showing the popup are swallowed; the method still returns true, so the
            // long press counts as consumed even when no dialog appeared.
            try {
                popupWindow.showAtLocation(ContainerMvSdk1701.this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Three outcomes: no network shows a toast and nothing starts, a non-Wi-Fi connection asks for
     * confirmation first, and Wi-Fi starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, content, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    popupWindow.showAtLocation(ContainerMvSdk1701.this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            } else {
                startDownloadApp();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the click, then starts through ApullDownloadUtil with the whole template, or through
     * DownloadUtil with the channel and key, following the same flag used when registering in
     * initView.
     */
    private void startDownloadApp() {
        ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);

        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.startDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        // A failure to format or show the confirmation toast is swallowed; the download has
        // already been requested.
        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors startDownloadApp: report, then the flag-selected backend, then a toast whose errors
     * are ignored. The status changes only when a pause callback arrives.
     */
    private void pauseDownloadApp() {
        ApullSdkReportManager.reportMvSdkPaused(getContext(), templateMvSdk);

        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.pauseDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reached only from the long-press confirmation. It reports, cancels through the selected
     * backend and toasts; the status changes only when a cancel callback arrives.
     */
    private void cancelDownloadApp() {
        ApullSdkReportManager.reportMvSdkCanceled(getContext(), templateMvSdk);

        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.cancelDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The open is reported before the launch is attempted, so it is reported even when no activity
     * starts.
     */
    protected void openApp() {
        ApullSdkReportManager.reportMvSdkOpened(getContext(), templateMvSdk);

        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                // Only the custom-download path notifies DownloadUtil that the APK was activated.
                DownloadUtil.onApkActived(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);

                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package without a launch activity;
                // setFlags then throws, the catch below absorbs it and nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(templateMvSdk.app_pkg);
                // NEW_TASK lets startActivity work when the context is not an Activity; CLEAR_TOP
                // with RESET_TASK_IF_NEEDED brings the app's existing task to its launch state.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(templateMvSdk.app_pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The downloadid callbacks below all follow the same pattern: ignore empty ids, match against
     * the bound template's downloadid, set the status, then repaint through the handler.
     */
    @Override
    public void onDownload(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        // The id comparison filters out events for other templates, so only the card showing this
        // download changes.
        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }

            // The downloadid path also forwards each step to DownloadUtil with the channel and
            // key; the onApk* callbacks further down do not.
            DownloadUtil.onDownloadStarted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 3;
            templateMvSdk.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid + " progress:" + progress);
            }

            DownloadUtil.onDownloadProgress(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, progress);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }

            DownloadUtil.onDownloadCompleted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);

            // The downloaded report is sent after status 8 is set and DownloadUtil has been told
            // the download completed.
            ApullSdkReportManager.reportMvSdkDownloaded(getContext(), templateMvSdk);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int error) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }

            // The failure is forwarded with the caller's error code and an empty message.
            DownloadUtil.onDownloadError(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, error, "");
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            // Pause sets status 4, which renders the resume label with the last progress, but is
            // not forwarded to DownloadUtil.
            templateMvSdk.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            // Resume sets status 1, the same as a fresh download start; the bar returns to empty
            // until the next progress event sets status 3.
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            // Status 9 is the first install-phase status, so updateText switches the button to the
            // solid install look.
            templateMvSdk.status = 9;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 10;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 12;
            // iType is stored on the template before the repaint; the installed report below sends
            // the template after it is updated.
            templateMvSdk.iType = iType;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }

            DownloadUtil.onApkInstalled(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);

            ApullSdkReportManager.reportMvSdkInstalled(getContext(), templateMvSdk);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }

        if (downloadid.equals(templateMvSdk.downloadid)) {
            // Status 11 keeps the install look and renders the install label; a later tap on it
            // goes to startDownloadAppWithTips.
            templateMvSdk.status = 11;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * The onApk* callbacks match on the template's key instead of downloadid, and only update the
     * status and repaint, without DownloadUtil forwarding or reports.
     */
    @Override
    public void onApkDownloadStart(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadStart key:" + apkId);
            }
        }
    }

    @Override
    public void onApkDownloadProgress(String apkId, int progress) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Same as onProgressUpdate: status 3 plus the reported progress, so the button shows
            // the percentage.
            templateMvSdk.status = 3;
            templateMvSdk.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadProgress key:" + apkId + " progress:" + progress);
            }
        }
    }

    @Override
    public void onApkDownloadPaused(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            templateMvSdk.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadPaused key:" + apkId);
            }
        }
    }

    @Override
    public void onApkDownloadFailed(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Status 7 renders the download label with an empty bar, and a long press on it still
            // offers cancel.
            templateMvSdk.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadFailed key:" + apkId);
            }
        }
    }

    @Override
    public void onApkDownloadContinued(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Continue sets status 1, as onDownloadResumed does.
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadContinued key:" + apkId);
            }
        }
    }

    @Override
    public void onApkDownloadCompleted(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Status 8 renders the install label with an empty bar.
            templateMvSdk.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCompleted key:" + apkId);
            }
        }
    }

    @Override
    public void onApkDownloadCanceled(String apkId) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Status 5 renders the download label, and a later tap restarts the download.
            templateMvSdk.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCanceled key:" + apkId);
            }
        }
    }

    @Override
    public void onApkInstallCompleted(String apkId, String packageName) {
        if (TextUtils.isEmpty(apkId)) {
            return;
        }

        if (apkId.equals(templateMvSdk.key)) {
            // Status 12 renders the open label and makes the next tap call openApp.
            templateMvSdk.status = 12;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallCompleted key:" + apkId);
            }
        }
    }

}

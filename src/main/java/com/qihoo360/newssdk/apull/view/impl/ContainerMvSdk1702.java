/*
 * Shows one ad card bound to a TemplateMvSdk (title, description, large image, type tag and, for
 * download ads, a progress-bar button) and drives an app download, install and launch flow from
 * it. updateView binds a new template, syncs its status with whether its package is installed,
 * then applies colours, text, image and click listeners in that order. Clicks on the root or the
 * progress bar go through a Na wrapper with a dynamic-proxy callback, and the action code passed
 * back decides whether a web page opens or handleAppClick starts, pauses or opens the app.
 * Download and install events arrive through two listener interfaces, each matched to the bound
 * template by download id or by key; they rewrite the template's status and progress and post
 * updateText to a shared handler. The template's integer status is the state read by the click
 * handlers and the label rendering and written by the event callbacks.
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
 * Implements both download listener interfaces as well as the ignore listener; initView registers
 * this view with only one of the two status managers.
 */
public class ContainerMvSdk1702 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerMvSdk1702";
    /**
     * Read once, when the class loads; every debug log below is guarded by this value.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    public ContainerMvSdk1702(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerMvSdk1702(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1702(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void initView(TemplateBase template) {
        // Inflates the layout into this view and caches its children. updateThemeColor uses
        // mAppProgress, mType, mDesc and mTitle without null checks, so this must run before any
        // theme or bind call.
        inflate(getContext(), R.layout.newssdk_container_mvsdk_1702, this);
        mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_1702);
        mTitle = (TextView) findViewById(R.id.mvsdk_title_1702);
        mDesc = (TextView) findViewById(R.id.mvsdk_desc_1702);
        mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_1702);
        mType = (TextView) findViewById(R.id.mvsdk_type_1702);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_1702);
        mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_1702);


        // The same flag picks the download backend in startDownloadApp, pauseDownloadApp,
        // cancelDownloadApp and openApp, so the manager this view listens to and the backend it
        // drives follow one setting.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        } else {
            MvDownloadStatusManager.register(this);
        }
    }

    @Override
    public void updateView(TemplateBase template) {
        // Null or any other template type is ignored, leaving the previous binding and its views
        // unchanged.
        if (template == null || !(template instanceof TemplateMvSdk)) {
            return;
        }

        // Rebinding the same instance does nothing, so the package check, the styling and the show
        // report below run once per distinct template object.
        if (template == templateMvSdk) {
            return;
        }

        setVisibility(VISIBLE);

        this.templateMvSdk = (TemplateMvSdk) template;

        // Only actionType 1 shows the progress button; for every other type the button is hidden
        // and addClickListener makes the whole card clickable instead.
        if (templateMvSdk.actionType == 1) {
            mAppProgress.setVisibility(View.VISIBLE);
            // Two-way sync with the device: an installed package forces status 12, and a status of
            // 12 whose package is no longer installed drops back to 1. Example: status 3 with the
            // package present becomes 12 and renders the open label; status 12 after an uninstall
            // becomes 1 and renders the download label.
            if (!TextUtils.isEmpty(templateMvSdk.app_pkg)) {
                if (PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                    templateMvSdk.status = 12;
                }
            }

            if (templateMvSdk.status == 12) {
                if (!TextUtils.isEmpty(templateMvSdk.app_pkg)) {
                    if (!PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                        templateMvSdk.status = 1;
                    }
                }
            }
        } else {
            mAppProgress.setVisibility(View.GONE);
        }

        // Order matters: updateThemeColor resets the progress drawables before updateText may
        // replace them for statuses 9 to 12, and all four steps read templateMvSdk, which must
        // already be assigned.
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();

        // Each newly bound template that carries a native ad object reports a show through its Na
        // wrapper; without one no show is reported.
        Object ad = templateMvSdk.getNativeAd();
        if (ad != null) {
            Na naw = Na.create(ad);
            naw.onNaAdShowed(this, 1);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        // Returns null until updateView has accepted a TemplateMvSdk.
        return templateMvSdk;
    }

    private void updateTextInUi() {
        // Posts updateText to the static handler so callbacks can trigger a redraw from any thread
        // while the views are only touched on that handler's looper thread. The runnable reads
        // status and progress when it runs, not when it was posted, so several quick events render
        // only the latest values.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    /**
     * An empty title or description leaves the previous text in its view instead of clearing it.
     */
    private void updateText() {
        // 更新数据
        if (mTitle != null && !TextUtils.isEmpty(templateMvSdk.title)) {
            mTitle.setText(templateMvSdk.title);
        }

        if (mDesc != null && !TextUtils.isEmpty(templateMvSdk.desc)) {
            mDesc.setText(templateMvSdk.desc);
        }

        if (mType != null) {
            // The tag gets 3dp of horizontal padding and a negative half-dip vertical padding,
            // each converted to pixels for the current density.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (mAppProgress != null) {
            // Statuses 9 to 12 also switch the bar to a solid orange fill with a different text
            // color; updateThemeColor restores the normal look when the status leaves that range,
            // the theme changes or a new template is bound.
            boolean installLook = templateMvSdk.status >= 9 && templateMvSdk.status <= 12;
            if (mInstallLook && !installLook) {
                updateThemeColor();
            }
            mInstallLook = installLook;
            // Status to label and bar fill: 1, 5, 6 and 7 show the download label with an empty
            // bar; 2 shows 0%; 3 shows the percentage, so progress 42 gives "42%" with the bar at
            // 42; 4 shows the resume label but keeps the reached progress; 8 shows the install
            // label empty; 9 to 12 keep the progress and use the orange look. Any other value
            // leaves the bar unchanged.
            switch (templateMvSdk.status) {
                case  1: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }

                case  2: {
                    mAppProgress.setText("0%", 0);
                    break;
                }

                case  3: {
                    mAppProgress.setText(templateMvSdk.progress + "%", templateMvSdk.progress);
                    break;
                }

                case  4: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), templateMvSdk.progress);
                    break;
                }

                case  5: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }

                case  6: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }

                case  7: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }

                case  8: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                }

                case  9: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);

                    // Replaces the themed progress drawable; it stays in place until
                    // updateThemeColor runs again.
                    Drawable drawable = BitmapUtil.createSolidDrawable(
                            getContext(),
                            DensityUtil.dip2px(getContext(), 4),
                            0,
                            Color.parseColor("#eb9e18"),
                            false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }

                case  10: {
                    // Status 10 shows the installing label over the same orange fill as 9 and 11.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), templateMvSdk.progress);

                    Drawable drawable = BitmapUtil.createSolidDrawable(
                            getContext(),
                            DensityUtil.dip2px(getContext(), 4),
                            0,
                            Color.parseColor("#eb9e18"),
                            false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                }

                case  11: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);
                    Drawable drawable = BitmapUtil.createSolidDrawable(
                            getContext(),
                            DensityUtil.dip2px(getContext(), 4),
                            0,
                            Color.parseColor("#eb9e18"),
                            false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }

                case  12: {
                    // Status 12 shows the open label; the bar keeps whatever progress was last
                    // recorded.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), templateMvSdk.progress);

                    Drawable drawable = BitmapUtil.createSolidDrawable(
                            getContext(),
                            DensityUtil.dip2px(getContext(), 4),
                            0,
                            Color.parseColor("#eb9e18"),
                            false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    private void updateImage() {
        // Does nothing without an image view or a non-empty URL; the bound template's scene and
        // subscene travel with the load request.
        if (mLargeImage != null  && !TextUtils.isEmpty(templateMvSdk.contentimg)) {
            ImageLoaderWrapper.getInstance().displayImage(templateMvSdk.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
        }
    }

    private void addClickListener() {
        // Runs on every bind, and the listeners read the templateMvSdk field at click time, not at
        // bind time. For download ads the root listener is removed so that only the progress
        // button acts, which matters when this view is reused for a different ad type.
        if (mRoot != null && templateMvSdk.actionType != 1) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares mLastClick with the progress button, so an accepted tap on either one
                    // blocks taps on both for 500 ms.
                    if (!isClickTooFast()) {
                        // The click is reported before the ad SDK is asked to resolve the action.
                        ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);
                        Object ad = templateMvSdk.getNativeAd();
                        Na naw = Na.create(ad);
                        // The proxy implements the callback interface held by MvSdkProxyManager;
                        // every method call returns null, and only onActionCall with exactly two
                        // arguments is acted upon.
                        Object callback = Proxy.newProxyInstance(
                                MvSdkProxyManager.classActCallBack.getClassLoader(),
                                new Class<?>[]{MvSdkProxyManager.classActCallBack},
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object o, Method method, Object[] args) {
                                        String methodName = method.getName();
                                        if (!TextUtils.isEmpty(methodName) && methodName.equals("onActionCall") && args != null && args.length == 2) {
                                            int actionCode = (Integer) args[0];
                                            JSONObject actionData = (JSONObject) args[1];

                                            if (DEBUG) {
                                                Log.d(TAG, "root onClick arg0:" + actionCode + " arg1:" + actionData);
                                            }

                                            // On action code 0 with data, the jump info is copied
                                            // into the template first, because the web view is
                                            // opened with the template's path and the template
                                            // itself.
                                            if (actionCode == 0 && actionData != null) {
                                                templateMvSdk.updateJumpInfo(actionData);
                                                ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), templateMvSdk.path, templateMvSdk);
                                            }
                                        }
                                        return null;
                                    }
                                });
                        // The Na wrapper hands this view and the proxy to the ad SDK; whether and
                        // when onActionCall fires is left to that SDK.
                        naw.onNaAdClick(null, ContainerMvSdk1702.this, 1, callback);
                    }
                }
            });
        } else if (mRoot != null) {
            // Clearing the listener stops a reused view from keeping the root click of an earlier
            // non-download template.
            mRoot.setOnClickListener(null);
        }


        if (mIngoreBtn != null) {
            // Made visible first and hidden only when the template forces it, so a reused view
            // never keeps the previous template's visibility.
            mIngoreBtn.setVisibility(View.VISIBLE);

            if (templateMvSdk.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup reports the user's choice back through onIgnoreClick on this
                    // container.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerMvSdk1702.this, mIngoreBtn, templateMvSdk, ContainerMvSdk1702.this);
                }
            });
        }

        if (mAppProgress != null) {
            // Same proxy pattern as the root, but only action code 1 with data is handled:
            // download info is copied into the template before handleAppClick, which needs
            // app_md5, app_name, app_pkg and path filled.
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickTooFast()) {
                        Object ad = templateMvSdk.getNativeAd();
                        Na naw = Na.create(ad);
                        Object callback = Proxy.newProxyInstance(
                                MvSdkProxyManager.classActCallBack.getClassLoader(),
                                new Class<?>[]{MvSdkProxyManager.classActCallBack},
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object o, Method method, Object[] args) {
                                        String methodName = method.getName();
                                        if (!TextUtils.isEmpty(methodName) && methodName.equals("onActionCall") && args != null && args.length == 2) {
                                            int actionCode = (Integer) args[0];
                                            JSONObject actionData = (JSONObject) args[1];

                                            if (DEBUG) {
                                                Log.d(TAG, "app onClick arg0:" + actionCode + " arg1:" + actionData);
                                            }

                                            if (actionCode == 1 && actionData != null) {
                                                templateMvSdk.updateDownloadInfo(actionData);
                                                handleAppClick();
                                            }
                                        }
                                        return null;
                                    }
                                });
                        naw.onNaAdClick(null, ContainerMvSdk1702.this, 1, callback);
                    }
                }
            });

            // The return value decides whether the long press is consumed; it is true only when
            // the status allows cancelling.
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return handleAppLongClick();
                }
            });
        }
    }


    /**
     * Paints fixed defaults first, then overrides them with the scene theme colour when the util
     * returns non-zero; 0 means no theme colour. Both layers are reapplied on every call, which is
     * how the orange install look set by updateText gets undone.
     */
    private void updateThemeColor() {
        // 更新主题
        int themeAd = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable drawableForNormalBg = BitmapUtil.createSolidDrawable(
                getContext(),
                DensityUtil.dip2px(getContext(), 4),
                getResources().getColor(R.color.apull_common_font_color_4),
                0,
                false);
        mAppProgress.setBackgroundDrawable(drawableForNormalBg);
        Drawable drawableForNormal = BitmapUtil.createSolidDrawable(
                getContext(),
                DensityUtil.dip2px(getContext(), 4),
                getResources().getColor(R.color.apull_common_font_color_4),
                Color.parseColor("#14000000"),
                true);
        mAppProgress.setProgressDrawable(drawableForNormal);
        // Text size of 12dp, converted to pixels.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (themeAd != 0) {
            mAppProgress.setTextColor(themeAd);
            Drawable drawableForNormalBgWithColor = BitmapUtil.createSolidDrawable(
                    getContext(),
                    DensityUtil.dip2px(getContext(), 4),
                    themeAd,
                    0,
                    false);
            mAppProgress.setBackgroundDrawable(drawableForNormalBgWithColor);
            Drawable drawableForNormalWithColor = BitmapUtil.createSolidDrawable(
                    getContext(),
                    DensityUtil.dip2px(getContext(), 4),
                    themeAd,
                    Color.parseColor("#14000000"),
                    true);
            mAppProgress.setProgressDrawable(drawableForNormalWithColor);
        }

        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                getContext(),
                DensityUtil.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.apull_common_font_color_4),
                0,
                false
        ));
        if (themeAd != 0) {
            mType.setTextColor(themeAd);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                    getContext(),
                    DensityUtil.dip2px(getContext(), 3),
                    themeAd,
                    0,
                    false
            ));
        }

        // The title theme colour goes to mDesc and the second-level colour to mTitle, each over
        // its own fixed default.
        int themeTitle = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (themeTitle != 0) {
            mDesc.setTextColor(themeTitle);
        }

        int themeHint = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (themeHint != 0) {
            mTitle.setTextColor(themeHint);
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

    @Override
    public void onIgnoreClick(List<String> ids) {
        ApullSdkReportManager.reportMvSdkIgnore(getContext(), templateMvSdk, ids);
        ApullActionJump.actionIngore(templateMvSdk);
    }

    /**
     * Runs from the proxy callback once the ad SDK returns action code 1, and picks start, pause
     * or open from the template's status.
     */
    private void handleAppClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // Any of md5, name, package or path empty aborts with an error log and no state change.
        if (TextUtils.isEmpty(templateMvSdk.app_md5) || TextUtils.isEmpty(templateMvSdk.app_name) || TextUtils.isEmpty(templateMvSdk.app_pkg) || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppClick args wrong");
            return;
        }

        // Same installed-package sync as updateView, so a click acts on the device's current state
        // even when no install event has arrived.
        if (!TextUtils.isEmpty(templateMvSdk.app_pkg)) {
            if (PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                templateMvSdk.status = 12;
            }
        }

        if (templateMvSdk.status == 12) {
            if (!TextUtils.isEmpty(templateMvSdk.app_pkg)) {
                if (!PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                    templateMvSdk.status = 1;
                }
            }
        }

        // Start for 1, 4 to 9 and 11 (after the network check), pause for 2 and 3, open for 12; 10
        // and any other value do nothing.
        switch (templateMvSdk.status) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11: {
                startDownloadAppWithTips();
                break;
            }

            case 2:
            case 3: {
                pauseDownloadApp();
                break;
            }

            case 12: {
                openApp();
                break;
            }
        }
    }

    /**
     * Offers cancelling an active or failed download through a confirm dialog; the same argument
     * check as handleAppClick applies.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (TextUtils.isEmpty(templateMvSdk.app_md5) || TextUtils.isEmpty(templateMvSdk.app_name) || TextUtils.isEmpty(templateMvSdk.app_pkg) || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppLongClick args wrong");
            return false;
        }

        // Only statuses 2, 3, 4 and 7 offer cancelling; OK calls cancelDownloadApp and Cancel does
        // nothing.
        if (templateMvSdk.status == 2 || templateMvSdk.status == 3 || templateMvSdk.status == 4 || templateMvSdk.status == 7) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, templateMvSdk.app_name);
            ApullAlertDialogPopupWindow window = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {
                }
            });
            // A failure to show the window is swallowed, and true is still returned, so the long
            // press counts as consumed.
            try {
                window.showAtLocation(ContainerMvSdk1702.this, Gravity.CENTER, 0, 0);
            } catch (Throwable t) {
            }
            return true;
        }
        return false;
    }

    private void startDownloadAppWithTips() {
        // With no connection a toast is shown and nothing starts or changes status.
        if (!NetUtil.isConnected(getContext())) {
            //提示网络不可用
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // On a connected network that is not Wi-Fi the user must confirm first; on Wi-Fi the
        // download starts at once.
        if (!NetUtil.isWifiConnected(getContext())) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_start_download);
            ApullAlertDialogPopupWindow window = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    startDownloadApp();
                }

                @Override
                public void onClickCancel() {
                }
            });
            try {
                window.showAtLocation(ContainerMvSdk1702.this, Gravity.CENTER, 0, 0);
            } catch (Throwable t) {
            }
        } else {
            startDownloadApp();
        }
    }

    private void startDownloadApp() {
        // Reports a click, then starts through the custom downloader with the whole template, or
        // through DownloadUtil with channel and key; the flag is the same one initView tests.
        ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.startDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        // The toast is best-effort: any failure formatting or showing it is swallowed after the
        // download request was already sent.
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // Reports the pause, then pauses through the same backend choice as startDownloadApp; the
        // status changes only when a pause event comes back.
        ApullSdkReportManager.reportMvSdkPaused(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.pauseDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Reports the cancel, then cancels through the same backend choice; the label changes only
        // when a cancel event comes back.
        ApullSdkReportManager.reportMvSdkCanceled(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.cancelDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    protected void openApp() {
        // Reports the open first. Only the custom-download branch notifies DownloadUtil of the
        // activation before launching. If the package has no launch intent, the exception from the
        // null intent is caught and nothing opens.
        ApullSdkReportManager.reportMvSdkOpened(getContext(), templateMvSdk);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                DownloadUtil.onApkActived(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(templateMvSdk.app_pkg);
                // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP and
                // RESET_TASK_IF_NEEDED bring an existing task of the app forward in its launch
                // state.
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


    @Override
    public void onDownload(String downloadid) {
        // Events from the download-id listener act only when the id equals the bound template's
        // downloadid; events for other cards are dropped. This one sets status 1 and tells
        // DownloadUtil the download started.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }

            DownloadUtil.onDownloadStarted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        // Stores status 3 and the progress, so progress 57 renders "57%" with the bar at 57; the
        // value is also forwarded to DownloadUtil.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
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
        // Status 8 shows the install label; completion is forwarded to DownloadUtil and reported
        // as downloaded.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }

            DownloadUtil.onDownloadCompleted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
            ApullSdkReportManager.reportMvSdkDownloaded(getContext(), templateMvSdk);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        // Status 7 renders the download label, and handleAppClick then starts again; the reason
        // code is forwarded with an empty message.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }

            DownloadUtil.onDownloadError(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, reason, "");
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        // Status 4 keeps the last progress, so the resume label shows over the partly filled bar.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        // Back to status 1, which shows the download label with an empty bar until the next
        // progress event.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        // Status 5 renders the download label with an empty bar, the same as a fresh card.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        // Status 9 switches the bar to the orange install look.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 9;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        // Status 10 shows the installing label; a click in this status does nothing.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 10;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        // Status 12 plus the installer's iType; the install is forwarded to DownloadUtil and
        // reported.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 12;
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
        // Status 11 keeps the install label, and a click restarts through
        // startDownloadAppWithTips.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateMvSdk.downloadid)) {
            templateMvSdk.status = 11;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkDownloadStart(String key) {
        // The key-matched listener compares against templateMvSdk.key and only updates status and
        // progress; unlike the id-matched events, it forwards nothing to DownloadUtil and reports
        // nothing.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadStart key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        // Same rendering as onProgressUpdate: status 3 with the reported percentage.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 3;
            templateMvSdk.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
            }
        }
    }

    @Override
    public void onApkDownloadPaused(String key) {
        // Status 4: resume label over the last progress.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadPaused key:" + key);
            }
        }
    }


    @Override
    public void onApkDownloadFailed(String key) {
        // Status 7: download label with an empty bar.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadFailed key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadContinued(String key) {
        // Status 1: download label with an empty bar until progress arrives.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadContinued key:" + key);
            }
        }
    }


    @Override
    public void onApkDownloadCompleted(String key) {
        // Status 8: install label with an empty bar.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCompleted key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        // Status 5: download label with an empty bar.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCanceled key:" + key);
            }
        }
    }

    @Override
    public void onApkInstallCompleted(String key, String pkgName) {
        // Sets status 12 from the key alone; pkgName is not compared with app_pkg.
        if (!TextUtils.isEmpty(key) && key.equals(templateMvSdk.key)) {
            templateMvSdk.status = 12;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallCompleted key:" + key);
            }
        }
    }

    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private long mClickInterval = 500;
    private long mLastClick = 0;

    private boolean isClickTooFast() {
        // Example: an accepted click at 1000 sets mLastClick; a tap at 1300 gives 300, under 500,
        // so it is rejected and mLastClick stays 1000; a tap at 1600 gives 600, so it is accepted
        // and mLastClick becomes 1600.
        long currentTime = SystemClock.uptimeMillis();
        long duration = currentTime - mLastClick;
        if (Math.abs(duration) < mClickInterval) {
            return true;
        } else {
            mLastClick = currentTime;
            return false;
        }
    }

    /**
     * Static, so a single handler, bound to the looper of the thread that loads this class, serves
     * every instance.
     */
    private static Handler mHandler = new Handler();
    /**
     * Null until updateView accepts a template; the click handlers and the event callbacks read it
     * without a null check, so they expect a bound template.
     */
    private TemplateMvSdk templateMvSdk;

    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress; //Progress
    /**
     * Whether the last updateText applied the status 9 to 12 look; leaving that range triggers
     * updateThemeColor.
     */
    private boolean mInstallLook;
}

/*
 * Renders an app-promotion ad card with a description, an app name, a type label, up to three
 * images and a progress button, and keeps that button in step with download and install events.
 * updateView takes a TemplateMvSdk, reconciles its status with what is installed on the device,
 * applies theme colours, then draws text and images and attaches the click listeners. Clicks are
 * handed to the ad's native object through Na, which answers through a dynamic proxy before the
 * card opens a web page or starts, pauses or opens the app. The integer status on the template is
 * the shared state: click handlers read it to choose an action, while the download callbacks,
 * registered with one of two status managers in initView, overwrite it and post a redraw.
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

public class ContainerMvSdk1703 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerMvSdk1703";
    private TextView mType;
    /**
     * The template currently bound; click handlers and download callbacks read this field when
     * they run, so after a rebind they act on the new template.
     */
    private TemplateMvSdk templateMvSdk;
    private TextView mDesc;
    private TextView mAppName;
    private TextProgressBar mAppProgress;
    /**
     * True when the last redraw used a status from 9 to 12, whose cases replace the button's
     * progress drawable and text colour. updateText uses it to restore the theme look once the
     * status leaves that range, for example 12 falling back to 1 after the app is removed.
     */
    private boolean mInstallLook;
    private View mIngoreBtn;
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
    private ViewGroup mRoot;
    /**
     * Static and created when the class is initialised, so every instance posts to the Looper of
     * the thread that initialised the class; updateTextInUi runs redraws there.
     */
    private static Handler mHandler = new Handler();

    public ContainerMvSdk1703(Context context,
                              TemplateBase base) {
        super(context, base);
    }

    public ContainerMvSdk1703(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMvSdk1703(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase base) {
        // Inflates the layout into this container itself, so the findViewById calls below search
        // the children just added.
        inflate(getContext(),
                R.layout.newssdk_container_mvsdk_1703, this);
        mRoot = (LinearLayout)findViewById(R.id.mvsdk_root_layout_1703);
        mDesc = (TextView)findViewById(R.id.mvsdk_desc_1703);
        mImageA = (ImageView)findViewById(R.id.mvsdk_image_1703A);
        mImageB = (ImageView)findViewById(R.id.mvsdk_image_1703B);
        mImageC = (ImageView)findViewById(R.id.mvsdk_image_1703C);
        mType = (TextView)findViewById(R.id.mvsdk_type_1703);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_1703);
        mAppName = (TextView)findViewById(R.id.mvsdk_appname_1703);
        mAppProgress = (TextProgressBar)findViewById(R.id.mvsdk_progress_1703);

        // Registers with exactly one status manager, chosen by the same flag that
        // startDownloadApp, pauseDownloadApp, cancelDownloadApp and openApp test to pick their
        // downloader.
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        } else {
            MvDownloadStatusManager.register(this);
        }
    }

    @Override
    public void updateView(TemplateBase base) {
        // Binding the same instance again returns early, skipping the redraw, listener setup and
        // impression report; a different instance, even for the same ad, goes through every step.
        if(base == null || !(base instanceof TemplateMvSdk) || base == templateMvSdk) return ;

        this.setVisibility(VISIBLE);

        templateMvSdk = (TemplateMvSdk) base;

        // 如果非APP直接隐藏
        if (templateMvSdk.actionType == 1) {
            // Only app ads (actionType 1) show the button. The two checks reconcile the stored
            // status with the device: an installed package forces 12, and a stored 12 whose
            // package is gone drops back to 1. Example: status 3 with the package installed
            // becomes 12 and the button shows the open label.
            mAppProgress.setVisibility(VISIBLE);

            if(!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                // 已安装
                templateMvSdk.status = 12;
            }

            if(templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
                // 标记为已安装但实际未安装
                templateMvSdk.status = 1;
            }

        } else {
            mAppProgress.setVisibility(GONE);
        }

        // 渲染主题
        updateThemeColor();

        // Runs after the theme pass so the orange fill and fixed text colour of statuses 9 to 12
        // override the theme colours rather than being overwritten by them.
        updateText();
        updateImage();

        // Rebuilt for each new template because whether the root is clickable and whether the
        // ignore button shows depend on that template.
        addClickListener();

        // Reports the impression through the ad's native object; templates without one are drawn
        // without a report.
        Object nativeAd = templateMvSdk.getNativeAd();
        if(nativeAd != null) {
            Na na = Na.create(nativeAd);
            na.onNaAdShowed(this, 1);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateMvSdk;
    }

    /**
     * Download callbacks use this instead of calling updateText directly, so the redraw runs on
     * mHandler's thread. Only text and the button are redrawn; images are not reloaded.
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
     * Title and description are written only when non-empty, so an empty value leaves the previous
     * template's text in place. The button then takes its label and fill from the status; for
     * example status 3 with progress 42 shows "42%" with the bar at 42.
     */
    private void updateText() {
        if(mAppName != null && !TextUtils.isEmpty(templateMvSdk.title)) {
            mAppName.setText(templateMvSdk.title);
        }
        if(mDesc != null && !TextUtils.isEmpty(templateMvSdk.desc)) {
            mDesc.setText(templateMvSdk.desc);
        }
        if(mType != null) {
            // Negative half-dip top and bottom padding tightens the type label vertically, with 3
            // dip on each side horizontally.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f),
                    DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f));
        }
        if(mAppProgress != null) {
            boolean installLook = templateMvSdk.status >= 9 && templateMvSdk.status <= 12;
            if (mInstallLook && !installLook) {
                updateThemeColor();
            }
            mInstallLook = installLook;
            // Statuses 1, 5, 6 and 7 all show the download label with an empty bar, 2 shows "0%",
            // 4 shows the resume label while keeping the bar at the last progress, and 8 shows the
            // install label with an empty bar. A value outside 1 to 12 leaves the button as it
            // was.
            switch (templateMvSdk.status) {
                case 1: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 2: {
                    mAppProgress.setText("0%", 0);
                    break;
                }
                case 3: {
                    mAppProgress.setText(templateMvSdk.progress + "%", templateMvSdk.progress);
                    break;
                }
                case 4: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), templateMvSdk.progress);
                    break;
                }
                case 5: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 6: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 7: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 8: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                }
                // Statuses 9 to 12 keep the bar at the stored progress but swap in a solid orange
                // fill and a fixed text colour; mInstallLook records this so updateText can undo
                // it later.
                case 9: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 10: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), templateMvSdk.progress);
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 11: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), templateMvSdk.progress);
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 12 : {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), templateMvSdk.progress);
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Fills the three image views from the first three entries of imgs, in order; a missing entry
     * or empty url leaves that view untouched, and entries past the third are ignored. Any
     * Throwable from loading is swallowed, so an image error does not propagate out of updateView
     * or onImageEnableChange.
     */
    private void updateImage() {
        try {
            if(mImageA != null && templateMvSdk.imgs != null && templateMvSdk.imgs.size() > 0) {
                if (!TextUtils.isEmpty(templateMvSdk.imgs.get(0).url)) {
                    String url = templateMvSdk.imgs.get(0).url;
                    ImageLoaderWrapper.getInstance().displayImage(url, mImageA,  ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
                }
            }

            if(mImageB != null && templateMvSdk.imgs != null && templateMvSdk.imgs.size() > 1) {
                if (!TextUtils.isEmpty(templateMvSdk.imgs.get(1).url)) {
                    String url = templateMvSdk.imgs.get(1).url;
                    ImageLoaderWrapper.getInstance().displayImage(url, mImageB,  ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
                }
            }

            if(mImageC != null && templateMvSdk.imgs != null && templateMvSdk.imgs.size() > 2) {
                if (!TextUtils.isEmpty(templateMvSdk.imgs.get(2).url)) {
                    String url = templateMvSdk.imgs.get(2).url;
                    ImageLoaderWrapper.getInstance().displayImage(url, mImageC,  ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
                }
            }
        } catch (Throwable e) {

        }
    }

    private void addClickListener() {
        // 整块
        if(mRoot != null && templateMvSdk.actionType != 1) {
            // The whole card is clickable only for non-app ads. A click is throttled, reported,
            // then passed to the native object together with a proxy; when that proxy receives
            // onActionCall with code 0 and JSON data, the template stores the jump info and the ad
            // web view opens at its path.
            mRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) return ;

                    ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);

                    Na na = Na.create(templateMvSdk.getNativeAd());
                    // The proxy is built with classActCallBack's own class loader so it implements
                    // the callback interface as that loader sees it. Any other method, or
                    // onActionCall with other than two arguments, does nothing and returns null.
                    na.onNaAdClick(null, ContainerMvSdk1703.this, 1, Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (!TextUtils.isEmpty(name) && name.equals("onActionCall")) {
                                if (args != null && args.length == 2) {
                                    // Unboxes args[0], so the first argument must be an Integer;
                                    // the second is cast to JSONObject.
                                    int actionCode = (int) args[0];
                                    JSONObject actionData = (JSONObject) args[1];
                                    if(DEBUG) Log.d(TAG, "root onClick arg0:" + actionCode + " arg1:" + actionData);
                                    if(actionCode == 0 && actionData != null) {
                                        templateMvSdk.updateJumpInfo(actionData);

                                        ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), templateMvSdk.path, templateMvSdk);

                                    }
                                }

                            }

                            return null;
                        }
                    }));


                }
            });
        } else if (mRoot != null) {
            // Clears the listener for app ads so a view that was bound to a non-app template
            // earlier stops opening the web page on root clicks.
            mRoot.setOnClickListener(null);
        }

        // 忽略
        if(mIngoreBtn != null) {
            // Reset to VISIBLE first so a view that hid the button for an earlier template shows
            // it again, unless this template forces it hidden.
            mIngoreBtn.setVisibility(VISIBLE);
            if (templateMvSdk.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This container is passed as the IgnoreListener, so the user's choice returns
                    // through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerMvSdk1703.this, mIngoreBtn, templateMvSdk, ContainerMvSdk1703.this);
                }
            });
        }

        // app
        if(mAppProgress != null) {
            // Same proxy pattern as the root, but it reacts to action code 1, storing the download
            // info before handleAppClick picks an action from the status. The listener is set even
            // when the button is hidden for non-app ads. Reporting happens later, in the action
            // methods.
            mAppProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) return ;

                    Na na = Na.create(templateMvSdk.getNativeAd());
                    na.onNaAdClick(null, ContainerMvSdk1703.this, 1, Proxy.newProxyInstance(MvSdkProxyManager.classActCallBack.getClassLoader(), new Class[]{MvSdkProxyManager.classActCallBack}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (!TextUtils.isEmpty(name) && name.equals("onActionCall")) {
                                if (args != null && args.length == 2) {
                                    int actionCode = (int) args[0];
                                    JSONObject actionData = (JSONObject) args[1];
                                    if(DEBUG) Log.d(TAG, "app onClick arg0:" + actionCode + " arg1:" + actionData);
                                    if(actionCode == 1 && actionData != null) {
                                        templateMvSdk.updateDownloadInfo(actionData);
                                        handleAppClick();
                                    }
                                }

                            }

                            return null;
                        }
                    }));

                }
            });

            mAppProgress.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Only a long press that offers the cancel dialog is consumed, so no click follows it.
                    return handleAppLongClick();
                }
            });
        }

    }

    /**
     * Each element first gets a default colour, then the theme's colour when the helper returns
     * non-zero, 0 meaning no theme colour. Called from updateView, from onThemeChanged, and from
     * updateText when the status leaves 9 to 12, since the button's drawables and text colour must
     * be rebuilt in those cases.
     */
    private void updateThemeColor() {
        // app
        int adColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawable);
        // The progress fill pairs the outline colour with a translucent dark layer, and is rebuilt
        // from the theme's app-ad colour below when that colour is non-zero.
        Drawable drawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(drawable1);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if(adColor != 0) {
            mAppProgress.setTextColor(adColor);
            Drawable drawable2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), adColor, 0, false);
            mAppProgress.setBackgroundDrawable(drawable2);
            Drawable drawable3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), adColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(drawable3);
        }

        // 类型标签
        int typeColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        // The type label gets the same default and the same app-ad colour lookup as the button,
        // with a smaller corner size.
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (typeColor != 0) {
            mType.setTextColor(typeColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), typeColor, 0, false));
        }

        // 二级标题
        int secordColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        // Grey fallback for the app name when the theme gives no second-level colour.
        mAppName.setTextColor(Color.parseColor("#878787"));
        if(secordColor != 0) mAppName.setTextColor(secordColor);

        // 标题
        int textColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        // Dark fallback for the description when the theme gives no title colour.
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if(textColor != 0) mDesc.setTextColor(textColor);

        // 忽略按钮
        ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);

    }


    /**
     * Only colours change here; for statuses 9 to 12 this removes the orange fill until the next
     * updateText reapplies it.
     */
    @Override
    public void onThemeChanged() {
        // 主题样式改变
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // The imageEnable flag is not read; the images are reloaded from the template's urls.
        updateImage();
    }

    @Override
    public void onIgnoreClick(List<String> ids) {
        // The ignore is reported with the ids the user picked before the ignore action runs.
        ApullSdkReportManager.reportMvSdkIgnore(getContext(), templateMvSdk, ids);

        ApullActionJump.actionIngore(templateMvSdk);
    }

    private void handleAppClick() {
        if(DEBUG) Log.d(TAG, "handleAppClick");

        // The md5, app name, package and path must all be non-empty; otherwise the click only logs
        // an error.
        if(TextUtils.isEmpty(templateMvSdk.app_md5) || TextUtils.isEmpty(templateMvSdk.app_name) || TextUtils.isEmpty(templateMvSdk.app_pkg) || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppClick args wrong");
            return;
        }

        // Repeats the reconcile from updateView because the app may have been installed or removed
        // since the card was drawn.
        if(!TextUtils.isEmpty(templateMvSdk.app_pkg) && PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
            // 已安装
            templateMvSdk.status = 12;
        }

        if(templateMvSdk.status == 12 && !TextUtils.isEmpty(templateMvSdk.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), templateMvSdk.app_pkg)) {
            // 标记为已安装但实际未安装
            templateMvSdk.status = 1;
        }

        // Statuses 1, 4, 5, 7, 8, 9 and 11 (set by the start or resume, pause, cancel, failure,
        // finish, start-install and install-failed callbacks), plus 6, lead to a download request;
        // 2 and 3 pause; 12 opens the app. Status 10, set while installing, and any other value do
        // nothing.
        if(templateMvSdk.status == 1
                || templateMvSdk.status == 4
                || templateMvSdk.status == 5
                || templateMvSdk.status == 6
                || templateMvSdk.status == 7
                || templateMvSdk.status == 8
                || templateMvSdk.status == 9
                || templateMvSdk.status == 11 ) {

            // 开始下载
            startDownloadAppWithTips();

        } else if(templateMvSdk.status == 3 || templateMvSdk.status == 2) {
            // 暂停下载
            pauseDownloadApp();

        } else if(templateMvSdk.status == 12) {
            openApp();
        }
    }

    /**
     * 处理app区域的长按事件，想取消下载
     */
    private boolean handleAppLongClick() {
        // Uses the same four-field check as handleAppClick and returns false on failure so the
        // press is not consumed.
        if(DEBUG) Log.d(TAG, "handleAppLongClick");

        if(TextUtils.isEmpty(templateMvSdk.app_md5) || TextUtils.isEmpty(templateMvSdk.app_name) || TextUtils.isEmpty(templateMvSdk.app_pkg) || TextUtils.isEmpty(templateMvSdk.path)) {
            Log.e(TAG, "handleAppLongClick args wrong");
            return false;
        }

        // Only statuses 2, 3, 4 and 7 offer cancelling; the download is cancelled only when the
        // user confirms.
        if(templateMvSdk.status == 3
                || templateMvSdk.status == 2
                || templateMvSdk.status == 4
                || templateMvSdk.status == 7) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, templateMvSdk.app_name);

            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            try {
                // A failure to show the popup is swallowed and the method still returns true,
                // consuming the press.
                popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {}
            return true;
        }
        return false;
    }

    private void startDownloadAppWithTips() {
        // Without any network a toast is shown and nothing is requested.
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // On a connection other than Wi-Fi the download starts only after the user confirms the
        // dialog; on Wi-Fi it starts at once.
        if (!NetUtil.isWifiConnected(getContext())) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_start_download);

            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                @Override
                public void onClickOk() {
                    startDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            try {
                popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {}
        } else {
            startDownloadApp();
        }
    }

    private void startDownloadApp() {
        // The click is reported here, so it is reported only when a download is actually
        // requested, including after the dialog's OK. None of these action methods change the
        // status; the button changes when the matching callback arrives.
        ApullSdkReportManager.reportMvSdkClick(getContext(), templateMvSdk);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.startDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        // The toast is wrapped so a failure building or showing it does not affect the request
        // already made.
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {}
    }

    private void pauseDownloadApp() {
        // Reports the pause, then asks the downloader picked by the same flag to pause; the paused
        // callback later sets status 4.
        ApullSdkReportManager.reportMvSdkPaused(getContext(), templateMvSdk);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.pauseDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {}
    }

    private void cancelDownloadApp() {
        // Reached only from the confirm button of the long-press dialog; the canceled callback
        // later sets status 5.
        ApullSdkReportManager.reportMvSdkCanceled(getContext(), templateMvSdk);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), templateMvSdk);
        } else {
            DownloadUtil.cancelDownload(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        }

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, templateMvSdk.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {}
    }

    protected void openApp() {
        // The open is reported before launching, so it is reported even if the launch fails. In
        // custom-download mode DownloadUtil is also told the app was activated.
        ApullSdkReportManager.reportMvSdkOpened(getContext(), templateMvSdk);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            Intent intent = null;
            try {
                DownloadUtil.onApkActived(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
                intent = new Intent();
                // If the package has no launch intent, setFlags throws and the catch swallows it,
                // so nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(templateMvSdk.app_pkg);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context; the
                // other flags bring an existing task of that app to its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        } else {
            Intent intent = null;
            try {
                intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(templateMvSdk.app_pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + templateMvSdk.app_pkg);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownload(String downloadId) {
        // Callbacks matched by download id ignore an empty id or one that belongs to another
        // template's download. Unlike those matched by key, several of them also forward the event
        // to DownloadUtil.
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return;
        }

        // Status 1 shows the download label, not a percentage, until the first progress event.
        templateMvSdk.status = 1;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownload downloadid:" + downloadId);
        DownloadUtil.onDownloadStarted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return;
        }

        // Example: progress 42 sets status 3 and the button shows "42%" with the bar at 42.
        templateMvSdk.status = 3;
        templateMvSdk.progress = progress;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onProgressUpdate downloadid:" + downloadId + " progress:" + progress);
        DownloadUtil.onDownloadProgress(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, progress);
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 8 shows the install label; the download is reported after DownloadUtil is told it
        // completed.
        templateMvSdk.status = 8;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
        DownloadUtil.onDownloadCompleted(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        ApullSdkReportManager.reportMvSdkDownloaded(getContext(), templateMvSdk);
    }

    @Override
    public void onDownloadFailed(String downloadId, int error) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 7 shows the download label, so a tap retries; the error code goes to DownloadUtil
        // with an empty message.
        templateMvSdk.status = 7;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
        DownloadUtil.onDownloadError(getContext(), templateMvSdk.mv_channel, templateMvSdk.key, error, "");
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 4 shows the resume label with the bar kept at the last progress; nothing is
        // forwarded to DownloadUtil.
        templateMvSdk.status = 4;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Goes back to 1 rather than 3, so the download label shows until the next progress event.
        templateMvSdk.status = 1;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 5 shows the download label; a tap starts a new download.
        templateMvSdk.status = 5;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 9 switches the button to the orange install look.
        templateMvSdk.status = 9;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // While the status is 10, taps on the button do nothing.
        templateMvSdk.status = 10;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
    }

    @Override
    public void onApkInstalled(String downloadId, int type) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Stores the install type next to status 12, then notifies DownloadUtil and reports the
        // install.
        templateMvSdk.status = 12;
        templateMvSdk.iType = type;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
        DownloadUtil.onApkInstalled(getContext(), templateMvSdk.mv_channel, templateMvSdk.key);
        ApullSdkReportManager.reportMvSdkInstalled(getContext(), templateMvSdk);
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateMvSdk.downloadid)) {
            return ;
        }

        // Status 11 shows the install label; a tap starts a download again.
        templateMvSdk.status = 11;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
    }

    @Override
    public void onApkDownloadStart(String key) {
        // Callbacks matched by key compare against the template's key, skip empty keys, and only
        // update status and redraw, with no DownloadUtil call or report.
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        templateMvSdk.status = 1;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadStart key:" + key);
    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Same display rule as onProgressUpdate: progress 42 shows "42%".
        templateMvSdk.status = 3;
        templateMvSdk.progress = progress;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Status 4: the resume label with the bar at the last progress.
        templateMvSdk.status = 4;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadPaused key:" + key);
    }

    @Override
    public void onApkDownloadFailed(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Status 7: the download label, so a tap retries.
        templateMvSdk.status = 7;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadFailed key:" + key);
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Back to 1, the download label, until the next progress event.
        templateMvSdk.status = 1;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadContinued key:" + key);
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Status 8: the install label with an empty bar.
        templateMvSdk.status = 8;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadCompleted key:" + key);
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // Status 5: the download label; a tap starts again.
        templateMvSdk.status = 5;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkDownloadCanceled key:" + key);
    }

    @Override
    public void onApkInstallCompleted(String key, String packageName) {
        if (TextUtils.isEmpty(key) || !key.equals(templateMvSdk.key)) {
            return ;
        }

        // packageName is not read; the match is by key alone, and status 12 shows the open label.
        templateMvSdk.status = 12;
        updateTextInUi();
        if(DEBUG) Log.d(TAG, "onApkInstallCompleted key:" + key);
    }

    // 过滤过快点击
    private long mLastClick;
    /**
     * Window in milliseconds shared by the root and the app button, so a tap on one also throttles
     * the other.
     */
    private long mClickInterval = 500;

    /**
     * Rejected taps do not move mLastClick, so the window counts from the last accepted tap.
     * Example: accepted at 10000, a tap at 10300 gives 300 < 500 and is rejected, and a tap at
     * 10600 gives 600 and is accepted.
     */
    private boolean isClickTooFast() {
        long current = SystemClock.uptimeMillis();
        long interval = current - mLastClick;
        interval = Math.abs(interval);
        if (interval < mClickInterval) {
            return true;
        } else {
            mLastClick = current;
            return false;
        }
    }

}

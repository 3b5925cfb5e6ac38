/*
 * Binds one app entry of a TemplateApullApp to a card with a name, an image and a TextProgressBar
 * button whose label, fill and colours follow the entry's numeric status. Clicks on the card or
 * the button are routed by form_type and banner_click into detail jumps, ad commands, download
 * start, pause or cancel, or launching the installed app. Each report goes through a flag on the
 * template that is cached with TemplateCacheUtil.refresh, so it is sent at most once per flag.
 * Download and install events arrive through the DownloadSyncInterface callbacks, which rewrite
 * the shared apullAppItem status and progress and then re-run updateText through a static Handler.
 * initView must run before updateView, and updateView must bind a template before any click or
 * callback uses templateApullApp or apullAppItem.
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
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.AlertDialogPopupWindow;

public class ContainerApullApp51 extends ContainerBase implements DownloadSyncInterface {
    private static final String TAG = "ContainerApullApp51";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Passed to handleAppClick to tell a card tap from a button tap; the only difference is that a
     * TYPE_IMAGE tap never pauses an active download at status 2 or 3.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    private ViewGroup mRoot;
    private TextView mAppName;
    private TextProgressBar mAppProgress;
    private ImageView mDefaultImage;

    /**
     * Uptime of the last accepted app click, read by isClickTooFast; starting at 0 means the first
     * click is accepted once uptime reaches 500 ms.
     */
    private long mLastClick = 0;
    private long mClickInterval = 500;

    /**
     * Identity of this reference is what updateView compares, so binding the same object again is
     * a no-op while a different object with equal data is fully rebound.
     */
    private TemplateApullApp templateApullApp;
    /**
     * Always the first element of templateApullApp.app_list; the click handlers and download
     * callbacks read and mutate its status and progress in place.
     */
    private ApullAppItem apullAppItem;

    /**
     * Static, so every instance posts to one Handler tied to the looper of the thread that first
     * loaded this class.
     */
    private static Handler mHandler = new Handler();

    public ContainerApullApp51(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp51(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp51(Context context, TemplateBase itemData) {
        super(context, itemData);
    }

    @Override
    public void initView(TemplateBase itemData) {
        // The layout is inflated into this container itself, so the findViewById calls below
        // search the new children.
        inflate(getContext(), R.layout.newssdk_container_apull_app_51, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_51);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_51);
        mAppName = (TextView) findViewById(R.id.app_name_51);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_51);
        // Registers for download events; the callbacks below act only on ids that equal the bound
        // template's downloadid.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase itemData) {
        if (itemData == null) {
            return;
        }

        // Templates of any other type are ignored and leave the previous binding and listeners in
        // place.
        if (itemData instanceof TemplateApullApp) {
            if (itemData == templateApullApp) {
                return;
            }

            setVisibility(VISIBLE);
            templateApullApp = (TemplateApullApp) itemData;
            // Assumes app_list has at least one entry; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            apullAppItem = templateApullApp.app_list.get(0);

            // The default outline background, light fill and text colour are set here on every new
            // binding, because updateText only ever switches the button to the install style for
            // statuses 9 to 12 and never switches back.
            mAppProgress.setVisibility(VISIBLE);
            mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
            Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), getResources().getColor(R.color.apull_common_font_color_5), Color.TRANSPARENT, false);
            mAppProgress.setBackgroundDrawable(drawable);
            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), getResources().getColor(R.color.apull_common_font_color_5), Color.parseColor("#e0f3de"), true);
            mAppProgress.setProgressDrawable(drawable);
            mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

            // With banner_click 3 or 4 the button is hidden and the card click alone acts: 3 opens
            // the detail page and 4 runs handleAppClick as an image tap.
            if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
                mAppProgress.setVisibility(GONE);
            }

            updateText();
            updateImage();
            addClickListener();
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Called on bind and after every download callback, so each step below must be safe to repeat:
     * the one-time actions are guarded by flags that are set and cached before the work runs.
     */
    private void updateText() {
        if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
            mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
        }

        // A card bound while already at progress status 3 counts as clicked, so the click reports
        // fire here once, the same way handleAdClick and startDownloadApp send them.
        if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (apullAppItem.status == 12 && DEBUG) {
            Log.d(TAG, "iType:" + apullAppItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
        }
        // Runs the auto_extra_info_ui command once the app is installed (status 12) with install
        // type 2, as stored by onApkInstalled; auto_opened_in_ui is set and cached first so the
        // many later updateText calls do not run it again.
        if (apullAppItem.status == 12 && apullAppItem.iType == 2 && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) && apullAppItem.auto_opened_in_ui == false) {
            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        if (mAppProgress != null) {
            Drawable drawable;
            // The second setText argument is the fill amount; statuses outside 1 to 12 leave the
            // button unchanged.
            switch (apullAppItem.status) {
                // Statuses 1, 5, 6 and 7 show the patched button_text, or the default download
                // string when button_text is empty, with no fill.
                case 1:// 等待下载
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2: // 下载中
                    // Status 2 shows a fixed "0%" with no fill, whatever progress holds.
                    mAppProgress.setText("0%", 0);
                    break;
                case 3: // 下载进度
                    // Text and fill both come from progress, so progress 42 shows "42%" with the
                    // bar 42 filled.
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;
                case 4: // 下载暂停
                    // Keeps the last progress as fill while the label offers resume.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;
                case 5: // 下载取消
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6: // 无用
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7: // 下载失败
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8: // 等待安装
                    // Status 8 comes from onDownloadFinished; it shows the install label with an
                    // empty bar, and a click sends it back through startDownloadAppWithTips.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9: // 开始安装
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Statuses 9 to 12 replace the progress drawable with a solid orange-filled
                    // one and switch the text colour; this style stays until updateView binds a
                    // new template.
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10: // 安装中
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11: // 安装失败
                    // 失败可重下
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12: // 安装完成
                    // Installed apps show the open label; a click then goes through openApp.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
            }
        }
    }

    private void updateTextInUi() {
        // Download callbacks may arrive on any thread, so the view update is posted instead of run
        // in place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    /**
     * Called on bind and when image loading is toggled; any failure from the image loader is
     * swallowed, leaving the current image in place.
     */
    private void updateImage() {
        try {
            if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage, ImageDownloaderConfig.getDefaultIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {

        }
    }

    private void addClickListener() {
        // Card click: with form_type 0, banner_click 0 does nothing, 1 and 4 act as an image tap,
        // and 2 and 3 open the detail page; form_type 1 runs the ad command; any other form_type
        // does nothing.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        // do nothing
                    } else if (apullAppItem.banner_click == 1) {
                        handleAppClick(TYPE_IMAGE);
                    } else if (apullAppItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        handleAppClick(TYPE_IMAGE);
                    }
                } else if (apullAppItem.form_type == 1) {
                    handleAdClick();
                }
            }
        });

        if (mAppProgress != null) {
            // The button ignores banner_click: with form_type 0 every tap is a button tap, which
            // can also pause a running download.
            mAppProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (apullAppItem.form_type == 0) {
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullAppItem.form_type == 1) {
                        handleAdClick();
                    }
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
     * Not debounced; the click reports go out once per template, but the ad_extra_info command is
     * applied on every click.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }
        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
    }

    private void handleAppClick(int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // Only this path is debounced; a second tap within 500 ms of the last accepted one is
        // dropped without any effect.
        if (isClickTooFast()) {
            return;
        }

        // An installed package overrides the stored status when filter_type is 0: an item at
        // status 1 whose package is present goes straight to openApp instead of downloading.
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
            if (apullAppItem.filter_type == 0) {
                apullAppItem.status = 12; // 安装完成
            }
        }

        // Every status except 2, 3, 10 and 12 starts or restarts the download; status 10 and any
        // unlisted value fall through and do nothing.
        if (apullAppItem.status == 1 || apullAppItem.status == 4 || apullAppItem.status == 5 ||
                apullAppItem.status == 6 || apullAppItem.status == 7 ||
                apullAppItem.status == 8 || apullAppItem.status == 9 || apullAppItem.status == 11) {
            // 下载开始
            startDownloadAppWithTips();
        } else if (apullAppItem.status == 2 || apullAppItem.status == 3) {
            // 下载暂停
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == 12) {
            // 安装结束、打开应用
            openApp();
        }
    }

    /**
     * Returns true only when the cancel dialog was offered for form_type 0 at status 2, 3, 4 or 7,
     * even if showing it then failed.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        // A null item or an ad-style item never offers cancel, so the long press falls back to a
        // normal click.
        if (apullAppItem == null || apullAppItem.form_type != 0) {
            return false;
        }

        if (apullAppItem.status == 2 || apullAppItem.status == 3 ||
                apullAppItem.status == 4 || apullAppItem.status == 7) {
            // 下载中、下载进度、下载暂停、下载失败
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);

            AlertDialogPopupWindow alertDialogPopupWindow = new AlertDialogPopupWindow(getContext(), title, body,
                    new AlertDialogPopupWindow.AlertListener() {

                        @Override
                        public void onClickOk() {
                            cancelDownloadApp();
                        }

                        @Override
                        public void onClickCancel() {
                            // do nothing
                        }
                    });

            // A window token that is gone makes showAtLocation throw; the failure is ignored and
            // the long press still counts as handled.
            try {
                // 为了捕获BadTokenException等异常
                alertDialogPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
                // 例如BadTokenException等异常忽略
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the other reports, the detail report has no flag and is sent on every detail click.
     */
    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    private void startDownloadAppWithTips() {
        // No network shows a toast and does nothing else; Wi-Fi downloads at once; any other
        // connection asks for confirmation first, and only OK starts the download.
        if (NetUtil.isConnected(getContext())) {
            if (NetUtil.isWifiConnected(getContext())) {
                startDownloadApp();
            } else {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);

                AlertDialogPopupWindow alertDialogPopupWindow = new AlertDialogPopupWindow(getContext(), title, body,
                        new AlertDialogPopupWindow.AlertListener() {

                            @Override
                            public void onClickOk() {
                                startDownloadApp();
                            }

                            @Override
                            public void onClickCancel() {
                                // do nothing
                            }
                        });

                try {
                    // 为了捕获BadTokenException等异常
                    alertDialogPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                    // 例如BadTokenException等异常忽略
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status is not changed here; the button updates when the download callbacks report the new
     * state.
     */
    private void startDownloadApp() {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        // The click reports are flagged and cached before the download call, so a failing download
        // still leaves them sent once.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String content = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    /**
     * paused_reported is set on the first pause, so later pauses of the same template are not
     * reported again.
     */
    private void pauseDownloadApp() {
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String content = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    /**
     * Reached only from the long-press dialog's OK button; like pause, it reports once per
     * template and then toasts the app name.
     */
    private void cancelDownloadApp() {
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String content = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    /**
     * The ad_extra_info command is tried first; only when applyCmd returns false is the package's
     * launch intent started.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity; a package with no launch intent yields null, and the resulting
                // exception is swallowed so nothing opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {

            }
        }
    }

    /**
     * These lifecycle hooks do nothing for this card.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns false, so the back press is not consumed by this container.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean gainFocus) {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads the image so that a change to the image-loading setting takes effect on this
        // card.
        updateImage();
    }

    /**
     * Each callback ignores empty ids and ids other than the bound template's downloadid, then
     * sets the status and posts updateText.
     */
    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Both onDownload and onDownloadResumed set status 1, so the button shows the download
            // label with no fill until the next progress event.
            apullAppItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A progress of 57 sets status 3 and makes the posted updateText show "57%" with
            // matching fill.
            apullAppItem.status = 3;
            apullAppItem.progress = progress;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 8 shows the install label; tapping it goes through the start-download path
            // again.
            apullAppItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errorCode) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 7 shows the download label again, and a long press on the button can still
            // cancel.
            apullAppItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 4 keeps the current progress so the paused bar still shows how far the
            // download got.
            apullAppItem.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 5 shows the download label with no fill, so the next tap starts a fresh
            // download.
            apullAppItem.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Statuses 9 and 10 both switch the button to the install style; 10 also makes taps do
            // nothing in handleAppClick.
            apullAppItem.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int type) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 12;
            // The install type is stored with status 12 so that updateText can decide whether to
            // run the auto-open command.
            apullAppItem.iType = type;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 11 keeps the install style, and a tap restarts the download.
            apullAppItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * uptimeMillis is monotonic, so changes to the wall clock cannot shift the window; mLastClick
     * advances only on accepted clicks: accepted at 1000, a tap at 1300 is dropped, and a tap at
     * 1600 is accepted.
     */
    private boolean isClickTooFast() {
        boolean flag = true;
        long currentClickTime = SystemClock.uptimeMillis();
        if (Math.abs(currentClickTime - mLastClick) < mClickInterval) {
            flag = true;
        } else {
            mLastClick = currentClickTime;
            flag = false;
        }
        return flag;
    }
}

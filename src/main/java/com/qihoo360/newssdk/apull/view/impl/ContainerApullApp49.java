/*
 * Binds one app-promotion template to a card with a large image, a short description, a type
 * label, the app name, an ignore button and a progress button, and drives that card's
 * download/install/open cycle. updateView takes the first ApullAppItem, then applies theme colors,
 * text, image and click listeners in that order. Clicks move the item through download, pause,
 * cancel, detail or open actions, and the download-manager callbacks write a new numeric status
 * into the same item. updateText then turns that status into button text and progress. Report
 * flags on the template make each click, pause, cancel and open report fire only once per
 * template.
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
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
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

import java.util.List;

/**
 *  应用
 */
public class ContainerApullApp49 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String TAG = "ContainerApullApp49";

    /**
     * Tells handleAppClick where the click came from; the only difference is that an image click
     * on a running download (status 2 or 3) does nothing, while a button click pauses it.
     */
    private static final int TYPE_IMAGE = 0; // 大图
    private static final int TYPE_BUTTON = 1; // 按钮

    /**
     * Uptime of the last accepted click; starts at 0 and is moved forward only by isClickTooFast
     * when a click is let through.
     */
    private long mLastClick;

    /**
     * Minimum gap in milliseconds between two accepted app clicks.
     */
    private long mClickInterval = 500L;

    private ViewGroup mRoot;

    private ImageView mLargeImage;

    private TextView mAppShortDesc;

    private TextView mType;

    private TextView mAppName;

    private View mIngoreBtn;

    private TextProgressBar mAppProgress;

    /**
     * The bound template and its first app item; updateView sets both, and every click handler and
     * download callback reads or changes them.
     */
    private TemplateApullApp templateApullApp;
    private ApullAppItem apullAppItem;

    /**
     * Shared by all instances; a Handler built with no arguments uses the looper of the thread
     * that first initializes this class, and updateTextInUi posts onto it.
     */
    private static Handler mHandler = new Handler();

    public ContainerApullApp49(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp49(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp49(Context context, TemplateBase data) {
        super(context, data);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_49, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_49);
        mLargeImage = (ImageView) findViewById(R.id.app_large_image_49);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_49);
        mType = (TextView) findViewById(R.id.app_type_49);
        mAppName = (TextView) findViewById(R.id.app_name_49);
        mIngoreBtn = findViewById(R.id.app_ignore_49);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_49);

        // Registers this card for download events; each callback then drops events whose id is not
        // the bound template's downloadid.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase data) {
        // Anything other than a TemplateApullApp is ignored and the current content stays on
        // screen.
        if (data == null || !(data instanceof TemplateApullApp)) {
            return;
        }
        // Rebinding the same template instance returns here, so its reports, auto-open and
        // listener setup are not run a second time.
        if (data == templateApullApp) {
            return;
        }
        setVisibility(VISIBLE);
        templateApullApp = (TemplateApullApp) data;
        // Only the first app in app_list is shown; the list must hold at least one item or get(0)
        // throws.
        apullAppItem = templateApullApp.app_list.get(0);

        //横幅类型不显示按钮
        mAppProgress.setVisibility(VISIBLE);
        // banner_click 3 and 4 are the banner forms, which hide the button; any other value leaves
        // it visible after the reset on the line above.
        if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
            mAppProgress.setVisibility(GONE);
        }

        // updateThemeColor runs before updateText because the status 9–12 cases in updateText
        // replace the button's progress drawable and text color that the theme has just set.
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Fills the texts, fires once-only reports and auto-open for some states, then maps status to
     * the button's label and progress; it is called on bind and, through updateTextInUi, after
     * every download event.
     */
    private void updateText() {
        if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
        }

        if (mType != null) {
            // Sets 3dp left and right padding and a negative 0.5dp top and bottom padding on the
            // type label.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
            mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
        }

        // A card showing status 3 (a download already in progress) counts as clicked: the first
        // time, click_reported is set, the cached template refreshed and the three click reports
        // sent.
        if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            // 缓存更新
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报数据
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }
        if (apullAppItem.status == 12 && DEBUG) {
            Log.d(TAG, "iType:" + apullAppItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
        }

        // Auto-open runs once per item: status 12 with iType 2 and a non-empty auto_extra_info_ui
        // sets auto_opened_in_ui, refreshes the cache, reports and applies that command.
        // onApkInstalled is what sets status 12 and iType together.
        if (apullAppItem.status == 12 && apullAppItem.iType == 2 && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) && !apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            // 缓存更新
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报数据
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            // 执行命令
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        if (mAppProgress != null) {
            // The second setText argument is the bar's progress; states with no running download
            // pass 0, so a status 4 card keeps the progress it had when paused.
            switch (apullAppItem.status) {
                case 1:
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;

                case 2:
                    mAppProgress.setText("0%", 0);
                    break;

                case 3:
                    // For example progress 42 gives the label "42%" and a bar filled to 42.
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;

                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;

                // Statuses 1, 5, 6 and 7 share one rule: the patched button_text when set,
                // otherwise the default download string, with progress 0.
                case 5:

                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;
                case 6:
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;
                case 7:
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;

                // Status 8 (download finished, set by onDownloadFinished) shows the install label
                // with an empty bar.
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;

                // Statuses 9 to 12 replace the progress drawable with a fixed color and switch the
                // text color; these stay in place until updateThemeColor runs again from
                // updateView or onThemeChanged.
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressDrawableDP = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawableDP);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable progressDrawableIS = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawableIS);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressDrawableIF = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawableIF);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;

                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    Drawable progressDrawableIT = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawableIT);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;

            }
        }
    }

    /**
     * Download callbacks update the item's fields directly but reach the views only through this
     * post, so the text refresh runs on the shared handler's looper.
     */
    private void updateTextInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ContainerApullApp49.this.updateText();
            }
        });
    }

    private void updateImage() {
        // Image-loading failures are swallowed; the width rule below still runs.
        try {
            if (mLargeImage != null && !TextUtils.isEmpty(apullAppItem.large_image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.large_image_url, mLargeImage, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {

        }

        // 设置宽度
        if (mLargeImage != null) {
            int rightWidth = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
            // Ratio of the space given to the right side to 70dp; for example a right width of
            // 140dp gives 2.0, and 105dp gives 1.5.
            float radio = (float) rightWidth / DensityUtil.dip2px(getContext(), 70);

            // At 1.7 or more the image gets a fixed width of dip2px(7) times 16 (about 112dp) and
            // no weight; below it the image fills the remaining row space with weight 1. The
            // existing LayoutParams object is changed in place.
            if (radio >= 1.7f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
                layoutParams.width = DensityUtil.dip2px(getContext(), 7) * 16;
                layoutParams.weight = 0;
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }
        }

    }

    /**
     * Sets three listeners: the ignore button, the whole card, and the progress button's click and
     * long press; all read apullAppItem when they fire, so they follow a later rebind.
     */
    private void addClickListener() {

        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(VISIBLE);
            // The button is first made visible so a card reused for a new template does not keep
            // an earlier GONE state.
            if (templateApullApp.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }
            mIngoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp49.this, mIngoreBtn, templateApullApp, ContainerApullApp49.this);
                }
            });

        }


        // Card click: with form_type 0 the action depends on banner_click (1 and 4 start the app
        // action, 2 and 3 open details, 0 or other values do nothing); with form_type 1 it runs
        // the ad command.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图模式下，大图
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click != 0) {
                        //下载类型
                        if (apullAppItem.banner_click == 1) {
                            handleAppClick(TYPE_IMAGE);
                        }
                        //应用详情
                        else if (apullAppItem.banner_click == 2) {
                            handleAppDetailClick();
                        }
                        //应用详情下载(横幅)
                        else if (apullAppItem.banner_click == 3) {
                            handleAppDetailClick();
                        }
                        //应用下载（横幅）
                        else if (apullAppItem.banner_click == 4) {
                            handleAppClick(TYPE_IMAGE);
                        }
                    }

                }
                // 话题模式
                else if (apullAppItem.form_type == 1) {
                    handleAdClick();
                }

            }
        });

        if (mAppProgress != null) {
            // Button click: form_type 0 always goes through handleAppClick as a button click,
            // form_type 1 runs the ad command; other form_type values do nothing.
            mAppProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 图模式下，大图
                    if (apullAppItem.form_type == 0) {
                        handleAppClick(TYPE_BUTTON);
                    }
                    // 话题模式
                    else if (apullAppItem.form_type == 1) {
                        handleAdClick();
                    }
                }
            });

            // The long press is consumed only when it offers the cancel dialog; otherwise the
            // button's normal click can still fire when the finger is lifted.
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleAppLongClick();
                }
            });
        }

    }

    /**
     * Called by the ignore popup with the chosen reasons; the ignore is reported before the
     * template is removed through actionIngore.
     */
    @Override
    public void onIgnoreClick(List<String> values) {
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, values);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * Reports the first click on this template, then applies ad_extra_info on every click; there
     * is no fast-click guard here.
     */
    private void handleAdClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }

        // 统计 开始
        if (!templateApullApp.click_reported) {
            // Set before reporting so a later click, display at status 3 or download start does
            // not send the click reports again.
            templateApullApp.click_reported = true;

            // 缓存更新
            TemplateCacheUtil.refresh(templateApullApp);

            // 上报数据
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);

        }
        // 执行命令
        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);

    }

    /**
     * Picks the action from the item's status after a 500ms fast-click guard; status 10
     * (installing) and any status not listed below lead to no action.
     */
    private void handleAppClick(int changeState) {

        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // A second click within mClickInterval of the last accepted one is dropped without
        // changing mLastClick.
        if (isClickTooFast()) {
            return;
        }

        // 已安装
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
            // 先过滤
            if (apullAppItem.filter_type == 0) {
                // When the package is already installed and filter_type is 0, the status is forced
                // to 12 so the branch below opens the app instead of downloading again.
                apullAppItem.status = 12;
            }
        }

        // 等待下载
        if (apullAppItem.status == 1
                || apullAppItem.status == 4
                || apullAppItem.status == 5
                || apullAppItem.status == 6
                || apullAppItem.status == 7
                || apullAppItem.status == 8
                || apullAppItem.status == 9
                || apullAppItem.status == 11
                ) {

            // Statuses meaning not started, paused, canceled, failed, finished or install pending
            // or failed all go through the network check and may start a new download.
            startDownloadAppWithTips();
        }
        // 下载中
        else if (apullAppItem.status == 2 || apullAppItem.status == 3) {

            // A running download (status 2 or 3) is paused only from the button; an image click
            // leaves it running.
            if (changeState != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        }
        // 已安装，开启应用
        else if (apullAppItem.status == 12) {

            // Status 12 runs openApp, which first tries the ad command and falls back to launching
            // the package.
            openApp();
        }
    }

    /**
     * Returns true only when the cancel dialog was offered, which is what consumes the long press.
     */
    private boolean handleAppLongClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        // Only form_type 0 cards offer cancel; a card that was never bound also returns false
        // here.
        if (apullAppItem == null || apullAppItem.form_type != 0) {
            return false;
        }

        // 正在下载/中断 可以长按删除
        if (apullAppItem.status == 2
                || apullAppItem.status == 3
                || apullAppItem.status == 4
                || apullAppItem.status == 7) {
            // Statuses 2, 3, 4 and 7 (running, paused or failed downloads) get a confirm dialog
            // whose OK button cancels the download.
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
            ApullAlertDialogPopupWindow dialogPopupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            try {
                dialogPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {

            }
            // Returns true even if showing the popup threw, since that failure is swallowed above.
            return true;

        }
        return false;
    }

    /**
     * Reports the detail view on every call, unlike the once-only click report, then jumps to the
     * app detail page.
     */
    private void handleAppDetailClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }

        // 上报
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);

        // 跳转详情页面
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }


    /**
     * Three cases: no network shows a toast and nothing starts; a connection other than Wi-Fi asks
     * for confirmation first; Wi-Fi starts the download at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            // The confirm dialog's OK calls startDownloadApp; cancel does nothing, so the status
            // is unchanged.
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow dialogPopupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    dialogPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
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
     * Sends the click reports the first time only, then asks the download util to start and shows
     * a toast naming the app; the status change comes later through the download callbacks.
     */
    private void startDownloadApp() {

        // 统计 开始
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;

            // 缓存更新
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报数据
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        // Starting a download does not change apullAppItem.status here; onDownload or
        // onProgressUpdate move it on.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String msg = getContext().getResources()
                    .getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The pause report is sent only for the first pause of this template, but the pause itself and
     * its toast happen on every call.
     */
    private void pauseDownloadApp() {
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String msg = getContext().getResources()
                    .getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reached only from the long-press dialog's OK; like pause, the report is sent once while the
     * cancel runs every time.
     */
    private void cancelDownloadApp() {
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String msg = getContext().getResources()
                    .getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the open report once, then applies ad_extra_info; only when that returns false is the
     * package's launcher activity started.
     */
    protected void openApp() {

        // 上报
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        // 命令
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        // getLaunchIntentForPackage returns null when the package has no launch activity or is not
        // installed; the resulting exception, like any start failure, is caught and ignored.
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // NEW_TASK is required when starting an activity from a non-activity context;
                // CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing task of that app to its
                // root.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception ex) {

            }
        }

    }

    @Override
    public void onDownload(String downloadId) {
        // Every callback below starts with this same check: an empty id or one not equal to the
        // bound template's downloadid is ignored, so only this card's download changes its state.
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }
        // 开始
        apullAppItem.status = 1;
        updateTextInUi();
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // Any progress event sets status 3, which also makes the next updateText send the
        // once-only click report.
        apullAppItem.status = 3;
        apullAppItem.progress = progress;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {

        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 下载完毕
        apullAppItem.status = 8;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
        }

    }

    @Override
    public void onDownloadFailed(String downloadId, int downloadStatus) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 下载失败，重新开始
        apullAppItem.status = 7;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 下载暂停，可重新开始
        apullAppItem.status = 4;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 开始
        apullAppItem.status = 1;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
        }

    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 下载取消
        apullAppItem.status = 5;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
        }

    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 开始安装
        apullAppItem.status = 9;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
        }

    }

    @Override
    public void onInstallingApk(String downloadId) {

        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }

        // 安装中
        apullAppItem.status = 10;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int iType) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }
        // 可打开，已安装
        apullAppItem.status = 12;
        // iType is stored with status 12 because updateText's auto-open check needs both; iType 2
        // with auto_extra_info_ui set triggers it.
        apullAppItem.iType = iType;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (TextUtils.isEmpty(downloadId) || !downloadId.equals(templateApullApp.downloadid)) {
            return;
        }
        // Status 11 shows the install label and lets a click start the download path again.
        apullAppItem.status = 11;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    /**
     * 判断是否快速点击,避免快速点击的情况下产生多次点击事件
     *
     * @return true 快速点击
     */
    private boolean isClickTooFast() {
        // Worked case: mLastClick 0, a click at 1000 is accepted (gap 1000) and stored; one at
        // 1300 is rejected (gap 300); one at 1550 is accepted because it is 550 after 1000, not
        // after 1300.
        boolean tmp = false;
        long now = SystemClock.uptimeMillis();
        // Math.abs makes a stored time later than now count as a short gap too.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            tmp = true;
        } else {
            mLastClick = now;
        }

        return tmp;
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        updateImage();
    }

    /**
     * Resets the button, type label, description and name to their defaults, then overrides each
     * with the scene theme's color where that color is not 0; 0 means the theme gives no color.
     */
    private void updateThemeColor() {

        // 获取主题色值
        int themeAdColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        // 按钮默认
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));

        // The button's background and progress drawables use a 4dp corner and the default color
        // before any theme override.
        Drawable drawableNomal = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawableNomal);

        Drawable progressDrawableN = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressDrawableN);

        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        // 自定义颜色
        if (themeAdColor != 0) {

            // A non-zero theme ad color replaces the text color, background and progress drawable
            // set just above.
            mAppProgress.setTextColor(themeAdColor);

            Drawable drawableNomalC = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeAdColor, 0, false);
            mAppProgress.setBackgroundDrawable(drawableNomalC);

            Drawable progressDrawableC = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeAdColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progressDrawableC);
        }

        // 标签默认
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        // The type label gets a 3dp-corner drawable in the default color, replaced below by the
        // theme ad color when it is non-zero.
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));

        // 自定义颜色
        if (themeAdColor != 0) {
            mType.setTextColor(themeAdColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), themeAdColor, 0, false));
        }

        // 文本染色
        int themeTitleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);

        // 默认
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));

        // 自定义
        if (themeTitleColor != 0) {
            // The description uses the theme title color and the name the theme second-level
            // color, each only when non-zero.
            mAppShortDesc.setTextColor(themeTitleColor);
        }

        // 文本染色
        int themeSecordLevelColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);

        // 默认
        mAppName.setTextColor(Color.parseColor("#878787"));

        // 自定义
        if (themeSecordLevelColor != 0) {
            mAppName.setTextColor(themeSecordLevelColor);
        }
    }
}

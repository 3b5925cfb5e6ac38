/*
 * Renders a feed card for one downloadable app ad, with icon, name, short description, type tag,
 * ignore button and a progress button whose label follows a numeric download status. updateView
 * binds a TemplateApullApp and keeps the first entry of its app_list, then applies theme colors,
 * text, image and click listeners in that order. Clicks start, pause or cancel downloads, open the
 * app, or run command strings through ApullDownloadUtil and ApullCmdHandle. The
 * DownloadSyncInterface callbacks, registered in initView, write a new status into the shared
 * apullAppItem and re-run updateText through a static Handler. Flags on the template such as
 * click_reported make each report go out once per template.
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
 * Implements DownloadSyncInterface to receive download and install events, each filtered by
 * downloadid, and IgnoreListener to receive the causes chosen in the ignore popup.
 */
public class ContainerApullApp50 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private final static String TAG = "ContainerApullApp50";
    /**
     * Read once when the class is initialized, so changing the SDK debug setting later does not
     * toggle the debug logs here.
     */
    private final static boolean DEBUG = NewsSDK.isDebug();

    private ViewGroup mRoot;

    private ImageView mDefaultImage;
    private TextView mAppShortDesc;
    private TextView mAppName;
    private TextView mType;
    private View mIngoreBtn;
    private View mRightView;
    private TextProgressBar mAppProgress;

    /**
     * The bound template, replaced on each updateView with a different object; it carries
     * downloadid and the one-shot report flags.
     */
    private TemplateApullApp templateApullApp;
    /**
     * The first item of the bound template's app_list; click handlers and download callbacks
     * mutate its status and progress, and updateText renders whatever they hold.
     */
    private ApullAppItem apullAppItem;

    /**
     * Passed to handleAppClick to tell a card-body click from a progress-button click; the two
     * differ only for status 2 or 3, where only the button pauses.
     */
    private final static int TYPE_IMAGE = 0;
    private final static int TYPE_BUTTON = 1;

    /**
     * Shared by every instance and created when the class is initialized, so its posts run on the
     * looper of the thread that first loaded this class.
     */
    private static Handler mHandler = new Handler();


    public ContainerApullApp50(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerApullApp50(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp50(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates the layout with this container as parent, so the child views below are found
        // inside this view.
        inflate(getContext(), R.layout.newssdk_container_apull_app_50, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_50);

        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_50);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_50);
        mType = (TextView) findViewById(R.id.app_type_50);
        mAppName = (TextView) findViewById(R.id.app_name_50);
        mIngoreBtn = findViewById(R.id.app_ignore_50);
        mRightView = findViewById(R.id.app_right_image_50);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_50);

        // Registers at view setup, so download events arrive from then on and are matched against
        // the downloadid of whichever template is bound when they arrive.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Any non-app template is ignored and the previous binding stays on screen.
        if (template == null || !(template instanceof TemplateApullApp)) {
            return;
        }

        // Rebinding the same template object returns early, so a recycled list row does not redo
        // theme, text, image and listeners; status changes reach the view through updateText
        // instead.
        if (template == templateApullApp) {
            return;
        }

        setVisibility(VISIBLE);
        this.templateApullApp = (TemplateApullApp) template;
        // app_list must hold at least one item, since get(0) on an empty list throws.
        apullAppItem = templateApullApp.app_list.get(0);

        // Visibility is reset on every bind so a recycled view does not keep an earlier hide; with
        // banner_click 3 or 4 the card body alone handles the tap, opening details or downloading.
        mAppProgress.setVisibility(VISIBLE);
        if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
            mAppProgress.setVisibility(GONE);
        }

        // Theme runs before updateText because the status 9 to 12 cases in updateText replace the
        // progress drawable and text color; reversing the order would overwrite that styling with
        // the theme look.
        updateThemeColor();

        updateText();

        updateImage();

        addClickListener();

    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    private void updateText() {

        // Text is only set when the value is non-empty, so an empty field leaves whatever text the
        // view already held.
        if (mAppShortDesc != null) {
            if (!TextUtils.isEmpty(apullAppItem.short_desc)) {
                mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
            }
        }

        if (mType != null) {
            // Horizontal padding of 3 dp and a negative half-dip vertical padding shrink the tag's
            // box around its text.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        }

        if (mAppName != null) {
            if (!TextUtils.isEmpty(apullAppItem.app_name)) {
                mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
            }
        }

        // A status of 3 when text is rendered, whether at bind time or from the first progress
        // callback, counts as a click; the flag is set and written back through
        // TemplateCacheUtil.refresh before reporting, so the three click reports go out once.
        if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (apullAppItem.status == 12) {
            if (DEBUG) {
                Log.d(TAG, "iType:" + apullAppItem.iType);
                Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
                Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
            }
        }
        // After install, an item with iType 2 and a non-empty auto_extra_info_ui runs that command
        // once; auto_opened_in_ui is set and cached first, so later updateText calls from more
        // callbacks or rebinds skip it.
        if (apullAppItem.status == 12) {
            if (apullAppItem.iType == 2) {
                if (!TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)) {
                    if (!apullAppItem.auto_opened_in_ui) {
                        apullAppItem.auto_opened_in_ui = true;
                        TemplateCacheUtil.refresh(templateApullApp);
                        ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
                        ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
                    }
                }
            }
        }

        // Maps status to button label and fill: setText's second argument is the progress to draw,
        // so status 3 with progress 42 shows "42%" filled to 42, while status 4 keeps the last
        // fill under the resume label.
        if (mAppProgress != null) {
            // Status values outside 1 to 12 match no case and leave the button as it was.
            switch (apullAppItem.status) {
                case 1:
                    // Statuses 1, 5, 6 and 7 share this rule: button_text formatted with its patch
                    // when present, otherwise the default download label, always with zero fill.
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    // Status 2 is the waiting state, shown as 0 percent before the first progress
                    // event moves it to 3.
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;
                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;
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
                case 8:
                    // Status 8, download finished, shows the install label with an empty fill.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Statuses 9 to 12 replace the themed progress drawable and text color with
                    // fixed styling; only updateThemeColor, run on rebind or theme change, puts
                    // the themed look back.
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable drawable10 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable10);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable drawable11 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable11);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    Drawable drawable12 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0x00000000, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable12);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
            }
        }
    }

    /**
     * updateText touches views, so download callbacks route it through the shared Handler rather
     * than calling it on the thread that delivered the event.
     */
    private void updateTextInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    private void updateImage() {
        // Loading is skipped for an empty URL, leaving the previous bitmap, and any error thrown
        // by the loader is swallowed so binding carries on.
        try {
            if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage, ImageDownloaderConfig.getDefaultIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }

        } catch (Throwable e) {

        }

        if(mRightView != null) {
            // The right column gets a fixed width of 7 dp times 16, which is 112 dp, when the
            // available width is at least 1.7 times 70 dp; otherwise it takes width 0 and weight 1
            // to share the leftover space. For example a width worth 140 dp gives a ratio of 2.0
            // and the fixed width, while 100 dp gives about 1.43 and the weighted width.
            int singleAdWidth = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
            if(singleAdWidth / (float) DensityUtil.dip2px(getContext(), 70f) >= 1.7f) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRightView.getLayoutParams();
                params.width = DensityUtil.dip2px(getContext(), 7f) * 16;
                params.weight = 0;
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRightView.getLayoutParams();
                params.width = 0;
                params.weight = 1f;
            }
        }
    }

    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Shown by default on each bind and hidden only when the template forces it off, so a
            // recycled row does not keep an earlier hide.
            mIngoreBtn.setVisibility(VISIBLE);
            if (templateApullApp.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed both as the popup's host and as the IgnoreListener,
                    // so the chosen causes come back to onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp50.this, mIngoreBtn, templateApullApp, ContainerApullApp50.this);
                }
            });
        }

        // For an app item, banner_click picks the action: 0 does nothing, 1 and 4 go to
        // handleAppClick as an image click, 2 and 3 open the detail page. An ad item runs its ad
        // command, and any other form_type does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        // 不处理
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
            // A button tap always passes TYPE_BUTTON, so unlike the card body it can pause a
            // running download.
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

    @Override
    public void onIgnoreClick(List<String> cause_list) {
        // Reports the causes before the removal action, so the report still sees the template as
        // bound.
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, cause_list);
        ApullActionJump.actionIngore(templateApullApp);
    }

    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }
        // Reports the click only the first time, sharing the click_reported flag with downloads,
        // while the ad command runs on every click.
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
        // Taps within 500 ms of the last accepted tap are dropped, which keeps a double tap from
        // starting and then pausing a download.
        if (isClickTooFast()) {
            return;
        }

        // An installed package with filter_type 0 forces status 12, so the tap opens the app even
        // when the stored status says otherwise; any other filter_type leaves the stored status in
        // charge.
        if (!TextUtils.isEmpty(apullAppItem.pkgname)) {
            if (PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
                if (apullAppItem.filter_type == 0) {
                    apullAppItem.status = 12;
                }
            }
        }

        // Idle, paused, canceled, failed, downloaded and install-failed states all go through the
        // network check and start or restart the download; status 10, installing, matches no
        // branch and the tap does nothing.
        if (apullAppItem.status == 1 || apullAppItem.status == 4 || apullAppItem.status == 5 || apullAppItem.status == 6
                || apullAppItem.status == 7 || apullAppItem.status == 8 || apullAppItem.status == 9 || apullAppItem.status == 11) {
            startDownloadAppWithTips();
        } else if (apullAppItem.status == 2 || apullAppItem.status == 3) {
            // banner点击
            if (type == TYPE_IMAGE) {

            } else {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == 12) {
            // Installed apps are opened, which also sends the open report once.
            openApp();
        }
    }

    /**
     * 下载状态长按操作
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        // Only app items that are waiting, downloading, paused or failed offer the cancel dialog;
        // confirming calls cancelDownloadApp and dismissing does nothing.
        if (apullAppItem != null && apullAppItem.form_type == 0) {
            if (apullAppItem.status == 2 || apullAppItem.status == 3 || apullAppItem.status == 4 || apullAppItem.status == 7) {
                String strTitle = getContext().getString(R.string.tips_title);
                String strMessage = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
                ApullAlertDialogPopupWindow apullAlertDialogPopupWindow = new ApullAlertDialogPopupWindow(getContext(), strTitle, strMessage, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        cancelDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                // A failure to show the dialog is swallowed, and the long press is still consumed.
                try {
                    apullAlertDialogPopupWindow.showAtLocation(ContainerApullApp50.this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {

                }
                return true;
            }
        }
        return false;
    }

    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        // Reports the detail view on every tap, with no one-shot flag, before jumping to the
        // detail page.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    private void startDownloadAppWithTips() {
        // With no network only a toast appears; on mobile data the user must confirm first; on
        // Wi-Fi the download starts directly.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String strTitle = getContext().getString(R.string.tips_title);
                String strMessage = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow apullAlertDialogPopupWindow = new ApullAlertDialogPopupWindow(getContext(), strTitle, strMessage, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    apullAlertDialogPopupWindow.showAtLocation(ContainerApullApp50.this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {

                }
            } else {
                startDownloadApp();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownloadApp() {
        // The first download start counts as the click, using the same flag as ad clicks and the
        // status-3 check in updateText, so at most one set of click reports goes out per template.
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        // Status is not changed here; the button moves only when the onDownload and progress
        // callbacks come back.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        // The toast uses the app name as its format argument, and a failure to build or show it is
        // swallowed after the download has already started.
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void pauseDownloadApp() {
        // Reports the first pause only; unlike the click flag, this one is not written back
        // through TemplateCacheUtil.refresh.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        // As with starting, the button changes only when onDownloadPaused arrives.
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void cancelDownloadApp() {
        // Reports the first cancel only, and, as with pausing, the flag is not passed to
        // TemplateCacheUtil.refresh.
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    protected void openApp() {
        // The open report is sent once per template, even when the app is opened again.
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        // The ad command gets the first try; the package's launch intent is used only when
        // applyCmd returns false.
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an
                // Activity; if the package has no launch intent, the call on the null result
                // throws, is caught, and the tap does nothing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDownload(String downloadid) {
        // Every callback first drops empty ids and ids for other downloads, so a container changes
        // only its own bound item.
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // A resumed or newly queued download goes to status 2 (waiting). The button shows the
        // waiting state until the first progress update moves it to 3.
        apullAppItem.status = 2;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownload downloadid:" + downloadid);
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }

        // Each progress event sets status 3 and the new percentage; the first one also triggers
        // the one-time click report inside updateText.
        apullAppItem.status = 3;
        apullAppItem.progress = progress;
        updateTextInUi();

        if (DEBUG) {
            Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Finished downloads go to status 8, which shows the install label and lets a tap run the
        // download flow again.
        apullAppItem.status = 8;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errcode) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // A failure moves to status 7, which shows the download label, so the next tap restarts;
        // the error code is not stored.
        apullAppItem.status = 7;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Paused moves to status 4: the resume label over the last progress, and a tap resumes
        // through startDownloadAppWithTips.
        apullAppItem.status = 4;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // A resumed download is set back to status 1 until onDownload or a progress event moves it
        // further.
        apullAppItem.status = 1;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Canceled moves to status 5, showing the download label with zero fill.
        apullAppItem.status = 5;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Statuses 9 and 10 bring in the fixed install styling; taps while installing, status 10,
        // are ignored.
        apullAppItem.status = 9;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = 10;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = 12;
        // iType is stored before updateText runs so the one-time auto-open check in updateText
        // sees the value from this event.
        apullAppItem.iType = iType;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
        }
    }


    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (!downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Install failure moves to status 11, whose install label lets a tap run the download flow
        // again.
        apullAppItem.status = 11;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
        }
    }

    /**
     * Starts at 0, so the first tap passes once the device has been up longer than the 500 ms
     * interval.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    private boolean isClickTooFast() {
        long nowClick = SystemClock.uptimeMillis();
        long dis = nowClick - mLastClick;
        boolean isTooFast = false;
        // A rejected tap does not move mLastClick: taps at 10,000 and 10,300 ms leave the mark at
        // 10,000, so a tap at 10,600 passes.
        if (Math.abs(dis) < mClickInterval) {
            isTooFast = true;
        } else {
            mLastClick = nowClick;
            isTooFast = false;
        }
        return isTooFast;
    }

    private void updateThemeColor() {
        // A theme color of 0 means no theme override, so the default colors set just below stay in
        // place.
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        // progresss 字体
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        // false，按钮
        Drawable normal = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0x0, false);
        mAppProgress.setBackgroundDrawable(normal);

        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progress);

        // Text size is 12 dp converted to pixels for the current screen density.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        // A non-zero theme color replaces the text color, background and progress drawable
        // together, so all three match.
        if (color != 0) {
            mAppProgress.setTextColor(color);
            // false，按钮
            Drawable normal2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, 0x0, false);
            mAppProgress.setBackgroundDrawable(normal2);

            Drawable progress2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progress2);

        }

        // type字体
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));

        if (color != 0) {
            mType.setTextColor(color);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));
        }

        // The description and name follow the same pattern with the title color and second-level
        // color: a fixed default, then the theme color when non-zero.
        color = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);

        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            mAppShortDesc.setTextColor(color);
        }

        color = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);

        mAppName.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            mAppName.setTextColor(color);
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
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onThemeChanged() {
        // Reapplies only the colors, without rebinding text or image.
        updateThemeColor();
    }


    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Reloads the icon and recomputes the right column width; with an empty image URL only the
        // width is recomputed.
        updateImage();
    }

}

/*
 * Shows one promoted app as a card with a large image, name, short description, a type badge and a
 * progress button, and runs that app's download, install and open flow. updateView binds the
 * template's first app item, then fills text, sizes the image, wires the listeners and applies
 * theme colors. Clicks go by form_type and banner_click to a download start or pause, a detail
 * page, an ad command or an app launch. Download callbacks match on the template's downloadid,
 * rewrite the item's status and progress, and repaint the button through a Handler. Flags on the
 * template such as click_reported make each report fire at most once per template.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
 * Implements DownloadSyncInterface to receive download and install events, and IgnoreListener to
 * get the reasons chosen in the ignore popup.
 */
public class ContainerApullApp48 extends ContainerBase implements DownloadSyncInterface,ApullAlertIgnorePopupWindow.IgnoreListener {
    private final static String TAG = "ContainerApullApp48";
    /**
     * Passed to handleAppClick; the only difference between the two is that a TYPE_IMAGE click
     * never pauses a running download.
     */
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_IMAGE = 0;
    /**
     * Read once when the class is initialized; it gates the verbose logs, while openApp logs its
     * result either way.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    private ViewGroup mRoot;
    private ImageView mLargeImage;
    private TextView mType;
    private TextView mAppShortDesc;
    private TextProgressBar mAppProgress;
    private View mIngoreBtn;
    private TextView mAppName;
    /**
     * First entry of templateApullApp.app_list; both fields stay null until updateView binds a
     * TemplateApullApp.
     */
    private ApullAppItem apullAppItem;
    private TemplateApullApp templateApullApp;

    /**
     * Uptime of the last accepted click; isClickTooFast compares new clicks against it using the
     * 500 ms in mClickInterval.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    public ContainerApullApp48(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp48(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp48(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        // Inflates the layout with this view as parent, so the lookups below search this card's
        // own children.
        inflate(getContext(),R.layout.newssdk_container_apull_app_48, this);

        mRoot = (ViewGroup) findViewById(R.id.root_layout_48);
        mLargeImage = (ImageView) findViewById(R.id.app_large_image_48);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_48);
        mType = (TextView) findViewById(R.id.app_type_48);
        mIngoreBtn = findViewById(R.id.app_ignore_48);

        mType = (TextView) findViewById(R.id.app_type_48);
        mAppName = (TextView) findViewById(R.id.app_name_48);
        mIngoreBtn = findViewById(R.id.app_ignore_48);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_48);

        // Registers for download events of every item; each callback below keeps only events whose
        // downloadid equals the bound template's.
        DownloadSatusManager.register(this);
    }


    @Override
    public void updateView(final TemplateBase templateBase) {
        // Returns on null, a template of another type, or the same template instance, so rebinding
        // an unchanged object does no work; later status changes for it arrive through the
        // download callbacks instead.
        if(templateBase == null || !(templateBase instanceof TemplateApullApp) || templateApullApp == templateBase){
            return;
        }
        this.setVisibility(View.VISIBLE);
        templateApullApp = (TemplateApullApp) templateBase;
        // Requires app_list to hold at least one item; an empty list throws
        // IndexOutOfBoundsException here.
        apullAppItem = templateApullApp.app_list.get(0);

        // Reset to VISIBLE first because this view can be rebound to a different template;
        // banner_click 3 or 4 then hides the button.
        mAppProgress.setVisibility(View.VISIBLE);
        if(apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4){
            mAppProgress.setVisibility(View.GONE);
        }

        // Order matters: updateText reads apullAppItem, and updateThemeColor runs last so its
        // colors replace any that updateText set on the button.
        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Fills the labels, fires the one-time reports and auto-open that depend on status, then picks
     * the button label and progress from apullAppItem.status; it runs on bind and again after
     * every matching download callback.
     */
    private void updateText() {
        if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
        }

        if (mType != null) {
            // Three dip of horizontal padding and a negative half dip vertically, which pulls the
            // badge text closer to its border.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
            mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
        }

        // Status 3 is what onProgressUpdate sets, so a download that is already running when the
        // card binds or updates still sends the click reports once; the flag is set and the cache
        // refreshed before reporting so later passes skip this block.
        if (apullAppItem.status == 3 && templateApullApp.click_reported == false) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (DEBUG && apullAppItem.status == 12) {
            Log.d(TAG, "iType:" + apullAppItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
        }

        // Status 12 is set by onApkInstalled, which also stores iType; with iType 2, a non-empty
        // auto_extra_info_ui and no earlier auto-open, the command runs once.
        if (apullAppItem.status == 12 &&
                apullAppItem.iType == 2 &&
                TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) == false &&
                apullAppItem.auto_opened_in_ui == false) {

            // Marked and cached before applyCmd runs, so another updateText pass triggered
            // meanwhile does not open the app a second time.
            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);

            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        // Maps status to the button label and its progress value; for example status 3 with
        // progress 42 shows "42%" with the bar at 42, and status 4 shows the resume text at the
        // same 42.
        if (mAppProgress != null) {
            switch (apullAppItem.status) {
                // Statuses 1, 5, 6 and 7 share one rule: the patched button_text if present,
                // otherwise the default download string, with the bar empty.
                case 1:
                    if (TextUtils.isEmpty(apullAppItem.button_text) == false) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;
                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;
                case 5:
                    if (TextUtils.isEmpty(apullAppItem.button_text) == false) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (TextUtils.isEmpty(apullAppItem.button_text) == false) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (TextUtils.isEmpty(apullAppItem.button_text) == false) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Statuses 9 to 12 also swap the progress drawable and text color; updateText
                // never switches them back, so a card leaving these states keeps the look until
                // updateThemeColor runs again.
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressShape = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressShape);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable progressShape2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressShape2);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressShape3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressShape3);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    Drawable progressShape4 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressShape4);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * initialized this class; download callbacks go through it so updateText runs there instead of
     * on the caller's thread.
     */
    private static Handler mHandler = new Handler();
    private void updateTextInUi() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }


    /**
     * Loads the banner image, then sets its height from the available width so the picture keeps
     * roughly a 1.93:1 shape.
     */
    private void updateImage() {
        // Any failure while starting the image load is swallowed so that the sizing below still
        // runs.
        try{
            if(mLargeImage != null && TextUtils.isEmpty(apullAppItem.large_image_url) == false){
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.large_image_url, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e){}
        
        int fillWidth = ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null);
        // Compares the card width with the 171 dip default height; at density 3 that height is 513
        // px.
        float ratio = (float) fillWidth / DensityUtil.dip2px(getContext(), 171);
        // Outside 1.83 to 2.03 the height becomes width / 1.93: a width of 1080 px gives a ratio
        // of 2.105 and a height of 559 px, while a width of 1000 px gives 1.949 and keeps the 513
        // px default.
        if(ratio >= 2.03f || ratio <= 1.83f){
            ViewGroup.LayoutParams params = mLargeImage.getLayoutParams();
            ((LinearLayout.LayoutParams) params).height = (int)(fillWidth / 1.93f);
        } else{
            ViewGroup.LayoutParams params = mLargeImage.getLayoutParams();
            ((LinearLayout.LayoutParams) params).height = DensityUtil.dip2px(getContext(), 171);
        }
    }

    /**
     * Sets the ignore button, whole-card, button-click and long-press listeners; each handler
     * reads apullAppItem at click time, so the listeners follow later rebinds and status changes.
     */
    private void addClickListener(){
        if(mIngoreBtn != null){
            mIngoreBtn.setVisibility(View.VISIBLE);

            // Shown by default and hidden only when the template forces it, which also covers
            // rebinding from a template that had hidden it.
            if(templateApullApp.forceHideIgnoreButton == true){
                mIngoreBtn.setVisibility(View.GONE);
            }

            // Passes this view both as the popup's host and as its IgnoreListener, so the chosen
            // reasons come back to onIgnoreClick.
            mIngoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp48.this, mIngoreBtn, templateApullApp, ContainerApullApp48.this);
                }
            });
        }

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // form_type 0 routes by banner_click: 1 and 4 act like an image click on the
                // download flow, 2 and 3 open the detail page, and 0 or other values do nothing;
                // form_type 1 runs the ad command, and any other form_type ignores the click.
                if(apullAppItem.form_type == 0){
                    if(apullAppItem.banner_click == 0){
                        // banner click does nothing
                    } else if(apullAppItem.banner_click == 1){
                        handleAppClick(TYPE_IMAGE);
                    } else if(apullAppItem.banner_click== 2){
                        handleAppDetailClick();
                    } else if(apullAppItem.banner_click== 3){
                        handleAppDetailClick();
                    } else if(apullAppItem.banner_click == 4){
                        handleAppClick(TYPE_IMAGE);
                    }
                } else if(apullAppItem.form_type == 1){
                    handleAdClick();
                }
            }
        });

        if(mAppProgress != null){
            mAppProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button always drives the download flow for form_type 0, whatever
                    // banner_click says.
                    if(apullAppItem.form_type == 0){
                        handleAppClick(TYPE_BUTTON);
                    } else if(apullAppItem.form_type == 1){
                        handleAdClick();
                    }
                }
            });

            mAppProgress.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a long press that offers the cancel dialog is consumed, so no click follows it.
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * Sends the ignore report with the reasons picked in the popup, then hands the template to the
     * ignore action.
     */
    @Override
    public void onIgnoreClick(List<String> reason) {
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, reason);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * Sends the click reports once per template, then runs ad_extra_info as a command on every
     * click.
     */
    private void handleAdClick(){
        if(DEBUG){
            Log.d(TAG, "handleAdClick");
        }

        if(templateApullApp.click_reported == false){
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);

            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
    }

    /**
     * Drops clicks inside the debounce window, then chooses start, pause or open from the current
     * status.
     */
    private void handleAppClick(int type){
        if(DEBUG){
            Log.d(TAG, "handleAppClick");
        }

        if (isClickTooFast()) {
            return;
        }

        // An installed package counts as openable when filter_type is 0, so status becomes 12 even
        // if no install callback reached this view.
        if(TextUtils.isEmpty(apullAppItem.pkgname) == false &&
                PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)&&
                apullAppItem.filter_type == 0){
            apullAppItem.status = 12;
        }

        // These statuses start or restart a download; status 10 and any value not listed fall
        // through and do nothing.
        if (apullAppItem.status == 1 ||
                apullAppItem.status == 4 ||
                apullAppItem.status == 5 ||
                apullAppItem.status == 6 ||
                apullAppItem.status == 7 ||
                apullAppItem.status == 8 ||
                apullAppItem.status == 9 ||
                apullAppItem.status == 11) {

            startDownloadAppWithTips();

        } else if (apullAppItem.status == 2 ||
                apullAppItem.status == 3) {

            // Statuses 2 and 3 are active downloads; only a button click pauses them, and a card
            // click leaves them running.
            if(type != TYPE_IMAGE){
                pauseDownloadApp();
            }

        } else if (apullAppItem.status == 12) {

            openApp();

        }
    }

    /**
     * Offers to cancel a download for form_type 0 items in status 2, 3, 4 or 7; it returns true
     * only when it built the dialog, so every other long press falls through to normal click
     * handling.
     */
    private boolean handleAppLongClick(){
        if(DEBUG){
            Log.d(TAG, "handleAppLongClick");
        }

        if(apullAppItem == null || apullAppItem.form_type != 0) return false;
        if (apullAppItem.status == 2 ||
                apullAppItem.status == 3 ||
                apullAppItem.status == 4 ||
                apullAppItem.status == 7) {
            String title = getContext().getString(R.string.tips_title);
            String message = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);

            ApullAlertDialogPopupWindow dialog = new ApullAlertDialogPopupWindow(getContext(), title, message, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            
            // A failure to show the popup is swallowed, and the press is still reported as
            // consumed.
            try{
                dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e){}
            return true;
        }
        return false;
    }

    private void handleAppDetailClick(){
        if(DEBUG){
            Log.d(TAG, "handleAppDetailClick");
        }

        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    /**
     * With no network it only shows a toast; on a connection that is not Wi-Fi it asks for
     * confirmation first; on Wi-Fi it starts at once.
     */
    private void startDownloadAppWithTips() {
        if(NetUtil.isConnected(getContext())){
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String message = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow dialog = new ApullAlertDialogPopupWindow(getContext(), title, message, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });

                try{
                    dialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e){}

            } else {
                startDownloadApp();
            }
        }else{
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the click reports once per template, starts the download through ApullDownloadUtil,
     * then shows a toast; a failure building the toast is swallowed.
     */
    private void startDownloadApp() {
        if(templateApullApp.click_reported == false){
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);

            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        try{
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}
    }

    /**
     * paused_reported limits the pause report to once per template; the pause request itself is
     * sent on every call.
     */
    private void pauseDownloadApp() {
        if(templateApullApp.paused_reported == false){
            templateApullApp.paused_reported = true;

            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        try{
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}
    }

    /**
     * Reached only from the confirmation dialog opened by handleAppLongClick; canceled_reported
     * limits its report to once per template.
     */
    private void cancelDownloadApp() {
        if(templateApullApp.canceled_reported == false){
            templateApullApp.canceled_reported = true;

            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);

        try{
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}
    }

    /**
     * Sends the open report once, then lets ad_extra_info handle the launch; only when applyCmd
     * returns false does it start the package's launcher activity.
     */
    protected void openApp() {
        if(templateApullApp.opened_reported == false){
            templateApullApp.opened_reported = true;

            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);

        if(applyResult == true) return;

        try {
            Intent intent = new Intent();
            PackageManager packageManager = getContext().getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(apullAppItem.pkgname);
            // NEW_TASK is needed because the start comes from a view's context rather than from an
            // activity task; any exception while resolving or starting the intent is swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(intent);
            Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
        } catch (Exception e) {

        }
    }

    /**
     * Each callback checks the event's downloadid against the bound template, writes one status
     * code, and repaints through updateTextInUi; this one and onDownloadResumed both set status 1.
     */
    @Override
    public void onDownload(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 1;
            updateTextInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            // The progress value is stored as given and shown as "progress%" by updateText.
            apullAppItem.status = 3;
            apullAppItem.progress = progress;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 8;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errorCode) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            // Status 7 makes the button show the download text again, and handleAppClick treats it
            // as a restart.
            apullAppItem.status = 7;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 4;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 1;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 5;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            // Statuses 9, 10 and 11 come from the install callbacks and all use the solid progress
            // drawable in updateText.
            apullAppItem.status = 9;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 10;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 12;
            // iType is stored together with status 12 because the auto-open check in updateText
            // needs both.
            apullAppItem.iType = iType;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if(TextUtils.isEmpty(downloadid) == false && downloadid.equals(templateApullApp.downloadid)){
            apullAppItem.status = 11;
            updateTextInUi();
            if(DEBUG){
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * The lifecycle hooks below keep no state of their own, so they are left empty and
     * onBackPressed never consumes the key.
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

    @Override
    public void onTimer() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFocus(boolean gainFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Re-applies colors against the current sceneTheme; the status-specific drawables from
        // updateText are replaced too.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Re-runs the image load and the height calculation.
        updateImage();
    }

    /**
     * Debounces clicks: with a first click at 1000 ms and a second at 1300 ms the gap is 300 ms,
     * so it is rejected and mLastClick stays 1000; a third click at 1600 ms passes and becomes the
     * new mLastClick.
     */
    private boolean isClickTooFast() {
        boolean isFast = false;
        long thisClick = SystemClock.uptimeMillis();
        if (Math.abs(thisClick - mLastClick) < mClickInterval) {
            isFast = true;
        } else {
            mLastClick = thisClick;
        }
        return isFast;
    }

    /**
     * Applies default colors first, then overrides each element with the theme color for
     * sceneTheme whenever the utility returns non-zero, so 0 means the defaults stay.
     */
    private void updateThemeColor(){
        int color = 0;
        color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        // Background uses the color as its outline with a transparent fill, while the progress
        // layer fills with a translucent tint in the same outline color.
        Drawable progressShape2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.TRANSPARENT, false);
        mAppProgress.setBackgroundDrawable(progressShape2);
        Drawable progressShape3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressShape3);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (color != 0) {
            mAppProgress.setTextColor(color);
            Drawable progressShape4 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.TRANSPARENT, false);
            mAppProgress.setBackgroundDrawable(progressShape4);
            Drawable progressShape5 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progressShape5);
        }

        color = 0;
        color = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            mAppShortDesc.setTextColor(color);
        }

        color = 0;
        // The badge reuses the same ad color lookup as the progress button, so both share one
        // accent.
        color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3.0F), getContext().getResources().getColor(R.color.apull_common_font_color_4), Color.TRANSPARENT, false));
        if(color != 0){
            mType.setTextColor(color);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3.0F), color, Color.TRANSPARENT, false));
        }

        color = 0;
        // The app name takes the second-level theme color, falling back to a grey default.
        color = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            mAppName.setTextColor(color);
        }
    }
}

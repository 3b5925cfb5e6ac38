/*
 * Renders one promoted app, the first entry of the template's app list, as a feed card with an
 * image, a short description and a progress button, and drives download, pause, cancel, install
 * and open actions from it. updateView binds the data, styles the button by form_type, then
 * refreshes theme colour, text, image and click listeners in that order. The container registers
 * for download events once in initView; each callback that matches the template's downloadid sets
 * a status code on the item and reposts updateText through a static Handler. The status code picks
 * both the button text and what a click does. One-shot flags on the template keep each report from
 * being sent twice.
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
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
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
 * Acts as the download listener for its own item and as the ignore-reason listener. All state
 * lives in the bound template and item, which both clicks and download callbacks change.
 */
public class ContainerApullApp58 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerApullApp58";

    /**
     * Values of form_type. In image form, banner_click chooses what a card tap does. In button
     * form, every tap runs the ad command instead.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    private ViewGroup mRoot;
    private ImageView mDefaultImage;
    private TextView mAppShortDesc;
    private TextProgressBar mAppProgress;
    /**
     * Time of the last accepted click in uptime milliseconds, read and written only by
     * isClickTooFast. A click that comes less than mClickInterval (500 ms) after it is dropped.
     */
    private long mLastClick;
    private long mClickInterval = 500;
    /**
     * Static, so all instances share it. The no-argument constructor binds it to the looper of the
     * thread that first loads this class, and updateTextInUi posts every redraw there.
     */
    private static Handler mHandler = new Handler();

    // data
    private TemplateApullApp templateApullApp;
    /**
     * Always app_list.get(0) of the bound template. Its status and progress are rewritten by
     * clicks and download callbacks, and updateText reads them back.
     */
    private ApullAppItem apullAppItem;

    public ContainerApullApp58(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp58(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerApullApp58(Context context, TemplateBase d) {
        super(context, d);
    }

    @Override
    public void initView(TemplateBase d) {
        // Inflates the layout into this container itself, so the findViewById calls below search
        // that inflated tree.
        inflate(getContext(), R.layout.newssdk_container_apull_app_58, this);

        mRoot = (ViewGroup) findViewById(R.id.root_layout_58);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_58);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_58);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_58);

        // Registration is not filtered, so this container is notified for every download. Each
        // callback compares downloadid to decide whether the event belongs to it.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase d) {
        // Null and templates of any other type are ignored, leaving the previous binding on
        // screen.
        if (d == null || !(d instanceof TemplateApullApp)) {
            return;
        }
        // Rebinding the same instance returns early, so drawables are not rebuilt and updateText's
        // one-time reports and auto-open are not re-evaluated.
        if (d == templateApullApp) {
            return;
        }

        setVisibility(View.VISIBLE);

        // new data view
        templateApullApp = (TemplateApullApp) d;
        // Needs at least one entry in app_list; get(0) throws on an empty list.
        apullAppItem = templateApullApp.app_list.get(0);
        // Made visible first so that the banner_click check further down can hide it again.
        mAppProgress.setVisibility(View.VISIBLE);

        // Image form draws the button with two solid drawables built from the same colour
        // resource, fixes it at 60 x 22 dp and hides the right-hand view.
        if (apullAppItem.form_type == TYPE_IMAGE) {
            mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
            Drawable defaultbg = BitmapUtil.createSolidDrawable(getContext(),
                                 DensityUtil.dip2px(getContext(), 4),
                                 getResources().getColor(R.color.apull_common_font_color_5), Color.TRANSPARENT, false);
            mAppProgress.setBackgroundDrawable(defaultbg);
            Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(),
                                        DensityUtil.dip2px(getContext(), 4),
                                        getResources().getColor(R.color.apull_common_font_color_5), Color.parseColor("#e0f3de"), true);
            mAppProgress.setProgressDrawable(progressDrawable);

            mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
            // The layout params object is changed in place rather than replaced with a new one.
            ViewGroup.LayoutParams lp = mAppProgress.getLayoutParams();
            lp.width = DensityUtil.dip2px(getContext(), 60);
            lp.height = DensityUtil.dip2px(getContext(), 22);

            findViewById(R.id.app_progress_58_right).setVisibility(View.GONE);
        } else if (apullAppItem.form_type == TYPE_BUTTON) {
            // Button form clears the background, uses a transparent progress drawable, lets the
            // button wrap its text and shows the right-hand view.
            mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
            mAppProgress.setBackgroundDrawable(null);
            Drawable defaultbg = BitmapUtil.createSolidDrawable(getContext(), 0, 0, Color.TRANSPARENT, false);
            mAppProgress.setProgressDrawable(defaultbg);
            mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
            ViewGroup.LayoutParams lp = mAppProgress.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;

            findViewById(R.id.app_progress_58_right).setVisibility(View.VISIBLE);
        }

        // Runs after the form_type branch, so banner_click 3 or 4 hides the button and right view
        // whatever the form. The card tap then becomes the only action: 3 opens details, 4 goes to
        // handleAppClick(0).
        if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
            mAppProgress.setVisibility(View.GONE);
            findViewById(R.id.app_progress_58_right).setVisibility(View.GONE);
        }

        // updateThemeColor and updateText both need the views looked up in initView and the item
        // set above. addClickListener runs last so the listeners see the new item.
        updateThemeColor();
        updateText();
        updateImage();
        addClickListener();
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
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

    @Override
    public void onThemeChanged() {
        // Only the short-description colour depends on the theme; the progress button keeps its
        // colours.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean disabledByUser) {
        // Reloads from image_url; whether the image loads is decided inside ImageLoaderWrapper.
        updateImage();
    }

    /**
     * private part
     */
    private void updateText() {
        // Runs on each new binding and after each matching download callback. Besides setting
        // text, it can send one-time reports and run an automatic command, so each of those steps
        // is guarded by a flag. An empty short_desc leaves whatever text the view already held.
        if (mAppShortDesc != null) {
            if (!TextUtils.isEmpty(apullAppItem.short_desc)) {
                mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(),
                                      apullAppItem.short_desc, apullAppItem.short_desc_patch));
            }
        }

        // Status 3 means a download is already under way. If no click has been reported for this
        // template yet, the click reports are sent here once and the changed template is passed to
        // TemplateCacheUtil.refresh.
        if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp); // ssp 点击
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp); // dj 点击
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (apullAppItem.status == 12) {
            if (DEBUG) {
                Log.d(TAG, "iType:" + apullAppItem.iType);
                Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
                Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
            }
        }

        // After an install (status 12) with iType 2, stored by onApkInstalled, a non-empty
        // auto_extra_info_ui command is run once. The flag is set before the command runs, so the
        // next updateText, for example from another callback, skips this block.
        if (apullAppItem.status == 12
                && apullAppItem.iType == 2
                && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)
                && !apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }


        // Maps status to the button's text and fill. For example, status 3 with progress 42 shows
        // "42%" filled to 42. Status 4 shows the resume text but keeps the fill.
        if (mAppProgress != null) {
            switch (apullAppItem.status) {
                case 1:
                    // Statuses 1, 5, 6 and 7 share this rule: the patched button_text if it is
                    // set, otherwise the default download string, with the fill reset to 0.
                    if (!TextUtils.isEmpty(apullAppItem.button_text))
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
                                    apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    else {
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
                    if (!TextUtils.isEmpty(apullAppItem.button_text))
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
                                    apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }

                    break;
                case 6:
                    if (!TextUtils.isEmpty(apullAppItem.button_text))
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
                                    apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(apullAppItem.button_text))
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
                                    apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Cases 9 to 12 replace the progress drawable and text colour. The other cases
                    // leave both unchanged, so these colours stay until updateView styles the
                    // button again.
                    Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(),
                                                DensityUtil.dip2px(getContext(), 4),
                                                Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable progressDrawable1 = BitmapUtil.createSolidDrawable(getContext(),
                                                 DensityUtil.dip2px(getContext(), 4),
                                                 Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable1);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressDrawable2 = BitmapUtil.createSolidDrawable(getContext(),
                                                 DensityUtil.dip2px(getContext(), 4),
                                                 Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable2);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    Drawable progressDrawable3 = BitmapUtil.createSolidDrawable(getContext(),
                                                 DensityUtil.dip2px(getContext(), 4),
                                                 Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable3);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
            }
        }

    }

    private void updateTextInUi() {
        // Posting instead of calling directly makes every callback redraw on the handler's thread,
        // one redraw per event in posting order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    private void updateImage() {
        // Any failure while loading the image is swallowed, and an empty image_url leaves the
        // previous image in place.
        try {
            if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url,
                        mDefaultImage,
                        ImageDownloaderConfig.getDefaultIconOptions(getContext()), getTemplate().rootScene,
                        getTemplate().rootSubscene);
            }
        } catch (Throwable e) {

        }
    }

    private void addClickListener() {
        // Card tap in image form: banner_click 0 does nothing, 1 and 4 download or open without
        // pausing (type 0), and 2 and 3 open the detail page. In button form, every tap runs the
        // ad command.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == TYPE_IMAGE) {
                    if (apullAppItem.banner_click == 0) {
                        return;
                    } else if (apullAppItem.banner_click == 1) {
                        handleAppClick(0);
                    } else if (apullAppItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        handleAppClick(0);
                    }
                } else if (apullAppItem.form_type == TYPE_BUTTON) {
                    handleAdClick();
                }
            }
        });
        if (mAppProgress != null) {
            // Taps on the button itself pass type 1, which, unlike a card tap, can pause a running
            // download.
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (apullAppItem.form_type == TYPE_IMAGE) {
                        handleAppClick(1);
                    } else if (apullAppItem.form_type == TYPE_BUTTON) {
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
    public void onIgnoreClick(List<String> resids) {
        // Reports the chosen reason ids before handing the template to the ignore action.
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, resids);
        ApullActionJump.actionIngore(templateApullApp);
    }


    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }
        // The click is reported once per template, but the ad command runs on every tap, with no
        // fast-click check.
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp); // ssp 点击
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp); // dj 点击
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }
        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
    }

    private void handleAppClick(int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        // Fast repeats are dropped before any status change, so a double tap cannot start a
        // download and then pause it at once.
        if (isClickTooFast()) {
            return;
        }
        // An app found already installed is treated as installed (status 12), but only when
        // filter_type is 0. Any other filter_type keeps the current status.
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
            if (apullAppItem.filter_type == 0) {
                apullAppItem.status = 12;
            }
        }

        // These statuses all start, or start again, through the network check. Status 10
        // (installing) matches no branch, so a tap then does nothing.
        if (apullAppItem.status == 1
                || apullAppItem.status == 4
                || apullAppItem.status == 5
                || apullAppItem.status == 6
                || apullAppItem.status == 7
                || apullAppItem.status == 8
                || apullAppItem.status == 9
                || apullAppItem.status == 11) {
            startDownloadAppWithTips();
        } else if ((apullAppItem.status == 2
                    || apullAppItem.status == 3)) {
            // Status 2 or 3 with a card tap (type 0) is left alone. For example, tapping the
            // button at 42% gives type 1 and pauses the download.
            if (type == 0) {
                // 不用处理

            } else {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == 12) {
            openApp();
        }
    }

    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (apullAppItem == null) {
            return false;
        }
        // Only image form in statuses 2, 3, 4 or 7 offers a cancel. Cancelling happens only if the
        // user confirms in the dialog.
        if (apullAppItem.form_type == 0) {
            if (apullAppItem.status == 2
                    || apullAppItem.status == 3
                    || apullAppItem.status == 4
                    || apullAppItem.status == 7) {
                final String title = getContext().getString(R.string.tips_title);
                final String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);

                ApullAlertDialogPopupWindow apullAppItemAlertPopupWindow =
                    new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                        @Override
                        public void onClickOk() {
                            cancelDownloadApp();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                // If showing the dialog fails, the error is swallowed, but the press is still
                // reported as handled.
                try {
                    apullAppItemAlertPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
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
        // The detail view is reported before the jump, so the report is sent even if the jump
        // fails.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }


    private void startDownloadAppWithTips() {
        // With no connection, only a toast is shown. On a connection other than Wi-Fi, the user
        // must confirm first. On Wi-Fi, the download starts at once.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                final String title = getContext().getString(R.string.tips_title);
                final String body = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow apullAppItemAlertPopupWindow =
                    new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                        @Override
                        public void onClickOk() {
                            startDownloadApp();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                try {
                    apullAppItemAlertPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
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
        // Starting a download counts as the template's click, reported at most once, which shares
        // the flag with handleAdClick and updateText.
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            // 上报
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp); // ssp 点击
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp); // dj 点击
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        // Status is not changed here; the button only updates when the download callbacks arrive.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String format = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), format, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void pauseDownloadApp() {
        // paused_reported is set once per template, so only the first pause is reported, while
        // every pause call still goes through.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            //各种上报
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);// ssp 暂停
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String format = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), format, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    private void cancelDownloadApp() {
        // Same once-only pattern for cancel: the report goes out the first time, and the cancel
        // runs every time.
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            //各种上报
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);// ssp 取消
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String format = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), format, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }
    }

    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            //各种上报
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);// ssp 打开
        }
        // The ad command is tried first. The package's launch intent is used only when applyCmd
        // returns false.
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launchable
                // activity. setFlags then throws, the catch absorbs it, and nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // FLAG_ACTIVITY_NEW_TASK is required because the context here need not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {

            }
        }
    }

    // download sync interface
    @Override
    public void onDownload(String downloadid) {
        // Each callback ignores an empty id and any id other than this template's downloadid,
        // because every registered container gets every event. Both download start and resume map
        // to status 1.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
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
            // Progress is stored together with status 3. updateText then shows it as a percentage
            // and as the fill.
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
            // A finished download becomes status 8, which shows the install text, and a tap runs
            // startDownloadAppWithTips again.
            apullAppItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int error_msg) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A failure becomes status 7, so a tap retries the download and a long press still
            // offers cancel.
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
            // A pause becomes status 4: the resume text, with the fill kept at the last progress.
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
            // A cancel becomes status 5, which shows the download text again with an empty fill.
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
            // The start of an install becomes status 9, the first state that switches the button
            // to the install drawable and colour.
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
            // Installing is status 10, which no tap action handles.
            apullAppItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // iType is stored so that updateText can decide whether to run the automatic open
            // command.
            apullAppItem.status = 12;
            apullAppItem.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A failed install becomes status 11, and a tap starts the download flow again.
            apullAppItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    private boolean isClickTooFast() {
        boolean isTooFast = false;
        // Example: with the last accepted click at 1000 ms, a tap at 1300 is dropped (300 < 500)
        // and mLastClick stays 1000. A tap at 1600 is accepted and sets mLastClick to 1600.
        // Dropped taps never extend the window.
        long nowTime = SystemClock.uptimeMillis();
        if (Math.abs(nowTime - mLastClick) < mClickInterval) {
            isTooFast = true;
        } else {
            mLastClick = nowTime;
        }
        return isTooFast;
    }

    private void updateThemeColor() {
        // sceneTheme comes from ContainerBase. A result of 0 means no theme colour, so the fixed
        // dark grey set below stays.
        int color = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            mAppShortDesc.setTextColor(color);
        }
    }
}

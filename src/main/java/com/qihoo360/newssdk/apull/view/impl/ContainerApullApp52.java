/*
 * Renders an app-promotion card from the first app entry of a TemplateApullApp: text, a large
 * image sized from the available width, and a progress button whose label follows the item's
 * numeric status. updateView binds a template and then runs theme, text, image and listener setup
 * in that order. Clicks route by form_type and banner_click to a detail page, an ad command, or
 * download start, pause, cancel and app launch. initView registers the container with
 * DownloadSatusManager; the download and install callbacks match on the template's downloadid,
 * rewrite the shared status and progress, and post updateText through a Handler. One-shot flags on
 * the template stop the click, pause, cancel and open reports from repeating.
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

public class ContainerApullApp52 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private ViewGroup mRoot;
    private TextView mAppShortDesc, mAppName, mType;
    private View mIngoreBtn;
    private ImageView mLargeImage;
    private TextProgressBar mAppProgress;
    /**
     * First entry of the bound template's app_list. Its status and progress fields are written by
     * click handling and by every download callback, and updateText reads them to choose the
     * button label.
     */
    private ApullAppItem apullAppItem;
    private TemplateApullApp templateApullApp;

    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String TAG = "ContainerApullApp52";

    /**
     * Static, so one Handler serves all instances. The no-argument constructor binds it to the
     * Looper of the thread that first loaded this class, and updateTextInUi posts there.
     */
    private static Handler mHandler = new Handler();

    /**
     * Passed to handleAppClick to tell a tap on the whole card (TYPE_IMAGE) from a tap on the
     * progress button (TYPE_BUTTON). The two differ only while a download is running.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    public ContainerApullApp52(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp52(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp52(Context context, TemplateBase template) {
        super(context, template);
    }

    /**
     * Inflates the layout into this container and caches its child views. It registers for
     * download callbacks here, before any template is bound, so each callback must tolerate a null
     * templateApullApp.
     */
    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_52, this);

        this.mRoot = (ViewGroup) findViewById(R.id.root_layout_52);
        this.mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_52);
        this.mLargeImage = (ImageView) findViewById(R.id.app_large_image_52);
        this.mType = (TextView) findViewById(R.id.app_type_52);
        this.mAppName = (TextView) findViewById(R.id.app_source_52);
        this.mIngoreBtn = findViewById(R.id.app_ignore_52);
        this.mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_52);

        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        // The identity check skips rebinding when the same template instance is passed again. That
        // avoids re-running the one-shot reports and the auto-open step in updateText, and avoids
        // resetting listeners.
        if (template == null || !(template instanceof TemplateApullApp) || template == templateApullApp) {
            return;
        }

        setVisibility(View.VISIBLE);

        this.templateApullApp = (TemplateApullApp) template;
        // Assumes app_list holds at least one entry. Only the first entry is ever shown.
        this.apullAppItem = this.templateApullApp.app_list.get(0);
        this.mAppProgress.setVisibility(View.VISIBLE);
        // The button is made visible first and then hidden for banner_click 3 or 4. A recycled
        // container therefore never keeps a hidden button from an earlier template.
        if (this.apullAppItem.banner_click == 3 || this.apullAppItem.banner_click == 4) {
            this.mAppProgress.setVisibility(View.GONE);
        }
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
     * Fills the description, the type tag padding and the app name, then sets the progress button
     * label from the status. updateView calls it once, and every download callback calls it again
     * through updateTextInUi, so its side effects must stay idempotent.
     */
    private void updateText() {
        if (this.mAppShortDesc != null && !TextUtils.isEmpty(this.apullAppItem.short_desc)) {
            this.mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.short_desc, this.apullAppItem.short_desc_patch));
        }

        if (this.mType != null) {
            // The negative top and bottom padding of half a dip tightens the tag vertically. The
            // 3-dip sides match the 3-dip rounded border set in updateThemeColor.
            this.mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (this.mAppName != null && !TextUtils.isEmpty(this.apullAppItem.app_name)) {
            this.mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.app_name, this.apullAppItem.app_name_patch));
        }

        // A template already in status 3 with click_reported false gets the three click reports
        // once. The flag is persisted through TemplateCacheUtil.refresh so that later redraws skip
        // this block.
        if (this.apullAppItem.status == 3 && !this.templateApullApp.click_reported) {
            this.templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(this.templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), this.templateApullApp);
        }

        if (this.apullAppItem.status == 12 && DEBUG) {
            Log.d(TAG, "iType:" + this.apullAppItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + this.apullAppItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + this.apullAppItem.auto_opened_in_ui);
        }

        //自动弹起App
        if (this.apullAppItem.status == 12 && this.apullAppItem.iType == 2 && !TextUtils.isEmpty(this.apullAppItem.auto_extra_info_ui) && !this.apullAppItem.auto_opened_in_ui) {
            // The flag is set and cached before applyCmd runs, so repeated updateText calls from
            // callbacks cannot apply the auto-open command twice. iType comes from the
            // auto_opened_app argument of onApkInstalled.
            this.apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(this.templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), this.templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), this.apullAppItem.auto_extra_info_ui, this.templateApullApp, this.apullAppItem);
        }

        if (this.mAppProgress != null) {
            // Statuses 1, 5, 6 and 7 show button_text, or the default download string, at progress
            // 0. Status 2 shows "0%". A status outside 1 to 12 leaves the label untouched.
            switch (this.apullAppItem.status) {
                case 1:
                    if (!TextUtils.isEmpty(this.apullAppItem.button_text)) {
                        this.mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.button_text, this.apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 2:
                    this.mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    // The label and the fill share one value. For example, progress 42 shows "42%"
                    // with the bar filled to 42.
                    this.mAppProgress.setText(this.apullAppItem.progress + "%", this.apullAppItem.progress);
                    break;
                case 4:
                    // Status 4 keeps the last progress value, so the bar stays partly filled under
                    // the resume label.
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), this.apullAppItem.progress);
                    break;
                case 5:
                    if (!TextUtils.isEmpty(this.apullAppItem.button_text)) {
                        this.mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.button_text, this.apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(this.apullAppItem.button_text)) {
                        this.mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.button_text, this.apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(this.apullAppItem.button_text)) {
                        this.mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), this.apullAppItem.button_text, this.apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;
                case 8:
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), this.apullAppItem.progress);

                    // Statuses 9 to 12 replace the progress drawable and text color with fixed
                    // values. These stay in place until updateThemeColor runs again, from
                    // updateView or onThemeChanged.
                    Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    this.mAppProgress.setProgressDrawable(progress);
                    this.mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 10:
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), this.apullAppItem.progress);

                    Drawable progress2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    this.mAppProgress.setProgressDrawable(progress2);
                    this.mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 11:
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), this.apullAppItem.progress);

                    Drawable progress3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    this.mAppProgress.setProgressDrawable(progress3);
                    this.mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 12:
                    this.mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), this.apullAppItem.progress);

                    Drawable progress4 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    this.mAppProgress.setProgressDrawable(progress4);
                    this.mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
            }
        }
    }

    /**
     * Download callbacks only change fields on apullAppItem. The view update is deferred to the
     * handler's thread instead of touching views on the caller's thread.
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
     * Any exception from the image loader is swallowed, so a failed load leaves the previous or
     * default image. The height adjustment below still runs.
     */
    private void updateImage() {
        try {
            if (this.mLargeImage != null && !TextUtils.isEmpty(this.apullAppItem.large_image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(this.apullAppItem.large_image_url, this.mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {

        }

        if (this.mLargeImage != null) {
            int imageWidth = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
            int imageHeight = DensityUtil.dip2px(getContext(), 70);
            // The available width is compared against a 70-dip reference height. For example, at
            // density 2 a width of 340px gives 340/140 ≈ 2.43, which is at least 1.7, so the
            // height becomes 340*10/16 = 212px by integer division. A width of 200px gives about
            // 1.43, so the height stays 140px. The cast requires the image's parent to be a
            // LinearLayout.
            if ((float) imageWidth / imageHeight >= 1.7f) {
                ((LinearLayout.LayoutParams) this.mLargeImage.getLayoutParams()).height = imageWidth * 10 / 16;
            } else {
                ((LinearLayout.LayoutParams) this.mLargeImage.getLayoutParams()).height = DensityUtil.dip2px(getContext(), 70);
            }
        }
    }

    /**
     * Listeners are set again on every updateView. Each setter replaces the previous listener, so
     * the handlers always read the currently bound fields.
     */
    private void addClickListener() {
        if (this.mIngoreBtn != null) {
            this.mIngoreBtn.setVisibility(View.VISIBLE);

            // Visibility is reset to VISIBLE before the force-hide check, so a reused container
            // shows the button again for templates that allow it.
            if (this.templateApullApp.forceHideIgnoreButton) {
                this.mIngoreBtn.setVisibility(View.GONE);
            }

            this.mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed both as the popup's view argument and as its
                    // IgnoreListener, so a confirmed choice comes back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp52.this, mIngoreBtn, templateApullApp, ContainerApullApp52.this);
                }
            });
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For form_type 0, banner_click 1 and 4 behave like the button and 2 and 3 open
                // the detail page. Value 0, and any value outside 0 to 4, does nothing. form_type
                // 1 runs the ad command instead. Any other form_type ignores the tap.
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        //do nothing
                    } else if (apullAppItem.banner_click == 1) {
                        //按钮
                        handleAppClick(TYPE_IMAGE);
                    } else if (apullAppItem.banner_click == 2) {
                        //详情
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        //详情
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        //按钮
                        handleAppClick(TYPE_IMAGE);
                    }
                } else if (apullAppItem.form_type == 1) {
                    handleAdClick();
                }
            }
        });

        if (this.mAppProgress != null) {
            this.mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button always uses TYPE_BUTTON for app items, so unlike a card tap it
                    // can pause a running download.
                    if (apullAppItem.form_type == 0) {
                        //按钮
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullAppItem.form_type == 1) {
                        handleAdClick();
                    }
                }
            });

            this.mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a long press that offers the cancel dialog is consumed, so no click follows it.
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * Reports the ignore reasons chosen in the popup before ApullActionJump acts on the template.
     */
    @Override
    public void onIgnoreClick(List<String> selectedIds) {
        ApullReportManager.reportApullSspAppIgnore(getContext(), this.templateApullApp, selectedIds);
        ApullActionJump.actionIngore(this.templateApullApp);
    }

    /**
     * The click reports fire only on the first click of this template. The ad command in
     * ad_extra_info is applied on every click.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }

        if (!this.templateApullApp.click_reported) {
            this.templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(this.templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), this.templateApullApp);
        }
        ApullCmdHandle.applyCmd(getContext(), this.apullAppItem.ad_extra_info, this.templateApullApp, this.apullAppItem);
    }

    /**
     * Throttled by isClickTooFast. An installed package with filter_type 0 forces status 12 before
     * dispatch, whatever the download state. Statuses 1, 4 to 9 and 11 start a download, 2 and 3
     * pause only from the button, and 12 opens the app. Status 10 and unknown values do nothing.
     */
    private void handleAppClick(int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        if (isClickTooFast()) {
            return;
        }

        if (!TextUtils.isEmpty(this.apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), this.apullAppItem.pkgname) && this.apullAppItem.filter_type == 0) {
            this.apullAppItem.status = 12;
        }

        if (this.apullAppItem.status == 1 || this.apullAppItem.status == 4 || this.apullAppItem.status == 5 || this.apullAppItem.status == 6
                || this.apullAppItem.status == 7 || this.apullAppItem.status == 8 || this.apullAppItem.status == 9 || this.apullAppItem.status == 11) {
            startDownloadAppWithTips();
        } else if (this.apullAppItem.status == 2 || this.apullAppItem.status == 3) {
            // A card tap during statuses 2 and 3 does nothing. Only the progress button pauses.
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (this.apullAppItem.status == 12) {
            openApp();
        }
    }

    /**
     * Returns true only when the cancel dialog was offered, which is form_type 0 with status 2, 3,
     * 4 or 7. Confirming the dialog cancels the download, and dismissing it does nothing.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (this.apullAppItem != null && this.apullAppItem.form_type == 0) {
            if (this.apullAppItem.status == 2
                    || this.apullAppItem.status == 3
                    || this.apullAppItem.status == 4
                    || this.apullAppItem.status == 7) {

                String t = getContext().getString(R.string.tips_title);
                String b = getContext().getString(R.string.tips_body_cancel_download, this.apullAppItem.app_name);

                ApullAlertDialogPopupWindow apw = new ApullAlertDialogPopupWindow(getContext(), t, b, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        cancelDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                // Failures while showing the popup are swallowed, and the method still returns
                // true, so the long press stays consumed.
                try {
                    apw.showAtLocation(this, Gravity.CENTER, 0, 0);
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

        // The detail report is sent on every detail tap. Unlike clicks, it has no one-shot flag.
        ApullReportManager.reportApullSspAppDetail(getContext(), this.templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), this.templateApullApp);
    }

    /**
     * With no connection, a toast is shown and nothing else happens. On a connection other than
     * Wi-Fi, the download waits for the user to confirm a dialog. On Wi-Fi, it starts at once.
     */
    private void startDownloadAppWithTips() {
        if (!NetUtil.isConnected(getContext())) {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetUtil.isWifiConnected(getContext())) {
            String t = getContext().getString(R.string.tips_title);
            String b = getContext().getString(R.string.tips_body_start_download);

            ApullAlertDialogPopupWindow apw = new ApullAlertDialogPopupWindow(getContext(), t, b, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    startDownloadApp();
                }

                @Override
                public void onClickCancel() {
                }
            });

            try {
                apw.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
        } else {
            startDownloadApp();
        }
    }

    /**
     * The status is not changed here. The button label only moves once DownloadSatusManager
     * delivers onDownload, onProgressUpdate and the other callbacks for this downloadid.
     */
    private void startDownloadApp() {
        if (!this.templateApullApp.click_reported) {
            this.templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(this.templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), this.templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), this.templateApullApp);
        }
        ApullDownloadUtil.startDownloadApp(getContext(), this.templateApullApp, this.apullAppItem);

        try {
            String downloadingText = getContext().getResources().getString(R.string.newssdk_app_start_downloading, this.apullAppItem.app_name);
            Toast.makeText(getContext(), downloadingText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * paused_reported is set on the template without a TemplateCacheUtil.refresh call, unlike
     * click_reported. The pause request and its toast still happen on every call.
     */
    private void pauseDownloadApp() {
        if (!this.templateApullApp.paused_reported) {
            this.templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), this.templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), this.templateApullApp, this.apullAppItem);

        try {
            String downloadingText = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, this.apullAppItem.app_name);
            Toast.makeText(getContext(), downloadingText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reached only from the long-press dialog's OK button. The cancel report is sent once per
     * template through canceled_reported, and the cancel request and its toast are sent on every
     * confirm.
     */
    private void cancelDownloadApp() {
        if (!this.templateApullApp.canceled_reported) {
            this.templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), this.templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), this.templateApullApp, this.apullAppItem);

        try {
            String downloadingText = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, this.apullAppItem.app_name);
            Toast.makeText(getContext(), downloadingText, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The command in ad_extra_info gets the first try. The package's launcher intent is used only
     * when applyCmd returns false.
     */
    protected void openApp() {
        if (!this.templateApullApp.opened_reported) {
            this.templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), this.templateApullApp);
        }

        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), this.apullAppItem.ad_extra_info, this.templateApullApp, this.apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent appIntent = new Intent();
                // getLaunchIntentForPackage returns null for a package without a launch activity.
                // The exception that follows is caught, so nothing opens and no message is shown.
                appIntent = getContext().getPackageManager().getLaunchIntentForPackage(this.apullAppItem.pkgname);
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // with RESET_TASK_IF_NEEDED brings an existing task of the app forward rather than
                // stacking a new copy.
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(appIntent);
                Log.d(TAG, "openApp pkgname:" + this.apullAppItem.pkgname);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each callback below follows one pattern. It ignores an empty id or an unbound container,
     * acts only when the id equals the template's downloadid, writes one status value and
     * schedules updateText. Here, onDownload sets status 1.
     */
    @Override
    public void onDownload(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 1;
            updateTextInUi();
        }
    }

    /**
     * Sets status 3 and stores the progress. For example, progress 75 makes the next updateText
     * show "75%" with the bar at 75.
     */
    @Override
    public void onProgressUpdate(String downloadid, final int progress) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 3;
            this.apullAppItem.progress = progress;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }
    }

    /**
     * A finished download sets status 8, which shows the install label with an empty bar.
     */
    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    /**
     * A failure sets status 7, so a later tap restarts the download through
     * startDownloadAppWithTips. error_code is used only for the signature.
     */
    @Override
    public void onDownloadFailed(String downloadid, int error_code) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * A pause sets status 4, which keeps the current progress under the resume label.
     */
    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    /**
     * A resume sets status 1, the same value as onDownload.
     */
    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    /**
     * A cancel sets status 5, which shows the same label as status 1 with an empty bar.
     */
    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    /**
     * Install start sets status 9. Install progress sets status 10, which a tap ignores. Install
     * failure sets status 11, from which a tap downloads again.
     */
    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    /**
     * Also stores auto_opened_app in iType. With status 12, an iType of 2 and non-empty
     * auto_extra_info_ui, the next updateText runs the auto-open command once.
     */
    @Override
    public void onApkInstalled(String downloadid, int auto_opened_app) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 12;
            this.apullAppItem.iType = auto_opened_app;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || this.templateApullApp == null) {
            return;
        }

        if (downloadid.equals(this.templateApullApp.downloadid)) {
            this.apullAppItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * mLastClick starts at 0 and holds only accepted clicks. mClickInterval is the minimum gap in
     * milliseconds.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    /**
     * Rejected clicks do not move mLastClick, so the gap is measured from the last accepted click.
     * For example, with an accepted click at 1000, a click at 1300 gives a difference of 300,
     * below 500, and is rejected. A click at 1600 gives 600, is accepted, and mLastClick becomes
     * 1600.
     */
    private boolean isClickTooFast() {
        boolean result = false;
        long clickTime = SystemClock.uptimeMillis();
        if (Math.abs(clickTime - mLastClick) < mClickInterval) {
            result = true;
        } else {
            this.mLastClick = clickTime;
        }
        return result;
    }

    /**
     * Each target first gets its default color and then the theme color when the lookup is
     * non-zero, with 0 meaning no theme color. Setting the defaults first keeps an earlier scene's
     * theme from sticking after a switch to an unthemed scene. The progress drawables set for
     * statuses 9 to 12 are reset here as well.
     */
    private void updateThemeColor() {
        int themeColor = 0;

        themeColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), this.sceneTheme);
        this.mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable background = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        this.mAppProgress.setBackgroundDrawable(background);
        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        this.mAppProgress.setProgressDrawable(progress);
        this.mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        // The app ad color themes both the progress button and the type tag border, so the two
        // share one color.
        if (themeColor != 0) {
            this.mAppProgress.setTextColor(themeColor);

            Drawable background_theme = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeColor, 0, false);
            this.mAppProgress.setBackgroundDrawable(background_theme);
            Drawable progress_theme = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeColor, Color.parseColor("#14000000"), true);
            this.mAppProgress.setProgressDrawable(progress_theme);
        }

        this.mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_5));
        Drawable border = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_5), 0, false);
        this.mType.setBackgroundDrawable(border);
        if (themeColor != 0) {
            this.mType.setTextColor(themeColor);
            border = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), themeColor, 0, false);
            this.mType.setBackgroundDrawable(border);
        }

        // The title color lookup applies only to the short description, and the second-level color
        // lookup only to the app name.
        themeColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), this.sceneTheme);
        this.mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (themeColor != 0) {
            this.mAppShortDesc.setTextColor(themeColor);
        }

        themeColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), this.sceneTheme);
        this.mAppName.setTextColor(Color.parseColor("#878787"));
        if (themeColor != 0) {
            this.mAppName.setTextColor(themeColor);
        }
    }

    /**
     * These lifecycle hooks from ContainerBase have no work to do in this container. onBackPressed
     * returns false.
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
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean hasFocus) {

    }

    /**
     * Only colors are refreshed. The status label set by updateText is not rewritten here.
     */
    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    /**
     * Reloads the image and recomputes its height whatever the value of enable is.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }
}

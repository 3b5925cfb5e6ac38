/*
 * Shows one app promotion card built from the first item of a TemplateApullApp: a large image, a
 * short and a long description, an ignore button, and a TextProgressBar that also acts as the
 * download button. updateView binds a template, then runs updateText, updateImage,
 * addClickListener and updateThemeColor in that order. The item's integer status is the state
 * everything shares. Click handlers read it to choose between downloading, pausing and opening the
 * app. The DownloadSyncInterface callbacks, active once initView registers the container,
 * overwrite it and post a redraw of the button. Boolean report flags on the template stop each
 * gated report from being sent again while the flag stays set.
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
 * Implements the download callbacks so that download events can move the item's status. Implements
 * IgnoreListener so the ignore popup can hand the chosen reasons back through onIgnoreClick.
 */
public class ContainerApullApp57 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private final static String TAG = "ContainerApullApp57";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * These two values are compared with the item's form_type. TYPE_IMAGE shows a fixed-size pill
     * button whose action depends on banner_click. TYPE_BUTTON shows a plain text button and sends
     * every click to handleAdClick.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    /**
     * Static, so every instance shares one Handler. The no-argument constructor binds it to the
     * looper of the thread that first loads this class. updateTextInUi posts to it so that redraws
     * run on that looper thread.
     */
    private static Handler mHandler = new Handler();

    public ContainerApullApp57(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerApullApp57(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp57(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TemplateApullApp templateApullApp;
    private ApullAppItem apullAppItem;
    private ViewGroup mRoot;
    private ImageView mLargeImage;
    private TextView mAppShortDesc;
    private TextView mAppLongDesc;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress;

    /**
     * The minimum gap, in milliseconds of SystemClock.uptimeMillis, that isClickTooFast requires
     * between two accepted app clicks.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted app click. It starts at 0, so the first click after boot-up time
     * passes 500 ms is always accepted.
     */
    private long mLastClick;

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_57, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_57);
        mLargeImage = (ImageView) findViewById(R.id.app_large_image_57);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_57);
        mAppLongDesc = (TextView) findViewById(R.id.app_long_desc_57);

        mIngoreBtn = findViewById(R.id.app_ignore_57);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_57);
        // Registering here is what makes the on* download callbacks below reach this container.
        // Until updateView binds a template, those callbacks drop every event because
        // templateApullApp is null.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase template) {

        // Any other template type, or null, leaves the view as it is. The instanceof test already
        // rejects null, so the explicit null check is redundant but harmless.
        if (template != null && template instanceof TemplateApullApp) {

            // Re-binding the same template object returns at once. This keeps the layout intact
            // and keeps updateText from re-running its one-time reports and auto-open for that
            // template.
            if (template == templateApullApp) return;

            setVisibility(VISIBLE);
            templateApullApp = (TemplateApullApp) template;
            // Only the first entry of app_list is shown. The list must hold at least one item,
            // otherwise get(0) throws.
            apullAppItem = templateApullApp.app_list.get(0);

            mAppProgress.setVisibility(VISIBLE);

            // Image form: the button becomes a 74x28 dp rounded pill with a 5.5 dp radius, a
            // filled background and a progress drawable, and the right-hand view is hidden. Button
            // form: the background is removed, a zero drawable is used, the size wraps the text,
            // and the right-hand view is shown.
            if (apullAppItem.form_type == TYPE_IMAGE) {
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
                Drawable background = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), getResources().getColor(R.color.apull_common_font_color_5), 0, false);
                mAppProgress.setBackgroundDrawable(background);
                Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), getResources().getColor(R.color.apull_common_font_color_5), Color.parseColor("#e0f3de"), true);
                mAppProgress.setProgressDrawable(progressDrawable);
                mAppProgress.setTextDimen(getContext().getResources().getDimension(R.dimen.common_font_size_e));
                ViewGroup.LayoutParams layoutParams = mAppProgress.getLayoutParams();
                layoutParams.width = DensityUtil.dip2px(getContext(), 74f);
                layoutParams.height = DensityUtil.dip2px(getContext(), 28);
                findViewById(R.id.app_progress_57_right).setVisibility(GONE);
            } else if (apullAppItem.form_type == TYPE_BUTTON) {

                // 使用button
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
                mAppProgress.setBackgroundDrawable(null);
                Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), 0, 0, 0, false);
                mAppProgress.setProgressDrawable(progressDrawable);
                mAppProgress.setTextDimen(getContext().getResources().getDimension(R.dimen.common_font_size_e));
                ViewGroup.LayoutParams layoutParams = mAppProgress.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                findViewById(R.id.app_progress_57_right).setVisibility(VISIBLE);

            }

            // banner_click 3 and 4 hide both the button and the right-hand view whatever the form
            // type. Visibility was forced to VISIBLE above, so this check has to come after the
            // form_type branch.
            if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
                mAppProgress.setVisibility(GONE);
                findViewById(R.id.app_progress_57_right).setVisibility(GONE);
            }

            // updateText runs before addClickListener. Its status-driven side effects (click
            // report and auto-open) can therefore fire during binding, before the user touches
            // anything.
            updateText();
            updateImage();
            addClickListener();

            updateThemeColor();
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Left empty. This container does no timer, focus or lifecycle work; its state changes come
     * only from binding, clicks and the download callbacks.
     */
    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean hasFocus) {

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

    /**
     * Also runs each time a download callback posts a redraw, so everything here must be able to
     * repeat. The report and auto-open blocks protect themselves with flags.
     */
    private void updateText() {

        // An empty description leaves whatever text the view already had instead of clearing it.
        if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {

            mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
        }

        if (mAppLongDesc != null && !TextUtils.isEmpty(apullAppItem.long_desc)) {

            mAppLongDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.long_desc, apullAppItem.long_desc_patch));
        }

        // When a bound item is already downloading (status 3), the click reports go out once, as
        // if it had been clicked. Setting click_reported and refreshing the cache first stops
        // startDownloadApp and handleAdClick from sending them again.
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
        // Auto-open runs at most once per item. It needs an installed app (status 12) reported
        // with install type 2 by onApkInstalled and a non-empty auto_extra_info_ui.
        // auto_opened_in_ui is set before the command runs, so a redraw that happens during the
        // command cannot trigger it again.
        if (apullAppItem.status == 12
                && apullAppItem.iType == 2
                && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)
                && !apullAppItem.auto_opened_in_ui) {

            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);

            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        if (mAppProgress != null) {
            // The second setText argument is the bar's progress value. Statuses 1, 5, 6 and 7 all
            // show the configured button text, or the default download label, with the bar at 0.
            switch (apullAppItem.status) {
                case 1:
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;

                // Statuses 12, 9, 10 and 11 replace the progress drawable with a fixed-color 4 dp
                // drawable and switch the text color. No other case restores them, so they stay
                // until updateView binds a different template.
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                    // #eb9e18
                    Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 9: // 开始安装apk
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressDrawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable1);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 2: // 下载中
                    mAppProgress.setText("0%", 0);
                    break;

                case 3:  // 下载中
                    // Shows the numeric percentage and fills the bar to match. For example,
                    // progress 42 displays "42%" with the bar at 42.
                    mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                    break;

                case 4: // 暂停中
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                    break;

                case 7:// 下载出错时显示重新下载
                    if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                        mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
                    } else {
                        mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    }
                    break;

                case 5: // 取消下载时显示重新下载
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

                case 8: // 已经下载，等待安装
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 10: // 正在安装apk
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable progressDrawable4 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable4);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11: // 安装失败
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable progressDrawable5 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable5);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;

            }
        }
    }


    /**
     * Download callbacks call this instead of updateText, so the view is touched on the handler's
     * thread. The status they wrote is read later, when the runnable runs.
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

        // Any failure while loading the image is swallowed, and the height calculation below still
        // runs. getTemplate() is non-null here because updateView binds a template before calling
        // this.
        try {
            if (mLargeImage != null && !TextUtils.isEmpty(apullAppItem.large_image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.large_image_url, mLargeImage, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {
        }
        int width = ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null);

        // Compares the fill width with 164 dp. For example, where 164 dp is 492 px: width 1000
        // gives 2.03, inside the range, so the height stays at 492. Width 1080 gives 2.195 and
        // width 900 gives 1.83; both are outside, so the height becomes width/2, 540 and 450.
        if ((width / ((float) (DensityUtil.dip2px(getContext(), 164))) >= 2.1f)
                || width / ((float) (DensityUtil.dip2px(getContext(), 164))) <= 1.9f
                )

        {// 比例不在1.9到2.1之间

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
            // Integer division: an odd width such as 1081 gives a height of 540.
            layoutParams.height = width / 2;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(getContext(), 164);
        }


    }


    private void addClickListener() {

        if (mIngoreBtn != null) {
            // The button is made visible again on every bind before forceHideIgnoreButton is
            // checked. A recycled view therefore keeps no hidden state from an earlier template.
            mIngoreBtn.setVisibility(VISIBLE);

            if (templateApullApp.forceHideIgnoreButton)
                mIngoreBtn.setVisibility(GONE);

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp57.this, mIngoreBtn, templateApullApp, ContainerApullApp57.this);
                }
            });
        }

        // The container and mRoot get the same handler, so a tap behaves the same whether it lands
        // on the root layout or on the container around it. Banner taps pass clickSource 0, which
        // never pauses a download that is running.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (apullAppItem.form_type == TYPE_IMAGE) {
                    if (apullAppItem.banner_click == 0) {
                        //无动作
                    } else if (apullAppItem.banner_click == 1) {
                        //点击应用 1：下载应用， 四种状态 - (点击无效)
                        handleAppClick(0);
                    } else if (apullAppItem.banner_click == 2) {
                        //点跳转详情页
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        //点击进入详情 (无下载按钮)
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        //点击应用 点击应用
                        handleAppClick(0);
                    }
                } else if (apullAppItem.form_type == TYPE_BUTTON) {
                    //打开广告
                    handleAdClick();
                }
            }
        });

        // The same dispatch as the container listener above. Any change to banner_click or
        // form_type handling must be made in both places.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (apullAppItem.form_type == TYPE_IMAGE) {
                    if (apullAppItem.banner_click == 0) {
                        //无动作
                    } else if (apullAppItem.banner_click == 1) {
                        //点击应用 1：下载应用， 四种状态 - (点击无效)
                        handleAppClick(0);
                    } else if (apullAppItem.banner_click == 2) {
                        //点跳转详情页
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        //点击进入详情 (无下载按钮)
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        //点击应用 点击应用
                        handleAppClick(0);
                    }
                } else if (apullAppItem.form_type == TYPE_BUTTON) {
                    //打开广告
                    handleAdClick();
                }
            }
        });

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Button taps pass clickSource 1. Unlike a banner tap, this lets
                    // handleAppClick pause a download in status 2 or 3.
                    if (apullAppItem.form_type == TYPE_IMAGE) {
                        //模板57 点击按钮
                        handleAppClick(1);

                    } else if (apullAppItem.form_type == TYPE_BUTTON) {
                        //打开广告
                        handleAdClick();
                    }
                }
            });
            // Only a long press that offers the cancel dialog is consumed, so the normal click does
            // not also fire when the finger is lifted.
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleAppLongClick();
                }
            });
        }
    }




    /**
     * Reports the ignore together with the reasons the popup collected, then hands the template to
     * the ignore action.
     */
    @Override
    public void onIgnoreClick(List<String> strList) {
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, strList);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * Not throttled by isClickTooFast. The click reports go out once per template, but the ad
     * command in ad_extra_info runs on every tap.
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

    private void handleAppClick(int clickSource) {

        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // A rejected click does not move mLastClick. Clicks at 10000, 10300 and 10600 ms: the
        // second is dropped (gap 300), and the third is accepted because it is compared with 10000
        // (gap 600).
        if (isClickTooFast()) {
            return;
        }

        // An installed package overrides whatever status is stored, but only when filter_type is
        // 0. The item then takes the open-app branch even if no install callback arrived.
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname) && apullAppItem.filter_type == 0) {
            apullAppItem.status = 12;
        }

        // Statuses that mean not started, paused, canceled, failed or waiting to install all
        // restart through the network check. Status 10 and any value not listed fall through and
        // do nothing.
        if (apullAppItem.status == 1
                || apullAppItem.status == 4
                || apullAppItem.status == 5
                || apullAppItem.status == 6
                || apullAppItem.status == 7
                || apullAppItem.status == 8
                || apullAppItem.status == 9
                || apullAppItem.status == 11) {
            startDownloadAppWithTips();

        } else if (apullAppItem.status == 2
                || apullAppItem.status == 3) {

            // 点击横幅时不暂停下载
            if (clickSource != 0) {
                pauseDownloadApp();
            }

        } else if (apullAppItem.status == 12) {
            openApp();
        }

    }

    /**
     * Only the image form, with status 2, 3, 4 or 7, gets the cancel confirmation. All other cases
     * return false so the long press is not consumed.
     */
    private boolean handleAppLongClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (apullAppItem != null && apullAppItem.form_type == 0) {
            if (apullAppItem.status == 2
                    || apullAppItem.status == 3
                    || apullAppItem.status == 4
                    || apullAppItem.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
                ApullAlertDialogPopupWindow.AlertListener alertListener = new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        cancelDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                };

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, body, alertListener);
                try {
                    // If the popup cannot be shown the error is swallowed, but true is still
                    // returned, so the press is consumed without any dialog.
                    alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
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

        // The detail report is sent on every call; unlike the click report it has no flag to gate
        // it.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    private void startDownloadAppWithTips() {

        // No connection shows a toast and starts nothing. A connection that is not Wi-Fi asks for
        // confirmation first, and only the OK button starts the download. On Wi-Fi the download
        // starts at once.
        if (NetUtil.isConnected(getContext())) {

            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow.AlertListener alertListener = new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                };

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, body, alertListener);
                try {
                    // If showing the confirmation fails, the error is swallowed and no download
                    // starts.
                    alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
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
        // Sends the click reports only if updateText or handleAdClick has not already sent them
        // for this template. The flag is written to the cache before reporting.
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);

            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }
        // Starts the download first. The toast comes after it, so a failure while building or
        // showing the toast cannot stop the download.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tip = null;
            tip = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // Sends the pause report at most once per template object. The flag is set without a cache
        // refresh, unlike click_reported.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tip = null;
            tip = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Sends the cancel report at most once per template object. It is reached only through the
        // OK button of the long-press dialog.
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tip = null;
            tip = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    protected void openApp() {

        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        // The item's command is tried first. Only when applyCmd returns false does the code fall
        // back to launching the package's launcher activity.
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                PackageManager pm = getContext().getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launcher entry.
                // The setFlags call then throws, and the catch below absorbs it, so nothing opens.
                intent = pm.getLaunchIntentForPackage(apullAppItem.pkgname);
				/*
				 *  FLAG_ACTIVITY_NEW_TASK
				 *  在新的任务中打开一个activity. 如果要启动的activity存在, 那么会把这个activity带到前面来, 并调用其onNewIntent.
				 */
				/*
				 * FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				 * 清除目标activity之上的activity, 必要时重置任务
				 */
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {
            }
        }

    }


    @Override
    public void onDownload(String downloadid) {
        // Every callback follows the same pattern: ignore an empty id or an unbound container, act
        // only on the id of the bound template, set a status and post a redraw. Here a new or
        // resumed download goes back to status 1.
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                apullAppItem.status = 1;
                updateTextInUi();
            }
        }
    }


    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Sets status 3 and stores the percentage, which updateText shows as text and as
                // the bar value.
                apullAppItem.status = 3;
                apullAppItem.progress = progress;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 8 makes the next click go through startDownloadAppWithTips again, as
                // handleAppClick lists 8 among its restart statuses.
                apullAppItem.status = 8;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int type) {
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 7 shows the download text again, and a long press still offers to cancel.
                apullAppItem.status = 7;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {

            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 4 shows the resume label with the saved progress. A tap on the button
                // restarts the download, while a long press offers to cancel.
                apullAppItem.status = 4;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Resuming sets status 1, the same value a new download gets, so the button shows
                // the download text until the next progress update sets status 3.
                apullAppItem.status = 1;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {

            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 5 makes the button show the download text again, and a later click starts
                // the download anew.
                apullAppItem.status = 5;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {

            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 9 shows the install label. A click goes through startDownloadAppWithTips,
                // as for status 8.
                apullAppItem.status = 9;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {

            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 10 is the one install state that handleAppClick ignores, so clicks do
                // nothing while the install runs.
                apullAppItem.status = 10;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int type) {
        if (!TextUtils.isEmpty(downloadid)) {
            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // The install type is stored before the redraw because updateText reads iType when
                // it decides whether to auto-open. A type of 2 together with a non-empty
                // auto_extra_info_ui triggers the command once.
                apullAppItem.status = 12;
                apullAppItem.iType = type;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
                }
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid)) {

            if (templateApullApp != null && downloadid.equals(templateApullApp.downloadid)) {
                // Status 11 keeps the install label, and a click goes through the restart path.
                apullAppItem.status = 11;
                updateTextInUi();
                if (DEBUG) {
                    Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
                }
            }
        }
    }

    /**
     * 判断是否是快速双击，两次点击间隔是否小于指定间隔
     */
    private boolean isClickTooFast() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Math.abs also accepts a click whose recorded time is in the future, as long as the two
        // are at least mClickInterval apart.
        if (Math.abs(uptimeMillis - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = uptimeMillis;
        }
        return false;
    }

    private void updateThemeColor() {

        // 正文
        mAppShortDesc.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_2));
        int titleColor = ApullThemeColorUtil.getThemeAppTitleColor(getContext(), sceneTheme);
        if (titleColor != 0) {
            mAppShortDesc.setTextColor(titleColor);
        }


        // Same pattern for the long description: the default second-level color first, then a
        // non-zero theme override.
        mAppLongDesc.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_3));

        int sourceColor = ApullThemeColorUtil.getThemeAppSecordLevelColor(getContext(), sceneTheme);
        if (sourceColor != 0) {
            mAppLongDesc.setTextColor(sourceColor);
        }
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Ignores the enable flag and re-runs updateImage, which reloads the image and recomputes
        // its height.
        updateImage();
    }
}

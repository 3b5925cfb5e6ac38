/*
 * Shows one app item from a TemplateApullApp as a feed card with icon, name, short description,
 * either an ad label or a rating and install count, and a progress button that tracks the item's
 * download and install status. updateView binds a template and takes its first app item, then sets
 * theme colors, text, image and click listeners in that order. Clicks are routed by form_type and
 * banner_click to download, pause, cancel, open, detail page or a command handler. initView
 * registers the view with DownloadSatusManager, and each callback whose downloadid matches the
 * bound template rewrites apullAppItem.status and posts a redraw of the text. Report flags stored
 * on the template make most reports fire at most once per template.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import android.widget.RatingBar;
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
import com.qihoo360.newssdk.extra.ConfirmDialog;
import com.qihoo360.newssdk.pref.impl.NoAdManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.report.NewsReporter;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.List;

public class ContainerApullApp8 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerApullApp8";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private ViewGroup mRoot;
    private ImageView mDefaultImage;
    private TextView mAppShortDesc;
    private RatingBar mAppStar;
    private TextView mAppInstall;
    private TextView mAppAdTitle;
    /**
     * The title's text colors as inflated from the layout, kept so each redraw can restore them
     * after ad_type 4 sets its own color.
     */
    private ColorStateList mAppAdTitleColors;
    private TextView mAppAdDesc;
    private TextView mType;
    private TextView mAppName;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress;

    /**
     * Passed to handleAppClick to tell a click on the card body (TYPE_IMAGE) from one on the
     * progress button (TYPE_BUTTON); only a button click pauses a running download.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    /**
     * Uptime of the last accepted click, read and written only by isClickTooFast.
     */
    private long mLastClick;
    private long mClickInterval = 500L;
    /**
     * Static, so every instance shares it; a Handler built with no arguments binds to the looper
     * of the thread that runs this initializer, and updateTextInUi posts every redraw to that
     * looper.
     */
    private static Handler mHandler = new Handler();

    /**
     * First entry of templateApullApp.app_list; all status, progress and text reads and writes in
     * this view go through this object.
     */
    private ApullAppItem apullAppItem;
    private TemplateApullApp templateApullApp;

    public ContainerApullApp8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp8(Context context, TemplateBase itemData) {
        super(context, itemData);
    }

    @Override
    public void initView(TemplateBase itemData) {
        // Inflates the layout into this view and caches each child; the other methods use these
        // fields without looking them up again.
        inflate(getContext(), R.layout.newssdk_container_apull_app_8, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_8);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_8);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_8);
        mAppStar = (RatingBar) findViewById(R.id.app_star_8);
        // A max of 100 lets the rating take hot times ten, so a hot value from 0 to 10 covers the
        // whole bar.
        mAppStar.setMax(100);
        mAppInstall = (TextView) findViewById(R.id.app_install_8);
        mAppAdTitle = (TextView) findViewById(R.id.app_ad_title_8);
        if (mAppAdTitle != null) {
            mAppAdTitleColors = mAppAdTitle.getTextColors();
        }
        mAppAdDesc = (TextView) findViewById(R.id.app_ad_desc_8);
        mType = (TextView) findViewById(R.id.app_type_8);
        mAppName = (TextView) findViewById(R.id.app_name_8);
        mIngoreBtn = findViewById(R.id.app_ignore_8);

        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_8);

        // From here on the download callbacks below can reach this view, and they act only for the
        // template that updateView later binds.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase itemData) {
        // A null or non-app template leaves the view exactly as it was.
        if (itemData == null || !(itemData instanceof TemplateApullApp)) {
            return;
        }

        // Binding the same template object again is skipped; status changes on an already bound
        // item reach the screen through updateTextInUi instead.
        if (itemData == templateApullApp) {
            return;
        }

        setVisibility(View.VISIBLE);

        templateApullApp = (TemplateApullApp) itemData;
        // Only the first app in app_list is shown, so the list must hold at least one item or
        // get(0) throws.
        apullAppItem = templateApullApp.app_list.get(0);

        mAppProgress.setVisibility(View.VISIBLE);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
        // 5.5 dp converted to pixels for the current density, used as the size argument for both
        // drawables built below.
        final int rectionSize = DensityUtil.dip2px(getContext(), 5.5f);
        Drawable bg = BitmapUtil.createSolidDrawable(getContext(), rectionSize, getResources().getColor(R.color.apull_common_font_color_5), 0, false);
        mAppProgress.setBackgroundDrawable(bg);
        // Differs from the background above only in the extra fill color and the true flag; status
        // cases 9 to 12 in updateText later replace this drawable with an orange one.
        Drawable pd = BitmapUtil.createSolidDrawable(getContext(), rectionSize, getResources().getColor(R.color.apull_common_font_color_5), Color.parseColor("#e0f3de"),true);
        mAppProgress.setProgressDrawable(pd);
        // With banner_click 3 or 4 the button is hidden; for 4 a card click still starts
        // handleAppClick, and for 3 it opens the detail page.
        if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
            mAppProgress.setVisibility(GONE);
        }
        // Theme, text, image and listeners all read templateApullApp and apullAppItem, so they
        // must run after both fields are set above.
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
     * Redraws every text view from apullAppItem and may also fire reports or an auto-open command.
     * It runs on each bind and again after each matching download callback, so every side effect
     * here is guarded by a flag that it sets first.
     */
    private void updateText() {
        if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
            mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
        }

        if (mType != null) {
            // 3 dp of padding left and right and a negative half dp top and bottom; the negative
            // values pull the text closer to the drawn border.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f),
                    DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f)
            );
        }

        if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
            mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
        }

        // Status 3 is the value onProgressUpdate sets, so a card first shown while its app is
        // already downloading reports the click here; click_reported is also checked by
        // handleAdClick and startDownloadApp, so the three reports fire at most once per template.
        if (apullAppItem.status == 3
                && !templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            // Writes the flag change back to the template cache, so a later copy of the template
            // read from that cache sees it too.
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

        // Status 12 is the value onApkInstalled sets and handleAppClick sets for an installed
        // package; with iType 2 and a non-empty command, the command runs once.
        if (apullAppItem.status == 12
                && apullAppItem.iType == 2
                && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui)
                && !apullAppItem.auto_opened_in_ui) {
            //如果展示时已经安装，而且有有效指令，触发跳转
            apullAppItem.auto_opened_in_ui = true;
            // auto_opened_in_ui is set before the command runs, so redraws triggered by later
            // callbacks do not apply the command again.
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(),templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        //更新广告到广告标题等
        if (mAppAdTitle != null && mAppAdDesc != null && !TextUtils.isEmpty(apullAppItem.ad_title)) {
            // A non-empty ad_title switches the card to its ad layout, showing the ad label and
            // hiding the rating and install count; without it the opposite set is shown.
            mAppAdTitle.setVisibility(View.VISIBLE);
            mAppAdDesc.setVisibility(View.VISIBLE);
            // Restores the layout's own colors first, because case 4 below sets its own title
            // color and this view can be bound to another item later.
            mAppAdTitle.setTextColor(mAppAdTitleColors);
            // ad_type picks the label background and the description color; type 1 and any unknown
            // type are styled the same way, and an empty ad_desc hides the description in every
            // case.
            switch (apullAppItem.ad_type) {
                case 1:
                    mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    mAppAdTitle.setText(apullAppItem.ad_title);
                    if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
                        mAppAdDesc.setTextColor(0xFFF98900);
                        mAppAdDesc.setText(apullAppItem.ad_desc);
                    } else {
                        mAppAdDesc.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type2);
                    mAppAdTitle.setText(apullAppItem.ad_title);
                    if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
                        mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_3));
                        mAppAdDesc.setText(apullAppItem.ad_desc);
                    } else {
                        mAppAdDesc.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type3);
                    mAppAdTitle.setText(apullAppItem.ad_title);
                    if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
                        mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_6));
                        mAppAdDesc.setText(apullAppItem.ad_desc);
                    } else {
                        mAppAdDesc.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    // The only type that also changes the title color, using the same font color
                    // as its description.
                    mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_bg_safe_v7_protect);
                    mAppAdTitle.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
                    mAppAdTitle.setText(apullAppItem.ad_title);
                    if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
                        mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
                        mAppAdDesc.setText(apullAppItem.ad_desc);
                    } else {
                        mAppAdDesc.setVisibility(View.GONE);
                    }
                    break;
                default:
                    mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
                    mAppAdTitle.setText(apullAppItem.ad_title);
                    if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
                        mAppAdDesc.setTextColor(0xFFF98900);
                        mAppAdDesc.setText(apullAppItem.ad_desc);
                    } else {
                        mAppAdDesc.setVisibility(View.GONE);
                    }
                    break;
            }

            if (mAppStar != null) {
                mAppStar.setVisibility(View.GONE);
            }

            if (mAppInstall != null) {
                mAppInstall.setVisibility(View.GONE);
            }
        } else {//没广告时，更新热度与下载量
            if (mAppStar != null) {
                mAppStar.setVisibility(View.VISIBLE);
            }
            if (mAppInstall != null) {
                mAppInstall.setVisibility(View.VISIBLE);
            }
            if (mAppStar != null && !TextUtils.isEmpty(apullAppItem.hot)) {
                // The cast binds before the multiply, so the fraction is dropped first: "4.5"
                // gives 4 then 40 of 100. A string that is not a number makes parseFloat throw
                // NumberFormatException.
                mAppStar.setProgress((int) (Float.parseFloat(apullAppItem.hot)) * 10);
            }

            if (mAppInstall != null) {
                // The formatted download number gets download_desc as a suffix, or the default
                // install string when download_desc is empty.
                String downloadCount = ConventUtil.getNumber(getContext(), apullAppItem.download);
                if (!TextUtils.isEmpty(apullAppItem.download_desc)) {
                    downloadCount += apullAppItem.download_desc;
                } else {
                    downloadCount += getResources().getString(R.string.app_install_default);
                }
                mAppInstall.setText(downloadCount);
            }

            if (mAppAdTitle != null) {
                mAppAdTitle.setVisibility(View.GONE);
            }

            if (mAppAdDesc != null) {
                mAppAdDesc.setVisibility(View.GONE);
            }
        }

        //更新下载状态
        if (mAppProgress != null) {
            // Button text and fill follow the status set by the callbacks below: 1, 5, 6 and 7
            // show button_text or the default download label, 2 and 3 show a percentage, 4 shows
            // resume over the saved progress, 8 shows the install label with an empty bar, and 9
            // to 12 switch to the orange drawable and font color 7. Status 10 shows the installing
            // label, and any other value leaves the button as it was.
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
                    // The second argument is the fill level, so progress 37 shows "37%" with the
                    // bar filled to 37.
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
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    // Replaces the drawable set in updateView with a 4 dp orange one with no
                    // border color; updateView sets the green one again on the next bind.
                    Drawable orange_pd = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(orange_pd);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
                    Drawable orange_pd1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(orange_pd1);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    int openRes = R.string.newssdk_app_open;
                    // For iType 501 the received label is shown once and iType is then changed to
                    // 0x8, so later redraws fall through to the else branch.
                    if (apullAppItem.iType == 501) { //到账
                        openRes = R.string.newssdk_app_received;
                        apullAppItem.iType = 0x8;
                    } else {
                        // Only for scene 6507, the scene isNoAdItem tests, the label switches
                        // between received and receive depending on
                        // NoAdManager.getNoAdVipStatus(); other scenes keep the open label.
                        if (templateApullApp.scene == 6507) {
                            openRes = NoAdManager.getNoAdVipStatus() ? R.string.newssdk_app_received : R.string.newssdk_app_receive;
                        }
                    }

                    mAppProgress.setText(getContext().getString(openRes), apullAppItem.progress);
                    Drawable orange_pd2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(orange_pd2);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
                    Drawable orange_pd3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(orange_pd3);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                default:
                    break;
            }
        }
    }

    private void updateTextInUi() {
        // Download callbacks can arrive on any thread, so the redraw is posted to mHandler's
        // looper and reads apullAppItem only when it runs, after the callback has already written
        // the new status.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    private void updateImage() {
        // Any Throwable from the image loader is swallowed, so a failed load leaves the previous
        // or default image instead of breaking the card.
        try {
            if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
                // rootScene and rootSubscene come from the bound template through getTemplate and
                // are passed along with the URL and the default icon options.
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage,
                        ImageDownloaderConfig.getDefaultIconOptions(getContext()),
                        getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {
        }
    }

    private void addClickListener() {
        // The ignore button is made visible first, so a view bound to a template with
        // forceHideIgnoreButton and later bound to one without it shows the button again.
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (templateApullApp.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This view is passed both as the popup's anchor context and as its listener,
                    // so a confirmed ignore comes back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp8.this, mIngoreBtn, templateApullApp, ContainerApullApp8.this);
                }
            });
        }

        // Card click dispatch: form_type 0 goes by banner_click, where 0 does nothing, 1 and 4
        // start the app action as an image click, and 2 and 3 open the detail page; form_type 1
        // runs the ad command; any other form_type does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        //do nothing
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
            // On the button, form_type 0 always counts as a button click, so here a running
            // download can be paused; form_type 1 behaves the same as a card click.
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

            mAppProgress.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a long press that offers the cancel dialog is consumed, so no click follows it.
                    return handleAppLongClick();
                }
            });
        }
    }

    @Override
    public void onIgnoreClick(List<String> checkList) {
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, checkList);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * Ad-form items skip the fast-click check; each click applies ad_extra_info, while the click
     * reports still fire only once per template.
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

    /**
     * Clicks within mClickInterval of the last accepted one are dropped. If the package is
     * installed and filter_type is 0, status is forced to 12 first, so an installed app opens even
     * when the stored status still says downloading.
     */
    private void handleAppClick(int clickType) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        if (!isClickTooFast()) {
            if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)) {
                if (apullAppItem.filter_type == 0) {
                    apullAppItem.status = 12;
                }
            }

            // Idle, paused, canceled, failed, finished and install-failed states all start a
            // download through downloadWithCheck, while 2 and 3 pause and 12 opens; status 10 and
            // unknown values do nothing.
            if (apullAppItem.status == 1
                    || apullAppItem.status == 4
                    || apullAppItem.status == 5
                    || apullAppItem.status == 6
                    || apullAppItem.status == 7
                    || apullAppItem.status == 8
                    || apullAppItem.status == 9
                    || apullAppItem.status == 11) {
                downloadWithCheck();
            } else if (apullAppItem.status == 2
                    || apullAppItem.status == 3) {
                // a click on the image does not pause the download
                if (clickType != TYPE_IMAGE) {
                    pauseDownloadApp();
                }
            } else if (apullAppItem.status == 12) {
                openApp();
            }
        }
    }

    /**
     * Returns true only when the long press shows the cancel dialog, which needs form_type 0 and
     * status 2, 3, 4 or 7; in every other case it returns false.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (apullAppItem == null
                || apullAppItem.form_type != 0
                || (apullAppItem.status != 2
                && apullAppItem.status != 3
                && apullAppItem.status != 4
                && apullAppItem.status != 7)) {
            return false;
        }
        String title = getContext().getString(R.string.tips_title);
        String msg = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
        ApullAlertDialogPopupWindow alert = new ApullAlertDialogPopupWindow(
                getContext(),
                title,
                msg,
                new ApullAlertDialogPopupWindow.AlertListener() {
                    public void onClickOk() {
                        // Only the OK button cancels; the cancel button closes the dialog and
                        // leaves the download running.
                        cancelDownloadApp();
                    }

                    public void onClickCancel() {
                    }
                });

        try {
            // A failing popup is swallowed, yet the method still returns true, so the long press
            // is consumed either way.
            alert.showAtLocation(this, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
        }
        return true;
    }

    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }

        // The detail report is sent on every click, with no once-only flag.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    /**
     * For a scene 6507 item with VIP status on, a one-time notice is shown before the first
     * download. Only onConfirm sets the ad_dialog_opened flag and continues, so the notice returns
     * until it is confirmed; a null preference store skips the notice.
     */
    private void downloadWithCheck() {
        if (DEBUG) {
            Log.d(TAG, "downloadWithCheck");
        }

        final SharedPreferences sp = NoAdManager.getSharedPref();
        boolean isNoAd = isNoAdItem();
        boolean noAdVipStatus = NoAdManager.getNoAdVipStatus();
        if (sp != null && isNoAd && noAdVipStatus && !sp.getBoolean("ad_dialog_opened", false)) {
            ConfirmDialog dialog = new ConfirmDialog(getContext(),
                    R.string.no_ad_tip_content,
                    R.string.no_ad_tip_title,
                    R.string.no_ad_tip_know,
                    0);

            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    sp.edit().putBoolean("ad_dialog_opened", true).apply();
                    startDownloadAppWithTips();
                }
            });
            dialog.show();
            // Code 204 is reported each time the notice is shown, not when it is confirmed.
            NewsReporter.reportResult(204, apullAppItem.pkgname);
        } else {
            startDownloadAppWithTips();
        }
    }

    /**
     * True only for scene 6507; this gates the numbered NewsReporter results and the one-time
     * notice.
     */
    private boolean isNoAdItem() {
        return templateApullApp.scene == 6507;
    }

    /**
     * With no network only a toast is shown; on a non-Wi-Fi connection the download waits for OK
     * in a popup; on Wi-Fi it starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String msg = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow alert = new ApullAlertDialogPopupWindow(
                        getContext(),
                        title,
                        msg,
                        new ApullAlertDialogPopupWindow.AlertListener() {
                            public void onClickOk() {
                                startDownloadApp();
                            }

                            public void onClickCancel() {
                            }
                        });

                try {
                    alert.showAtLocation(this, Gravity.CENTER, 0, 0);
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
     * Status is not changed here; the button updates when DownloadSatusManager calls onDownload or
     * onProgressUpdate for this downloadid.
     */
    private void startDownloadApp() {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (isNoAdItem()) {
            NewsReporter.reportResult(101, apullAppItem.pkgname);
        }

        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            // The toast is wrapped in try so a failure formatting or showing it cannot undo a
            // download that has already been started.
            String tip = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // paused_reported limits the pause report to the first pause of this template; code 102
        // below is sent on every pause.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        if (isNoAdItem()) {
            NewsReporter.reportResult(102, apullAppItem.pkgname);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tip = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Like the pause report, the cancel report is sent once per template, and code 103 is sent
        // on every cancel.
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }
        if (isNoAdItem()) {
            NewsReporter.reportResult(103, apullAppItem.pkgname);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String tip = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reports the open once, then lets ApullCmdHandle handle ad_extra_info; only when that returns
     * false is the package's launch activity started directly.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        if (isNoAdItem()) {
            NewsReporter.reportResult(107, apullAppItem.pkgname);
            boolean noAdVipStatus = NoAdManager.getNoAdVipStatus();
            // Without VIP status the extra code 205 is reported and the text is redrawn, so the
            // scene 6507 button label is read again.
            if (!noAdVipStatus) { //未领取
                NewsReporter.reportResult(205, apullAppItem.pkgname);
                updateTextInUi();
            }
        }

        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);

        if (!applyResult) {//直接打开应用
            try {
                Intent intent = new Intent();
                // If the package has no launch intent the null result makes setFlags throw, and
                // the catch swallows it, so nothing opens.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // NEW_TASK is needed to start an activity from a context that may not be an
                // Activity; CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing task forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    @Override
    public void onDownload(String downloadid) {
        // Every callback below follows this pattern: ignore empty or non-matching ids, write the
        // new status into apullAppItem, then post a redraw; here a started download becomes status
        // 1.
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 1;
            updateTextInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // The progress is stored with status 3, so the redraw shows for example "42%" with the
            // bar at 42.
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
            // Status 8 shows the install label with an empty bar; scene 6507 items also report
            // code 104.
            apullAppItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
            if (isNoAdItem()) {
                NewsReporter.reportResult(104, apullAppItem.pkgname);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // A failed download becomes status 7, which shows the download label again and lets a
            // click or long press act on it.
            apullAppItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
            if (isNoAdItem()) {
                NewsReporter.reportResult(105, apullAppItem.pkgname);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 4 keeps the last stored progress, so the resume label is drawn over the part
            // already done.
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
            // A resumed download goes back to status 1, the same value onDownload sets, until the
            // next progress callback arrives.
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
            // Status 5 shows the download label, and a click starts the download again.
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
            // Status 9 and 10 both use the orange drawable; 9 shows the install label and 10 the
            // installing label.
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
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // iType is stored with status 12 so the redraw can choose the open, receive or
            // received label and run the auto-open command when iType is 2.
            apullAppItem.status = 12;
            apullAppItem.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
            if (isNoAdItem()) {
                NewsReporter.reportResult(106, apullAppItem.pkgname);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Status 11 shows the install label with the orange bar, and a click starts the
            // download path again.
            apullAppItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Compares uptime, which never jumps with wall-clock changes, to the last accepted click: with
     * mLastClick at 1000 a click at 1300 is rejected and leaves mLastClick unchanged, while one at
     * 1600 is accepted and stores 1600.
     */
    private boolean isClickTooFast() {
        boolean flag = false;
        long cTime = SystemClock.uptimeMillis();
        if (Math.abs(cTime - mLastClick) < mClickInterval) {
            flag = true;
        } else {
            mLastClick = cTime;
        }
        return flag;
    }

    /**
     * Each view first gets its default color and then the inherited sceneTheme color when
     * ApullThemeColorUtil returns a non-zero value, so a theme with no color there falls back to
     * the default.
     */
    private void updateThemeColor() {
        int color = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (color != 0) {
            mType.setTextColor(color);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0, false));
        }

        color = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            mAppName.setTextColor(color);
        }

        color = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            mAppShortDesc.setTextColor(color);
        }
    }

    /**
     * The pause, resume, destroy, timer and focus hooks need no work in this container.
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
        // Always false; this container does nothing on back.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the image whatever the value of enable is.
        updateImage();
    }
}

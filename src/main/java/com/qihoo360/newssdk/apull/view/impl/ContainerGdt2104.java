/*
 * Binds one TemplateGdt native ad to an inflated card layout of image, description, name, type
 * tag, ignore button and a TextProgressBar action button, and keeps that button's label in step
 * with the ad's status. updateView is the entry point: it stores the template, then fills text,
 * image, click handlers and theme colours, registers with GdtStatusManager and reports exposure.
 * Status callbacks that match the rendered ad re-run updateText through a shared Handler. Clicks
 * on the root or the button go through one shared 500 ms throttle before being reported and
 * forwarded to the ad.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.GdtStatusManager;
import com.qihoo360.newssdk.apull.control.sync.GdtStatusSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

public class ContainerGdt2104 extends ContainerBase implements GdtStatusSyncInterface,
        ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerGdt2102";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Static, so every instance shares it; the no-argument Handler binds to the Looper of the
     * thread that first initializes this class, and text refreshes from status callbacks run
     * there.
     */
    private static Handler mHandler = new Handler();

    /**
     * Null until the first accepted updateView; the helper methods and click handlers all read the
     * ad and its texts from here.
     */
    private TemplateGdt templateGdt;

    private TextView mAppName;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress;
    private TextView mAppShortDesc;
    private TextView mType;
    private ImageView mLargeImage;

    private ViewGroup mRoot;

    public ContainerGdt2104(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerGdt2104(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerGdt2104(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_gdt_2102, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_2102);
        mLargeImage = (ImageView) findViewById(R.id.gdtunion_large_image_2102);
        mAppShortDesc = (TextView) findViewById(R.id.gdtunion_short_desc_2102);
        mType = (TextView) findViewById(R.id.gdtunion_type_2102);
        mIngoreBtn = findViewById(R.id.gdtunion_ignore_2102);
        mType = (TextView) findViewById(R.id.gdtunion_type_2102);
        mAppName = (TextView) findViewById(R.id.gdtunion_name_2102);
        mIngoreBtn = findViewById(R.id.gdtunion_ignore_2102);

        mAppProgress = (TextProgressBar) findViewById(R.id.gdtunion_progress_2102);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null) {
            return;
        }
        if (!(template instanceof TemplateGdt)) {
            return;
        }
        if (template == templateGdt) {
            return;
        }
        setVisibility(View.VISIBLE);

        templateGdt = (TemplateGdt) template;

        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();
        // Subscribes this view to status changes so onADStatusChanged can refresh the button label
        // while a download runs.
        GdtStatusManager.register(this);

        NativeADDataRef ad = templateGdt.getNativeAd();
        if (ad != null) {
            ad.onExposured(this);
        }
    }

    private void updateText() {
        // Empty desc or title leaves whatever text the view already shows instead of clearing it.
        if (mAppShortDesc != null && !TextUtils.isEmpty(templateGdt.desc)) {
            mAppShortDesc.setText(templateGdt.desc);
        }

        if (mAppName != null && !TextUtils.isEmpty(templateGdt.title)) {
            mAppName.setText(templateGdt.title);
        }

        if (mType != null) {
            // Pads the type tag by 3 dp on each side and by a negative half dp top and bottom,
            // each converted to pixels by DensityUtil.dip2px.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f));
        }

        NativeADDataRef ad = templateGdt.getNativeAd();
        if (ad != null) {
            // Non-app ads always show the same fixed label with no progress fill; app ads take the
            // label from getAPPStatus.
            if (!templateGdt.isApp) {
                if (DEBUG) {
                    Log.d(TAG, "is not app");
                }
                mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
            } else {
                int status = ad.getAPPStatus();
                if (DEBUG) {
                    Log.d(TAG, "is app status:" + status);
                }

                // Values 0, 1, 2, 8 and 16 each select their own string resource with zero fill;
                // any other value falls back to the label used for non-app ads.
                if (status == 0) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download), 0);
                } else if (status == 1) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_open), 0);
                } else if (status == 2) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_update), 0);
                } else if (status == 4) {
                    if (DEBUG) {
                        Log.d(TAG, "progress:" + ad.getProgress());
                    }
                    // Status 4 shows live progress: a progress of 37 gives the text 37% and a fill
                    // of 37.
                    mAppProgress.setText(ad.getProgress() + "%", ad.getProgress());
                } else if (status == 8) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_ok), 0);
                } else if (status == 16) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_fail), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
                }
            }
        }
    }

    private void updateImage() {
        if (mLargeImage != null) {
            // An empty URL skips loading and leaves the current image in place; scene and subscene
            // come from the bound template.
            if (!TextUtils.isEmpty(templateGdt.imgUrl)) {
                ImageLoaderWrapper.getInstance().displayImage(templateGdt.imgUrl, mLargeImage,
                        ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene,
                        getTemplate().subscene);
            }
        }
    }

    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Shown first and then hidden when the template forces it, so a reused view never
            // keeps a stale visibility.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (templateGdt.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the ignore popup anchored to the button; the chosen reasons come back
                    // through onIgnoreClick on this container.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerGdt2104.this, mIngoreBtn,
                            templateGdt, ContainerGdt2104.this);
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Root and button clicks share one timestamp, so a quick tap on both counts
                    // once; the click is reported before being passed to the native ad.
                    if (!isClickTooFast()) {
                        ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                        NativeADDataRef ad = templateGdt.getNativeAd();
                        if (ad != null) {
                            ad.onClicked(ContainerGdt2104.this);
                        }
                    }
                }
            });
        }

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickTooFast()) {
                        ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                        NativeADDataRef ad = templateGdt.getNativeAd();
                        if (ad != null) {
                            ad.onClicked(ContainerGdt2104.this);
                        }
                    }
                }
            });
        }
    }

    private void updateTextInUi() {

        // Posting moves the refresh onto the handler's thread, since status callbacks may arrive
        // on any thread and views must be touched on their own thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateText();
            }
        });
    }

    @Override
    public void onADStatusChanged(NativeADDataRef ad) {
        if (DEBUG) {
            Log.d(TAG, "onADStatusChanged");
        }
        NativeADDataRef renderAd = templateGdt.getNativeAd();
        if (renderAd != null && renderAd.equals(ad)) {
            if (DEBUG) {
                Log.d(TAG, "onADStatusChanged real");
            }
            updateTextInUi();
        }
    }

    @Override
    public void onADError(NativeADDataRef ad, int errorCode) {
        if (DEBUG) {
            Log.d(TAG, "onADError");
        }
    }

    private void updateThemeColor() {
        // A value of 0 means the scene theme gives no colour, so fixed defaults are applied first
        // and overridden only when a theme colour exists.
        int mAppColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        // The last argument false builds the button background; the matching call with true builds
        // the progress fill drawn as the bar advances.
        Drawable dra = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(
                R.color.common_font_color_4), Color.TRANSPARENT, false);
        mAppProgress.setBackgroundDrawable(dra);
        dra = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(
                R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(dra);

        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (mAppColor != 0) {
            mAppProgress.setTextColor(mAppColor);
            dra = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), mAppColor, Color.TRANSPARENT, false);
            mAppProgress.setBackgroundDrawable(dra);
            dra = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), mAppColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(dra);
        }

        // Uses the same theme lookup as the button, so the type tag and the button share one
        // colour.
        int typeColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4), Color.TRANSPARENT, false));
        if (typeColor != 0) {
            mType.setTextColor(typeColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), typeColor,
                    Color.TRANSPARENT, false));
        }

        //二级文字
        int secondLevelColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        // Name text defaults to a fixed grey, replaced by the theme's second-level colour when one
        // is set.
        mAppName.setTextColor(Color.parseColor("#878787"));// 显示名称

        if (secondLevelColor != 0) {
            mAppName.setTextColor(secondLevelColor);
        }

        //标题
        int titleColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        // Description text defaults to a fixed dark colour, replaced by the theme's title colour
        // when one is set.
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));// 显标题
        if (titleColor != 0) {
            mAppShortDesc.setTextColor(titleColor);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        // Null until updateView binds a TemplateGdt; updateImage reads scene and subscene through
        // this.
        return templateGdt;
    }

    @Override
    public void onIgnoreClick(List<String> ignoreReason) {
        // Reports the reasons before ActionJump acts on the same template.
        ApullSdkReportManager.reportGdtIgnore(getContext(), templateGdt, ignoreReason);
        ActionJump.actionIngore(templateGdt);
    }

    @Override
    public void onThemeChanged() {
        // Rebuilds every drawable and colour for the new sceneTheme; text and image are left
        // untouched.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {

        // Reloads the image whatever the flag is, and only when the template has a URL.
        updateImage();
    }

    /**
     * Time of the last accepted click in uptime milliseconds; it starts at 0, so the first click
     * counts once uptime is past the interval.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    /**
     * Only accepted clicks move the timestamp: with clicks at 1000, 1300 and 1600 ms, 1000 is
     * taken, 1300 is rejected since 300 is under 500, and 1600 is taken since 600 is not, so
     * constant tapping cannot keep pushing the window forward.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        boolean result = Math.abs(now - mLastClick) < mClickInterval;
        if (!result) {
            mLastClick = now;
        }
        return result;
    }
}

/*
 * Renders one TemplateGdt ad card with a large image, title, description, a type tag, an ignore
 * button and a progress button whose label follows the ad's app status. updateView binds a
 * template once and then fills text, image, click handlers and theme colors. It then registers
 * with GdtStatusManager and reports exposure to the native ad reference. Status callbacks that
 * match this card's ad post updateText onto the static handler, so the label is refreshed from the
 * current status. The root and progress clicks share one debounce timestamp, and ignore choices
 * from the popup are reported and then passed to ActionJump.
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

/**
 * Implements the status-sync callbacks and the ignore-popup listener so GdtStatusManager and
 * ApullAlertIgnorePopupWindow can call back into this card.
 */
public class ContainerGdt2102 extends ContainerBase implements GdtStatusSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerGdt2102";

    /**
     * Created when the class initialises, so it posts to the Looper of the thread that first loads
     * this class, and all instances share it.
     */
    private static Handler mHandler = new Handler();

    private ImageView mLargeImage;
    private ViewGroup mRoot;
    private TextView mAppName;
    private TextView mAppShortDesc;
    private TextProgressBar mAppProgress;

    private TextView mType;
    private View mIngoreBtn;

    /**
     * Uptime in ms of the last accepted click on the root or progress button; starts at 0.
     */
    private long mLastClick;
    /**
     * Minimum gap in ms between accepted clicks, checked by isClickTooFast.
     */
    private long mClickInterval = 500;

    /**
     * Template bound by updateView; null until the first accepted bind, and read by every listener
     * and callback below.
     */
    private TemplateGdt templateGdt;

    public ContainerGdt2102(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerGdt2102(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerGdt2102(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase t) {
        // Inflates the layout with this container as parent, so the findViewById calls below
        // resolve against its children.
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
    public void updateView(TemplateBase t) {
        // Null and non-TemplateGdt templates are ignored, leaving the current binding and
        // visibility unchanged.
        if (t == null || !(t instanceof TemplateGdt)) {
            return;
        }
        // Rebinding the same instance returns early, so the card does not register again or report
        // a second exposure.
        if (t == templateGdt) {
            return;
        }
        setVisibility(View.VISIBLE);
        // Must be assigned before the helpers below, which all read templateGdt.
        templateGdt = (TemplateGdt) t;
        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();

        // From here on, onADStatusChanged may be called for this card.
        GdtStatusManager.register(this);

        NativeADDataRef ref = templateGdt.getNativeAd();
        if (ref != null) {
            // Exposure is reported only when the template carries a native ad reference.
            ref.onExposured(this);
        }
    }

    private void updateText() {
        // Empty text leaves whatever the view held before, so a reused card can keep an older
        // description or title.
        if (mAppShortDesc != null && !TextUtils.isEmpty(templateGdt.desc)) {
            mAppShortDesc.setText(templateGdt.desc);
        }

        if (mAppName != null && !TextUtils.isEmpty(templateGdt.title)) {
            mAppName.setText(templateGdt.title);
        }

        if (mType != null) {
            // Sets 3dp horizontal padding with a negative half-dp top and bottom, pulling the tag
            // text closer to its vertical edges.
            mType.setPadding(
                    DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f),
                    DensityUtil.dip2px(getContext(), 3),
                    -DensityUtil.dip2px(getContext(), 0.5f)
            );
        }

        NativeADDataRef ref = templateGdt.getNativeAd();
        if (ref != null) {
            // Non-app ads always show the jump label with zero progress.
            if (!templateGdt.isApp) {
                if (DEBUG) {
                    Log.d(TAG, "is not app");
                }
                mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
            } else {
                // Each known status code picks a label, and only status 4 carries real progress.
                // For example, getProgress() of 37 shows "37%" with the bar at 37.
                int status = ref.getAPPStatus();
                if (DEBUG) {
                    Log.d(TAG, "is app status:" + status);
                }
                if (status == 0) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download), 0);
                } else if (status == 1) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_open), 0);
                } else if (status == 2) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_update), 0);
                } else if (status == 4) {
                    if (DEBUG) {
                        Log.d(TAG, "progress:" + ref.getProgress());
                    }
                    mAppProgress.setText(ref.getProgress() + "%", ref.getProgress());
                } else if (status == 8) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_ok), 0);
                } else if (status == 16) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_fail), 0);
                } else {
                    // Unknown status: fall back to the jump label
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
                }
            }
        }
    }

    private void updateImage() {
        // Skipped when the url is empty; scene and subscene come from getTemplate, which returns
        // templateGdt.
        if (mLargeImage != null && !TextUtils.isEmpty(templateGdt.imgUrl)) {
            ImageLoaderWrapper.getInstance().displayImage(
                    templateGdt.imgUrl, mLargeImage,
                    ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                    getTemplate().scene, getTemplate().subscene);
        }
    }

    private void addClickListener() {

        if (mIngoreBtn != null) {
            // The button is made visible first and hidden only when the template forces it, so a
            // reused card does not keep an earlier GONE state.
            mIngoreBtn.setVisibility(View.VISIBLE);

            if (templateGdt.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this container both as the popup's owner and as the
                            // IgnoreListener that receives onIgnoreClick.
                            ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerGdt2102.this, mIngoreBtn, templateGdt, ContainerGdt2102.this);
                        }
                    }
            );
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isClickTooFast()) {
                                return;
                            }

                            // The whole card counts as a click only for non-app ads; app ads
                            // report and forward clicks through the progress button alone.
                            if (!templateGdt.isApp) {
                                ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                                NativeADDataRef ref = templateGdt.getNativeAd();
                                if (ref != null) {
                                    ref.onClicked(ContainerGdt2102.this);
                                }
                            }
                        }
                    }
            );
        }

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isClickTooFast()) {
                                return;
                            }

                            // Reports the click and forwards it to the ad reference for both app
                            // and non-app ads.
                            ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                            NativeADDataRef ref = templateGdt.getNativeAd();
                            if (ref != null) {
                                ref.onClicked(ContainerGdt2102.this);
                            }
                        }
                    }
            );
        }
    }

    private void updateTextInUi() {
        // Posts instead of calling directly, so the views are updated on the handler's thread
        // whichever thread delivered the status change.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        updateText();
                    }
                }
        );
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADData) {
        if (DEBUG) {
            Log.d(TAG, "onADStatusChanged");
        }
        // Only a callback about this card's own ad, compared with equals, refreshes the label;
        // others are ignored.
        NativeADDataRef ref = templateGdt.getNativeAd();
        if (ref != null && ref.equals(nativeADData)) {
            if (DEBUG) {
                Log.d(TAG, "onADStatusChanged real");
            }
            updateTextInUi();
        }
    }

    @Override
    public void onADError(NativeADDataRef nativeADData, int error) {
        if (DEBUG) {
            Log.d(TAG, "onADError");
        }
    }

    private void updateThemeColor() {
        // A theme color of 0 means none is set, so each block below applies defaults first and
        // overrides them only when the lookup is non-zero.
        int color = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        // Background and progress drawables are both built with a 4dp size and the same base
        // color, differing in the extra color and flag arguments.
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(progressDrawable);
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(drawable);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

        if (color != 0) {
            mAppProgress.setTextColor(color);
            Drawable enableDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, 0, false);
            mAppProgress.setBackgroundDrawable(enableDrawable);
            Drawable bar = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(bar);
        }

        int typecolor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        // The type tag gets its own 3dp drawable, replaced below when a theme color exists.
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                getContext(), DensityUtil.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4),
                0,
                false
        ));

        if (typecolor != 0) {
            mType.setTextColor(typecolor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                    getContext(),
                    DensityUtil.dip2px(getContext(), 3),
                    typecolor,
                    0,
                    false
            ));
        }

        int secondLevelColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        // Title and description start from fixed hex colors and take the theme's second-level and
        // title colors when those are non-zero.
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (secondLevelColor != 0) {
            mAppName.setTextColor(secondLevelColor);
        }

        int titleColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (titleColor != 0) {
            mAppShortDesc.setTextColor(titleColor);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateGdt;
    }

    @Override
    public void onIgnoreClick(List<String> ignoreList) {
        // Reports the chosen ignore reasons before ActionJump handles the ignore for this
        // template.
        ApullSdkReportManager.reportGdtIgnore(getContext(), templateGdt, ignoreList);
        ActionJump.actionIngore(templateGdt);
    }

    @Override
    public void onThemeChanged() {
        // Re-reads sceneTheme and repaints only colors; text and image stay as they are.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the image through updateImage, whatever value the flag has.
        updateImage();
    }

    private boolean isClickTooFast() {
        boolean isDoubleClick = false;
        long curClickStamp = SystemClock.uptimeMillis();
        // Worked example: last click at 1000 ms and a new one at 1300 gives 300 < 500, so it is
        // rejected and mLastClick stays 1000. A click at 1600 gives 600, so it is accepted and
        // becomes the new mark.
        if (Math.abs(curClickStamp - mLastClick) < mClickInterval) {
            isDoubleClick = true;
        } else {
            // The timestamp moves only on accepted clicks, so rapid taps are measured from the
            // last accepted click, not the last rejected one.
            mLastClick = curClickStamp;
        }

        return isDoubleClick;
    }
}

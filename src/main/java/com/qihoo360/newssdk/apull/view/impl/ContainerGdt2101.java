/*
 * Binds a TemplateGdt ad to a card with a large image, title, description, type label and a
 * progress button, and keeps the button text in step with the ad's app status. updateView is the
 * entry point: it skips a template that is already shown, stores the new one, fills text, image,
 * click handlers and theme colors, registers with GdtStatusManager and reports an exposure on the
 * native ad. Status callbacks come in through onADStatusChanged, which re-runs updateText through
 * a shared static Handler. Clicks on the root and the progress button share one 500 ms debounce,
 * and the ignore button opens a popup whose chosen reasons come back through onIgnoreClick.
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

public class ContainerGdt2101 extends ContainerBase implements GdtStatusSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerGdt2101";

    /**
     * One Handler for all instances; created with no looper argument, it is bound to the looper of
     * the thread that first initialised this class.
     */
    private static Handler mHandler = new Handler();
    private ViewGroup mRoot;
    private ImageView mLargeImage;
    private TextView mAppShortDesc;
    private TextView mType;
    private TextView mAppName;
    private TextProgressBar mAppProgress;
    private View mIngoreBtn;
    /**
     * The bound ad; null until the first successful updateView, and read by every click handler
     * and status callback.
     */
    private TemplateGdt templateGdt;

    public ContainerGdt2101(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerGdt2101(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerGdt2101(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this view itself, so the ids below are looked up inside the card just
        // added.
        inflate(getContext(), R.layout.newssdk_container_gdt_2101, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_2101);
        mLargeImage = (ImageView) findViewById(R.id.gdtunion_large_image_2101);
        mAppShortDesc = (TextView) findViewById(R.id.gdtunion_short_desc_2101);
        mType = (TextView) findViewById(R.id.gdtunion_type_2101);
        mAppName = (TextView) findViewById(R.id.gdtunion_name_2101);
        mIngoreBtn = findViewById(R.id.gdtunion_ignore_2101);
        mAppProgress = (TextProgressBar) findViewById(R.id.gdtunion_progress_2101);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null || !(template instanceof TemplateGdt)) {
            return;
        }
        // The identity check stops a repeated bind of the same template from re-registering
        // listeners and reporting a second exposure.
        if (template == templateGdt) {
            return;
        }
        setVisibility(View.VISIBLE);
        this.templateGdt = (TemplateGdt) template;
        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();
        //add listener
        GdtStatusManager.register(this);
        NativeADDataRef nativeADDataRef = templateGdt.getNativeAd();
        if (nativeADDataRef != null) {
            nativeADDataRef.onExposured(this);
        }
    }

    private void updateText() {
        // Text is only replaced when the template has a non-empty value, so an empty desc or title
        // leaves whatever the view showed before.
        if (mAppShortDesc != null && !TextUtils.isEmpty(templateGdt.desc)) {
            mAppShortDesc.setText(templateGdt.desc);
        }
        if (mAppName != null && !TextUtils.isEmpty(templateGdt.title)) {
            mAppName.setText(templateGdt.title);
        }
        if (mType != null) {
            // Three dp of horizontal padding and a negative half-dp of vertical padding, each
            // converted to pixels for the current screen.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }
        NativeADDataRef nativeADDataRef = templateGdt.getNativeAd();
        if (nativeADDataRef != null) {
            // Non-app ads always show the jump label; only app ads read the status code to pick a
            // label.
            if (!templateGdt.isApp) {
                if (DEBUG) {
                    Log.d(TAG, "is not app");
                }
                mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
            } else {
                int appStatus = nativeADDataRef.getAPPStatus();
                if (DEBUG) {
                    Log.d(TAG, "is app status:" + appStatus);
                }
                if (appStatus == 0) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download), 0);
                } else if (appStatus == 1) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_open), 0);
                } else if (appStatus == 2) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_update), 0);
                } else if (appStatus == 4) {
                    // For status 4 the label is the progress value plus a percent sign, and the
                    // same value fills the bar; a progress of 37 shows "37%" with the bar at 37.
                    // All other branches reset the bar to 0.
                    mAppProgress.setText(nativeADDataRef.getProgress() + "%", nativeADDataRef.getProgress());
                } else if (appStatus == 8) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_ok), 0);
                } else if (appStatus == 16) {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_download_fail), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
                }
            }
        }
    }

    private void updateImage() {
        if (mLargeImage != null && !TextUtils.isEmpty(templateGdt.imgUrl)) {
            // The scene and subscene are read from getTemplate(), which returns templateGdt, so
            // this runs only after the template is stored.
            ImageLoaderWrapper.getInstance().displayImage(templateGdt.imgUrl, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);
        }
    }

    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Visibility is reset to VISIBLE first, because a reused view may still be hidden from
            // an earlier template that forced it off.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (templateGdt.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed both as the anchor owner and as the IgnoreListener,
                    // so the chosen reasons return to onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerGdt2101.this, mIngoreBtn, templateGdt, ContainerGdt2101.this);
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    // A tap on the card body only reports and forwards the click for non-app ads;
                    // app ads react only to the progress button.
                    if (!templateGdt.isApp) {
                        ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                        NativeADDataRef nativeADDataRef = templateGdt.getNativeAd();
                        if (nativeADDataRef != null) {
                            nativeADDataRef.onClicked(ContainerGdt2101.this);
                        }
                    }
                }
            });
        }

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    // The progress button always reports the click and forwards it to the native
                    // ad, whether or not the ad is an app.
                    ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                    NativeADDataRef nativeADDataRef = templateGdt.getNativeAd();
                    if (nativeADDataRef != null) {
                        nativeADDataRef.onClicked(ContainerGdt2101.this);
                    }
                }
            });
        }
    }

    private void updateTextInUi() {
        // Status callbacks may arrive off the handler's thread, so the text refresh is posted
        // instead of run directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

        if (DEBUG) {
            Log.d(TAG, "onADStatusChanged");
        }
        // Callbacks for any ad other than this card's current one are ignored, so only the
        // matching card redraws its button.
        NativeADDataRef currentAd = templateGdt.getNativeAd();
        if (currentAd == null) {
            return;
        }
        if (!currentAd.equals(nativeADDataRef)) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "onADStatusChanged real");
        }
        updateTextInUi();
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, int i) {
        if (DEBUG) {
            Log.d(TAG, "onADError");
        }
    }

    private void updateThemeColor() {

        // Each color below starts from a fixed default and is replaced by the theme color only
        // when the theme returns non-zero; zero means the theme gives no color for this scene.
        int appAdcolor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawable);
        // Same 4 dp corner shape as the background, with the extra color and true flag used for
        // the progress fill.
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progressDrawable);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if (appAdcolor != 0) {
            mAppProgress.setTextColor(appAdcolor);
            Drawable drawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdcolor, 0, false);
            mAppProgress.setBackgroundDrawable(drawable1);
            Drawable progressDrawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdcolor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progressDrawable1);
        }


        int niginxColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));

        if (niginxColor != 0) {
            mType.setTextColor(niginxColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), niginxColor, 0, false));
        }

        // Title and description use separate theme lookups (second-level and title colors) with
        // their own gray defaults.
        int appnameColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (appnameColor != 0) {
            mAppName.setTextColor(appnameColor);
        }
        int desColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (desColor != 0) {
            mAppShortDesc.setTextColor(desColor);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        // Returns null before the first bind, since templateGdt is only set in updateView.
        return templateGdt;
    }

    //忽略理由
    @Override
    public void onIgnoreClick(List<String> reasons) {

        // The ignore reasons are reported before the template is passed on to
        // ActionJump.actionIngore.
        ApullSdkReportManager.reportGdtIgnore(getContext(), templateGdt, reasons);
        ActionJump.actionIngore(templateGdt);
    }

    @Override
    public void onThemeChanged() {
        // Re-applies every color for the new sceneTheme; text and image are left as they are.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Reloads the large image through the same path as a bind; nothing happens when the URL is
        // empty.
        updateImage();
    }

    /**
     * Both click handlers share mLastClick, so a tap on either one blocks the other for 500 ms.
     * With clicks at 1000 and 1300 ms uptime, the second is dropped because the gap of 300 ms is
     * under 500, and mLastClick stays 1000; a click at 1600 (gap 600) is accepted.
     */
    private boolean isClickTooFast() {
        long currentClick = SystemClock.uptimeMillis();
        if (Math.abs(currentClick - mLastClick) < mClickInterval) {
            return true;
        }
        // The time is stored only for accepted clicks, so a run of rapid taps cannot push the
        // window forward forever.
        mLastClick = currentClick;
        return false;
    }

    private long mClickInterval = 500;
    /**
     * Starts at 0, and uptime counts from boot, so the first click is accepted once the device has
     * been up for at least 500 ms.
     */
    private long mLastClick;


}

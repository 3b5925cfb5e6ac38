/*
 * Shows one native ad from a TemplateGdt as a card with a large image, name, description, type
 * label and a progress-style action button, built on ContainerBase. initView inflates the layout
 * and caches its child views, and updateView binds a new model: it fills text and image, wires
 * click handlers, applies theme colors, registers with GdtStatusManager and reports exposure to
 * the ad object. Status callbacks for the bound ad re-run updateText through the shared Handler,
 * so the button label follows the ad's app status and download progress. Root and button clicks
 * share one debounce, and the ignore button opens a popup whose choice comes back through
 * onIgnoreClick.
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

public class ContainerGdt2103 extends ContainerBase implements GdtStatusSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerGdt2101";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Static, so every instance posts to the same Handler; a no-argument Handler binds to the
     * looper of the thread that loads this class.
     */
    private static Handler mHandler = new Handler();

    /**
     * The model currently bound; updateView compares against it by identity to skip re-binding the
     * same instance.
     */
    private TemplateGdt templateGdt;

    private ViewGroup mRoot;

    private ImageView mLargeImage;

    private TextView mAppShortDesc;

    private TextView mType;

    private TextView mAppName;

    private View mIngoreBtn;

    private TextProgressBar mAppProgress;

    /**
     * Uptime in milliseconds of the last click that was accepted; only isClickTooFast writes it.
     */
    private long mLastClick;

    private long mClickInterval = 500;

    public ContainerGdt2103(Context context, TemplateBase model) {
        super(context, model);
    }

    public ContainerGdt2103(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerGdt2103(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase model) {
        // The layout and view ids belong to the 2101 template; all child references below must be
        // found after this inflate or they stay null.
        inflate(getContext(), R.layout.newssdk_container_gdt_2101, this);
        mRoot = findViewById(R.id.root_layout_2101);
        mLargeImage = findViewById(R.id.gdtunion_large_image_2101);
        mAppShortDesc = findViewById(R.id.gdtunion_short_desc_2101);
        mType = findViewById(R.id.gdtunion_type_2101);
        mAppName = findViewById(R.id.gdtunion_name_2101);
        mIngoreBtn = findViewById(R.id.gdtunion_ignore_2101);
        mAppProgress = findViewById(R.id.gdtunion_progress_2101);
    }

    @Override
    public void updateView(TemplateBase model) {
        // Null, non-TemplateGdt and already-bound models all return early, so binding the same
        // model again neither re-registers for status nor reports a second exposure.
        if (model == null) {
            return;
        }
        if (!(model instanceof TemplateGdt)) {
            return;
        }
        if (model == templateGdt) {
            return;
        }
        // A bind may follow an earlier setVisibility call, so the view is made visible again
        // before the new model is drawn.
        setVisibility(View.VISIBLE);
        this.templateGdt = (TemplateGdt) model;
        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();
        // Registration comes after the first updateText so status callbacks arriving later only
        // refresh a view that already holds this model.
        GdtStatusManager.register(this);
        NativeADDataRef data = templateGdt.getNativeAd();
        if (data != null) {
            data.onExposured(this);
        }
    }

    private void updateText() {
        // Desc and title are set only when non-empty, so an empty value leaves whatever text the
        // view already shows.
        if (mAppShortDesc != null && !TextUtils.isEmpty(templateGdt.desc)) {
            mAppShortDesc.setText(templateGdt.desc);
        }
        if (mAppName != null && !TextUtils.isEmpty(templateGdt.title)) {
            mAppName.setText(templateGdt.title);
        }
        if (mType != null) {
            // Horizontal padding of 3dp with a negative 0.5dp on top and bottom pulls the label
            // text slightly tighter vertically.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }
        NativeADDataRef data = templateGdt.getNativeAd();
        if (data != null) {
            // Non-app ads always show the jump label; only app ads read the app status below.
            if (!templateGdt.isApp) {
                if (DEBUG) {
                    Log.d(TAG, "is not app");
                }
                mAppProgress.setText(getContext().getString(R.string.newssdk_gdt_jump), 0);
            } else {
                // Each known status code picks one label; code 4 shows the progress number, e.g.
                // progress 37 gives the text 37% and a bar filled to 37, and any unlisted code
                // falls back to the jump label.
                int status = data.getAPPStatus();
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
                    mAppProgress.setText(data.getProgress() + "%", data.getProgress());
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
        if (mLargeImage != null && !TextUtils.isEmpty(templateGdt.imgUrl)) {
            // The template's scene and subscene are passed to the image loader along with the
            // default banner options.
            ImageLoaderWrapper.getInstance().displayImage(templateGdt.imgUrl, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);
        }
    }

    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Visibility is reset to VISIBLE first so a recycled view that hid the button for an
            // earlier model shows it again unless this model forces it hidden.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (templateGdt.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This container is passed both as the anchor owner and as the IgnoreListener,
                    // so the user's choice ends in onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerGdt2103.this, mIngoreBtn, templateGdt, ContainerGdt2103.this);
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Root and button clicks share mLastClick, so a tap on one right after a tap
                    // on the other is dropped as well.
                    if (isClickTooFast()) {
                        return;
                    }
                    // The click is reported to the SDK report manager before the ad object handles
                    // it.
                    ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                    NativeADDataRef data = templateGdt.getNativeAd();
                    if (data != null) {
                        data.onClicked(ContainerGdt2103.this);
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
                    ApullSdkReportManager.reportGdtClick(getContext(), templateGdt);
                    NativeADDataRef data = templateGdt.getNativeAd();
                    if (data != null) {
                        data.onClicked(ContainerGdt2103.this);
                    }
                }
            });
        }
    }

    private void updateTextInUi() {
        // Defers updateText to the shared Handler's thread instead of running it inside the status
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        });
    }

    @Override
    public void onADStatusChanged(NativeADDataRef data) {
        if (DEBUG) {
            Log.d(TAG, "onADStatusChanged");
        }
        NativeADDataRef cur = templateGdt.getNativeAd();
        if (cur != null) {
            // Status changes for other ads are ignored; only a callback whose ad equals the bound
            // one refreshes the label.
            if (cur.equals(data)) {
                if (DEBUG) {
                    Log.d(TAG, "onADStatusChanged real");
                }
                updateTextInUi();
            }
        }
    }

    @Override
    public void onADError(NativeADDataRef data, int error) {
        if (DEBUG) {
            Log.d(TAG, "onADError");
        }
    }

    private void updateThemeColor() {

        // Each block sets a default color first and then overrides it when the theme returns a
        // non-zero color, so zero means the theme has no color for that slot.
        int themeAppAdColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawable);
        // The progress drawable uses the same base color as the background plus an overlay color,
        // with the last flag set, unlike the plain background drawable.
        Drawable progress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(progress);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if (themeAppAdColor != 0) {
            mAppProgress.setTextColor(themeAppAdColor);
            Drawable drawable2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeAppAdColor, 0, false);
            mAppProgress.setBackgroundDrawable(drawable2);
            Drawable progress2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), themeAppAdColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(progress2);
        }

        // Reads the same theme color as themeAppAdColor, so the type label and the action button
        // follow one color.
        int themeAppType = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        Drawable drawable3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false);
        mType.setBackgroundDrawable(drawable3);
        if (themeAppType != 0) {
            mType.setTextColor(themeAppType);
            Drawable d = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), themeAppType, 0, false);
            mType.setBackgroundDrawable(d);
        }

        // The app name takes the theme's second-level color, with a fixed gray when the theme
        // gives none.
        int themeAppSource = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (themeAppSource != 0) {
            mAppName.setTextColor(themeAppSource);
        }

        int themeTitleColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mAppShortDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (themeTitleColor != 0) {
            mAppShortDesc.setTextColor(themeTitleColor);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateGdt;
    }

    @Override
    public void onIgnoreClick(List<String> ids) {
        // Reports the ignore with the ids chosen in the popup, then hands the model to
        // ActionJump.actionIngore.
        ApullSdkReportManager.reportGdtIgnore(getContext(), templateGdt, ids);
        ActionJump.actionIngore(templateGdt);
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // The enable flag is not read; the image is simply reloaded through updateImage.
        updateImage();
    }

    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        // With a 500 ms interval, if the last accepted click was at 1000 then a click at 1300
        // gives 300 and is rejected without moving mLastClick, while one at 1600 gives 600 and is
        // accepted.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}

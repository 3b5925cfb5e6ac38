/*
 * Renders an ADX ad card with a title or app name, description, large image and type label, and
 * for download ads a progress button that starts, pauses, cancels or opens an app. updateView
 * binds a TemplateAdx once per distinct template object, syncs its status with whether the package
 * is installed, then applies theme colours, text, image and click listeners, and tells the native
 * ad it was shown. Clicks go through TorchNativeAd.onAdClick, whose callback chooses a web jump or
 * the download flow. Download and install events arrive through the listeners registered in
 * initView; each writes a status code into the shared TemplateAdx and reposts updateText, whose
 * switch turns that code into button text and progress.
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
import com.qihoo360.newssdk.apull.control.sync.MvDownloadStatusManager;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ActionCallBack;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.download.DownloadUtils;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertDialogPopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the card view, the listener for both download-event families and the ignore-popup
 * listener; mTemplateAdx.status is the one state that the click handlers, the event callbacks and
 * updateText all read or write.
 */
public class ContainerAdx2203 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerAdx2203";

    /**
     * Read once when the class loads, so debug logging follows the SDK flag as it was at that
     * moment.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Null until the first updateView with a TemplateAdx; getTemplate returns this field.
     */
    private TemplateAdx mTemplateAdx;

    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;

    private View mIngoreBtn;

    /**
     * Shared by every instance; the no-argument constructor binds it to the Looper of the thread
     * that first loads this class, so updateTextInUi posts always run there, whatever thread a
     * download event arrives on.
     */
    private static Handler mHandler = new Handler();

    private ViewGroup mRoot;

    private TextView mAppName;
    private TextProgressBar mAppProgress;

    /**
     * Minimum gap in milliseconds between accepted clicks; isClickTooFast compares against it for
     * both the card and the progress button.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted click; starts at 0, so the first click is accepted as long as
     * the device has been up longer than mClickInterval.
     */
    private long mLastClick;

    public ContainerAdx2203(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerAdx2203(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerAdx2203(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this container itself, so the ids below are looked up in the inflated
        // layout.
        inflate(getContext(), R.layout.newssdk_container_adx_2203, this);
        mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_2203);
        mTitle = (TextView) findViewById(R.id.mvsdk_title_2203);
        mDesc = (TextView) findViewById(R.id.mvsdk_desc_2203);
        mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_2203);
        mType = (TextView) findViewById(R.id.mvsdk_type_2203);

        mIngoreBtn = findViewById(R.id.mvsdk_ignore_2203);


        mAppName = (TextView) findViewById(R.id.mvsdk_appname_2203);
        mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_2203);

        // Registers with only one of the two status managers, so only one family of download
        // callbacks (downloadid-based or key-based) is expected for a given SDK setting.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        } else {
            MvDownloadStatusManager.register(this);
        }
    }

    @Override
    public void updateView(TemplateBase template) {

        // Compares by reference: rebinding the same template object does nothing, so its status is
        // not re-read; a different object, even with equal content, is bound fully again.
        if (template != null && template instanceof TemplateAdx && template != mTemplateAdx) {
            setVisibility(VISIBLE);
            this.mTemplateAdx = (TemplateAdx) template;
            // action type 2: the ad is an app download
            if (mTemplateAdx.actionType == 2) {


                mTitle.setVisibility(GONE);
                mAppName.setVisibility(VISIBLE);

                mAppProgress.setVisibility(VISIBLE);

                // Promotes the status to 12 (shown as the open-app button) whenever the package is
                // already installed, regardless of any earlier download state.
                if (!TextUtils.isEmpty(mTemplateAdx.app_pkg) && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                    mTemplateAdx.status = 12;
                }

                // Runs after the promotion so it only catches a stale 12 left from an earlier
                // binding when the app has since been uninstalled, dropping it back to 1 (the
                // download button). With an empty app_pkg neither check applies and the status is
                // kept.
                if (mTemplateAdx.status == 12 && !TextUtils.isEmpty(mTemplateAdx.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                    mTemplateAdx.status = 1;
                }
            } else {
                mTitle.setVisibility(VISIBLE);
                mAppName.setVisibility(GONE);

                mAppProgress.setVisibility(GONE);
            }

            // Order matters: updateThemeColor sets the default progress drawable and text colour,
            // and updateText then overrides them for statuses 9 to 12; reversing the calls would
            // hide that styling.
            updateThemeColor();
            updateText();
            updateImage();
            addClickListener();

            // Called on every new binding, including when a recycled container is bound to a
            // different template.
            TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
            if (nativeAd != null) {
                nativeAd.onAdShowed(this);
            }

        }

    }

    private void addClickListener() {

        if (mIngoreBtn != null) {
            // Shown by default and hidden only when the template forces it, so a recycled view
            // does not keep a previous template's hidden state.
            mIngoreBtn.setVisibility(View.VISIBLE);

            if (mTemplateAdx.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes this container both as the anchor owner and as the IgnoreListener, so
                    // a confirmed ignore comes back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerAdx2203.this, mIngoreBtn, mTemplateAdx, ContainerAdx2203.this);
                }
            });
        }


        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shares mLastClick with the progress button, so a tap on either within 500 ms
                    // of the last accepted tap on either is dropped.
                    if (isClickTooFast()) {
                        return;
                    }
                    // Download ads skip the click report here because startDownloadApp reports the
                    // click once the download actually starts.
                    if (mTemplateAdx.actionType != 2) {
                        ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
                    }

                    TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
                    if (nativeAd != null) {
                        // Does nothing further when the template has no native ad; the callback's
                        // type decides the action, and other types are ignored.
                        nativeAd.onAdClick(null, ContainerAdx2203.this, 3, new ActionCallBack() {
                            @Override
                            public void onAction(int type, JSONObject actionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "root onClick type:" + type + " actionInfo:" + actionInfo);
                                }
                                // type 1: jump to a web page, type 2: download the app
                                if (type == 1) {
                                    if (actionInfo != null) {
                                        mTemplateAdx.updateJumpInfo(actionInfo);
                                        // updateJumpInfo runs first so the jump uses the path and
                                        // data returned by the click rather than the ones bound at
                                        // display time.
                                        ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateAdx.path, mTemplateAdx, null);
                                    }
                                } else if (type == 2) {
                                    if (actionInfo != null) {
                                        mTemplateAdx.updateDownloadInfo(actionInfo);
                                        handleAppClick();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        if (mAppProgress != null) {

            // Unlike the card click, this handler reacts only to the download action and sends no
            // separate click report.
            mAppProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.onAdClick(null, ContainerAdx2203.this, 3, new ActionCallBack() {
                            @Override
                            public void onAction(int type, JSONObject actionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "app onClick type:" + type + " actionInfo:" + actionInfo);
                                }
                                if (type == 2) {
                                    if (actionInfo != null) {
                                        mTemplateAdx.updateDownloadInfo(actionInfo);
                                        handleAppClick();
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // Shows the cancel-download confirmation for downloads in progress, paused or failed.
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    handleAppLongClick();

                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the normal click when the finger lifts.
                    return false;
                }
            });
        }


    }

    /**
     * Used by the download callbacks so updateText, which touches views, runs on the Handler's
     * Looper thread instead of the callback's thread.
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
     * Rebuilds all text from mTemplateAdx; the download callbacks call it through updateTextInUi
     * after each status change.
     */
    private void updateText() {

        // The title fills both the title and app-name views; updateView makes only one of them
        // visible. Empty fields leave the previous text in place.
        if (mTitle != null && !TextUtils.isEmpty(mTemplateAdx.title)) {
            mTitle.setText(mTemplateAdx.title);
        }
        if (mAppName != null && !TextUtils.isEmpty(mTemplateAdx.title)) {
            mAppName.setText(mTemplateAdx.title);
        }

        if (mDesc != null && !TextUtils.isEmpty(mTemplateAdx.desc)) {
            mDesc.setText(mTemplateAdx.desc);
        }

        if (mType != null) {
            // Uses 3 dp horizontal padding and negative 0.5 dp vertical padding to tighten the
            // label's height around its text.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (mAppProgress != null) {
            // Maps the status code to button text and fill; statuses 1, 5, 6 and 7 all show the
            // download label with an empty bar, and a code outside 1 to 12 leaves the button
            // unchanged.
            switch (mTemplateAdx.status) {
                case 1:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    // Shows the stored percentage both as text and as the fill, e.g. progress 42
                    // gives "42%" with the bar at 42.
                    mAppProgress.setText(mTemplateAdx.progress + "%", mTemplateAdx.progress);
                    break;
                case 4:
                    // Keeps the last progress value so a paused bar stays partly filled beside the
                    // resume label.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), mTemplateAdx.progress);
                    break;
                case 5:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), mTemplateAdx.progress);
                    // Statuses 9 to 12 replace the themed progress drawable and text colour set by
                    // updateThemeColor with a fixed solid fill and common_font_color_7.
                    Drawable stylingDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(stylingDrawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), mTemplateAdx.progress);
                    Drawable stylingDrawable2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(stylingDrawable2);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), mTemplateAdx.progress);
                    Drawable stylingDrawable3 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(stylingDrawable3);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), mTemplateAdx.progress);
                    Drawable stylingDrawable4 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(stylingDrawable4);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
            }
        }

    }

    /**
     * Skips loading when the template has no content image, leaving whatever the view already
     * shows; scene and subscene come from the bound template.
     */
    private void updateImage() {
        if (mLargeImage != null && !TextUtils.isEmpty(mTemplateAdx.contentimg)) {
            ImageLoaderWrapper.getInstance().displayImage(mTemplateAdx.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);

        }
    }

    /**
     * For every view it first applies a default colour and then, if the theme supplies a non-zero
     * colour, replaces it; 0 from ThemeColorUtil means the theme has none.
     */
    private void updateThemeColor() {
        int color = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        {
            // Relies on initView having bound all views, since none is null-checked here.
            mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
            Drawable pasuedDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0, false);
            mAppProgress.setBackgroundDrawable(pasuedDrawable);

            // The last argument true makes this drawable the progress fill, while the one above
            // with false is the button background; both share the same 4 dp corner.
            Drawable stylingDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(stylingDrawable);

            mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

            if (color != 0) {
                mAppProgress.setTextColor(color);
                pasuedDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, 0, false);
                mAppProgress.setBackgroundDrawable(pasuedDrawable);

                stylingDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, Color.parseColor("#14000000"), true);
                mAppProgress.setProgressDrawable(stylingDrawable);
            }
        }

        // Same lookup as above, repeated for the type label so it matches the progress button's
        // accent.
        int prioridyColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        if (prioridyColor != 0) {
            mType.setTextColor(prioridyColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), prioridyColor, 0, false));
        }

        // App name and title take the second-level theme colour, while the description takes the
        // title colour.
        int mod = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (mod != 0) {
            mAppName.setTextColor(mod);
        }

        mod = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (mod != 0) {
            mDesc.setTextColor(mod);
        }

        mod = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (mod != 0) {
            mTitle.setTextColor(mod);
        }


    }

    /**
     * Reports the chosen reasons before ActionJump.actionIngore, so the report is made with the
     * template still in place.
     */
    @Override
    public void onIgnoreClick(List<String> reasons) {
        ApullSdkReportManager.reportAdxIgnore(getContext(), mTemplateAdx, reasons);
        ActionJump.actionIngore(mTemplateAdx);
    }

    @Override
    public void onThemeChanged() {
        // Only recolours; text and status styling are not rebuilt here.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean isTextMode) {
        updateImage();
    }


    /**
     * Validates the template, re-syncs status with install state, then dispatches on status;
     * status 10 and unknown codes do nothing.
     */
    private void handleAppClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // All four fields are required; if any is empty the click is logged and dropped without
        // changing status.
        if (TextUtils.isEmpty(mTemplateAdx.app_md5) || TextUtils.isEmpty(mTemplateAdx.app_name) || TextUtils.isEmpty(mTemplateAdx.app_pkg) || TextUtils.isEmpty(mTemplateAdx.path)) {
            Log.e(TAG, "handleAppClick args wrong");
            return;
        }

        // Repeats the install check from updateView because the app may have been installed or
        // removed since the card was bound.
        if (!TextUtils.isEmpty(mTemplateAdx.app_pkg) && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
            mTemplateAdx.status = 12;
        }

        if (mTemplateAdx.status == 12 && !TextUtils.isEmpty(mTemplateAdx.app_pkg) && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
            mTemplateAdx.status = 1;
        }

        // Start or restart for idle, paused, canceled, failed or finished states; 2 and 3 pause;
        // 12 launches the app.
        if (mTemplateAdx.status == 1 || mTemplateAdx.status == 4 ||
                mTemplateAdx.status == 5 || mTemplateAdx.status == 6 || mTemplateAdx.status == 7
                || mTemplateAdx.status == 8 || mTemplateAdx.status == 9 || mTemplateAdx.status == 11) {
            startDownloadAppWithTips();
        } else if (mTemplateAdx.status == 2 || mTemplateAdx.status == 3) {
            pauseDownloadApp();
        } else if (mTemplateAdx.status == 12) {
            openApp();
        }


    }

    /**
     * Offers cancellation only for statuses 2, 3, 4 and 7; other states ignore the long press.
     */
    private void handleAppLongClick() {

        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (TextUtils.isEmpty(mTemplateAdx.app_md5) || TextUtils.isEmpty(mTemplateAdx.app_name) || TextUtils.isEmpty(mTemplateAdx.app_pkg) || TextUtils.isEmpty(mTemplateAdx.path)) {
            Log.e(TAG, "handleAppLongClick args wrong");
            return;
        }

        if (mTemplateAdx.status == 2 || mTemplateAdx.status == 3 ||
                mTemplateAdx.status == 4 || mTemplateAdx.status == 7) {
            String title = getContext().getString(R.string.tips_title);
            // The app name is formatted into the confirmation text; only OK cancels, the cancel
            // button just closes the dialog.
            String content = getContext().getString(R.string.tips_body_cancel_download, mTemplateAdx.app_name);

            AlertDialogPopupWindow window = new AlertDialogPopupWindow(getContext(), title, content, new AlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            // Any failure while showing the popup is swallowed, and then no cancellation happens.
            try {
                window.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }

        }

    }

    /**
     * No network gives a toast and no download; a non-Wi-Fi connection asks for confirmation
     * first; Wi-Fi starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);

                AlertDialogPopupWindow window = new AlertDialogPopupWindow(getContext(), title, content, new AlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    window.showAtLocation(this, Gravity.CENTER, 0, 0);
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
     * Reports the click and shows a toast; the status is not changed here but by the download
     * callbacks that follow.
     */
    private void startDownloadApp() {
        ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);

        // Without custom download support only the report and toast happen here.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), mTemplateAdx);
        }

        try {
            // The toast text embeds the app name; any failure to build or show it is ignored so it
            // cannot stop the download request above.
            String title = getContext().getResources().getString(R.string.newssdk_app_start_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors startDownloadApp: report, pause through ApullDownloadUtil only with custom download
     * support, then a toast; status changes come from the callbacks.
     */
    private void pauseDownloadApp() {

        ApullSdkReportManager.reportAdxPaused(getContext(), mTemplateAdx);


        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateAdx);
        }


        try {
            String title = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Called only from the long-press confirmation; reports, cancels under custom download
     * support, then shows a toast.
     */
    private void cancelDownloadApp() {

        ApullSdkReportManager.reportAdxCanceled(getContext(), mTemplateAdx);


        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateAdx);
        }


        try {
            String title = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }


    protected void openApp() {

        // Checks the launch intent before reporting, so an installed package with no launcher
        // activity is neither reported nor started.
        if (getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg) == null) {
            Log.e(TAG, "openApp no launch intent package_name:" + mTemplateAdx.app_pkg);
            return;
        }

        ApullSdkReportManager.reportAdxOpened(getContext(), mTemplateAdx);

        if (NewsSDK.isSupportCustomMvadDownload()) {

            // Any exception is swallowed. A package that has no launcher activity is logged and
            // skipped above, before the open is reported.
            try {
                // Under custom download support the activation is passed to DownloadUtils before
                // launching; the launch itself is the same in both branches.
                DownloadUtils.onApkActived(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);

                Intent it = new Intent();
                PackageManager pm = getContext().getPackageManager();

                it = pm.getLaunchIntentForPackage(mTemplateAdx.app_pkg);

                // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP with
                // RESET_TASK_IF_NEEDED brings an existing task to its root.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(it);
                Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e) {
            }
        } else {
            try {
                Intent it = new Intent();
                PackageManager pm = getContext().getPackageManager();
                it = pm.getLaunchIntentForPackage(mTemplateAdx.app_pkg);

                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(it);
                Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Download events matched by downloadid: each ignores empty ids and ids of other ads, sets the
     * status, reposts the text and may forward the event to DownloadUtils.
     */
    @Override
    public void onDownload(String downloadid) {

        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {

            // Sets status 1, so the button shows the download label with an empty bar until the
            // first progress event.
            mTemplateAdx.status = 1;

            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownload downloadid:" + downloadid);
            }

            DownloadUtils.onDownloadStarted(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);
        }

    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 3 with the new percentage; the same value goes to DownloadUtils for
            // reporting.
            mTemplateAdx.status = 3;
            mTemplateAdx.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid + " progress:" + progress);
            }
            DownloadUtils.onDownloadProgress(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, progress);
        }

    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 8 shows the install label; only this event and onApkInstalled also send an
            // SDK report.
            mTemplateAdx.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }

            DownloadUtils.onDownloadCompleted(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);

            ApullSdkReportManager.reportAdxDownloaded(getContext(), mTemplateAdx);

        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errorType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 7 lets a later click restart the download and a long press offer
            // cancellation; errorType is forwarded unchanged.
            mTemplateAdx.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
            DownloadUtils.onDownloadError(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, errorType, "");
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 4 shows the resume label and makes the next click restart the download.
            mTemplateAdx.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }

        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 5 returns the button to the download label with an empty bar.
            mTemplateAdx.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Statuses 9 and 10 both use the fixed solid styling; only 9 accepts a click, which
            // restarts the download flow.
            mTemplateAdx.status = 9;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 10;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int type) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Also stores the install type in iType, then sends the install to DownloadUtils and
            // to the SDK report.
            mTemplateAdx.status = 12;
            mTemplateAdx.iType = type;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
            DownloadUtils.onApkInstalled(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);

            ApullSdkReportManager.reportAdxInstalled(getContext(), mTemplateAdx);

        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            // Status 11 shows the install label, and a click on it starts the download flow again.
            mTemplateAdx.status = 11;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Key-matched events set the same status codes as their downloadid counterparts but send no
     * DownloadUtils calls or SDK reports.
     */
    @Override
    public void onApkDownloadStart(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadStart key:" + key);
            }

        }

    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 3;
            // Stores the percentage like onProgressUpdate so updateText can show it, e.g. 75 gives
            // "75%".
            mTemplateAdx.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
            }
        }
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 4;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadPaused key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadFailed(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 7;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadFailed key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 1;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadContinued key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 8;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCompleted key:" + key);
            }
        }
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 5;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkDownloadCanceled key:" + key);
            }
        }
    }

    @Override
    public void onApkInstallCompleted(String key, String action) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            // Status 12 shows the open label; the action argument is not used.
            mTemplateAdx.status = 12;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onApkInstallCompleted key:" + key);
            }

        }

    }

    /**
     * Returns the bound TemplateAdx, or null before the first updateView; updateImage reads scene
     * values through it.
     */
    @Override
    public TemplateBase getTemplate() {
        return mTemplateAdx;
    }


    /**
     * Accepts a click only when at least mClickInterval has passed since the last accepted one;
     * rejected clicks do not move mLastClick.
     */
    private boolean isClickTooFast() {
        boolean isTooFast = false;
        long currentUptimeMillis = SystemClock.uptimeMillis();

        // abs keeps the result non-negative even if mLastClick were ahead of the clock.
        long interval = Math.abs(currentUptimeMillis - mLastClick);

        // E.g. last accepted at 9700 ms: a click at 10000 (gap 300) is rejected, one at 10300 (gap
        // 600) is accepted and becomes the new reference.
        if (interval < mClickInterval) {
            isTooFast = true;
        } else {
            mLastClick = currentUptimeMillis;
        }

        return isTooFast;
    }
}

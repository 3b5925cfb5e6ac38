/*
 * Renders one ADX ad card with a title, description, large image, type label, ignore button and a
 * progress button, and keeps that button in step with the download state stored in
 * TemplateAdx.status. initView inflates the layout and registers the view with one of two download
 * status managers, chosen by NewsSDK.isSupportCustomMvadDownload(). updateView binds a new
 * template, reconciles its status with whether the package is installed, and applies theme, text,
 * image and click listeners. Taps go through the template's TorchNativeAd, whose callback leads
 * either to a web jump or to handleAppClick, which starts, pauses or opens the app depending on
 * the status. Download and install callbacks, matched by downloadid or key, rewrite the shared
 * template's status and progress and repaint the button through a static Handler.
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

public class ContainerAdx2204 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface,
        ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerAdx2204";
    /**
     * Read once when the class loads, so a later change to the SDK debug flag does not affect
     * logging here.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Filled once by initView; the lookup casts to LinearLayout, so the layout root must be a
     * LinearLayout or initView throws ClassCastException.
     */
    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;
    /**
     * Shows the status label and progress, and is the tap and long-press target for download
     * actions.
     */
    private TextProgressBar mAppProgress;
    /**
     * Shown for every bound template unless forceHideIgnoreButton is set.
     */
    private View mIngoreBtn;

    /**
     * The currently bound template, null until the first updateView with a TemplateAdx. Its status
     * and progress are written by updateView, handleAppClick and the download callbacks, and
     * updateText renders from them.
     */
    private TemplateAdx mTemplateAdx;
    /**
     * Static, so every instance posts to the same Handler, which is created when the class is
     * first loaded and bound to that thread's Looper.
     */
    private static Handler mHandler = new Handler();

    public ContainerAdx2204(Context context, TemplateBase entry) {
        super(context, entry);
    }

    public ContainerAdx2204(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerAdx2204(Context context, AttributeSet attrs, int res) {
        super(context, attrs, res);
    }

    @Override
    public void initView(TemplateBase entry) {
        // Inflates with this view as the parent, so the ids below are found inside the inflated
        // layout.
        inflate(getContext(), R.layout.newssdk_container_adx_2204, this);

        mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_2204);
        mTitle = (TextView) findViewById(R.id.mvsdk_title_2204);
        mDesc = (TextView) findViewById(R.id.mvsdk_desc_2204);
        mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_2204);
        mType = (TextView) findViewById(R.id.mvsdk_type_2204);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_2204);
        mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_2204);
        // Registration decides which manager can deliver status callbacks to this view; only one
        // of the two is used per process setting.
        if (NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        } else {
            MvDownloadStatusManager.register(this);
        }
    }

    @Override
    public void updateView(TemplateBase entry) {
        // Null, non-TemplateAdx entries and the same instance already shown (reference comparison)
        // are skipped, so repeated calls with one template do not re-run onAdShowed or re-attach
        // listeners.
        if (entry != null && entry instanceof TemplateAdx && entry != mTemplateAdx) {
            setVisibility(View.VISIBLE);
            mTemplateAdx = (TemplateAdx) entry;
            // Only actionType 2 shows the progress button; for other types it is GONE, though
            // updateText still sets its label.
            if (mTemplateAdx.actionType == 2) {
                mAppProgress.setVisibility(View.VISIBLE);
                // Reconciles the stored status with the device: an installed package forces 12,
                // the state that shows the open label, and a stored 12 whose package is missing
                // falls back to 1. Example: status 3 with the package installed becomes 12; status
                // 12 after the app was removed becomes 1.
                if (!TextUtils.isEmpty(mTemplateAdx.app_pkg)
                        && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                    mTemplateAdx.status = 12;
                }
                if (mTemplateAdx.status == 12
                        && !TextUtils.isEmpty(mTemplateAdx.app_pkg)
                        && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                    mTemplateAdx.status = 1;
                }
            } else {
                mAppProgress.setVisibility(View.GONE);
            }
            // Theme colors are applied before updateText because updateText's cases 9 to 12
            // replace the progress drawable and text color set here; the reverse order would lose
            // those.
            updateThemeColor();
            updateText();
            updateImage();
            addClickListener();
            // Reported as shown once per newly bound template, after all views are filled.
            TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
            if (nativeAd != null) {
                nativeAd.onAdShowed(this);
            }
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateAdx;
    }

    /**
     * Download callbacks use this instead of updateText so the repaint runs on the Handler's
     * thread. Status is read when the Runnable runs, not when it is posted, so several quick
     * callbacks may all paint the latest state.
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
     * An empty title or desc leaves the previous text in place rather than clearing it.
     */
    private void updateText() {
        if (mTitle != null && !TextUtils.isEmpty(mTemplateAdx.title)) {
            mTitle.setText(mTemplateAdx.title);
        }

        if (mDesc != null && !TextUtils.isEmpty(mTemplateAdx.desc)) {
            mDesc.setText(mTemplateAdx.desc);
        }

        // 3dp horizontal padding with a negative 0.5dp top and bottom tightens the label
        // vertically.
        if (mType != null) {
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f),
                    DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        // The second setText argument is the bar progress. Statuses 1, 5, 6 and 7 show the
        // download label at 0, 2 shows "0%", 3 shows the percent, e.g. progress 42 gives "42%"
        // with the bar at 42, and 4 shows the resume label at the saved progress. A status outside
        // 1 to 12 leaves the button unchanged.
        if (mAppProgress != null) {
            Drawable drawable = null;
            switch (mTemplateAdx.status) {
                case 1: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 2: {
                    mAppProgress.setText("0%", 0);
                    break;
                }
                case 3: {
                    mAppProgress.setText(mTemplateAdx.progress + "%", mTemplateAdx.progress);
                    break;
                }
                case 4: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), mTemplateAdx.progress);
                    break;
                }
                case 5: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 6: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 7: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 8: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                }
                // Cases 9 to 12 also swap in another progress drawable and text color, which stay
                // until updateThemeColor runs again from updateView or onThemeChanged.
                case 9: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),
                            mTemplateAdx.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                case 10: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing),
                            mTemplateAdx.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                case 11: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),
                            mTemplateAdx.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
                // In this state handleAppClick routes taps to openApp.
                case 12: {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), mTemplateAdx.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
                    break;
                }
            }
        }
    }

    private void updateImage() {
        // Skipped when contentimg is empty, so the previous image stays; the load uses the banner
        // options and the template's scene and subscene.
        if (mLargeImage != null && !TextUtils.isEmpty(mTemplateAdx.contentimg)) {
            ImageLoaderWrapper.getInstance()
                    .displayImage(mTemplateAdx.contentimg,
                            mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);
        }
    }

    /**
     * Uptime of the last accepted click, shared by the root and progress button listeners; starts
     * at 0.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    private long mClickInterval = 500;

    /**
     * Runs on every bind; each listener reads mTemplateAdx at click time, so it acts on whatever
     * template is bound when tapped.
     */
    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Reset to VISIBLE first so a button hidden for an earlier template shows again unless
            // this one forces it hidden.
            mIngoreBtn.setVisibility(View.VISIBLE);

            if (mTemplateAdx.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes this view as the IgnoreListener, so a confirmed choice of reasons
                    // ends in onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerAdx2204.this, mIngoreBtn,
                            mTemplateAdx, ContainerAdx2204.this);
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Debounce shared with the progress button: a tap within 500 ms of the last
                    // accepted tap on either view is dropped.
                    if (isClickTooFast()) {
                        return;
                    }

                    // For actionType 2 no click is reported here; startDownloadApp reports it when
                    // a download is started.
                    if (mTemplateAdx.actionType != 2) {
                        ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
                    }

                    // Without a native ad the tap does nothing more. Otherwise the ad's callback
                    // decides: type 1 refreshes jump info and opens the web view, type 2 stores
                    // download info and runs handleAppClick, and any other type or a null
                    // actionInfo is ignored.
                    TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.onAdClick(null, ContainerAdx2204.this, 3, new ActionCallBack() {
                            @Override
                            public void onAction(int type, JSONObject actionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "root onClick type:" + type + " actionInfo:" + actionInfo);
                                }
                                // type = 1，url 跳转
                                // type = 2，下载，前端跳转
                                if (type == 1 && null != actionInfo) {
                                    mTemplateAdx.updateJumpInfo(actionInfo);
                                    ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateAdx.path,
                                            mTemplateAdx, null);
                                } else if (type == 2 && null != actionInfo) {
                                    mTemplateAdx.updateDownloadInfo(actionInfo);
                                    handleAppClick();
                                }
                            }
                        });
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

                    // Same flow as the root tap, but only callback type 2 is handled, so a type 1
                    // response to a button tap does nothing.
                    TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.onAdClick(null, ContainerAdx2204.this, 3, new ActionCallBack() {
                            @Override
                            public void onAction(int type, JSONObject actionInfo) {
                                if (DEBUG) {
                                    Log.d(TAG, "app onClick type:" + type + " actionInfo:" + actionInfo);
                                }
                                // type = 2，下载，前端跳转
                                if (type == 2 && null != actionInfo) {
                                    mTemplateAdx.updateDownloadInfo(actionInfo);
                                    handleAppClick();
                                }
                            }
                        });
                    }
                }
            });
            mAppProgress.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Consuming the long press when the cancel dialog is offered keeps the normal click
                    // handler from also running.
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * Sets defaults first, then overrides each with the scene theme color when the theme returns
     * non-zero. Example: getThemeAppAdColor returning 0 leaves the progress button and type label
     * in common_font_color_4; any other value replaces text, background and progress colors.
     */
    private void updateThemeColor() {
        int color = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
                getResources().getColor(R.color.common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawable);
        drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
                getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(drawable);

        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if (color != 0) {
            mAppProgress.setTextColor(color);
            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color, 0,
                    false);
            mAppProgress.setBackgroundDrawable(drawable);
            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), color,
                    Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(drawable);
        }

        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3),
                getContext().getResources().getColor(R.color.common_font_color_4), 0, false);
        mType.setBackgroundDrawable(drawable);
        if (color != 0) {
            mType.setTextColor(color);
            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), color, 0,
                    false);
            mType.setBackgroundDrawable(drawable);
        }

        // The description takes the theme title color and the title takes the second-level color,
        // with #2c2c2c and #878787 as the fallbacks.
        color = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            mDesc.setTextColor(color);
        }
        color = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            mTitle.setTextColor(color);
        }
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnableChange) {
        updateImage();
    }

    @Override
    public void onIgnoreClick(List<String> reason) {
        ApullSdkReportManager.reportAdxIgnore(getContext(), mTemplateAdx, reason);
        ActionJump.actionIngore(mTemplateAdx);
    }

    /**
     * Requires app_md5, app_name, app_pkg and path all non-empty, otherwise it only logs. It
     * repeats the install check from updateView because the package may have been installed or
     * removed since binding, then dispatches on status: 1, 4 to 9 and 11 start a download, 2 and 3
     * pause, 12 opens, and 10 or any other value does nothing. Example: status 4 with no package
     * installed starts a download.
     */
    private void handleAppClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        if (!TextUtils.isEmpty(mTemplateAdx.app_md5) && !TextUtils.isEmpty(mTemplateAdx.app_name)
                && !TextUtils.isEmpty(mTemplateAdx.app_pkg) && !TextUtils.isEmpty(mTemplateAdx.path)) {
            if (!TextUtils.isEmpty(mTemplateAdx.app_pkg) && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                mTemplateAdx.status = 12;
            }
            if (mTemplateAdx.status == 12 && !TextUtils.isEmpty(mTemplateAdx.app_pkg)
                    && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
                mTemplateAdx.status = 1;
            }
            if (mTemplateAdx.status == 1
                    || mTemplateAdx.status == 4
                    || mTemplateAdx.status == 5
                    || mTemplateAdx.status == 6
                    || mTemplateAdx.status == 7
                    || mTemplateAdx.status == 8
                    || mTemplateAdx.status == 9
                    || mTemplateAdx.status == 11) {
                startDownloadAppWithTips();
            } else if (mTemplateAdx.status == 2
                    || mTemplateAdx.status == 3) {
                pauseDownloadApp();
            } else if (mTemplateAdx.status == 12) {
                openApp();
            }
        } else {
            Log.e(TAG, "handleAppClick args wrong");
        }
    }

    /**
     * Returns true only when it offers the cancel dialog, for statuses 2, 3, 4 and 7 with all four
     * fields set; every other case returns false and the press is not consumed. OK in the dialog
     * calls cancelDownloadApp; cancel does nothing.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (!TextUtils.isEmpty(mTemplateAdx.app_md5) && !TextUtils.isEmpty(mTemplateAdx.app_name)
                && !TextUtils.isEmpty(mTemplateAdx.app_pkg) && !TextUtils.isEmpty(mTemplateAdx.path)) {
            if (mTemplateAdx.status == 2
                    || mTemplateAdx.status == 3
                    || mTemplateAdx.status == 4
                    || mTemplateAdx.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, mTemplateAdx.app_name);
                AlertDialogPopupWindow popupWindow = new AlertDialogPopupWindow(getContext(), title, body,
                        new AlertDialogPopupWindow.AlertListener() {
                            @Override
                            public void onClickOk() {
                                cancelDownloadApp();
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });
                // Any Throwable from showing the popup is swallowed; the method still returns
                // true.
                try {
                    popupWindow.showAtLocation(ContainerAdx2204.this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
                return true;
            }
        } else {
            Log.e(TAG, "handleAppLongClick args wrong");
        }
        return false;
    }

    /**
     * Three outcomes: no connection shows a toast and starts nothing; a connection that is not
     * Wi-Fi asks for confirmation and downloads only on OK; Wi-Fi starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                AlertDialogPopupWindow popupWindow = new AlertDialogPopupWindow(getContext(), title, body,
                        new AlertDialogPopupWindow.AlertListener() {
                            @Override
                            public void onClickOk() {
                                startDownloadApp();
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });
                // If the popup cannot be shown the exception is swallowed and no download starts.
                try {
                    popupWindow.showAtLocation(ContainerAdx2204.this, Gravity.CENTER, 0, 0);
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
        // Reports the click first; ApullDownloadUtil is asked to download only in custom download
        // mode, otherwise only the report and toast happen here.
        ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), mTemplateAdx);
        }
        try {
            // Any Throwable from building or showing the toast is swallowed, after the download
            // request was already made.
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading,
                    mTemplateAdx.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // Follows startDownloadApp's pattern: report, pause through ApullDownloadUtil in custom
        // mode, then a toast naming the app.
        ApullSdkReportManager.reportAdxPaused(getContext(), mTemplateAdx);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateAdx);
        }
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading,
                    mTemplateAdx.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reached only from the long-press confirmation; same report, utility call and toast pattern
     * as pause.
     */
    private void cancelDownloadApp() {
        ApullSdkReportManager.reportAdxCanceled(getContext(), mTemplateAdx);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateAdx);
        }

        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading,
                    mTemplateAdx.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Protected, so subclasses may override it. In custom mode DownloadUtils.onApkActived is
     * notified before the launch; exceptions from starting the activity are swallowed in both
     * modes.
     */
    protected void openApp() {
        if (getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg) == null) {
            Log.e(TAG, "openApp no launch intent package_name:" + mTemplateAdx.app_pkg);
            return;
        }
        ApullSdkReportManager.reportAdxOpened(getContext(), mTemplateAdx);
        if (NewsSDK.isSupportCustomMvadDownload()) {
            try {
                DownloadUtils.onApkActived(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);
                Intent myIntent = new Intent();
                // A package with no launcher activity is logged and skipped above, before the open
                // is reported.
                myIntent = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
                // NEW_TASK is required because the view's context need not be an Activity;
                // CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing task of the app forward.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(myIntent);
                android.util.Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e) {
            }
        } else {
            // Non-custom mode launches the same way but without the onApkActived notification.
            try {
                Intent myIntent = new Intent();
                myIntent = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(myIntent);
                android.util.Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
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
    public void onDownloadFailed(String downloadid, int errorCode) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
            DownloadUtils.onDownloadError(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, errorCode, "");
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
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
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 12;
            mTemplateAdx.iType = iType;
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
            mTemplateAdx.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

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
    public void onApkInstallCompleted(String key, String info) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 12;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallCompleted key:" + key);
            }
        }
    }

    /**
     * Returns true for a click less than 500 ms after the last accepted one. Rejected clicks do
     * not move mLastClick, so rapid tapping cannot keep extending the block. Example: accepted at
     * 1000, a click at 1300 (gap 300) is dropped and one at 1600 (gap 600) is accepted and becomes
     * the new mark. uptimeMillis is unaffected by wall-clock changes.
     */
    private boolean isClickTooFast() {
        long currentClick = SystemClock.uptimeMillis();
        if ((Math.abs(currentClick - mLastClick) < mClickInterval)) {
            return true;
        } else {
            mLastClick = currentClick;
        }
        return false;
    }

}

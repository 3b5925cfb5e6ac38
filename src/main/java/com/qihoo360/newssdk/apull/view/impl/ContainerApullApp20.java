/*
 * Shows an app-download ad as one large banner image and turns taps into downloads, app launches,
 * detail pages or ad commands, chosen by the first app item's form_type and banner_click.
 * updateView binds a TemplateApullApp, keeps its first app item, runs the once-only report and
 * auto-open check, loads and sizes the image, and then installs the click listeners. initView
 * registers the view with the download status manager, whose callbacks match the download id,
 * rewrite the item's status and re-run that check through a shared Handler. The item's status is
 * the shared state: click handling reads it to pick an action, and once-only flags on the template
 * keep each report from repeating.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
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
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.List;

//应用下载大图
public class ContainerApullApp20 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerApullApp20";
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_IMAGE = 0;
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Shared by every instance; updateTextInUi posts through it so the status check runs on this
     * Handler's looper thread rather than on the thread that delivered the download callback.
     */
    private static Handler mHandler = new Handler();
    /**
     * Template bound by the last accepted updateView; the download callbacks compare against its
     * downloadid.
     */
    private TemplateApullApp templateApullApp;
    /**
     * First entry of the template's app_list; its status field drives every click decision and is
     * rewritten by the download callbacks.
     */
    private ApullAppItem apullAppItem;
    private ViewGroup mRoot;
    private ImageView mLargeImage;
    /**
     * Uptime of the last accepted click, starting at 0; rejected clicks leave it unchanged.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between accepted app clicks, used by isClickTooFast.
     */
    private long mClickInterval = 500;

    public ContainerApullApp20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullApp20(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp20(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflating and registering here means a later updateView can rely on mRoot and
        // mLargeImage already existing and on download callbacks already reaching this view.
        inflate(getContext(), R.layout.newssdk_container_apull_app_20, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_20);
        mLargeImage = (ImageView) findViewById(R.id.app_large_image_20);
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Skips null or foreign templates, and rebinding the same instance, so repeat binds do not
        // reload the image or re-run the once-only checks; app_list must hold at least one item,
        // because get(0) is called without a check.
        if (template == null || !(template instanceof TemplateApullApp) || template == this.templateApullApp) {
            return;
        }
        setVisibility(VISIBLE);
        templateApullApp = (TemplateApullApp) template;
        apullAppItem = templateApullApp.app_list.get(0);
        updateText();
        updateImage();
        // Listeners are reinstalled on each new bind, and they read the fields at click time, so
        // they always act on the current item.
        addClickListener();
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Despite its name, this sets no text; it only performs the once-only side effects that depend
     * on the item's status, and it runs on bind and after every download callback.
     */
    private void updateText() {
        // Status 3 is the value onProgressUpdate sets, so the first progress event counts as a
        // click if no click path has reported yet; the flag is set and the cache refreshed before
        // the reports, so the next call skips this block.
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
        // Status 12 is the value onApkInstalled sets, along with iType; when that iType is 2 and
        // an auto command is present, the command runs once, and auto_opened_in_ui blocks any
        // later call from running it again.
        if (apullAppItem.status == 12 && apullAppItem.iType == 2 && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) && !apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }
    }

    /**
     * Download callbacks only change the status and defer the check to the Handler; updates that
     * arrive several at a time each post their own run, and the flags keep the reports single.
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
        // Image loading failures are swallowed so the height calculation below still runs.
        try {
            if (mLargeImage != null && !TextUtils.isEmpty(apullAppItem.large_image_url)) {
                ImageLoaderWrapper.getInstance().displayImage(apullAppItem.large_image_url, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
            }
        } catch (Throwable e) {

        }
        // Height follows the fill width: with a density of 2, 164 dp is 328 px; a width of 656
        // gives a ratio of 2.0, which is inside the band, so the height is 328; a width of 1080
        // gives about 3.29, so the height is 540, half the width. A ratio of exactly 1.9 or 2.1
        // also takes the half-width branch.
        int mWith = ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null);
        if ((float) mWith / DensityUtil.dip2px(getContext(), 164) >= 2.1f || (float) mWith / DensityUtil.dip2px(getContext(), 164) <= 1.9f) {
            ((LinearLayout.LayoutParams) (mLargeImage.getLayoutParams())).height = mWith / 2;
        } else {
            ((LinearLayout.LayoutParams) (mLargeImage.getLayoutParams())).height = DensityUtil.dip2px(getContext(), 164);
        }
    }

    private void addClickListener() {
        // The container and mRoot get the same handler, so a tap anywhere on the card behaves the
        // same way; form_type 0 is routed by banner_click, form_type 1 runs the ad command, and
        // other values do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        // clicks on the banner are ignored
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
        // Same routing as the container listener above; banner_click values 1 and 4 start the app
        // flow, 2 and 3 open the detail page, and 0 or unknown values do nothing.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apullAppItem.form_type == 0) {
                    if (apullAppItem.banner_click == 0) {
                        // clicks on the banner are ignored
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
    }

    @Override
    public void onIgnoreClick(List<String> tags) {
        // The ignore is reported with the chosen tags before the template is handed to the ignore
        // action.
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, tags);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * The shared click_reported flag means that an ad click, a download start, or the first
     * progress event reports the click at most once per template, whichever comes first.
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
     * Debounced by isClickTooFast; an installed package with filter_type 0 forces status 12 before
     * the branch, so it opens the app even if the stored status was stale.
     */
    private void handleAppClick(int clickType) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        if (!isClickTooFast()) {
            if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname) && apullAppItem.filter_type == 0) {
                apullAppItem.status = 12;
            }
            // These are the values set by the resumed, paused, canceled, failed, finished,
            // install-started and install-failed callbacks (and 1 for a fresh download), so the
            // tap starts or restarts the download.
            if (apullAppItem.status == 1
                    || apullAppItem.status == 4
                    || apullAppItem.status == 5
                    || apullAppItem.status == 6
                    || apullAppItem.status == 7
                    || apullAppItem.status == 8
                    || apullAppItem.status == 9
                    || apullAppItem.status == 11
                    ) {
                startDownloadAppWithTips();
            } else if (apullAppItem.status == 2
                    || apullAppItem.status == 3) {

                // With TYPE_IMAGE, a tap during status 2 or 3 does nothing; only another click
                // type pauses.
                if (clickType != TYPE_IMAGE) {
                    pauseDownloadApp();
                }
            } else if (apullAppItem.status == 12) {
                openApp();
            }
        }
    }

    /**
     * Offers cancellation only for form_type 0 items in statuses 2, 3, 4 or 7; the download is
     * cancelled only after the user confirms in the dialog.
     */
    private void handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (apullAppItem == null) {
            return;
        }
        if (apullAppItem.form_type != 0) {
            return;
        }

        if (apullAppItem.status == 2
                || apullAppItem.status == 3
                || apullAppItem.status == 4
                || apullAppItem.status == 7
                ) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);
            ApullAlertDialogPopupWindow mPopWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            // A failure to show the popup is swallowed, which leaves the download running.
            try {
                mPopWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {

            }
        }
    }

    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        // The detail view is reported before jumping, and unlike the app flow this path has no
        // debounce.
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);
        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    private void startDownloadAppWithTips() {
        // No network shows a toast and starts nothing; on Wi-Fi the download starts at once; on
        // any other connection it starts only after the user confirms.
        if (NetUtil.isConnected(getContext())) {
            if (NetUtil.isWifiConnected(getContext())) {
                startDownloadApp();
            } else {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow mPopWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try {
                    // If the popup cannot be shown, the error is swallowed and no download starts.
                    mPopWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the click here too if no earlier path did, so a download started straight from a tap
     * is counted once.
     */
    private void startDownloadApp() {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }
        // The download is started before the toast, so a failure in building or showing the toast
        // cannot stop it.
        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // Reported at most once per template; later pauses still go through to the download
        // utility.
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Reported at most once per template, like the pause report; unlike the click report, no
        // cache refresh follows.
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
        try {
            String toastTips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
            Toast.makeText(getContext(), toastTips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The item's ad command is tried first; only when applyCmd returns false is the package's
     * launch intent started.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package with no launcher entry; the
                // resulting exception is caught, so nothing opens in that case.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                // NEW_TASK is set because the start comes from a view's context rather than from
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownload(String downloadid) {
        // Every callback first drops empty ids and ids of other templates, because the manager
        // reports to every registered view.
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = 1;
        updateTextInUi();
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Status 3 with progress recorded; the status check posted next is where the first
        // progress event can trigger the click report.
        apullAppItem.status = 3;
        apullAppItem.progress = progress;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Status 8 makes the next app tap go to startDownloadAppWithTips.
        apullAppItem.status = 8;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int code) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Failure maps to 7, one of the statuses a long press may cancel and an app tap may
        // restart.
        apullAppItem.status = 7;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Paused maps to 4, so the next tap restarts the download through the tips flow.
        apullAppItem.status = 4;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        apullAppItem.status = 1;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Cancelled maps to 5, so a later tap starts the download again.
        apullAppItem.status = 5;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Install start maps to 9, which an app tap treats as a reason to start the download
        // again.
        apullAppItem.status = 9;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Installing maps to 10, which matches no branch in handleAppClick, so taps do nothing
        // until the install ends.
        apullAppItem.status = 10;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // iType is stored with status 12 because the posted status check reads both to decide on
        // the auto-open command.
        apullAppItem.status = 12;
        apullAppItem.iType = iType;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
            return;
        }
        // Install failure maps to 11, which a tap treats like the other restartable statuses.
        apullAppItem.status = 11;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
        }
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
        // Returns false so this view never consumes the back press.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean isWindowFocused) {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean isImageEnable) {
        // Reloads the image and recomputes its height for the current item.
        updateImage();
    }

    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        // With clicks at uptimes 1000 and 1300, the gap of 300 is under 500, so the second is
        // rejected and mLastClick stays 1000; a click at 1600 gives a gap of 600 and is accepted.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

}

/*
 * Routes a click on an H5-hosted apull card to one action: start or pause a download, open an
 * installed app, show a detail page, or follow an ad link. h5ApullClick uses only the first item
 * of an app template or an mv template and picks a handler from the item's form or interaction
 * type and its banner_click value. The handlers change item.status and set one-shot report flags
 * on the template, then hand off to ApullDownloadUtil, ApullActionJump or ApullCmdHandle. On a
 * connection that is not Wi-Fi, a download starts only after the user confirms in a popup; with no
 * connection, only a toast is shown. The app and mv paths mirror each other but send different
 * reports and use different Contexts for popups and toasts.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.List;

/**
 * Holds no state of its own beyond constants; all mutable state lives on the template and item
 * objects passed in, so repeated clicks on the same card share flags and status.
 */
public class H5ApullClickUtil {

    /**
     * Click kinds passed in as type; only BUTTON and IMAGE lead to any action, and CLOSE is
     * accepted but ignored.
     */
    public static final int CLICK_TYPE_IMAGE = 1;
    public static final int CLICK_TYPE_BUTTON = 2;
    public static final int CLICK_TYPE_CLOSE = 3;

    private static final String TAG = "H5ApullClickUtil";
    /**
     * Read once when the class is initialised, so changing the SDK debug setting later does not
     * turn these logs on or off.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * A null model, a CLOSE click, an empty item list or a template of any other type all return
     * without effect. For example, an app item with form_type 0, an IMAGE click and banner_click 2
     * goes to handleAppDetailClick, while banner_click 0 or any value outside 0 to 4 does nothing.
     */
    public static void h5ApullClick(final Activity activity, final TemplateBase model, final int type) {
        if (model == null) {
            return;
        }
        if (type == CLICK_TYPE_CLOSE) {
            // close  
        } else {
            if (model instanceof TemplateApullApp) {
                // The size check must stay before get(0); without it an empty list would throw
                // IndexOutOfBoundsException.
                if (((TemplateApullApp) model).app_list == null || ((TemplateApullApp) model).app_list.size() < 1) {
                    return;
                }
                final TemplateApullApp app = (TemplateApullApp) model;
                final ApullAppItem item = app.app_list.get(0);

                // form_type 0 is handled as an app card and 1 as an ad; any other value does
                // nothing. A BUTTON click on an app card always goes to the download state
                // handler, whatever banner_click says.
                if (item.form_type == 0) {
                    if (type == CLICK_TYPE_BUTTON) {
                        // 按钮点击 
                        handleAppClick(activity, app, item, type);
                    } else {
                        // 图片点击 
                        if (item.banner_click == 0) {
                            // 不响应点击事件
                        } else if (item.banner_click == 1) {
                            // 下载
                            handleAppClick(activity, app, item, type);
                        } else if (item.banner_click == 2) {
                            // 详情页
                            handleAppDetailClick(activity, app, item);
                        } else if (item.banner_click == 3) {
                            // banner_click 3 shares the detail-page route with 2, just as 1 and 4
                            // share the download route.
                            handleAppDetailClick(activity, app, item);
                        } else if (item.banner_click == 4) {
                            // 点击图片进行下载
                            handleAppClick(activity, app, item, type);
                        }
                    }
                } else if (item.form_type == 1) {
                    // 广告
                    handleAdClick(activity, app, item);
                }
            } else if (model instanceof TemplateApullMv) {
                // Same empty-list guard as the app branch, needed before get(0).
                if (((TemplateApullMv) model).mv_list == null || ((TemplateApullMv) model).mv_list.size() < 1) {
                    return;
                }
                final TemplateApullMv mv = (TemplateApullMv) model;
                final ApullMvItem item = mv.mv_list.get(0);

                // 应用
                if (item.interaction_type == 3) {
                    // interaction_type 3 is treated as an app card and 2 as an ad; other values
                    // are ignored.
                    if (type == CLICK_TYPE_BUTTON) {
                        // 按钮点击 
                        handleAppMvClick(activity, mv, item, type);
                    } else {
                        // 图片点击 
                        if (item.banner_click == 0) {
                            // 不响应点击事件
                        } else if (item.banner_click == 1) {
                            // 下载
                            handleAppMvClick(activity, mv, item, type);
                        } else if (item.banner_click == 2) {
                            // 详情页
                            handleAppMvDetailClick(activity, mv, item);
                        } else if (item.banner_click == 3) {
                            // Same as banner_click 2: open the detail page for the mv template.
                            handleAppMvDetailClick(activity, mv, item);
                        } else if (item.banner_click == 4) {
                            // 点击图片进行下载
                            handleAppMvClick(activity, mv, item, type);
                        }
                    }
                } else if (item.interaction_type == 2) {
                    // 广告
                    handleAdMvClick(activity, mv, item);
                }
            }
        }
    }

    /**
     * Acts on item.status. If the package is installed and filter_type is 0, status is first
     * overwritten with 12 on the shared item, so later renders see it too. Example: status 5 with
     * the package installed and filter_type 0 becomes 12 and opens the app; the same item with
     * filter_type 1 stays 5 and starts a download. Statuses outside the listed sets, such as 0 or
     * 10, do nothing.
     */
    private static void handleAppClick(final Activity activity, final TemplateApullApp app, ApullAppItem item, final int type) {
        if (!TextUtils.isEmpty(item.pkgname) && PackageUtil.isPkgInstalled(NewsSDK.getContext(), item.pkgname)) {
            if (item.filter_type == 0) {
                // 已安装
                item.status = 12;
            }
        }
        // 需要开始下载的状态
        if (item.status == 1
                || item.status == 4
                || item.status == 5
                || item.status == 6
                || item.status == 7
                || item.status == 8
                || item.status == 9
                || item.status == 11) {
            // These statuses all restart or begin a download through the network check and
            // confirmation step.
            startDownloadAppWithTips(activity, app, item);
        } else if (item.status == 2
                || item.status == 3) {
            // While a download is in progress (status 2 or 3), only a BUTTON click pauses it.
            if (type == CLICK_TYPE_IMAGE) {
                // 下载中, 图片点击不处理, 只有按钮点击才处理
            } else {
                pauseDownloadApp(activity, app, item);
            }
        } else if (item.status == 12) {
            openApp(activity, app, item);
        }

    }

    /**
     * Unlike the other app handlers, the detail report has no one-shot flag, so it is sent on
     * every detail click.
     */
    private static void handleAppDetailClick(final Activity activity, TemplateApullApp app, ApullAppItem item) {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        ApullReportManager.reportApullSspAppDetail(NewsSDK.getContext(), app);
        ApullActionJump.actionJumpAppDetail(NewsSDK.getContext(), app);
    }

    /**
     * The three click reports are sent at most once per template through click_reported, but the
     * command in ad_extra_info runs on every click. startDownloadApp uses the same flag, so a
     * click reported by either method stops the other from reporting again.
     */
    private static void handleAdClick(final Activity activity, TemplateApullApp app, ApullAppItem item) {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }
        if (!app.click_reported) {
            app.click_reported = true;
            ApullReportManager.reportApullSspAppClick(NewsSDK.getContext(), app);
            ApullReportManager.reportApullDjAppClick(NewsSDK.getContext(), app);
            ApullReportManager.reportApullWifiDjAppClick(NewsSDK.getContext(), app);
        }
        ApullCmdHandle.applyCmd(NewsSDK.getContext(), item.ad_extra_info, app, item);
    }

    /**
     * Has three outcomes: on Wi-Fi the download starts at once, on another connection only after
     * the user taps OK, and with no connection only a toast is shown.
     */
    private static void startDownloadAppWithTips(final Activity activity, final TemplateApullApp app, final ApullAppItem item) {

        if (NetUtil.isConnected(NewsSDK.getContext())) {
            if (!NetUtil.isWifiConnected(NewsSDK.getContext())) {
                String tipsTitle = NewsSDK.getContext().getString(R.string.tips_title);
                String tipsMessage = NewsSDK.getContext().getString(R.string.tips_body_start_download);
                // The popup is built with the SDK context but anchored to the activity's decor
                // view; only onClickOk starts the download.
                ApullAlertDialogPopupWindow alertPopup = new ApullAlertDialogPopupWindow(NewsSDK.getContext(), tipsTitle, tipsMessage, new ApullAlertDialogPopupWindow.AlertListener() {
                    public void onClickOk() {
                        startDownloadApp(activity, app, item);
                    }

                    public void onClickCancel() {
                        // ignore
                    }
                });
                // If showing the popup throws, the error is swallowed and no download starts,
                // because nothing else triggers startDownloadApp on this path.
                try {
                    alertPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            } else {
                startDownloadApp(activity, app, item);
            }
        } else {
            // With no network, nothing is started and no report is sent.
            Toast.makeText(activity, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The paused report goes out once per template through paused_reported, while the pause
     * request itself is sent on every call.
     */
    private static void pauseDownloadApp(final Activity activity, final TemplateApullApp app, ApullAppItem item) {

        if (!app.paused_reported) {
            app.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(NewsSDK.getContext(), app);
        }
        ApullDownloadUtil.pauseDownloadApp(NewsSDK.getContext(), app, item);
        try {
            // The toast is formatted with item.app_name. Failures here are swallowed, so a toast
            // error cannot undo or block the pause that was already requested.
            final String tipsInfo = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_pause_downloading, item.app_name);
            Toast.makeText(NewsSDK.getContext(), tipsInfo, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reports the click at most once, since it shares click_reported with handleAdClick, then
     * always asks ApullDownloadUtil to start the download before showing the toast.
     */
    private static void startDownloadApp(final Activity activity, final TemplateApullApp app, ApullAppItem item) {

        if (!app.click_reported) {
            app.click_reported = true;
            ApullReportManager.reportApullSspAppClick(NewsSDK.getContext(), app);
            ApullReportManager.reportApullDjAppClick(NewsSDK.getContext(), app);
            ApullReportManager.reportApullWifiDjAppClick(NewsSDK.getContext(), app);
        }

        ApullDownloadUtil.startDownloadApp(NewsSDK.getContext(), app, item);

        try {
            final String tipsInfo = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_start_downloading, item.app_name);
            Toast.makeText(NewsSDK.getContext(), tipsInfo, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the opened report at most once per template, then tries the command in ad_extra_info.
     * Only when applyCmd returns false does it fall back to the package's launch intent.
     */
    protected static void openApp(final Activity activity, final TemplateApullApp app, ApullAppItem item) {

        if (!app.opened_reported) {
            app.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(NewsSDK.getContext(), app);
        }
        boolean applyResult = ApullCmdHandle.applyCmd(NewsSDK.getContext(), item.ad_extra_info, app, item);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                //当跳转的界面无界面无法跳转时。再打开应用
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity. The setFlags call then throws, the catch absorbs it, and nothing is
                // opened.
                intent = NewsSDK.getContext().getPackageManager().getLaunchIntentForPackage(item.pkgname);
                // NEW_TASK is needed because the activity is started from the SDK context rather
                // than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                NewsSDK.getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + item.pkgname);
            } catch (Exception e) {
            }
        }
    }

    // ------------------------ mv start  ------------------------------

    private static void handleAdMvClick(final Activity activity, final TemplateApullMv model, final ApullMvItem item) {

        // Handles an ad-type mv item. It sends the click reports, then prefers a resolvable
        // deeplink, and otherwise opens interaction_object.url according to open_type.
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }
        // This repeats the caller's empty-list check, so the method also returns quietly if it is
        // called directly.
        if (model == null || model.mv_list == null || model.mv_list.size() <= 0) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, item.toString());
            Log.d(TAG, "" + item.interaction_type);
            Log.d(TAG, String.valueOf(item.interaction_object));
            Log.d(TAG, "" + (item.interaction_object != null ? item.interaction_object.url : null));
            Log.d(TAG, "" + item.open_type);
            Log.d(TAG, "" + (item.interaction_object != null ? item.interaction_object.url : null));
        }

        // Unlike the app path, these mv click reports have no one-shot flag and are sent on every
        // call, even when the url check below returns early.
        ApullReportManager.reportApullSspMvClick(NewsSDK.getContext(), model);
        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), model);

        // Only interaction_type 2 goes on, and it needs a non-empty url even when a deeplink is
        // present.
        if (item.interaction_type == 2) {
            // web view
            if (item.interaction_object == null || TextUtils.isEmpty(item.interaction_object.url)) {
                return;
            }

            // The deeplink is started only if queryIntentActivities finds a match.
            // MATCH_DEFAULT_ONLY limits this to activities that accept CATEGORY_DEFAULT, which
            // startActivity adds to implicit intents. On success the method returns and the url is
            // not used.
            if (!TextUtils.isEmpty(item.interaction_object.deeplink)) {
                Intent apkIntent = new Intent();
                apkIntent.setAction("android.intent.action.VIEW");
                apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                apkIntent.setData(Uri.parse(item.interaction_object.deeplink));

                List<ResolveInfo> resolveInfos = NewsSDK.getContext().getPackageManager().queryIntentActivities(apkIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    NewsSDK.getContext().startActivity(apkIntent);
                    return;
                }
            }

            // open_type 0 and 1 open the url in the SDK's ad webview together with the template; 2
            // hands it to an external ACTION_VIEW handler; any other value does nothing.
            switch (item.open_type) {
                case 0:
                case 1:
                    ApullActionJump.actionJumpAdWebviewWithTemplate(NewsSDK.getContext(), item.interaction_object.url, model);
                    break;
                case 2:
                    // If no activity can handle the url, the exception is swallowed and the click
                    // only leaves its reports behind.
                    try {
                        Intent siteIntent = new Intent(Intent.ACTION_VIEW);
                        siteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        siteIntent.setData(Uri.parse(item.interaction_object.url));
                        NewsSDK.getContext().startActivity(siteIntent);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same status table as handleAppClick, but with package_name and the mv download,
     * pause and open helpers. Here too, status may be set to 12 on the shared item.
     */
    private static void handleAppMvClick(final Activity activity, final TemplateApullMv mv, ApullMvItem item, final int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        if (!TextUtils.isEmpty(item.package_name) && PackageUtil.isPkgInstalled(NewsSDK.getContext(), item.package_name)) {
            if (item.filter_type == 0) {
                // 已安装
                item.status = 12;
            }
        }
        // 需要开始下载的状态
        if (item.status == 1
                || item.status == 4
                || item.status == 5
                || item.status == 6
                || item.status == 7
                || item.status == 8
                || item.status == 9
                || item.status == 11
        ) {
            // Any of these statuses goes through the network check and, if needed, the user's
            // confirmation.
            startDownloadAppMvWithTips(activity, mv, item);
        } else if (item.status == 2
                || item.status == 3) {
            if (type == CLICK_TYPE_IMAGE) {
                // 下载中, 图片点击不处理, 只有按钮点击才处理
            } else {
                // A pause is reached only by a BUTTON click, since an IMAGE click during a
                // download is ignored above.
                pauseDownloadAppMv(activity, mv, item);
            }
        } else if (item.status == 12) {
            openAppMv(activity, mv, item);
        }
    }

    /**
     * Sends both the detail report and the mv click report on every call, then jumps to the detail
     * page for the mv template.
     */
    private static void handleAppMvDetailClick(final Activity activity, TemplateApullMv mv, ApullMvItem item) {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        ApullReportManager.reportApullSspMvDetail(NewsSDK.getContext(), mv);
        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), mv);
        ApullActionJump.actionJumpAppDetail(NewsSDK.getContext(), mv);
    }

    /**
     * Same three-way network handling as startDownloadAppWithTips, except that this popup is built
     * with the activity rather than the SDK context.
     */
    private static void startDownloadAppMvWithTips(final Activity activity, final TemplateApullMv mv, final ApullMvItem item) {

        if (NetUtil.isConnected(NewsSDK.getContext())) {
            if (!NetUtil.isWifiConnected(NewsSDK.getContext())) {
                String tipsTitle = NewsSDK.getContext().getString(R.string.tips_title);
                String tipsMessage = NewsSDK.getContext().getString(R.string.tips_body_start_download);

                // Only onClickOk starts the download; cancelling leaves the item's status and
                // reports unchanged.
                ApullAlertDialogPopupWindow alertPopup = new ApullAlertDialogPopupWindow(activity, tipsTitle, tipsMessage, new ApullAlertDialogPopupWindow.AlertListener() {
                    public void onClickOk() {
                        startDownloadAppMv(activity, mv, item);
                    }

                    public void onClickCancel() {
                        // ignore   
                    }
                });
                try {
                    alertPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
            } else {
                startDownloadAppMv(activity, mv, item);
            }
        } else {
            Toast.makeText(activity, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All three reports, including the begin-download report, have no flag, so every confirmed
     * start sends them again.
     */
    private static void startDownloadAppMv(Activity activity, TemplateApullMv mv, ApullMvItem item) {
        ApullReportManager.reportApullSspMvClick(NewsSDK.getContext(), mv);
        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), mv);
        ApullReportManager.reportApullMvBeginDownload(NewsSDK.getContext(), mv);

        ApullDownloadUtil.startDownloadApp(NewsSDK.getContext(), mv, item);

        try {
            final String tipsInfo = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_start_downloading, item.app_name);
            // Unlike the app path, the mv toasts use the activity as their Context.
            Toast.makeText(activity, tipsInfo, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * The paused report goes out once per mv template, while the pause request is sent on every
     * call.
     */
    private static void pauseDownloadAppMv(Activity activity, final TemplateApullMv mv, ApullMvItem item) {
        if (!mv.paused_reported) {
            mv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(NewsSDK.getContext(), mv);
        }

        ApullDownloadUtil.pauseDownloadApp(NewsSDK.getContext(), mv, item);

        try {
            final String tipsInfo = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_pause_downloading, item.app_name);
            Toast.makeText(activity, tipsInfo, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Mirrors openApp. The opened report goes out once through opened_reported, the ad_extra_info
     * command is tried first, and the launch intent is used only when applyCmd returns false.
     */
    protected static void openAppMv(Activity activity, final TemplateApullMv mv, ApullMvItem item) {
        if (!mv.opened_reported) {
            mv.opened_reported = true;
            ApullReportManager.reportApullSspMvOpened(NewsSDK.getContext(), mv);
        }
        boolean applyResult = ApullCmdHandle.applyCmd(NewsSDK.getContext(), item.ad_extra_info, mv, item);
        if (DEBUG) {
            Log.d(TAG, "openApp applyResult:" + applyResult);
        }
        if (!applyResult) {
            try {
                //当跳转的界面无界面无法跳转时。再打开应用
                Intent intent = new Intent();
                // A null launch intent for package_name makes setFlags throw into the catch, so
                // nothing opens and no error reaches the caller.
                intent = NewsSDK.getContext().getPackageManager().getLaunchIntentForPackage(item.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                NewsSDK.getContext().startActivity(intent);
                if (DEBUG) {
                    Log.d(TAG, "openApp package_name:" + item.package_name);
                }
            } catch (Exception e) {
            }
        }
    }
}
